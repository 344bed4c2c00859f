package com.bokecc.basic.utils;

import android.os.Build;

/**
 * Checks of the running Android version.
 */
public class ApiLevelUtils {

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
