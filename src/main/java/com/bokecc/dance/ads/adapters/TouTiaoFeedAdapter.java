/*
 * Fetches one feed ad from an ad server over HTTP and hands it to the MMU custom-adapter
 * framework. startRequestAd reads app_id and slot_id from the JSON in getAPPID, and
 * TouTiaoAdRequestTask fetches the response in the background. On the main thread, the task parses
 * the response, and fillAdInfo builds the map from the first ad's creative. The registered
 * TouTiaoAdInfoReporter requests each show URL when the view attaches. On a click, it requests
 * each click URL and then opens the target URL in a web view. Every tracking request runs on its
 * own UrlFetchTask, and its response is ignored.
 */
package com.bokecc.dance.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alimama.config.custom.MMUFeedCustomAdapter;
import com.alimama.listener.MMUAdInfoStateReporter;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.ads.request.TouTiaoAdRequest;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.TouTiaoResponseModel;
import com.bokecc.dance.task.TaskExecutor;

import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class TouTiaoFeedAdapter extends MMUFeedCustomAdapter {

    /**
     * onClickAd casts this to Activity, so clicks require the adapter to be built with an
     * Activity.
     */
    private Context context;

    public TouTiaoFeedAdapter(Context mContext) {
        this.context = mContext;
    }

    /**
     * A null context drops the request without notifying success or failure.
     */
    private void requestAd(String appId, String slotId) {
        if (context != null) {
            TaskExecutor.execute(new TouTiaoAdRequestTask(), appId, slotId);
        }
    }

    @Override
    public void startRequestAd() {
        try {
            // Expects a JSON object with string keys app_id and slot_id. A non-JSON value or a
            // missing key throws and ends the request as failed.
            JSONObject json = new JSONObject(getAPPID());
            String mPlatFormId = json.getString("app_id");
            String mPlaceMentId = json.getString("slot_id");
            requestAd(mPlatFormId, mPlaceMentId);
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    /**
     * Reads only the creative of ads.get(0). A null model, an empty ads list, or a missing
     * creative or image throws inside the try and becomes a failure notice.
     */
    private void fillAdInfo(TouTiaoResponseModel model) {
        HashMap<String, Object> dataSource = new HashMap<>();

        try {
            dataSource.put("ration_name", "联意无线");
            dataSource.put("title", model.getAds().get(0).getCreative().getTitle());
            dataSource.put("sub_title", model.getAds().get(0).getCreative().getDescription());
            dataSource.put("click_url", "");
            dataSource.put("click_type", "");
            dataSource.put("rating", "");
            dataSource.put("img_url", model.getAds().get(0).getCreative().getImage().getUrl());

            addMMUAdInfo(dataSource, new TouTiaoAdInfoReporter(model));
            notifyMMUAdRequestAdSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    /**
     * Keeps the parsed model and drives impression and click tracking from the first ad's
     * creative.
     */
    public class TouTiaoAdInfoReporter implements MMUAdInfoStateReporter {
        ViewGroup adView;
        TouTiaoResponseModel model;

        public TouTiaoAdInfoReporter(TouTiaoResponseModel model) {
            this.model = model;
        }

        @Override
        public void onAttachAdView(ViewGroup adView) {
            this.adView = adView;
            // The lookup repeats fillAdInfo's path to the creative. Each show URL is requested
            // separately, and a null or empty list sends nothing.
            List<String> show_url = model.getAds().get(0).getCreative().getShow_url();
            if (show_url != null && show_url.size() > 0) {
                for (int i = 0; i < show_url.size(); i++) {
                    UrlFetchTask urlFetchTask = new UrlFetchTask();
                    TaskExecutor.execute(urlFetchTask, show_url.get(i));
                }
            }
        }

        @Override
        public void onClickAd() {
            List<String> click_url = model.getAds().get(0).getCreative().getClick_url();
            if (click_url != null && click_url.size() > 0) {
                for (int i = 0; i < click_url.size(); i++) {
                    UrlFetchTask urlFetchTask = new UrlFetchTask();
                    TaskExecutor.execute(urlFetchTask, click_url.get(i));
                }
            }
            // The web view opens after the click requests are queued, even when the click list is
            // empty.
            IntentUtils.openWebView((Activity) context, "",
                    model.getAds().get(0).getCreative().getTarget_url(), "");
        }

        @Override
        public void onDestroy() {
            adView = null;
        }
    }

    /**
     * Expects the app id in params[0] and the slot id in params[1]. The fetch runs off the main
     * thread, and the result is handled on the main thread in onPostExecute.
     */
    private class TouTiaoAdRequestTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... params) {
            String platformId = params[0];
            String placementId = params[1];
            return fetchAd(platformId, placementId);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            handleResult(s);
        }

        /**
         * Any exception from the request is printed and gives null, which handleResult treats like
         * an empty response.
         */
        protected String fetchAd(String platformId, String placementId) {
            try {
                return new TouTiaoAdRequest(context, platformId, placementId).requestAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(String s) {
            // A null or empty response fails the request. Otherwise the JSON is parsed, and
            // fillAdInfo catches any missing parts.
            if (TextUtils.isEmpty(s)) {
                notifyMMUAdRequestAdFail();
            } else {
                TouTiaoResponseModel model = TouTiaoResponseModel.fromGson(s);
                fillAdInfo(model);
            }
        }
    }

    // Hits a tracking URL; the response is not used.
    private static class UrlFetchTask extends AsyncTask<String, Object, String> {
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
         * A connect timeout or RpcException is printed and turned into an empty string. Other
         * exceptions are not caught here.
         */
        protected String fetchUrl(String url) {
            try {
                return RpcHelper.getInstance(GlobalApplication.getAppContext()).httpGet(
                        url, 0);
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            } catch (RpcException e) {
                e.printStackTrace();
            }
            return "";
        }

        protected void handleResult(String s) {

        }
    }
}
