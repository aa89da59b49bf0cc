/*
 * Event that passes one BluetoothDevice reference to bus subscribers.
 */
package com.priveza.coffeescale.events;

import android.bluetooth.BluetoothDevice;

public class FoundNewScaleEvent {
    public BluetoothDevice device;

    public FoundNewScaleEvent(BluetoothDevice device) {
        this.device = device;
    }
}
