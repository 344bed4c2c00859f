/*
 * Gives Java access to native media code: it loads the two native libraries and declares the JNI
 * methods for muxing, audio and filter processing. It also holds one AudioListener that the notify
 * methods forward to. Each notify method does nothing while no listener is set.
 */
package com.bokecc.tinyvideo.utils;

import com.bokecc.tinyvideo.model.ImageEffectParams;

public class NdkUtils {
    static {
        // Runs once when the class is initialized; native-lib loads before ffmpeg, and a library
        // that cannot be loaded throws UnsatisfiedLinkError there.
        System.loadLibrary("native-lib");
        System.loadLibrary("ffmpeg");
    }

    public interface AudioListener {
        void onCompletion(int code);
        void onProgress(float percent);
        void onError(String msg);
    }

    /**
     * Only one listener is held; setting another replaces it.
     */
    private AudioListener audioListener;

    public final void setOnAudioListener(AudioListener listener) {
        audioListener = listener;
    }

    public final void notifyOnCompletion(int code) {
        if (audioListener != null) {
            audioListener.onCompletion(code);
        }
    }

    public final void notifyOnProgress(float percent) {
        if (audioListener != null) {
            audioListener.onProgress(percent);
        }
    }

    public final void notifyOnError(String msg) {
        if (audioListener != null) {
            audioListener.onError(msg);
        }
    }

    public native String stringFromJNI1();
    public native String stringFromJNI2();
    public native int simpleMuxer(String v, String a, String out);
    public native int audioPro(String inputVideo, String inName, String outName, int type, float fromStartSecond, float toEndSecond);
    public native int filterProcessing(String inputVideo, String outName, String seq, ImageEffectParams[] effectParams, int bitRate);
}
