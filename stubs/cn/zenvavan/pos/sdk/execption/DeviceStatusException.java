// Stand-in for the POS printer SDK (cn.zenvavan.pos.sdk): thrown when a device cannot be opened.
package cn.zenvavan.pos.sdk.execption;

public class DeviceStatusException extends Exception {
    public DeviceStatusException(String message) {
        super(message);
    }
}
