// Stand-in for the zxing Android client's CameraManager: opens the camera (android.hardware.Camera),
// runs its preview, hands single preview frames to a decode handler, toggles the torch and gives
// the on-screen frame that the viewfinder draws.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private boolean portrait;
    private int previewWidth;
    private int previewHeight;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            Camera theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No camera to open");
            }
            camera = theCamera;
        }
        // In portrait the preview is turned upright, and so are the frames handed out.
        portrait = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        camera.setDisplayOrientation(portrait ? 90 : 0);
        camera.setPreviewDisplay(holder);
        // The preview size is read as the camera already has it, while the zxing client's
        // CameraManager first picks a size suited to the screen and sets it on the camera.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Switches the torch on when it is off and off when it is on, and returns the new flash mode
     * (Camera.Parameters.FLASH_MODE_TORCH or FLASH_MODE_OFF).
     */
    public synchronized String flashHandler() {
        if (camera == null) {
            return Camera.Parameters.FLASH_MODE_OFF;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())
                ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH;
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        return mode;
    }

    /**
     * Sends the next preview frame to the handler as message `what`: obj is the frame (NV21, its
     * luminance plane first), arg1 its width and arg2 its height, upright as on screen.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing) {
            return;
        }
        final boolean upright = portrait;
        final int width = previewWidth;
        final int height = previewHeight;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera theCamera) {
                // In portrait the frame is turned upright here, while the zxing client sends each
                // frame as the camera gives it, with the camera's preview width and height as arg1
                // and arg2.
                if (upright) {
                    handler.obtainMessage(what, height, width, rotate(data, width, height)).sendToTarget();
                } else {
                    handler.obtainMessage(what, width, height, data).sendToTarget();
                }
            }
        });
    }

    /**
     * Turns the luminance plane of a frame a quarter clockwise, as the portrait preview shows it.
     */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + (height - 1 - y)] = data[y * width + x];
            }
        }
        return rotated;
    }

    /**
     * The square, centred on the screen, where codes are to be held; 5/8 of the screen's
     * shorter side.
     */
    public synchronized Rect getFramingRect() {
        // A rectangle is returned even before the driver is opened. The zxing client returns null
        // then, and it sizes its frame from the screen's width and height separately, within fixed
        // bounds, rather than as a square.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
