/*
 * Loads one feed ad through a native ad SDK and hands it to the MMU custom-adapter framework.
 * startRequestAd reads app_id and slot_id from the JSON in getAPPID, and loadFeedAd asks the SDK
 * for one ad with deep links enabled and a 640x360 image size. In the SDK's load callback, the
 * first ad becomes a key/value map registered with a TTFeedAdInfoReporter and success is notified.
 * An SDK error, an empty list, a missing image or an exception notifies failure instead. When the
 * framework attaches a view, the reporter registers it with the SDK ad.
 */
package com.bokecc.dance.ads.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alimama.config.custom.MMUFeedCustomAdapter;
import com.alimama.listener.MMUAdInfoStateReporter;
import com.bokecc.dance.ads.TTAdInitializer;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TTSdkFeedAdapter extends MMUFeedCustomAdapter {

    private Context context;
    /**
     * Replaced on every loadFeedAd call, so it refers to the loader of the latest request.
     */
    private TTAdNative adNative;

    public TTSdkFeedAdapter(Context mContext) {
        this.context = mContext;
    }

    private void loadFeedAd(String appId, String slotId) {
        // The manager is looked up with the app id from the config, and a new loader is created
        // for each request.
        adNative = TTAdInitializer.getManager(context, appId).createAdNative(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 360)
                .setAdCount(1)
                .build();
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                notifyMMUAdRequestAdFail();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // Only the first ad in the list is used. A null or empty list fails the request.
                if (list == null || list.isEmpty()) {
                    notifyMMUAdRequestAdFail();
                    return;
                }
                if (list.size() > 0) {
                    TTFeedAd ad = list.get(0);

                    HashMap<String, Object> dataSource = new HashMap<>();
                    try {
                        dataSource.put("ration_name", "联意无线SDK");
                        dataSource.put("title", ad.getTitle());
                        dataSource.put("sub_title", ad.getDescription());
                        dataSource.put("click_url", "");
                        dataSource.put("click_type", "");
                        dataSource.put("rating", "");
                        List<TTImage> imageList = ad.getImageList();
                        // An ad without images fails the request. Only the first image's URL is
                        // put into the map.
                        if (imageList == null || imageList.size() <= 0) {
                            notifyMMUAdRequestAdFail();
                            return;
                        }
                        dataSource.put("img_url", imageList.get(0).getImageUrl());

                        // The ad is registered before success is notified. Any exception while
                        // building the map or registering becomes a failure notice.
                        addMMUAdInfo(dataSource, new TTFeedAdInfoReporter(ad));
                        notifyMMUAdRequestAdSuccess();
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
            // Expects a JSON object with string keys app_id and slot_id. A non-JSON value or a
            // missing key throws and is reported as a failed request.
            JSONObject json = new JSONObject(getAPPID());
            String mPlatFormId = json.getString("app_id");
            String mPlaceMentId = json.getString("slot_id");
            loadFeedAd(mPlatFormId, mPlaceMentId);
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    /**
     * Keeps the SDK ad so that the framework's view can be bound to it once attached.
     */
    public class TTFeedAdInfoReporter implements MMUAdInfoStateReporter {
        TTFeedAd feedAd;
        ViewGroup adView;

        public TTFeedAdInfoReporter(TTFeedAd mAd) {
            this.feedAd = mAd;
        }

        @Override
        public void onAttachAdView(ViewGroup adView) {
            this.adView = adView;
            List<View> clickViewList = new ArrayList<>();
            clickViewList.add(adView);
            List<View> creativeViewList = new ArrayList<>();
            creativeViewList.add(adView);
            // The attached view is passed as the container, the only clickable view and the only
            // creative view, so taps anywhere on it go to the SDK ad. The interaction callbacks
            // are empty.
            feedAd.registerViewForInteraction(adView, clickViewList, creativeViewList, new TTFeedAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTFeedAd ttFeedAd) {
                }

                @Override
                public void onAdCreativeClick(View view, TTFeedAd ttFeedAd) {
                }

                @Override
                public void onAdShow(TTFeedAd ttFeedAd) {
                }
            });
        }

        /**
         * Does nothing here; clicks on this ad go through the view registered in onAttachAdView.
         */
        @Override
        public void onClickAd() {
        }

        @Override
        public void onDestroy() {
            adView = null;
        }
    }
}
