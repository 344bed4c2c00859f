/*
 * Pushes camera and microphone capture to a streaming url through a KSYStreamer. stopPlay() must
 * run first: it creates and configures the streamer and the optional beauty filters, and the other
 * methods dereference that streamer. pause() places a TextureView preview in the container given
 * to setPreviewContainer(), startPlay() sets the url and begins publishing, release() and
 * toggleFlash() pause and resume capture and audio, and resume() releases everything and finishes
 * the activity. The info and error listeners report to playerListener and drive recovery through
 * the shared handler: delayed preview restarts, encoder switching and delayed stream restarts.
 */
package com.bokecc.live.gift;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.live.filter.TexelWidthOffsetFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautyProFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;

import java.util.LinkedList;
import java.util.List;

public class StreamPusher extends LivePlayerBase {

    /**
     * 码率
     */
    private int videoBitrate = 600;
    /**
     * Passed to setAudioKBitrate unchanged; videoBitrate above is split by stopPlay into 450, 600
     * and 150.
     */
    private int audioBitrate = 48;
    /**
     * Used for both the preview and the target frame rate.
     */
    private float frameRate = 15F;

    /**
     * 是否处于推流状态
     */
    private boolean isStreaming;

    /**
     * 是否横屏
     */
    private boolean landscape;

    /**
     * 记录硬编码/软编码是否出过错，用于编码错误时切换编码方式
     */
    private boolean hwEncoderFailed;
    /**
     * Both flags are only ever set to true; once both are set, switchEncodeMethodOnError settles
     * on method 1.
     */
    private boolean swEncoderFailed;

    private Activity activity2;
    private KSYStreamer streamer;
    /**
     * Runs the delayed recovery tasks posted by the error listener; resume() clears and nulls it.
     */
    private Handler handler = new Handler();
    private FrameLayout previewContainer;
    /**
     * Second filter in the beauty chain; setOrientation changes its texel width offset.
     */
    private TexelWidthOffsetFilter beautyFilter;

    public StreamPusher(Activity context, PlayerListener playerListener) {
        super(context, playerListener);
        activity2 = context;
    }

    public void setPreviewContainer(FrameLayout previewContainer) {
        this.previewContainer = previewContainer;
    }

    @Override
    public void stopPlay() {
        // Each call builds a new streamer, so it must come before pause, startPlay and every other
        // call that uses streamer.
        streamer = new KSYStreamer(activity2);
        streamer.setPreviewFps(frameRate);
        streamer.setTargetFps(frameRate);
        // With videoBitrate at 600 this passes 450, 600 and 150.
        streamer.setVideoKBitrate(videoBitrate * 3 / 4, videoBitrate, videoBitrate / 4);
        streamer.setAudioSampleRate(44100);
        streamer.setAudioKBitrate(audioBitrate);
        streamer.setPreviewResolution(1);
        streamer.setTargetResolution(1);
        streamer.setVideoCodecId(1);
        streamer.setEncodeMethod(3);
        streamer.setVideoEncodeScene(1);
        streamer.setVideoEncodeProfile(3);
        // Landscape rotates capture by 90 degrees and locks the activity to landscape; the
        // offscreen preview size swaps 720x1280 for 1280x720 to match.
        streamer.setRotateDegrees(landscape ? 90 : 0);
        if (landscape) {
            activity2.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity2.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        if (landscape) {
            streamer.setOffscreenPreview(1280, 720);
        } else {
            streamer.setOffscreenPreview(720, 1280);
        }
        streamer.setOnInfoListener(infoListener);
        streamer.setOnErrorListener(errorListener);
        // When a filter fails on the device, a toast reports it and the filter manager's filter is
        // set again with the value 0.
        streamer.getImgTexFilterMgt().setOnErrorListener(new ImgFilterBase.OnErrorListener() {
            @Override
            public void onError(ImgTexFilterBase imgTexFilterBase, int i) {
                Toast.makeText(activity2, "当前机型不支持该滤镜", Toast.LENGTH_SHORT).show();
                streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);
            }
        });
        // The saved slider values are applied only after setupBeautyFilter has created
        // beautyFilter and the filter list, which both setters read.
        if (this.beautyEnabled) {
            setupBeautyFilter();
            setOrientation(PreferenceUtils.getThinProgress(activity2));
            setBeautyLevel(PreferenceUtils.getBrightenProgress(activity2));
        }
    }

