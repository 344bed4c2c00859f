// Stand-in for the Pangle (ByteDance) ad SDK's manager: keeps the settings and makes loaders that find no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    private String mAppId;
    private String mName;
    private int mTitleBarTheme;
    private boolean mAllowShowNotify;
    private boolean mAllowLandingPageWhenLocked;

    public TTAdManager setAppId(String appId) {
        mAppId = appId;
        return this;
    }

    public TTAdManager setName(String name) {
        mName = name;
        return this;
    }

    public TTAdManager setTitleBarTheme(int theme) {
        mTitleBarTheme = theme;
        return this;
    }

    public TTAdManager setAllowShowNotifiFromSDK(boolean allow) {
        mAllowShowNotify = allow;
        return this;
    }

    public TTAdManager setAllowLandingPageShowWhenScreenLock(boolean allow) {
        mAllowLandingPageWhenLocked = allow;
        return this;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
