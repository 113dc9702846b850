// Stand-in for the zxing Android client's AmbientLightManager: the scanner screen has its own
// torch button, so no light sensor switches the torch here.
package com.google.zxing.client.android;

import android.content.Context;

import com.google.zxing.client.android.camera.CameraManager;

public final class AmbientLightManager {

    public AmbientLightManager(Context context) {
    }

    public void start(CameraManager cameraManager) {
    }

    public void stop() {
    }
}
