// Stand-in for the POS printer SDK (cn.zenvavan.pos.sdk): the POS device entry point.
package cn.zenvavan.pos.sdk;

import android.content.Context;

import cn.zenvavan.pos.sdk.execption.DeviceStatusException;

public interface Weipos {
    interface OnInitListener {
        void onInitOk();

        void onError(String message);
    }

    void init(Context context, OnInitListener listener);

    LatticePrinter openLatticePrinter() throws DeviceStatusException;
}
