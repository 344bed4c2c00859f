/*
 * Hands out the TTAdManager from its factory and configures it once per process with the given app
 * id, the app's name and fixed display options.
 */
package com.bokecc.dance.ads;

import android.content.Context;

import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;

public class TTAdInitializer {
    /**
     * Process-wide flag set after configure finishes; it is never reset.
     */
    private static boolean initialized = false;

    public TTAdInitializer() {
    }

    public static TTAdManager getManager(Context context, String appId) {
        TTAdManager manager = TTAdManagerFactory.getInstance(context);

        // Double-checked so only the first caller configures; the appId of any later call is
        // ignored.
        if (!initialized) {
            synchronized (TTAdInitializer.class) {
                if (!initialized) {
                    configure(manager, appId);
                    initialized = true;
                }
            }
        }

        return manager;
    }

    private static void configure(TTAdManager manager, String appId) {
        manager.setAppId(appId)
                .setName(GlobalApplication.getAppResources().getString(R.string.app_name))
                .setTitleBarTheme(1)
                .setAllowShowNotifiFromSDK(true) //是否允许sdk展示通知栏提示
                .setAllowLandingPageShowWhenScreenLock(false)
        ;
    }

}
