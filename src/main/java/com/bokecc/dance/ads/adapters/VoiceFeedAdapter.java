/*
 * Loads one native ad through an ad SDK and hands it to the MMU custom-adapter framework, with the
 * adapter itself acting as the SDK's listener. startRequestAd reads app_id and slot_id from the
 * JSON in getAPPID, and loadAd creates a fresh native ad object for the slot and starts loading.
 * onADLoaded turns the first returned item into a key/value map and notifies success. onAdFailed,
 * an empty list or an exception notifies failure. The host passes touch coordinates to the current
 * native ad object through recordClickPosition, and VoiceAdInfoReporter forwards clicks on the
 * attached view to the ad item.
 */
package com.bokecc.dance.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.alimama.config.custom.MMUFeedCustomAdapter;
import com.alimama.listener.MMUAdInfoStateReporter;
import com.bokecc.basic.utils.LogUtils;
import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VoiceFeedAdapter extends MMUFeedCustomAdapter implements IFLYNativeListener {
    private Context context;
    /**
     * Replaced on each loadAd call and cleared by closeActivity, after which recordClickPosition
     * does nothing.
     */
    private IFLYNativeAd nativeAd;
    /**
     * Holds the item from the latest successful load; each reporter keeps its own reference.
     */
    private NativeADDataRef adData;

    public VoiceFeedAdapter(Context mContext) {
        this.context = mContext;
    }

    private void loadAd(String appId, String slotId) {
        if (nativeAd != null) {
            nativeAd = null;
        }
        nativeAd = new IFLYNativeAd(context, slotId, this);
        nativeAd.setParameter("debug_mode", "false");
        nativeAd.loadAd(1);
    }

    /**
     * Finishes the context only when it is an Activity, and always clears both references.
     */
    public void closeActivity() {
        if (context != null && context instanceof Activity) {
            ((Activity) context).finish();
        }
        context = null;
        nativeAd = null;
    }

    @Override
    public void startRequestAd() {
        try {
            JSONObject json = new JSONObject(getAPPID());
            // Expects a JSON object with string keys app_id and slot_id. A non-JSON value or a
            // missing key throws and is reported as a failed request.
            String mPlatFormId = json.getString("app_id");
            String mPlaceMentId = json.getString("slot_id");
            loadAd(mPlatFormId, mPlaceMentId);
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        // Only the first item is used. An empty list is logged and fails the request.
        if (list.size() > 0) {
            adData = list.get(0);

            HashMap<String, Object> dataSource = new HashMap<>();
            try {
                dataSource.put("ration_name", "voice");
                // title takes the item's subtitle. sub_title prefers the ad source mark, e.g. an
                // empty mark falls back to the item's title.
                dataSource.put("title", adData.getSubTitle());
                if (!TextUtils.isEmpty(adData.getAdSourceMark())) {
                    dataSource.put("sub_title", adData.getAdSourceMark());
                } else {
                    dataSource.put("sub_title", adData.getTitle());
                }
                dataSource.put("click_url", "");
                dataSource.put("click_type", "");
                dataSource.put("icon_url", adData.getIcon());
                // The rating entry holds the whole ad item rather than a rating value.
                dataSource.put("rating", adData);
                // Uses the first URL of the image list when there is one, otherwise the single
                // image.
                if (adData.getImgUrls() != null && adData.getImgUrls().size() > 0){
                    dataSource.put("img_url", adData.getImgUrls().get(0));
                } else {
                    dataSource.put("img_url", adData.getImage());
                }
                addMMUAdInfo(dataSource, new VoiceAdInfoReporter(adData));
                notifyMMUAdRequestAdSuccess();
            } catch (Exception e) {
                e.printStackTrace();
                notifyMMUAdRequestAdFail();
            }
        } else {
            Log.i("AD_DEMO", "NOADReturn");
            notifyMMUAdRequestAdFail();
        }
    }

    @Override
    public void onAdFailed(AdError adError) {
        notifyMMUAdRequestAdFail();
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {

    }

    /**
     * Stores down and up touch coordinates on the current native ad object as strings, e.g. x =
     * 120 becomes "120". Nothing is stored when no ad object exists.
     */
    public void recordClickPosition(int x, int y, int x_up, int y_up){
        if (nativeAd != null) {
            nativeAd.setParameter("ACTION_DOWN_X", x + "");
            nativeAd.setParameter("ACTION_DOWN_Y", y + "");
            nativeAd.setParameter("ACTION_UP_X",   x_up  + "");
            nativeAd.setParameter("ACTION_UP_Y",   y_up  + "");
            LogUtils.logWithTag("VoiceSDKFeedAdapter", "CLICK_POS_DX : " + x
                    + " CLICK_POS_DY : " + y
                    + " CLICK_POS_UX : " +x_up
                    + " CLICK_POS_UY : " + y_up);
        }
    }

    public class VoiceAdInfoReporter implements MMUAdInfoStateReporter {
        NativeADDataRef adData;
        ViewGroup adView;

        public VoiceAdInfoReporter(NativeADDataRef adData) {
            this.adData = adData;
        }

        @Override
        public void onAttachAdView(ViewGroup adView) {
            this.adView = adView;
        }

        /**
         * Passes the attached view to the item's onClicked. adView is null before onAttachAdView
         * and after onDestroy.
         */
        @Override
        public void onClickAd() {
            this.adData.onClicked(adView);
        }

        @Override
        public void onDestroy() {
            adView = null;
        }
    }
}
