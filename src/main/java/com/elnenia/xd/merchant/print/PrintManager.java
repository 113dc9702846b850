/*
 * Chooses between a Bluetooth printer and a Weipos printer through one lazily created singleton.
 * Its constructor reads the type from "printer" in /printerconfig.properties on the classpath.
 * print and isConnected branch on that type. Type 1 sends the JSON string to PrintService, and any
 * other value in isConnected goes to WeiposPrinter. setType replaces the loaded type for all later
 * calls.
 */
package com.elnenia.xd.merchant.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.elnenia.xd.merchant.bt.BtController;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Desc : 打印管理类
 */
public class PrintManager {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_WEIPOS = 2;

    private int type;


    /**
     * volatile makes the double-checked locking in getManager publish a fully built instance to
     * other threads.
     */
    private static volatile PrintManager mPrintManager = null;

    private PrintManager() {
        // A missing "printer" key makes parseInt throw NumberFormatException, so getManager throws
        // too.
        type = Integer.parseInt(getPrinterProperties().getProperty("printer"));
    }

    public static PrintManager getManager() {
        if (mPrintManager == null) {
            synchronized (PrintManager.class) {
                if (mPrintManager == null) {
                    mPrintManager = new PrintManager();
                }
            }
        }
        return mPrintManager;
    }

    /**
     * 按打印机的类型打印，1 代表普通打印机 2代表微pos打印机
     */
    public void print(String data, Activity context) {
        // A type other than 1 or 2 prints nothing.
        switch (type) {
            case TYPE_NORMAL:
                normalPrinterPrint(data, context);
                break;
            case TYPE_WEIPOS:
                weiPosPrint(data, context);
                break;
        }
    }

    /**
     * 打印机是否连接上
     */
    public boolean isConnected(Activity context) {
        boolean isConnected = false;
        if (type == TYPE_NORMAL) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            isConnected = PrintUtil.isBondPrinter(context, bluetoothAdapter);
        } else {
            WeiposPrinter.init(context);
            isConnected = WeiposPrinter.isInited();
        }
        return isConnected;
    }

    public void normalPrinterPrint(String data, Activity context) {
        // This call may only show the enable dialog. The service is started right away anyway, and
        // it formats the string with PrintFormat and queues it.
        BtController.init(context);// 开启蓝牙

        Intent serviceIntent = new Intent(context, PrintService.class);
        serviceIntent.putExtra("print_extra", data);
        serviceIntent.setAction("action_print_ticket");
        context.startService(serviceIntent);
    }

    public void weiPosPrint(String data, Activity context) {
        WeiposPrinter.init(context);
        WeiposPrinter.print(context, data);
    }

    /**
     * 加载配置文件资源
     */
    private Properties getPrinterProperties() {
        Properties props = new Properties();
        // The leading slash resolves the name from the classpath root, not from this class's
        // package.
        InputStream in = PrintManager.class.getResourceAsStream("/printerconfig.properties");
        try {
            props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return props;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
