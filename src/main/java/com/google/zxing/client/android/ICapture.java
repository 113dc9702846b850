/*
 * Contract a barcode capture host implements: it exposes its camera manager, handler and
 * viewfinder, and receives decode results.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

public interface ICapture {

  public CameraManager getCameraManager();

public Handler getHandler() ;

public ViewfinderView getViewfinderView() ;

/**
 * Receives the decoded Result, the captured bitmap and a scale factor.
 */
public void handleDecode(Result rawResult, Bitmap barcode,
		float scaleFactor);

public void drawViewfinder();
}
