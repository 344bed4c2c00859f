/*
 * Sets up one feed ad placement on the MMU SDK. initAdapters builds every custom network adapter
 * against the held Activity, registers each under a numeric platform id on an MMUFeedProperties,
 * and attaches that to the global SDK instance. The SDK reports results to FeedListenerImpl, which
 * forwards them to the caller's LoadCallback and keeps the first ad's state reporter. The expected
 * order is constructor, initAdapters with setListener in place before results arrive, and finally
 * release. release destroys that reporter, releases several adapters and finishes the Activity.
 */
package com.bokecc.dance.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alimama.config.MMUAdInfo;
import com.alimama.listener.MMUAdInfoStateReporter;
import com.alimama.listener.MMUFeedListener;
import com.alimama.mobile.sdk.config.MMUFeedProperties;
import com.alimama.mobile.sdk.config.MmuProperties;
import com.alimama.mobile.sdk.config.system.MMLog;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.adapters.AdviewAdapter;
import com.bokecc.dance.ads.adapters.AdviewBannerAdapter;
import com.bokecc.dance.ads.adapters.AiclicashAdapter;
import com.bokecc.dance.ads.adapters.BaiduFeedAdapter;
import com.bokecc.dance.ads.adapters.FeedAdAdapter;
import com.bokecc.dance.ads.adapters.GdtFeedAdapter;
import com.bokecc.dance.ads.adapters.HttpFeedAdapter;
import com.bokecc.dance.ads.adapters.ElvenorFeedAdapter;
import com.bokecc.dance.ads.adapters.LinkActiveFeedAdapter;
import com.bokecc.dance.ads.adapters.RgFeedAdapter;
import com.bokecc.dance.ads.adapters.TTSdkFeedAdapter;
import com.bokecc.dance.ads.adapters.TouTiaoFeedAdapter;
import com.bokecc.dance.ads.adapters.VoiceFeedAdapter;
import com.bokecc.dance.ads.adapters.WanliukeBannerAdapter;
import com.bokecc.dance.app.GlobalApplication;

import java.lang.ref.WeakReference;
import java.util.List;

public class FeedAdLoader {
    private Activity activity;
    private String userTag;
    private ViewGroup container;

    private LoadCallback listener;
    private String placementId;
    public MMUFeedListener feedListener = null;
    private MMUAdInfo adInfo;
    /**
     * State reporter of the first ad from the latest successful request; release() calls its
     * onDestroy.
     */
    public MMUAdInfoStateReporter stateReporter;
    public MMUFeedProperties feedProperties;


    private FeedAdAdapter adapterP;
    private FeedAdAdapter adapterQ;
    private WanliukeBannerAdapter adapterR;
    public AiclicashAdapter aiclicashAdapter;
    private TouTiaoFeedAdapter adapterS;
    private BaiduFeedAdapter adapterT;
    private TTSdkFeedAdapter adapterU;
    private VoiceFeedAdapter adapterW;
    private ElvenorFeedAdapter adapterV;

    public RgFeedAdapter adapterD;
    public GdtFeedAdapter adapterJ;
    public AdviewAdapter adviewAdapter;
    public AdviewBannerAdapter adviewBannerAdapter;
    public HttpFeedAdapter adapterH;
    private int adCount = 2;

    public LinkActiveFeedAdapter adapterG;

    /**
     * Dereferences the weak reference once and keeps a strong reference. If it was already
     * cleared, activity stays null and initAdapters does nothing.
     */
    public FeedAdLoader(WeakReference<Activity> activity, String placementId, String userTag) {
        this.activity = activity.get();
        this.placementId = placementId;
        this.userTag = userTag;
        if (this.activity == null) return;
    }

    /**
     * Passes touch state and coordinates to the voice adapter for click recording; does nothing
     * before initAdapters has created it.
     */
    public void dispatchEvent(int state, int actiontype, int x, int y) {
        if (adapterW != null) {
            adapterW.recordClickPosition(state, actiontype, x, y);
        }
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }

