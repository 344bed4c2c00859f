/*
 * Banner variant of the Adview adapter. It uses the same config keys and request flow, but calls
 * getAdview with "0" and builds an MMU ad entry only from the first ad's xs value, which becomes
 * click_url. Impression tracking, click tracking and the landing page work through
 * AdviewBannerStateReporter as in the feed variant.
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
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.AdviewModel;
import com.bokecc.dance.task.TaskExecutor;

import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class AdviewBannerAdapter extends MMUFeedCustomAdapter {
    private Context context;

    public AdviewBannerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does nothing once release() has cleared context, leaving the SDK without a success or
     * failure notice.
     */
    private void requestData(String appId, String key) {
        if (context != null) {
            TaskExecutor.execute(new AdviewBannerRequestTask(), new String[]{appId, key});
        }
    }

    @Override
    public void startRequestAd() {
        try {
            JSONObject jsonObject = new JSONObject(getAPPID());
            // 解析参数
            String appId = jsonObject.getString("adview_id");
            String key = jsonObject.getString("adview_key");
            requestData(appId, key);

        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    /**
     * Fails when the first ad is null or its xs is null or empty; an empty ad list throws in
     * get(0) and is caught into the same failure.
     */
    private void handleAdResponse(AdviewModel model) {
        HashMap<String, Object> netParams = new HashMap<>();
        try {

            AdviewModel.AdBean adBean = model.getAd().get(0);
            if (adBean == null || TextUtils.isEmpty(adBean.getXs())) {
                notifyMMUAdRequestAdFail();
                return;
            }
            netParams.put("ration_name", "adview_banner"); //聚合平台名称
            // Only ration_name and click_url are set; no title or image is given for the banner.
            netParams.put("click_url", adBean.getXs());
            addMMUAdInfo(netParams, new AdviewBannerStateReporter(model));
            notifyMMUAdRequestAdSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    /**
     * Background fetch with (appId, key); onPostExecute hands the model to onFetched on the main
     * thread.
     */
    private class AdviewBannerRequestTask extends AsyncTask {

        @Override
        protected void onPostExecute(Object o) {
            onFetched((AdviewModel) o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchAd((String[]) objects);
        }

        /**
         * ApiException, RpcException and ConnectTimeoutException leave the result null; no other
         * exception type is caught here.
         */
        protected AdviewModel fetchAd(String... params) {
            String appId = params[0];
            String key = params[1];
            AdviewModel response = null;
            try {
                response = RpcHelper.getInstance(context).getAdview(appId, key, "0");
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (RpcException e) {
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * A null model becomes a failure; otherwise handleAdResponse decides.
         */
        protected void onFetched(AdviewModel r) {
            super.onPostExecute(r);
            if (r == null) {
                notifyMMUAdRequestAdFail();
            } else {
                handleAdResponse(r);
            }
        }
    }

    /**
     * Finishes the owning Activity when context is one and clears the reference;
     * FeedAdLoader.release calls this.
     */
    public void release() {
        if (context != null) {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            context = null;
        }
    }

    /**
     * Sends a single GET to one tracking URL off the main thread and ignores the reply. It is
     * static with the application context, so it keeps no reference to this adapter.
     */
    private static class AdviewBannerTrackingTask extends AsyncTask {

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return sendTrack((String[]) objects);
        }

        protected String sendTrack(String... params) {
            String url = params[0];
            String response = "";
            try {
                response = RpcHelper.getInstance(GlobalApplication.getAppContext()).httpGet(url, 0);
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            } catch (RpcException e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Holds the whole model and the view it was attached to; onDestroy only drops the view.
     */
    public class AdviewBannerStateReporter implements MMUAdInfoStateReporter {

        ViewGroup attachedView;
        AdviewModel adModel;

        public AdviewBannerStateReporter(AdviewModel model) {
            this.adModel = model;
        }

        /**
         * Each attach fires every impression URL of the first ad again, so attaching twice reports
         * twice.
         */
        @Override
        public void onAttachAdView(ViewGroup viewGroup) {
            attachedView = viewGroup;
            List<String> thirdEs = adModel.getAd().get(0).getEs().get_$0();
            if (thirdEs != null && thirdEs.size() > 0) {
                for (int i = 0; i < thirdEs.size(); i++) {
                    TaskExecutor.execute(new AdviewBannerTrackingTask(), new String[]{thirdEs.get(i)});
                }
            }
        }

        @Override
        public void onDestroy() {
            attachedView = null;
        }

        /**
         * Click URLs are sent before the landing page, the first ad's al value, is opened; the
         * cast requires the adapter's context to be an Activity.
         */
        @Override
        public void onClickAd() {
            List<String> thirdEc = adModel.getAd().get(0).getEc();
            if (thirdEc != null && thirdEc.size() > 0) {
                for (int i = 0; i < thirdEc.size(); i++) {
                    TaskExecutor.execute(new AdviewBannerTrackingTask(), new String[]{thirdEc.get(i)});
                }
            }
            IntentUtils.openWebView((Activity) context, "", adModel.getAd().get(0).getAl(), "");
        }

    }
}
