/*
 * Bridges an ad SDK, whose classes and members are named by single letters, into the MMU feed
 * framework. startRequestAd reads "slot_id" from the JSON config. requestElvenorAd then configures
 * a loader and registers a callback that copies the ad's fields into the framework map. Success is
 * reported only when the ad carries at least one image. ElvenorInfoReporter forwards attach and
 * click to the current adLoader, and opens the ad's click target in a web view.
 */
package com.bokecc.dance.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alimama.config.custom.MMUFeedCustomAdapter;
import com.alimama.listener.MMUAdInfoStateReporter;
import com.bokecc.basic.utils.IntentUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ElvenorFeedAdapter extends MMUFeedCustomAdapter {

    private Context context;
    private final com.elvenor.advlib.a.c adManager;
    private com.elvenor.advlib.a.a adLoader;


    public ElvenorFeedAdapter(Context context) {
        this.context = context;
        // The context is cast to Activity here, so a non-Activity context throws
        // ClassCastException at construction.
        adManager = new com.elvenor.advlib.a.c((Activity) context);
    }

    private void requestElvenorAd(String slotId) {
        adManager.a(true);
        // Replaced on each request. Reporters read this field rather than keeping their own copy,
        // so an older reporter calls into the newest loader.
        adLoader = adManager.a();
        adLoader.a(slotId, 1, 640, 360);
        adLoader.a(new com.elvenor.advlib.a.d.a() {
            @Override
            public void a(com.elvenor.advlib.a.b adInfo) {
                if (adInfo != null) {
                    HashMap<String, Object> ad = new HashMap<String, Object>();
                    try {
                        ad.put("ration_name", "点冠");
                        ad.put("title", adInfo.d);
                        ad.put("sub_title", adInfo.e);
                        ad.put("click_url", "");
                        ad.put("click_type", "");
                        ad.put("rating", "");
                        // The ad is accepted only when adInfo.i is a non-empty array, and only its
                        // first element is used. An ad with text but no image is reported as a
                        // failure.
                        if (null != adInfo.i && adInfo.i.length > 0) {
                            ad.put("img_url", adInfo.i[0]);
                            addMMUAdInfo(ad, new ElvenorInfoReporter(adInfo));
                            notifyMMUAdRequestAdSuccess();
                        } else {
                            notifyMMUAdRequestAdFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyMMUAdRequestAdFail();
                    }
                } else {
                    notifyMMUAdRequestAdFail();
                }
            }
        });
    }

    @Override
    public void startRequestAd() {
        try {
            JSONObject config = new JSONObject(getAPPID());
            // A missing "slot_id" key or malformed config JSON throws, and the catch reports a
            // failed request.
            String sid = config.getString("slot_id");
            requestElvenorAd(sid);
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    public class ElvenorInfoReporter implements MMUAdInfoStateReporter{
        ViewGroup container;
        com.elvenor.advlib.a.b adInfo;

        public ElvenorInfoReporter(com.elvenor.advlib.a.b adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void onAttachAdView(ViewGroup adView) {
            // There is no once-only guard here, so each attach calls adLoader.a() again.
            container = adView;
            if (adLoader != null) {
                adLoader.a();
            }
        }

        @Override
        public void onClickAd() {
            // The web view opens only when adInfo.g is non-empty, but the loader call below runs
            // either way.
            if (adInfo != null && !TextUtils.isEmpty(adInfo.g)) {
                IntentUtils.openWebView((Activity)context, "", adInfo.g, "");
            }
            if (adLoader != null) {
                adLoader.b();
            }
        }

        @Override
        public void onDestroy() {
            container = null;
        }
    }
}