    public void setupBeautyFilter() {
        // Builds a two-filter chain in order: ImgBeautyProFilter at index 0, which setBeautyLevel
        // adjusts, then beautyFilter starting at offset 0.95; it is run again when encoding falls
        // back from method 3 to 1.
        List<ImgTexFilterBase> beauties = new LinkedList<>();
        beautyFilter = new TexelWidthOffsetFilter(streamer.getGLRender());
        beautyFilter.setTexelWidthOffset(0.95F);
        beauties.add(new ImgBeautyProFilter(streamer.getGLRender(), activity2));
        beauties.add(beautyFilter);
        streamer.getImgTexFilterMgt().setFilter(beauties);
        streamer.setEnableImgBufBeauty(true);
    }

    @Override
    public void setOrientation(int position) {
        // position / 4 is integer division before the float divide: 40 gives 10, then 0.1, so
        // offset 0.9, and 42 gives 0.9 as well, so the offset moves in steps of 4; 0 gives 1.0 and
        // 100 gives 0.75.
        beautyFilter.setTexelWidthOffset(1 - position / 4 / 100F);
    }

    @Override
    public void setBeautyLevel(int position) {
        // Reads the first filter in the manager's list, which setupBeautyFilter fills with
        // ImgBeautyProFilter, and sets its whiten ratio as a fraction, e.g. 60 becomes 0.6.
        streamer.getImgTexFilterMgt().getFilter().get(0).setWhitenRatio(position / 100F);
    }

    /**
     * 创建预览用的 TextureView 并绑定到推流器
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void pause() {
        // Runs once while textureView is null; the container is emptied and given the new view, so
        // setPreviewContainer and stopPlay must already have been called.
        if (textureView == null) {
            textureView = new TextureView(activity2);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            previewContainer.removeAllViews();
            previewContainer.addView(textureView);
            textureView.setKeepScreenOn(true);
            streamer.setDisplayPreview(textureView);
        }
    }

    @Override
    public void startPlay(String url) {
        // Uses the streamer built by stopPlay; the listeners set there report whether publishing
        // opened or failed.
        streamer.setUrl(url);
        streamer.startStream();
    }

    @Override
    public void onSwitchCameraBtnClick() {
        streamer.switchCamera();
    }

    /**
     * 释放推流器并关闭页面
     */
    @Override
    public void resume() {
        // Removing all handler callbacks drops any pending preview or stream restart posted by the
        // error listener, so none runs after the release.
        streamer.release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(activity2 != null) {
            activity2.finish();
            activity2 = null;
        }
    }

    @Override
    public void release() {
        // Capture is paused, and audio is muted only while recording, so an active stream keeps
        // going without sound.
        streamer.onPause();
        streamer.stopCameraPreview();
        if (streamer.isRecording()) {
            streamer.setMuteAudio(true);
        }
    }

    /**
     * 是否处于推流状态
     */
    public boolean isRecording() {
        return streamer.isRecording();
    }

