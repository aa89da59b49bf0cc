/*
 * Event that carries an already formatted timer string for display.
 */
package com.priveza.coffeescale.events;

public class UpdateTimerTextEvent {
    public String timeString;

    public UpdateTimerTextEvent(String timeString) {
        this.timeString = timeString;
    }
}
