// Stand-in for the POS printer SDK (cn.zenvavan.pos.sdk): the device's services are local
// objects, and what the printers print is kept in a list (getPrinted) instead of on paper.
package cn.zenvavan.pos.sdk.impl;

import android.content.Context;

import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.Weipos;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;

import java.util.List;

public class WeiposImpl implements Weipos {
    private static WeiposImpl instance;

    private final LatticePrintService latticePrintService = new LatticePrintService();

    private boolean serviceReady = false;

    public static synchronized WeiposImpl as() {
        if (instance == null) {
            instance = new WeiposImpl();
        }
        return instance;
    }

    /**
     * Binds the device services; the stand-in has them at once and reports success directly.
     */
    @Override
    public void init(Context context, OnInitListener listener) {
        serviceReady = true;
        listener.onInitOk();
    }

    @Override
    public LatticePrinter openLatticePrinter() throws DeviceStatusException {
        if (!serviceReady) {
            throw new DeviceStatusException("设备服务未初始化！");
        }
        return new LatticePrinterImpl(this);
    }

    boolean checkWeiposService() {
        return serviceReady;
    }

    LatticePrintService getService(String serviceName) throws DeviceStatusException {
        if (LatticePrinterImpl.SERVICE_NAME.equals(serviceName)) {
            return latticePrintService;
        }
        throw new DeviceStatusException("没有此服务：" + serviceName);
    }

    /**
     * Everything submitted to the lattice printer so far, oldest first (see LatticePrintService).
     */
    public List<String> getPrinted() {
        return latticePrintService.getPrinted();
    }
}
