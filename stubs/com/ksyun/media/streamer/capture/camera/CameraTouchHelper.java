// Stand-in for the KSYun streamer's touch-to-focus helper: with no camera, touches are not consumed.
package com.ksyun.media.streamer.capture.camera;

import android.view.MotionEvent;
import android.view.View;

import com.ksyun.media.streamer.kit.KSYStreamer;

public class CameraTouchHelper implements View.OnTouchListener {

    private KSYStreamer.CameraCapture mCameraCapture;
    private View mHintView;

    public void setCameraCapture(KSYStreamer.CameraCapture cameraCapture) {
        mCameraCapture = cameraCapture;
    }

    public void setCameraHintView(View hintView) {
        mHintView = hintView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
