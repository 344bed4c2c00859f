package com.bokecc.basic.utils;

import android.hardware.Camera;

/**
 * Camera checks before a preview starts.
 */
public class CameraUtils {

    /**
     * Opens and releases the back camera once, so a camera left open elsewhere is freed before the
     * streamer opens it. A camera that cannot be opened is left to the streamer to report.
     */
    public static void prepareCamera() {
        try {
            Camera camera = Camera.open();
            if (camera != null) {
                camera.release();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
