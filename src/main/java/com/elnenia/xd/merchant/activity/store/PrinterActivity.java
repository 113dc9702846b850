/*
 * Lets the user turn Bluetooth on, see bonded and newly found devices, and send a test print.
 * onStart fills the list with bonded devices, subscribes to EventBus and starts a scan if
 * Bluetooth is already on. onStop cancels discovery and unsubscribes, pairing with onStart.
 * Turning the switch on asks for confirmation, then shows the list and either requests that
 * Bluetooth be enabled or scans; refusing that request closes the screen. Callbacks from the base
 * class add found devices or reload the bonded set, and PrintManager state-change events appear as
 * toasts.
 */
package com.elnenia.xd.merchant.activity.store;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ypy.eventbus.EventBus;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.bt.BluetoothActivity;
import com.elnenia.xd.merchant.bt.BtUtil;
import com.elnenia.xd.merchant.print.PrintManager;
import com.elnenia.xd.merchant.print.PrintMsgEvent;
import com.elnenia.xd.merchant.print.PrinterMsgType;
import com.elnenia.xd.merchant.ui.ToggleButton;
import com.elnenia.xd.merchant.ui.dialog.CustomAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PrinterActivity extends BluetoothActivity {
	private BluetoothAdapter mBluetoothAdapter;
	private PrinterDeviceAdapter mDeviceAdapter;

	private ToggleButton mSwitch;

	private View mDeviceTitle;

	private ListView mListBondDevice;

	private View mTestPrinter;

	/**
	 * Request code that links the enable-Bluetooth result back to onActivityResult.
	 */
	private static final int OPEN_BLUETOOTH_REQUEST = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bond_bluetooth);
		initView();
	}

	public void initView() {
		findViewById(R.id.printer_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 返回键
						PrinterActivity.this.finish();
					}
				});

		mListBondDevice = (ListView) findViewById(R.id.list_bond_device);
		mSwitch = (ToggleButton) findViewById(R.id.printer_switch);
		mDeviceTitle = findViewById(R.id.printer_device_title);
		mTestPrinter = findViewById(R.id.test_printer);

		// Created only when missing and kept across initView calls. onDestroy clears it.
		if (mDeviceAdapter == null) {
			mDeviceAdapter = new PrinterDeviceAdapter(
					getApplicationContext(), null);
		}

		mListBondDevice.setAdapter(mDeviceAdapter);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// The switch starts on only if Bluetooth is already enabled. Otherwise the device list and
		// its title stay hidden until the user confirms the switch.
		if (BtUtil.isOpen(mBluetoothAdapter)) {
			mSwitch.toggleOn();
		} else {
			mListBondDevice.setVisibility(View.GONE);
			mDeviceTitle.setVisibility(View.GONE);
		}

		// 测试打印
		mTestPrinter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打印
				printTest();
			}
		});

		mSwitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					new CustomAlertDialog.Builder(PrinterActivity.this)
							.setMessage("打开蓝牙来运行“芝麻小店”连接到配件")
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {

										// Cancelling turns the switch back off, matching the list,
										// which stays hidden.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// toggle off 按钮
											mSwitch.setToggleOff();
										}
									})
							.setPositiveButton(R.string.setting,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 显示设备列表, 搜索设备或请求打开蓝牙
											mListBondDevice
													.setVisibility(View.VISIBLE);

											mDeviceTitle
													.setVisibility(View.VISIBLE);
											searchDeviceOrOpenBluetooth();
										}
									}).show();
				} else {

					// Turning the switch off only hides the list; Bluetooth itself is left as it
					// is.
					mListBondDevice.setVisibility(View.GONE);
					mDeviceTitle.setVisibility(View.GONE);
				}

			}
		});
	}

	private void printTest() {

		// Without a printer connection, a toast is shown and nothing is read or sent.
		if (!PrintManager.getManager().isConnected(this)) {
			// 已经不能蓝牙链接上
			Toast.makeText(this, R.string.printer_bt_closed, Toast.LENGTH_LONG)
					.show();
		} else {
			try {
				InputStream is = getAssets().open("demo_data.txt");
				// Reads once into a 100000-byte buffer and parses the text as JSON, so an
				// unparsable asset ends in the JSONException branch with nothing printed.
				byte[] buffer = new byte[100000];
				is.read(buffer);
				is.close();
				JSONObject object = new JSONObject(new String(buffer, "UTF-8"));
				PrintManager.getManager().print(object.toString(), this);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void init() {
		if (mBluetoothAdapter != null) {
			Set<BluetoothDevice> deviceSet = mBluetoothAdapter
					.getBondedDevices();
			// getBondedDevices can return null, hence the check. The set is copied into a list for
			// the adapter.
			if (deviceSet != null) {
				mDeviceAdapter
						.addDevices(new ArrayList<BluetoothDevice>(deviceSet));
			}
		}

		// Refreshes even when nothing was added, for example when there is no Bluetooth adapter.
		mDeviceAdapter.notifyDataSetChanged();
	}

	/**
	 * 如果蓝牙没有打开的话，通过startActivityForResult请求打开蓝牙，否则就通过BtUtil搜索设备
	 */
	private void searchDeviceOrOpenBluetooth() {
		if (!BtUtil.isOpen(mBluetoothAdapter)) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, OPEN_BLUETOOTH_REQUEST);
		} else {

			BtUtil.searchDevices(mBluetoothAdapter);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Bonded devices are listed before EventBus registration and any scan, so found devices
		// join a list that is already filled.
		init();
		EventBus.getDefault().register(this);
		if (BtUtil.isOpen(mBluetoothAdapter)) {
			searchDeviceOrOpenBluetooth();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any scan started by onStart or by the switch, and unregisters to pair with the
		// register call in onStart.
		BtUtil.cancelDiscovery(mBluetoothAdapter);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK reloads bonded devices without starting a scan, RESULT_CANCELED closes the
		// screen, and any other result is ignored.
		if (requestCode == OPEN_BLUETOOTH_REQUEST
				&& resultCode == RESULT_OK) {
			// 蓝牙已经打开
			init();
		} else if (requestCode == OPEN_BLUETOOTH_REQUEST
				&& resultCode == RESULT_CANCELED) {
			Toast.makeText(this, "您已拒绝使用蓝牙", Toast.LENGTH_SHORT).show();
			this.finish();
		}

		// 蓝牙打开失败之后不做处理
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the adapter cleared, btFoundDevice's null check keeps it from adding devices after
		// this point.
		mDeviceAdapter = null;
		mBluetoothAdapter = null;
	}

	// -----------蓝牙--------//
	/**
	 * 开始搜索的过程要通知用户
	 */
	@Override
	public void btStartDiscovery(Intent intent) {
		showToast("正在搜索蓝牙设备…");
	}

	/**
	 * 搜索结束的过程不用做什么
	 */
	@Override
	public void btFinishDiscovery(Intent intent) {

	}

	/**
	 * 蓝牙状态改变时通知用户
	 */
	@Override
	public void btStatusChanged(Intent intent) {
		showToast("正在绑定");
	}

	/**
	 * 绑定状态发生变化时刷新设备列表
	 */
	@Override
	public void btBondStatusChange(Intent intent) {
		// A bond change reloads the bonded set, so a newly paired device shows up in the list.
		init();
	}

	/**
	 * 搜索到新的设备，加入列表
	 */
	@Override
	public void btFoundDevice(Intent intent) {
		// 发现新的设备
		BluetoothDevice device = intent
				.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (mDeviceAdapter != null && device != null) {
			mDeviceAdapter.addDevices(device);
		}
	}

	/**
	 * 配对请求时通知用户
	 */
	@Override
	public void btPairingRequest(Intent intent) {
		showToast("正在绑定蓝牙设备");
	}

	/**
	 * EventBus calls this method on the main thread because of its name, which lets it show a
	 * Toast. Every event is logged, but only MESSAGE_STATE_CHANGE is shown.
	 */
	public void onEventMainThread(PrintMsgEvent msgEvent) {
		Log.i("printer", "event");
		if (msgEvent.type == PrinterMsgType.MESSAGE_STATE_CHANGE) {
			showToast(msgEvent.msg);
		}

	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	};

}
