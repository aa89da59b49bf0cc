/*
 * Event that carries one flag telling subscribers whether scanning is on.
 */
package com.priveza.coffeescale.events;

public class ScanningEvent {
    public boolean scanning;

    public ScanningEvent(boolean scanning) {
        this.scanning = scanning;
    }
}
