package com.ixdatia.recorder.entry;

import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.ixdatia.recorder.struct.CameraType;
import com.ixdatia.recorder.struct.FlashType;
import com.ixdatia.recorder.struct.MediaInfo;

public interface TDIRecorder {
    void setHandler(Handler handler);

    void setRenderer(TDIRender renderer);

    void setGlSurfaceView(GLSurfaceView surfaceView);

    void setOutputPath(String outputPath);

    void startCaptureVideo();

    void stopCaptureVideo();

    void destroy();

    void setmCameraID(CameraType cameraType);

    void startRecording();

    void stopRecording();

    void finishRecording();

    void cancelRecording();

    void setMaxDuration(long duration);

    void setRecordCallback(RecordCallback callback);

    long getDuration();

    void setGop(int gop);

    void setVideoResolution(int videoWidth, int videoHeight);

    void setVideoBitrate(int bitrate);

    void setBeautyStatus(boolean open);

    void setFocusMode(int mode);

    boolean setFlashType(FlashType flashType);

    void setZoom(float val);

    void setFocus(float x, float y);

    VideoPartsManager getVideoPartsManager();

    void onPause();

    void onResume();

    void setThinBodyValue(float thinBodyValue);

    void setExposureCompensationRatio(float ratio);

    void setMediaInfo(MediaInfo mediaInfo);

    int getCameraCount();

    void enableFaceDetect(boolean enabled);

    void setDetectFaceCount(int count);

    int switchCamera();

    long getStickerTriggerAction();

    void setBeautyParam(int param, float value);

    void setShowSticker(String name, int loops);

    void enableSticker(boolean enable);

    String getVersion();
}
