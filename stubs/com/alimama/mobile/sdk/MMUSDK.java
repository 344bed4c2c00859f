// Stand-in for the Alimama MMU ad SDK: no ad server, so every attached feed request answers "no ad" on the main thread.
package com.alimama.mobile.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alimama.mobile.sdk.config.MMUFeedProperties;

public class MMUSDK {

    public static final int NO_AD = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void init(Context context) {
    }

    /** The SDK's account service handles no results: always false. */
    public boolean accountServiceHandleResult(int requestCode, int resultCode, Intent data, Activity activity) {
        return false;
    }

    public void attach(final MMUFeedProperties properties) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (properties.getMMUFeedListener() != null) {
                    properties.getMMUFeedListener().onRequestFeedAdFail(properties.getPlacementId(), NO_AD);
                }
            }
        });
    }
}
