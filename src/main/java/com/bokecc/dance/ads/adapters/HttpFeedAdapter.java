/*
 * Fetches one feed ad over HTTP on a background task and publishes it to the MMU feed framework.
 * startRequestAd reads "adId" from the JSON config, and requestHttpAd schedules HttpAdRequestTask.
 * When that task finishes, it parses the response into HTResponseModel and passes it to
 * handleResponse, which registers the map and an HttpInfoReporter and then signals success. The
 * reporter sends the show-tracking URLs once per adapter, because adShown is shared. On every
 * click it sends the click-tracking URLs and opens the click URL. TrackUrlTask performs each of
 * these fire-and-forget GETs.
 */
package com.bokecc.dance.ads.adapters;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alimama.config.custom.MMUFeedCustomAdapter;
import com.alimama.listener.MMUAdInfoStateReporter;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.ads.request.HtRequest;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.HTResponseModel;
import com.bokecc.dance.task.TaskExecutor;

import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class HttpFeedAdapter extends MMUFeedCustomAdapter {

    private static final String TAG = HttpFeedAdapter.class.getSimpleName();
    private Activity activity;
    /**
     * Set by the first attach of any reporter and not reset, so the show-tracking URLs fire once
     * per adapter instance.
     */
    private boolean adShown;

    public HttpFeedAdapter(Activity activity) {
        this.activity = activity;
        adShown = false;
    }

    /**
     * Finishes the held activity and clears it. Afterwards requestHttpAd schedules nothing and
     * sends no failure notification.
     */
    public void destroy() {
        if (activity != null) {
            activity.finish();
            activity = null;
        }
    }

    private void requestHttpAd(String adId) {
        if (activity != null) {
            TaskExecutor.execute(new HttpAdRequestTask(), adId);
        }
    }

    @Override
    public void startRequestAd() {
        try {
            // The config must be a JSON object with a string "adId". Otherwise JSONException leads
            // to a failed request.
            JSONObject config = new JSONObject(getAPPID());
            String adId = config.getString("adId");
            requestHttpAd(adId);
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    private void handleResponse(HTResponseModel model) {
        HashMap<String, Object> ad = new HashMap<String, Object>();
        try {
            // A null model throws here, and the catch reports it as a failure, the same as a
            // missing ad data block.
            HTResponseModel.AdDataBean adData = model.getAdData();
            if (adData == null) {
                notifyMMUAdRequestAdFail();
            } else {
                ad.put("ration_name", "鸿途");
                ad.put("title", adData.getAdInfo());
                ad.put("sub_title", adData.getTitle());
                ad.put("click_url", "");
                // click_type carries the server's ad type value rather than a fixed string.
                ad.put("click_type", adData.getAdType());
                ad.put("rating", "");
                ad.put("img_url", adData.getMainImg());
                // Built from width and height. For example, w=640 and h=360 give "640x360".
                ad.put("img_size", adData.getW() + "x" + adData.getH());
                // The map and reporter are registered before success is signalled.
                addMMUAdInfo(ad, new HttpInfoReporter(adData));
                notifyMMUAdRequestAdSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }

    }

    public class HttpInfoReporter implements MMUAdInfoStateReporter {
        ViewGroup container;
        HTResponseModel.AdDataBean adData;

        public HttpInfoReporter(HTResponseModel.AdDataBean adData) {
            this.adData = adData;
        }

        @Override
        public void onAttachAdView(ViewGroup adView) {
            if (!adShown) {
                adShown = true;
                LogUtils.log(TAG, "NEWHTTPAD onAttachAdView");
                // container is saved only on the first attach, because later attaches skip this
                // whole block.
                container = adView;
                try {
                    // Each show-tracking URL gets its own TrackUrlTask. A throw stops the loop
                    // and, because adShown is already true, nothing is retried.
                    List<String> showFollowURL = adData.getShowFollowURL();
                    if (showFollowURL != null && showFollowURL.size() > 0) {
                        for (int i = 0; i < showFollowURL.size(); i++) {
                            TaskExecutor.execute(new TrackUrlTask(), showFollowURL.get(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onClickAd() {
            if (adData != null) {
                LogUtils.log(TAG, "NEWHTTPAD onClickAd");
                try {
                    // There is no once-only guard, so every click sends all click-tracking URLs
                    // again.
                    List<String> clickFollowURL = adData.getClickFollowURL();
                    if (clickFollowURL != null && clickFollowURL.size() > 0) {
                        for (int i = 0; i < clickFollowURL.size(); i++) {
                            TaskExecutor.execute(new TrackUrlTask(), clickFollowURL.get(i));
                        }
                    }
                    // AppUtils2.openUrl is called only when a deep link is present, because of the
                    // short-circuit. In both branches the click URL is then opened in a web view.
                    if (TextUtils.isEmpty(adData.getDeepLink()) || !AppUtils2.openUrl(activity, adData.getDeepLink())) {
                        IntentUtils.openWebView(activity, "", adData.getClickURL(), "");
                    } else {
                        IntentUtils.openWebView(activity, "", adData.getClickURL(), "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDestroy() {
            container = null;
        }
    }

    /**
     * A non-static inner class that reads activity from the background thread and reports to the
     * outer adapter in onPostExecute.
     */
    private class HttpAdRequestTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchHttpAd(params);
        }

        protected String fetchHttpAd(String... params) {
            String adId = params[0];
            HtRequest request = new HtRequest(activity, adId);
            return request.fetchAd();
        }

        @Override
        protected void onPostExecute(String response) {
            onResult(response);
            super.onPostExecute(response);
        }

        protected void onResult(String response) {
            // A null or empty response from HtRequest.fetchAd is reported as a failure without any
            // parsing.
            if (TextUtils.isEmpty(response)) {
                notifyMMUAdRequestAdFail();
            } else {
                HTResponseModel model = HTResponseModel.fromGson(response);
                handleResponse(model);
            }
        }

    }

    /**
     * Sends a GET and ignores the result. ConnectTimeoutException and RpcException are caught and
     * yield "", while other exceptions are not caught here.
     */
    private static class TrackUrlTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchTrackUrl(params);
        }

        protected String fetchTrackUrl(String... params) {
            String url = params[0];
            try {
                String response = RpcHelper.getInstance(GlobalApplication.getAppContext()).httpGet(url, 0);
                return response;

            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            } catch (RpcException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
            super.onPostExecute(result);
        }

        protected void onResult(String response) {
        }
    }
}