    /**
     * Must run after the constructor with a live Activity. Several ids share one adapter instance
     * (310 and 521, 477 and 522, 494 and 523), so those ids go through the same object, while 306
     * and 520 get separate FeedAdAdapter instances.
     */
    public void initAdapters() {
        if (activity == null) {
            return;
        }

        adapterG = new LinkActiveFeedAdapter(activity);
        adapterS = new TouTiaoFeedAdapter(activity);
        feedProperties = new MMUFeedProperties(activity, placementId);

        adapterD = new RgFeedAdapter(activity);
        adviewAdapter = new AdviewAdapter(activity);
        adviewBannerAdapter = new AdviewBannerAdapter(activity);
        adapterH = new HttpFeedAdapter(activity);
        adapterP = new FeedAdAdapter(activity);
        adapterQ = new FeedAdAdapter(activity);


        adapterR = new WanliukeBannerAdapter(activity);
        aiclicashAdapter = new AiclicashAdapter(activity);
        adapterT = new BaiduFeedAdapter(activity);
        adapterU = new TTSdkFeedAdapter(activity);
        adapterJ = new GdtFeedAdapter(activity);
        adapterV = new ElvenorFeedAdapter(activity);
        adapterW = new VoiceFeedAdapter(activity);


        feedProperties.setAcct(MmuProperties.ACCT.DATA);
        feedListener = new FeedListenerImpl();
        feedProperties.setMMUFeedListener(feedListener);
        feedProperties.setAdSize(100, 100);
        // 按平台编号注册自定义适配器
        feedProperties.addCustomAdapter(310, adapterD);

        feedProperties.addCustomAdapter(306, adapterP);

        feedProperties.addCustomAdapter(346, adapterR);


        feedProperties.addCustomAdapter(477, adviewAdapter);
        feedProperties.addCustomAdapter(522, adviewAdapter);

        feedProperties.addCustomAdapter(482, adviewBannerAdapter);

        feedProperties.addCustomAdapter(494, adapterH);
        feedProperties.addCustomAdapter(523, adapterH);
        feedProperties.addCustomAdapter(520, adapterQ);
        feedProperties.addCustomAdapter(521, adapterD);
        feedProperties.addCustomAdapter(530, adapterS);
        feedProperties.addCustomAdapter(542, adapterG);
        feedProperties.addCustomAdapter(551, aiclicashAdapter);
        feedProperties.addCustomAdapter(577, adapterT);
        feedProperties.addCustomAdapter(581, adapterU);
        feedProperties.addCustomAdapter(583, adapterV);
        feedProperties.addCustomAdapter(584, adapterW);
        feedProperties.addCustomAdapter(595, adapterJ);

        // The tag is only set for a non-empty userTag; for userTag "abc" it becomes the weidu
        // string resource, a colon, then "abc".
        if (!TextUtils.isEmpty(userTag)) {
            feedProperties.setTag(activity.getResources().getString(R.string.weidu) + ":" + userTag);
        }

        // When the global SDK instance is null the properties are built but never attached.
        if (GlobalApplication.mMmuSDK != null) {
            GlobalApplication.mMmuSDK.attach(feedProperties);
        }

    }

    /**
     * Destroys the ad's reporter first, then drops both listeners so later SDK results no longer
     * reach the caller, then releases adapters. adapterD, adviewAdapter, adviewBannerAdapter and
     * adapterH are nulled afterwards; the other adapter fields keep their references.
     */
    public void release() {
        if (stateReporter != null) {
            stateReporter.onDestroy();
        }
        stateReporter = null;
        feedListener = null;
        listener = null;
        if (container != null) {
            container = null;
        }
        if (adapterD != null) {
            adapterD.closeActivity();
            adapterD = null;
        }

        if (adviewAdapter != null) {
            adviewAdapter.release();
            adviewAdapter = null;
        }

        if (adviewBannerAdapter != null) {
            adviewBannerAdapter.release();
            adviewBannerAdapter = null;
        }

        if (adapterH != null) {
            adapterH.destroy();
            adapterH = null;
        }

        if (adapterP != null) {
            adapterP.release();
        }

        if (adapterQ != null) {
            adapterQ.release();
        }
        if (adapterR != null) {
            adapterR.closeActivity();
        }

        if (adapterT != null) {
            adapterT.destroy();
        }

        if (adapterW != null) {
            adapterW.closeActivity();
        }

        // Finishes the Activity passed to the constructor rather than just dropping it, so release
        // should only be called when that screen may close.
        if (activity != null) {
            activity.finish();
            activity = null;
        }

    }

    /**
     * Bridges SDK callbacks to the LoadCallback set by setListener; each callback checks it for
     * null because release() clears it.
     */
    private class FeedListenerImpl implements MMUFeedListener {

        @Override
        public void onRequestFeedAdSuccess(final String placementId, final List<MMUAdInfo> adList) {
            MMLog.i("广告请求成功");
            // A null or empty list counts as failure and reaches the caller as error code -1
            // through onRequestFeedAdFail.
            if (adList == null || adList.size() == 0) {
                onRequestFeedAdFail(placementId, -1);
                return;
            }

            // The caller is notified before stateReporter is updated, so inside onFeedSuccess the
            // field still holds the previous ad's reporter or null.
            if (listener != null) {
                listener.onFeedSuccess(placementId, adList);
            }

            // Only the first ad's reporter is kept, even when adList has several entries.
            adInfo = adList.get(0);
            stateReporter = adInfo.getStateReporter();
        }

        @Override
        public void onRequestFeedAdFail(final String placementId, final int errorCode) {
            MMLog.i("广告请求失败");

            if (listener != null) {
                listener.onFeedFail(placementId, errorCode);
            }
        }

        /**
         * Clicks are only logged here; the shown adapters send click tracking from their own state
         * reporters.
         */
        @Override
        public void onClicked(final String placementId) {
            MMLog.i("广告被点击");
        }

    }

    /**
     * Result callback for the caller. onFeedSuccess always receives a non-empty list, and an empty
     * result arrives as onFeedFail instead.
     */
    public interface LoadCallback {
        public void onFeedSuccess(String placementId, List<MMUAdInfo> adList);

        public void onFeedFail(String placementId, int errorCode);
    }

}
