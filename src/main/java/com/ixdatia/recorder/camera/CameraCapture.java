/*
 * Drives a camera preview into an OpenGL texture and passes frames to one CaptureListener.
 * openCamera selects the device through CameraManager. startPreview creates the texture and
 * SurfaceTexture when none exist, retries the preview size, then starts streaming. switchCamera
 * opens the other camera and repeats that setup on the GL thread. The switching flag is shared
 * across threads and mutes listener callbacks during a switch, while previewStopped, set by
 * pausePreview and cleared by resume, keeps startPreview from restarting the camera.
 */
package com.ixdatia.recorder.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.ixdatia.recorder.utils.RecorderLog;

import java.util.ArrayList;

/**
 * 相机接口
 */
public class CameraCapture {
    private CaptureListener listener;
    private GLSurfaceView glSurfaceView;
    private String logTag = "VideoCapture";
    private SurfaceTexture surfaceTexture;
    private boolean switching = false;
    private boolean previewReady = false;
    private boolean paused = false;
    /**
     * Starts as the front-facing id; switchCamera toggles it with 1 - cameraId, so it is expected
     * to be 0 or 1.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int previewWidth;
    private int previewHeight;
    private ArrayList<String> supportedFeatures;
    public CameraManager cameraManager;
    private boolean previewStopped = false;
    private int defaultCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * -1 means no GL texture exists yet; startPreview creates one and releaseTexture sets it back
     * to -1.
     */
    protected int textureId = -1;

    public CameraCapture(Context context) {
        cameraManager = new CameraManager(context);
    }

    /**
     * Raw preview buffers are dropped while switching or when no camera is held, so the listener
     * gets no frames from a half-switched device.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (!switching && cameraManager.getCamera() != null && listener != null) {
                listener.onPreviewFrame(data, camera);
            }
        }
    };

    /**
     * Must run on the GL thread because it may create a GL texture; switchCamera queues it there
     * for that reason.
     */
    private void startPreview() {
        if (textureId == -1) {
            textureId = TextureHelper.createTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    if (!switching) {
                        if (listener != null) {
                            // 触发摄像头预览事件
                            listener.onFrameAvailable();
                        }
                    }
                }
            });
        }

        if (!previewStopped) {
            // Retries every 10 ms until CameraManager accepts the size, with any exception
            // counting as not ready; the sleep also runs once after success.
            while (!previewReady) {
                try {
                    RecorderLog.info(logTag, " startPreview setPreviewSize");
                    // 预览尺寸按高、宽顺序传入
                    cameraManager.setPreviewSize(this.previewHeight, this.previewWidth);
                    previewReady = true;
                } catch (Exception e) {
                    previewReady = false;
                }
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }
            if (listener != null) {
                listener.onPreviewStarted();
            }
            // Checked again so that a pause made during the size retries or inside
            // onPreviewStarted keeps the camera from starting.
            if (!previewStopped) {
                RecorderLog.info(logTag, " startPreview begin");
                cameraManager.startPreview(surfaceTexture, previewCallback);
            }
        }
    }

    /**
     * 切换摄像头
     *
     * @param glSurfaceView 用于在GL线程中执行切换的预览视图
     */
    public void switchCamera(final GLSurfaceView glSurfaceView) {
        // Does nothing on single-camera devices or while an earlier switch is still pending.
        if (Camera.getNumberOfCameras() != 1 && !switching) {
            if (cameraManager.isOpenFailed()) {
                RecorderLog.info(logTag, " switchCamera cameraOpenFailed");
                return;
            }

            // Toggles between the two ids, e.g. front 1 becomes back 0.
            final int newCameraId = (1 - cameraId);
            switching = true;
            RecorderLog.info(logTag, " switchCamera openCamera");
            openCamera(newCameraId);
            previewReady = false;

            if (this.glSurfaceView == null) {
                // 保存摄像头预览的surface
                this.glSurfaceView = glSurfaceView;
            }

            if (this.glSurfaceView != null) {
                // Release and restart go through queueEvent because deleting and creating textures
                // need the GL context; cameraId and switching change only after the new preview
                // has started.
                this.glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        releaseTexture();
                        if (cameraManager.getCamera() != null) {
                            RecorderLog.info(logTag, " switchCamera startPreview");
                            startPreview();
                        }
                        switching = false;
                        cameraId = newCameraId;
                        if (listener != null) {
                            listener.onCameraSwitched(newCameraId);
                        }
                    }
                });
            }
        } else {
            RecorderLog.info(logTag, " switchCamera changing camera");
        }
    }

    public void resume(int cameraId) {
        previewStopped = false;
        startPreview();
    }

    /**
     * 打开摄像头
     *
     * @param cameraId 摄像头编号
     */
    public void openCamera(int cameraId) {
        this.cameraId = cameraId;
        // With a single camera and none open yet, the back camera is used whatever id was
        // requested.
        if (cameraManager.getCamera() == null && cameraManager.getCameraCount() == 1) {
            this.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        cameraManager.setCameraId(this.cameraId);
        supportedFeatures = cameraManager.getSupportedFeatures(new String[]{});
        if (listener != null) {
            listener.onCameraOpened();
        }
    }

    public void pausePreview() {
        cameraManager.release();
        previewReady = false;
        // Keeps startPreview from starting the camera again until resume clears this flag.
        previewStopped = true;
    }

    /**
     * Issues GL calls, so call it on the GL thread; resetting textureId makes the next
     * startPreview build a fresh texture and SurfaceTexture.
     */
    public void releaseTexture() {
        if (textureId != -1) {
            int[] textures = new int[1];
            textures[0] = textureId;
            GLES20.glDeleteTextures(1, textures, 0);
        }
        textureId = -1;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getCameraType() {
        return cameraManager.getCameraType();
    }

    public interface CaptureListener {
        void onPreviewStarted();

        void onFrameAvailable();

        void onCameraSwitched(int newCameraId);

        void onCameraOpened();

        void onPreviewFrame(final byte[] data, Camera camera);
    }

    public boolean isReady() {
        return cameraManager.isPreviewReady();
    }

    /**
     * Stored as given; startPreview hands them to CameraManager in height, width order.
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setListener(CaptureListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public boolean isSwitching() {
        return switching;
    }
}
