// Stand-in for the OPPO push SDK: this device has no OPPO push service, so push is not supported and registration reports failure.
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushAdapter;

public class PushManager {

    private static final PushManager sInstance = new PushManager();

    public static PushManager getInstance() {
        return sInstance;
    }

    public boolean isSupportPush(Context context) {
        return false;
    }

    public void register(Context context, String appKey, String appSecret, PushAdapter callback) {
        if (callback != null) {
            callback.a(-1, "push not supported");
        }
    }
}
