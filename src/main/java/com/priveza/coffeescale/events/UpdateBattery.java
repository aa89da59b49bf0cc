/*
 * Event that carries the battery level as a string, not a number.
 */
package com.priveza.coffeescale.events;

public class UpdateBattery {
    public String batteryPower;

    public UpdateBattery(String batteryPower) {
        this.batteryPower = batteryPower;
    }
}
