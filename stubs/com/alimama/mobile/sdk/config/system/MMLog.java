// Stand-in for the Alimama MMU ad SDK's logger: writes to android.util.Log while DEBUG is set.
package com.alimama.mobile.sdk.config.system;

import android.util.Log;

public class MMLog {

    public static boolean DEBUG = false;

    public static void i(String msg) {
        if (DEBUG) Log.i("MMLog", msg);
    }
}
