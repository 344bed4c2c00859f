package com.ixdatia.recorder.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.ixdatia.recorder.utils.RecorderLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opens one camera at a time and runs its preview into a SurfaceTexture.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";

    private Camera camera;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private boolean openFailed = false;
    private boolean previewReady = false;
    private Camera.Size previewSize;

    public CameraManager(Context context) {
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public boolean isOpenFailed() {
        return openFailed;
    }

    public boolean isPreviewReady() {
        return previewReady;
    }

    /**
     * Releases the open camera and opens the one with the given facing.
     */
    public void setCameraId(int id) {
        release();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == id) {
                try {
                    camera = Camera.open(i);
                    cameraId = id;
                    openFailed = false;
                } catch (RuntimeException e) {
                    RecorderLog.error(TAG, "open camera failed", e);
                    openFailed = true;
                }
                return;
            }
        }
        openFailed = true;
    }

    public int getCameraType() {
        return cameraId;
    }

    public int getOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraId) {
                return info.orientation;
            }
        }
        return 0;
    }

    /**
     * Of the given feature names (focus or flash modes), those this camera supports.
     */
    public ArrayList<String> getSupportedFeatures(String[] features) {
        ArrayList<String> supported = new ArrayList<>();
        if (camera == null) {
            return supported;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = new ArrayList<>();
        if (parameters.getSupportedFocusModes() != null) {
            modes.addAll(parameters.getSupportedFocusModes());
        }
        if (parameters.getSupportedFlashModes() != null) {
            modes.addAll(parameters.getSupportedFlashModes());
        }
        for (String feature : features) {
            if (modes.contains(feature)) {
                supported.add(feature);
            }
        }
        return supported;
    }

    /**
     * Picks the supported preview size nearest to width x height (landscape, as the camera sees it).
     */
    public void setPreviewSize(int width, int height) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
        }
    }

    public void startPreview(SurfaceTexture surfaceTexture, Camera.PreviewCallback callback) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.setPreviewCallback(callback);
            camera.startPreview();
            previewSize = camera.getParameters().getPreviewSize();
            previewReady = true;
        } catch (IOException e) {
            RecorderLog.error(TAG, "startPreview failed", e);
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        previewSize = null;
        previewReady = false;
    }

    /**
     * The running preview's size, or null while no preview runs.
     */
    public Camera.Size getPreview() {
        return previewSize;
    }

    /**
     * Focuses and meters on a point given as a fraction (0..1) of the preview's width and height.
     */
    public void setFocusPoint(float x, float y) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        int cx = clamp((int) (x * 2000 - 1000));
        int cy = clamp((int) (y * 2000 - 1000));
        Rect rect = new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100));
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(rect, 1000));
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(areas);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
        }
        camera.setParameters(parameters);
        camera.autoFocus(null);
    }

    private int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    /**
     * ratio 0..1 spans the camera's exposure compensation range from lowest to highest.
     */
    public void setExposure(float ratio) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        int min = parameters.getMinExposureCompensation();
        int max = parameters.getMaxExposureCompensation();
        if (min == 0 && max == 0) {
            return;
        }
        parameters.setExposureCompensation(Math.round(min + ratio * (max - min)));
        camera.setParameters(parameters);
    }

    public void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public void release() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }
}
