/*
 * Loads native ads through the QQ NativeAD SDK for appId and posId, asking for adCount ads with
 * the default browser and download-confirmation settings. An anonymous listener keeps the first
 * returned ad in adData and forwards it to the AdListener. An empty list and the SDK's no-ad
 * callback both map to onNoAd, and an error maps to onAdError.
 */
package com.bokecc.dance.ads.nativead;

import android.content.Context;

import com.bokecc.basic.utils.LogUtils;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class QqNativeAd extends NativeAdBase {
    private static final String TAG = QqNativeAd.class.getSimpleName();

    private NativeADDataRef adData;

    public QqNativeAd(AdListener l, Context ctx, String appId, String posId) {
        super(l, ctx, appId, posId);
    }

    /**
     * A new NativeAD and listener are built on every call, and status changes are ignored.
     */
    public void loadAd() {
        NativeAD.NativeAdListener nativeAdListener = new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                if (list.size() > 0) {
                    adData = list.get(0);
                    LogUtils.debug(TAG, "原生广告加载成功");
                    // Unlike the iFlytek loader, the raw ad data is passed on without a holder.
                    listener.onAdLoaded(adData);
                } else {
                    listener.onNoAd();
                }
            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                LogUtils.debug(TAG, "原生广告加载失败 onADError ：" + adError.getErrorMsg());
                listener.onAdError();
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.debug(TAG, "原生广告加载失败 onNoAD ：" + adError.getErrorMsg());
                listener.onNoAd();
            }
        };
        NativeAD nativeAD = new NativeAD(context, appId, posId, nativeAdListener);
        nativeAD.setBrowserType(BrowserType.Default);
        nativeAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        nativeAD.loadAD(adCount);
    }
}
