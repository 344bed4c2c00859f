package com.ixdatia.recorder.glutils;

import android.opengl.GLES20;

import com.ixdatia.recorder.utils.RecorderLog;

public class GlUtil {
    private static final String TAG = "GlUtil";

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            RecorderLog.error(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
