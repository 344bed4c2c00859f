/*
 * Wraps the iFlytek native ad SDK behind NativeAdBase, and this object receives the SDK callbacks
 * itself. loadAd creates a fresh IFLYNativeAd for posId and requests adCount ads. A non-empty
 * result reaches the listener as an AdHolder that pairs the first ad with the SDK instance that
 * loaded it. An empty list maps to onNoAd and a failure maps to onAdError.
 */
package com.bokecc.dance.ads.nativead;

import android.content.Context;

import com.bokecc.basic.utils.LogUtils;
import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;

import java.util.List;

public class IflytekNativeAd extends NativeAdBase implements IFLYNativeListener {
    private final String TAG = IflytekNativeAd.class.getSimpleName();

    private IFLYNativeAd nativeAd;
    private NativeADDataRef adData;

    public IflytekNativeAd(AdListener l, Context ctx, String appId, String posId) {
        super(l, ctx, appId, posId);
    }

    /**
     * Copies the touch-down and touch-up coordinates into the SDK as string parameters, so dx 120
     * becomes "120"; a null instance is ignored.
     */
    public static void reportClickPosition(IFLYNativeAd nativeAd, int dx, int dy, int ux, int uy) {
        if (null != nativeAd) {
            nativeAd.setParameter("ACTION_DOWN_X", dx + "");
            nativeAd.setParameter("ACTION_DOWN_Y", dy + "");
            nativeAd.setParameter("ACTION_UP_X", ux + "");
            nativeAd.setParameter("ACTION_UP_Y", uy + "");
            LogUtils.log("VoiceSDKRequest", "CLICK_POS_DX : " + dx + " CLICK_POS_DY : " + dy
                    + " CLICK_POS_UX : " + ux + " CLICK_POS_UY : " + uy);
        }
    }

    /**
     * Each call replaces the earlier instance, while a holder from a previous load keeps its own
     * reference to it.
     */
    public void loadAd() {
        if (null != nativeAd) {
            nativeAd = null;
        }
        nativeAd = new IFLYNativeAd(context, posId, this);
        nativeAd.setParameter("debug_mode", "false");
        nativeAd.loadAd(adCount);
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        LogUtils.debug(TAG, "原生广告加载成功");
        if (list.size() > 0) {
            adData = list.get(0);
            // Only the first ad is kept, and the holder carries the SDK instance with it.
            listener.onAdLoaded(new AdHolder(nativeAd, adData));
        } else {
            listener.onNoAd();
            LogUtils.debug(TAG, "原生广告加载失败 onNoAD");
        }
    }

    @Override
    public void onAdFailed(AdError adError) {
        LogUtils.debug(TAG, "原生广告加载失败 onAdFailed ：" + adError.getErrorDescription());
        listener.onAdError();
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {

    }

    public static class AdHolder {
        public IFLYNativeAd nativeAd;
        public NativeADDataRef adData;

        public AdHolder(IFLYNativeAd nativeAd, NativeADDataRef adData) {
            this.nativeAd = nativeAd;
            this.adData = adData;
        }
    }
}
