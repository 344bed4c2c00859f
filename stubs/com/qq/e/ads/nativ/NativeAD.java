// Stand-in for the GDT (Tencent ads) SDK's native ad loader: no ad server, so every load answers "no ad" on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeAD {

    public static final int NO_AD = 5004;

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef adData);

        void onADError(NativeADDataRef adData, AdError error);
    }

    private final NativeAdListener mListener;
    private BrowserType mBrowserType = BrowserType.Default;
    private DownAPPConfirmPolicy mDownAPPConfirmPolicy = DownAPPConfirmPolicy.Default;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        mListener = listener;
    }

    public void setBrowserType(BrowserType type) {
        mBrowserType = type;
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
        mDownAPPConfirmPolicy = policy;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onNoAD(new AdError(NO_AD, "no ad"));
                }
            }
        });
    }
}
