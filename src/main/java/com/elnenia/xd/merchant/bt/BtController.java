/*
 * Helpers that check the device's default Bluetooth adapter. They do nothing, or return false,
 * when the device has no adapter.
 */
package com.elnenia.xd.merchant.bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elnenia.xd.merchant.print.PrintUtil;

public class BtController {
	public static void init(Activity context) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			// 弹出开启蓝牙的窗口，让用户选择打开
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				context.startActivityForResult(enableBtIntent, 100);
			} else {
				//蓝牙已开启，读取默认打印机
				String bluetoothDeviceAddress = PrintUtil.getDefaultBluetoothDeviceAddress(context.getApplicationContext());
				if(TextUtils.isEmpty(bluetoothDeviceAddress) == false){
					//记录默认打印机
					String name = PrintUtil.getDefaultBluetoothDeviceName(context.getApplicationContext());
					Log.i("bluetooth", name+" "+bluetoothDeviceAddress);
				}
				
			}
		}
	}

	public static boolean isConnected(Activity context) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter == null) return false;
		// True whenever the adapter is switched on. No device link is checked.
		return bluetoothAdapter.isEnabled();
	}
}
