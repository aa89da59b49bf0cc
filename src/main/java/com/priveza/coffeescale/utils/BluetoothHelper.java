/*
 * Reports whether Bluetooth is on; the result is false when the Bluetooth service or its adapter
 * is absent, as on a device without Bluetooth, or when the adapter is off.
 */
package com.priveza.coffeescale.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BluetoothHelper {

    public static boolean isEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
