// Stand-in for the Alimama MMU ad SDK's factory.
package com.alimama.mobile.sdk.config;

import com.alimama.mobile.sdk.MMUSDK;

public class MMUSDKFactory {

    private static final MMUSDK sSdk = new MMUSDK();

    public static MMUSDK getMMUSDK() {
        return sSdk;
    }

    public static void registerAcvitity(Class<?> activityClass) {
    }
}
