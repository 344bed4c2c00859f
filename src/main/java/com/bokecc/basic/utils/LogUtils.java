package com.bokecc.basic.utils;

import android.util.Log;

/**
 * Log helpers over android.util.Log. Nothing is written once configure().setEnabled(false).build()
 * has run.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";
    private static boolean sEnabled = true;

    public static Builder configure() {
        return new Builder();
    }

    public static class Builder {
        private boolean enabled = true;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public void build() {
            sEnabled = enabled;
        }
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (sEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (sEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void a(String msg) {
        e(TAG, msg);
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(CharSequence msg) {
        d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, CharSequence msg) {
        d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebugDefault(Throwable e) {
        if (sEnabled && e != null) {
            Log.d(TAG, e.toString(), e);
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String msg) {
        i(TAG, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }
}
