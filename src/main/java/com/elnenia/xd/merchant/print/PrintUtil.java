/*
 * Stores the chosen printer's address and name in a private shared-preferences file, and checks
 * whether that address is still among the adapter's bonded devices. PrintQueue reads the address
 * on every print job, so a new address takes effect on the next job. The getters return an empty
 * string when nothing was saved, which isBondPrinter treats as no printer.
 */
package com.elnenia.xd.merchant.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

/**
 * Keeps the default Bluetooth printer (address and name) in shared preferences.
 */
public class PrintUtil {
    private static final String PRINTER_FILE = "BLUETOOTH_PRINTER_FILE";

    private static final String KEY_DEVICE_ADDRESS = "default_bluetooth_device_address";

    private static final String KEY_DEVICE_NAME = "default_bluetooth_device_name";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PRINTER_FILE, Context.MODE_PRIVATE);
    }

    public static String getDefaultBluetoothDeviceAddress(Context context) {
        return getPreferences(context).getString(KEY_DEVICE_ADDRESS, "");
    }

    public static void setDefaultBluetoothDeviceAddress(Context context, String address) {
        // commit writes synchronously and returns only after the file is updated, so the next read
        // sees the new value; it blocks the calling thread while writing.
        getPreferences(context).edit().putString(KEY_DEVICE_ADDRESS, address).commit();
    }

    public static String getDefaultBluetoothDeviceName(Context context) {
        return getPreferences(context).getString(KEY_DEVICE_NAME, "");
    }

    public static void setDefaultBluetoothDeviceName(Context context, String name) {
        getPreferences(context).edit().putString(KEY_DEVICE_NAME, name).commit();
    }

    /**
     * True when the adapter is on and the saved printer address is one of its bonded devices.
     */
    public static boolean isBondPrinter(Context context, BluetoothAdapter bluetoothAdapter) {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return false;
        }
        String address = getDefaultBluetoothDeviceAddress(context);
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        // Only bonded devices count: a printer that is in range but not paired fails the check.
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        if (devices == null) {
            return false;
        }
        for (BluetoothDevice device : devices) {
            // Addresses are compared exactly, case included, so the saved string must match the
            // form getAddress returns.
            if (address.equals(device.getAddress())) {
                return true;
            }
        }
        return false;
    }
}
