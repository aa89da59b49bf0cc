/*
 * Event that passes one BluetoothDevice reference to bus subscribers as it was given.
 */
package com.priveza.coffeescale.events;

import android.bluetooth.BluetoothDevice;

public class FoundCurrentConnectedScale {
    public BluetoothDevice device;

    public FoundCurrentConnectedScale(BluetoothDevice device) {
        this.device = device;
    }
}
