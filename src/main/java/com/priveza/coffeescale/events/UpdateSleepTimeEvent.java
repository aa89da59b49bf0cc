/*
 * Event that carries one integer sleep-time value to its subscribers.
 */
package com.priveza.coffeescale.events;

public class UpdateSleepTimeEvent {
    public int val;

    public UpdateSleepTimeEvent(int val) {
        this.val = val;
    }
}