    @Override
    public void toggleFlash() {
        // Undoes release(): the preview restarts only if both permissions are granted, then the
        // streamer resumes and a stream still recording is unmuted.
        checkPermissionsAndStartPreview();
        streamer.onResume();
        if (streamer.isRecording()) {
            streamer.setMuteAudio(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    private KSYStreamer.OnInfoListener infoListener = new KSYStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            // Codes are matched as raw numbers; the log text names each case.
            switch (what) {
                case 0:
                    Log.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                    // ready becomes true only when a listener is set, inside the same null check
                    // as onStart.
                    if (playerListener != null) {
                        ready = true;
                        playerListener.onStart();
                    }
                    break;
                case 1000:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                    // The 50 Hz antibanding is set on the camera-init event, after the camera
                    // capture exists.
                    applyAntibanding();
                    break;
                case 3001:
                    Log.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    Toast.makeText(activity2, "网络不好，请检查！", Toast.LENGTH_SHORT).show();
                    break;
                case 3002:
                    // msg1 is divided by 1000 for the log, e.g. 800000 becomes 800.
                    Log.d(TAG, "BW raise to " + msg1/1000 + "kbps");
                    break;
                case 3003:
                    Log.d(TAG, "BW drop to " + msg1/1000 + "kpbs");
                    break;
                default:
                    Log.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };

    private KSYStreamer.OnErrorListener errorListener = new KSYStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            // This first switch only reports and logs: most listed codes send onStop, -1007 also
            // sends onError and clears ready, and -1006 only clears ready without notifying.
            switch (what) {
                case -2001:
                    if (playerListener != null) {
                        playerListener.onStop();
                    }
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                    break;
                case -2002:
                    if (playerListener != null) {
                        playerListener.onStop();
                    }
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                    break;
                case -2006:
                    if (playerListener != null) {
                        playerListener.onStop();
                    }
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                    break;
                case -2005:
                    if (playerListener != null) {
                        playerListener.onStop();
                    }
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;
                case -2003:
                    if (playerListener != null) {
                        playerListener.onStop();
                    }
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;
                case -1009:
                    if (playerListener != null) {
                        playerListener.onStop();
                    }
                    Log.d(TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                    break;
                case -1006:
                    ready = false;
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
                    break;
                case -1010:
                    if (playerListener != null) {
                        playerListener.onStop();
                    }
                    Log.d(TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                    break;
                case -1007:
                    ready = false;
                    if (playerListener != null) {
                        playerListener.onError();
                        playerListener.onStop();
                    }
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                    break;
                case -2004:
                    if (playerListener != null) {
                        playerListener.onStop();
                    }
                    Log.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;
                case -1004:
                    if (playerListener != null) {
                        playerListener.onStop();
                    }
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1003:
                    if (playerListener != null) {
                        playerListener.onStop();
                    }
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1008:
                    if (playerListener != null) {
                        playerListener.onStop();
                    }
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1011:
                    if (playerListener != null) {
                        playerListener.onStop();
                    }
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;
                default:
                    Log.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                    break;
            }

            // This second switch picks recovery for the same code; the four camera and
            // audio-recorder codes stop here with no retry.
            switch (what) {
                case -2001:
                case -2002:
                case -2005:
                case -2003:
                    break;
                case -2006:
                    // For -2006 the preview is stopped and, 5000 ms later, restarted through the
                    // permission check.
                    streamer.stopCameraPreview();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPermissionsAndStartPreview();
                        }
                    }, 5000);
                    break;
                // Encoder errors switch the encode method first and then fall through, with no
                // break, into the default stop-and-restart.
                case -1003:
                case -1004:
                    switchEncodeMethodOnError();
                default:
                    // Every other code, including -1006 and unknown ones, stops the stream; 3000
                    // ms later ready is set, onComplete is sent and publishing starts again
                    // without setting the url anew.
                    stopStream();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ready = true;
                            if (playerListener != null) {
                                playerListener.onComplete();
                            }
                            startStreamInternal();
                        }
                    }, 3000);
                    break;
            }
        }
    };

    private void checkPermissionsAndStartPreview() {
        int videoPermission = ActivityCompat.checkSelfPermission(activity2, Manifest.permission.CAMERA);
        int audioPermission = ActivityCompat.checkSelfPermission(activity2, Manifest.permission.RECORD_AUDIO);

        // The preview starts only when both camera and audio permissions are granted.
        if (videoPermission == PackageManager.PERMISSION_GRANTED &&
            audioPermission == PackageManager.PERMISSION_GRANTED) {
            streamer.startCameraPreview();
        } else {
            // Before Android M only a toast is shown; from M on, camera, audio and storage access
            // are requested with request code 1, and this call does not start the preview.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                Log.e(TAG, "No CAMERA or AudioRecord permission, please check");
                Toast.makeText(activity2, "没有相机或录音权限，请检查", Toast.LENGTH_LONG).show();
            } else {
                String[] permissions = new String[] {Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(activity2, permissions, 1);
            }
        }
    }

    private void applyAntibanding() {
        Camera.Parameters para = streamer.getCameraCapture().getCameraParameters();
        // A null parameter set is skipped, leaving antibanding unchanged.
        if (para != null) {
            para.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
            streamer.getCameraCapture().setCameraParameters(para);
        }
    }

    private void startStreamInternal() {
        streamer.startStream();
        // isStreaming follows the starts and stops made through these two helpers; stopStream()
        // clears it.
        isStreaming = true;
    }

    /**
     * 停止推流
     */
    public void stopStream() {
        streamer.stopStream();
        isStreaming = false;
    }

    private void switchEncodeMethodOnError() {
        // Going by the log messages, 2 is hardware, 3 software and 1 software-compat. stopPlay
        // starts at 3: a failure there marks software failed and moves to 2, and a later failure
        // in 2 marks hardware failed and, since software already failed, moves to 1. Method 1 or
        // any other value is left as is.
        int method = streamer.getVideoEncodeMethod();
        if (method == 2) {
            hwEncoderFailed = true;
            if (swEncoderFailed) {
                streamer.setEncodeMethod(1);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                streamer.setEncodeMethod(3);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE mode");
            }
        } else if (method == 3) {
            swEncoderFailed = true;
            if (hwEncoderFailed) {
                streamer.setEncodeMethod(1);
                // Only this 3-to-1 branch rebuilds the beauty filters; the 2-to-1 branch above
                // keeps the current chain.
                setupBeautyFilter();
                Log.e(TAG, "Got SW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                streamer.setEncodeMethod(2);
                Log.e(TAG, "Got SW encoder error, switch to HARDWARE mode");
            }
        }
    }
}
