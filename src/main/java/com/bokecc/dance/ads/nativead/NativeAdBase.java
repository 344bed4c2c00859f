/*
 * Holds the listener, context, ids and ad count shared by the native ad loaders. AdListener is the
 * contract they report through: a loaded ad, no ad, or an error.
 */
package com.bokecc.dance.ads.nativead;

import android.content.Context;

public abstract class NativeAdBase {
    protected AdListener listener;
    protected Context context;
    protected String appId;
    protected String posId;
    protected int adCount = 1;

    public NativeAdBase(AdListener l, Context ctx, String appId, String posId) {
        this.listener = l;
        this.context = ctx;
        this.appId = appId;
        this.posId = posId;
    }

    public interface AdListener {
        <T> void onAdLoaded(T data);
        void onNoAd();
        void onAdError();
    }
}
