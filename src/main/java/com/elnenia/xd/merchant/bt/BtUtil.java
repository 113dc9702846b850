/*
 * Static helpers that check Bluetooth and start or stop device discovery on a BluetoothAdapter.
 * Callers may pass the result of getDefaultAdapter even when it is null.
 */
package com.elnenia.xd.merchant.bt;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth adapter helpers. Each accepts a null adapter (no Bluetooth hardware).
 */
public class BtUtil {
    public static boolean isOpen(BluetoothAdapter adapter) {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Starts discovery unless it is already running. Found devices arrive as ACTION_FOUND.
     */
    public static void searchDevices(BluetoothAdapter adapter) {
        // Checking isDiscovering first keeps a running scan from being restarted.
        if (adapter != null && !adapter.isDiscovering()) {
            adapter.startDiscovery();
        }
    }

    public static void cancelDiscovery(BluetoothAdapter adapter) {
        // Does nothing when no scan is running.
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }
}
