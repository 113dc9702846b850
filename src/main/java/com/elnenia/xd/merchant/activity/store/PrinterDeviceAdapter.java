/*
 * Backs a list of Bluetooth devices for choosing a receipt printer. Each row shows the device
 * name, a pairing spinner and a connect or disconnect button. The button's look depends on the
 * bond state and on whether the device's address matches the default printer address stored
 * through PrintUtil. A click stops discovery and then does one of two things. It either clears the
 * stored default and disconnects the print queue, or it stores the device as the new default,
 * starts pairing by reflection if the device is unbonded, and disconnects the queue's current
 * connection.
 */
package com.elnenia.xd.merchant.activity.store;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.bt.BtUtil;
import com.elnenia.xd.merchant.print.PrintQueue;
import com.elnenia.xd.merchant.print.PrintUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * <p/>
 * 连接蓝牙打印机的设备列表适配器
 */
public class PrinterDeviceAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private ArrayList<BluetoothDevice> mDevices;

    private Context mContext;

    public PrinterDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount and getItem never see null. A non-null
        // list is kept by reference, so the caller's later edits appear after the next
        // notifyDataSetChanged.
        mDevices = (devices == null) ? new ArrayList<BluetoothDevice>() : devices;
        mContext = context;
    }

    /**
     * Returns the live backing list, not a copy. Editing it skips the duplicate check and needs a
     * manual notifyDataSetChanged.
     */
    public ArrayList<BluetoothDevice> getDevices() {
        return mDevices;
    }

    public void setDevices(ArrayList<BluetoothDevice> devices) {
        mDevices = (devices == null) ? new ArrayList<BluetoothDevice>() : devices;
        notifyDataSetChanged();
    }

    /**
     * Delegates to the single-device overload, so each newly added device fires its own
     * notifyDataSetChanged, and nulls and duplicates in the list are skipped.
     */
    public void addDevices(ArrayList<BluetoothDevice> newDevices) {
        if (newDevices != null) {
            for (BluetoothDevice device : newDevices) {
                addDevices(device);
            }
        }
    }

    public void addDevices(BluetoothDevice device) {
        // BluetoothDevice equality compares hardware addresses, so a device reported several times
        // during discovery is listed once.
        if (device != null && !mDevices.contains(device)) {
            mDevices.add(device);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    private String getAddress(BluetoothDevice btDevice) {
        // Falls back to a placeholder when the device reports no address.
        return btDevice.getAddress() == null ? "未知地址" : btDevice.getAddress();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled rows reuse the holder kept in the view tag, but the three views are looked up
        // again below on every bind anyway.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.adapter_bt_device, parent, false);
            holder = new ViewHolder();
            if (convertView != null) {
                convertView.setTag(holder);
            }
        }
        holder.name = (TextView) convertView.findViewById(R.id.txt_adapter_bt_name);
        holder.bond = (TextView) convertView.findViewById(R.id.btn_adapter_bt_has_bond);
        holder.loading = (ProgressBar) convertView.findViewById(R.id.printer_progress);

        // While pairing is in progress, the spinner replaces the button.
        if (getItem(position).getBondState() == BluetoothDevice.BOND_BONDING) {
            holder.loading.setVisibility(View.VISIBLE);
            holder.bond.setVisibility(View.GONE);
        } else {
            holder.loading.setVisibility(View.GONE);
            holder.bond.setVisibility(View.VISIBLE);
        }

        BluetoothDevice bluetoothDevice = mDevices.get(position);
        // A null name and an empty name both end up as the unknown-device placeholder.
        String dName = (bluetoothDevice.getName() == null ? "未知设备" : bluetoothDevice.getName());
        dName = TextUtils.isEmpty(dName) ? "未知设备" : dName;
        holder.name.setText(dName);
        String dAddress = getAddress(bluetoothDevice);
        dAddress = TextUtils.isEmpty(dAddress) ? "未知地址" : dAddress;

        // 如果已经绑定好了,修改字体显示
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            // Only a bonded device whose address equals the stored default shows the disconnect
            // style. A bonded non-default device and every unbonded device show connect.
            if (dAddress.equals(PrintUtil.getDefaultBluetoothDeviceAddress(mContext))) {
                holder.bond.setText("断开");
                holder.bond.setBackgroundResource(R.drawable.btn_printer_connected);
                holder.bond.setTextColor(mContext.getResources().getColor(R.color.printer_connected));
            } else {
                holder.bond.setText("连接");
                holder.bond.setBackgroundResource(R.drawable.btn_printer_disconnected);
                holder.bond.setTextColor(mContext.getResources().getColor(R.color.printer_disconnected));
            }
        } else {
            holder.bond.setText("连接");
            holder.bond.setBackgroundResource(R.drawable.btn_printer_disconnected);
            holder.bond.setTextColor(mContext.getResources().getColor(R.color.printer_disconnected));
        }

        //添加连接事件
        // The listener is reset on every bind, so position and holder always refer to the row
        // currently shown.
        holder.bond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothDevice btd = getItem(position);
                if (btd != null) {
                    BluetoothAdapter adp = BluetoothAdapter.getDefaultAdapter(); //得到BluetoothAdapter
                    try {
                        // 连接前先停止搜索设备
                        BtUtil.cancelDiscovery(adp);
                        // This comparison makes the button a toggle. A click on the current
                        // default printer disconnects it, and a click on any other device makes
                        // that device the default.
                        if (btd.getAddress().equals(PrintUtil.getDefaultBluetoothDeviceAddress(mContext))) {
                            // 当前选中的设备是链接过的设备 则断开连接
                            PrintUtil.setDefaultBluetoothDeviceAddress(mContext, "empty");
                            PrintQueue.getQueue(mContext).disconnect();
                            notifyDataSetChanged();
                        } else {
                            // 设置当前选中的设备为连接过的设备
                            PrintUtil.setDefaultBluetoothDeviceAddress(mContext, btd.getAddress());
                            PrintUtil.setDefaultBluetoothDeviceName(mContext, btd.getName());

                            // When the device is already bonded, the only step needed is a
                            // redraw with the new default.
                            if (btd.getBondState() == BluetoothDevice.BOND_BONDED) {
                                notifyDataSetChanged();
                            } else {
                                // 通过反射调用 createBond 发起配对
                                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                                createBondMethod.invoke(btd);
                                // The spinner stays visible until a later redraw sees a bond state
                                // other than BOND_BONDING.
                                holder.loading.setVisibility(View.VISIBLE);
                                holder.bond.setVisibility(View.GONE);
                                }
                            // Runs for both bonded and newly pairing devices and drops the queue's
                            // existing connection once the default has changed.
                            PrintQueue.getQueue(mContext).disconnect();
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // On any exception, the stored default address and name are reset to empty
                        // strings and a toast reports that binding failed. The list is not redrawn
                        // here.
                        PrintUtil.setDefaultBluetoothDeviceAddress(mContext, "");
                        PrintUtil.setDefaultBluetoothDeviceName(mContext, "");
                        Toast.makeText(mContext, "蓝牙绑定失败,请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Holds one row's views so a recycled row carries them in its tag.
     */
    static class ViewHolder {
        TextView name;
        TextView bond;
        ProgressBar loading;
    }

}
