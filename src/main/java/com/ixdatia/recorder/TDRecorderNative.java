/*
 * JNI bridge to the tdrecorder_jni native library for output setup, audio and video frame input,
 * NV21 to I420 conversion with crop and rotation, recording control, and merging or cutting video
 * files. Every method except the static loader is implemented natively.
 */
package com.ixdatia.recorder;

import com.ixdatia.recorder.model.TDAVEditorConfig;

/**
 * Native Interface.
 */
public class TDRecorderNative {
    //load library
    static {
        // Runs once when the class is initialized, so each later instance reuses the loaded
        // library, including the one AudioCapture creates per frame.
        System.loadLibrary("tdrecorder_jni");
    }

    public native void setOutputPath(String path);
    public native void setVideoResolution(int width, int height);
    public native void setCaptureVideoFmt(int fmt);
    public native int  setAVEditorConfig(TDAVEditorConfig config);
    public native void sendAudioData(byte[] data, int size);
    public native void sendVideoData(byte[] data, int size);
    public native int  NV21ToI420Crop(byte[] input, byte[] output,
                                      int inputWidth, int inputHeight,
                                      int width, int height, int angle);
    public native int startRecording();
    public native int stopRecording();

    public native int mergeVideoSplit(String[] input, int inputNum, String output);
    public native int cutVideo(String input, String output, long startUs, long duratinUs);
}
