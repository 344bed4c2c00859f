package com.ixdatia.recorder.glutils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class GlCapabilities {

    /**
     * Sound is recorded only when the app may use the microphone.
     */
    public static boolean isAudioSupported(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
