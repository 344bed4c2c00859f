// Stand-in for the iFlytek ad SDK's native ad loader: no ad server, so every load fails with "no ad" on the main thread.
package com.iflytek.voiceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IFLYNativeAd {

    public static final int NO_AD = 70200;

    private final IFLYNativeListener mListener;
    private final Map<String, String> mParameters = new HashMap<>();

    public IFLYNativeAd(Context context, String adUnitId, IFLYNativeListener listener) {
        mListener = listener;
    }

    public void setParameter(String key, String value) {
        mParameters.put(key, value);
    }

    public void loadAd(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdFailed(new AdError(NO_AD, "no ad"));
                }
            }
        });
    }
}
