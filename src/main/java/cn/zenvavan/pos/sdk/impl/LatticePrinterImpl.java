/*
 * Forwards lattice printer calls to a remote print service. Every public method first asks the
 * parent whether the service is available, and skips silently if it is not or if mIPrintService is
 * null. Otherwise it calls checkSelf and then the matching remote method. Errors are not thrown:
 * they are printed and reported through sendEventMsg with code 0, and getTextFontSize returns null
 * instead of sizes.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.DeadObjectException;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;

/**
 * 格子式打印机
 */

class LatticePrinterImpl extends PrinterBaseImpl implements LatticePrinter{
	//格子式打印机服务名称
	static  final String SERVICE_NAME = "service_lattice_print";
	protected LatticePrinterImpl(WeiposImpl parent) throws DeviceStatusException {
		super(parent);
	}
	@Override
	String getServiceName() {
		return SERVICE_NAME;
	}
	@Override
	public void submitPrint(){
		if(parent.checkWeiposService()){
			if(mIPrintService != null){
				try {
					checkSelf();
					mIPrintService.submitPrint();
				} catch (DeadObjectException e1) {
					e1.printStackTrace();
					sendEventMsg(0, "服务异常，请稍后调用！ "+e1.getMessage());
				} catch (RemoteException e) {
					e.printStackTrace();
					sendEventMsg(0, "调用函数submitPrint异常！ "+e.getMessage());
				}
			}
		}
	}
	
	@Override
	public void printText(String text, FontFamily family, FontSize size,
			FontStyle style) {
		if(text == null){
			sendEventMsg(0, "打印内容为空！ ");
		}else if(parent.checkWeiposService()){
			if(mIPrintService != null){
				try {
					checkSelf();
					// Enums are sent as ordinal positions, so reordering the FontFamily, FontSize
					// or FontStyle constants changes what the service receives.
					mIPrintService.printText(text, family.ordinal(), size.ordinal(), style.ordinal(), 0);
				} catch (DeadObjectException e1) {
					e1.printStackTrace();
					sendEventMsg(0, "服务异常，请稍后调用！ "+e1.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					sendEventMsg(0, "调用函数printText异常！ "+e.getMessage());
				}
			}
		}
	}
	
	@Override
	public void setLineSpacing(double linespace) {
		if(parent.checkWeiposService()){
			if(mIPrintService != null){
				try {
					checkSelf();
					mIPrintService.setLineSpacing(linespace); 
				} catch (DeadObjectException e1) {
					e1.printStackTrace();
					sendEventMsg(0, "服务异常，请稍后调用！ "+e1.getMessage());
				} catch (RemoteException e) {
					e.printStackTrace();
					sendEventMsg(0, "调用函数setLineSpacing异常！ "+e.getMessage());
				}
			}
		}
	}
	@Override
	public int[] getTextFontSize(String text, FontFamily family, FontSize aSize,FontStyle style) {
		// Stays null when text is null, when the service is unavailable, or when the remote call
		// fails.
		int[] sizes = null;
		if(text == null){
			sendEventMsg(0, "内容为空！ ");
		}else if(parent.checkWeiposService()){
			if(mIPrintService != null){
				try {
					checkSelf();
					sizes =  mIPrintService.getTextFontSize(text,family.ordinal(), aSize.ordinal(), style.ordinal()); 
				} catch (DeadObjectException e1) {
					e1.printStackTrace();
					sendEventMsg(0, "服务异常，请稍后调用！ "+e1.getMessage());
				} catch (RemoteException e) {
					e.printStackTrace();
					sendEventMsg(0, "调用函数setLineSpacing异常！ "+e.getMessage());
				}
			}
		}
		return sizes;
	}
	@Override
	public void checkKeyPress() {
		if(parent.checkWeiposService()){
			if(mIPrintService != null){
				// Here checkSelf runs outside the try, so any unchecked exception from it reaches
				// the caller instead of becoming an event.
				checkSelf();
				try {
					mIPrintService.checkKeyPress();
				} catch (Exception e) {
					e.printStackTrace();
					sendEventMsg(0, "调用函数checkKeyPress异常！ "+e.getMessage());
				}
			}
		}
	}
}
