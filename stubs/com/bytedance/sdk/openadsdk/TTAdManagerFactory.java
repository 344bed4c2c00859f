// Stand-in for the Pangle (ByteDance) ad SDK's manager factory.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManagerFactory {

    private static final TTAdManager sManager = new TTAdManager();

    public static TTAdManager getInstance(Context context) {
        return sManager;
    }
}
