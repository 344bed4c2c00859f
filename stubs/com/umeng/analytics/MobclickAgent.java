// Stand-in for the UMeng analytics SDK: keeps the configuration, reports nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static UMAnalyticsConfig sConfig;

    public static void startWithConfigure(UMAnalyticsConfig config) {
        sConfig = config;
    }

    public static class UMAnalyticsConfig {

        public final Context context;
        public final String appKey;
        public final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.context = context;
            this.appKey = appKey;
            this.channel = channel;
        }
    }
}
