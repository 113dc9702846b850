// Stand-in for the POS printer SDK (cn.zenvavan.pos.sdk): base of the printers, bound to the
// device's print service by name.
package cn.zenvavan.pos.sdk.impl;

import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;

abstract class PrinterBaseImpl implements IPrint {
    private static final String TAG = "PosPrinter";

    protected WeiposImpl parent;

    protected LatticePrintService mIPrintService;

    protected PrinterBaseImpl(WeiposImpl parent) throws DeviceStatusException {
        this.parent = parent;
        mIPrintService = parent.getService(getServiceName());
    }

    abstract String getServiceName();

    /**
     * Throws when the device services are gone.
     */
    void checkSelf() {
        if (!parent.checkWeiposService()) {
            throw new IllegalStateException("设备服务未连接！");
        }
    }

    /**
     * Reports a failure; the stand-in writes it to the log.
     */
    void sendEventMsg(int what, String msg) {
        Log.w(TAG, what + " " + msg);
    }

    @Override
    public void feed(int lines) {
        if (parent.checkWeiposService()) {
            if (mIPrintService != null) {
                try {
                    checkSelf();
                    mIPrintService.feed(lines);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    sendEventMsg(0, "调用函数feed异常！ " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void printImage(byte[] data, Gravity gravity) {
        if (data == null) {
            sendEventMsg(0, "打印内容为空！ ");
        } else if (parent.checkWeiposService()) {
            if (mIPrintService != null) {
                try {
                    checkSelf();
                    mIPrintService.printImage(data, gravity.ordinal());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    sendEventMsg(0, "调用函数printImage异常！ " + e.getMessage());
                }
            }
        }
    }
}
