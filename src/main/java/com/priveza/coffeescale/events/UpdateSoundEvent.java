/*
 * Event that carries one flag telling subscribers whether sound is on.
 */
package com.priveza.coffeescale.events;

public class UpdateSoundEvent {
    public boolean if_on;

    public UpdateSoundEvent(boolean if_on) {
        this.if_on = if_on;
    }
}
