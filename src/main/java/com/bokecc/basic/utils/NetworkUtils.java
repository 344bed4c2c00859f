package com.bokecc.basic.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.GlobalApplication;

/**
 * Network state of the app context, the soft keyboard, and whether this device can record tiny
 * videos (Android 4.3 or later and not on the excluded-models list).
 */
public class NetworkUtils {

    public static boolean isConnected() {
        return NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext());
    }

    public static boolean isAvailable() {
        return isConnected();
    }

    public static void hideSoftInput(Context context, View view) {
        AppUtils2.hideSoftInput(context, view);
    }

    public static boolean isDeviceSupported() {
        Context context = GlobalApplication.getAppContext();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && (context == null || !PreferenceUtils.isDevidesExclude(context));
    }

    public static boolean isRecordSupported() {
        return isDeviceSupported();
    }
}
