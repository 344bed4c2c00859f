/*
 * Fetches raw banner content from a URL given in the config and hands it to the MMU custom-adapter
 * framework. startRequestAd reads the wanliuke_b URL from the JSON in getAPPID, and
 * WanliukeUrlFetchTask fetches it in the background. On the main thread, a non-empty result is
 * stored as click_url in a map registered with WanliukeAdInfoReporter, and success is notified.
 * Null, empty or failed fetches notify failure. The reporter only keeps the attached view.
 */
package com.bokecc.dance.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alimama.config.custom.MMUFeedCustomAdapter;
import com.alimama.listener.MMUAdInfoStateReporter;
import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.task.TaskExecutor;

import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class WanliukeBannerAdapter extends MMUFeedCustomAdapter {

    private Context context;

    public WanliukeBannerAdapter(Context mContext) {
        this.context = mContext;
    }

    /**
     * A null context, e.g. after closeActivity, drops the request without notifying success or
     * failure.
     */
    private void requestBanner(String url) {
        if (context != null) {
            TaskExecutor.execute(new WanliukeUrlFetchTask(), url);
        }
    }

    /**
     * Finishes the context only when it is an Activity, and always clears it, so later requests
     * are dropped.
     */
    public void closeActivity() {
        if (context != null && context instanceof Activity) {
            ((Activity) context).finish();
        }
        context = null;
    }

    @Override
    public void startRequestAd() {
        try {
            JSONObject json = new JSONObject(getAPPID());
            // Expects a JSON object with a string key wanliuke_b. A non-JSON value or a missing
            // key throws and ends the request as failed.
            String banner_url = json.getString("wanliuke_b");
            requestBanner(banner_url);
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    /**
     * The map holds only the source label and the fetched text, stored unchanged under click_url.
     * It has no title or image entries.
     */
    private void fillBannerInfo(String url) {
        HashMap<String, Object> dataSource = new HashMap<>();
        try {
            dataSource.put("ration_name", "万流客banner");
            dataSource.put("click_url", url);

            addMMUAdInfo(dataSource, new WanliukeAdInfoReporter());
            notifyMMUAdRequestAdSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    public class WanliukeAdInfoReporter implements MMUAdInfoStateReporter {
        ViewGroup adView;

        @Override
        public void onAttachAdView(ViewGroup adView) {
            this.adView = adView;
        }

        /**
         * Clicks need no tracking or navigation here, so the method is empty.
         */
        @Override
        public void onClickAd() {
        }

        @Override
        public void onDestroy() {
            adView = null;
        }
    }

    private class WanliukeUrlFetchTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            return fetchUrl(url);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            handleResult(s);
        }

        /**
         * Uses the adapter's context for the RPC helper. An ApiException or connect timeout is
         * printed and leaves the result null.
         */
        protected String fetchUrl(String url) {
            String rawString = null;
            try {
                rawString = RpcHelper.getInstance(context).getWlkRaw(url, 1);
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            }
            return rawString;
        }

        protected void handleResult(String s) {
            // A null or empty result fails the request. Any other text becomes the banner's
            // click_url.
            if (TextUtils.isEmpty(s)) {
                notifyMMUAdRequestAdFail();
            } else {
                fillBannerInfo(s);
            }
        }
    }
}
