/*
 * Custom MMU feed adapter that reads "adview_id" and "adview_key" from the config JSON, fetches an
 * AdviewModel in the background, and turns the first ad's native part into one MMU ad entry. Its
 * AdviewStateReporter fires the ad's impression URLs when a view attaches and its click URLs on
 * click, then opens the landing page. Bad config, a null response and an unusable native part each
 * end in notifyMMUAdRequestAdFail.
 */
package com.bokecc.dance.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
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

public class AdviewAdapter extends MMUFeedCustomAdapter {
    private Context context;

    public AdviewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Skipped silently after release() has nulled the context, so in that case the SDK gets
     * neither success nor failure.
     */
    private void requestData(String appId, String key) {
        if (context != null) {
            TaskExecutor.execute(new AdviewRequestTask(), new String[]{appId, key});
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
     * Runs on the main thread after the fetch. An empty ad list or a missing icon throws inside
     * the try and becomes a failure, like a null native part. img_size joins width and height,
     * e.g. 320 and 50 give "320x50".
     */
    private void handleAdResponse(AdviewModel model) {
        HashMap<String, Object> netParams = new HashMap<String, Object>();
        try {

            AdviewModel.AdBean.NativeBean nativeBean = model.getAd().get(0).getNativeX();
            if (nativeBean == null) {
                notifyMMUAdRequestAdFail();
                return;
            }
            netParams.put("ration_name", "adview"); //聚合平台名称

            netParams.put("title", nativeBean.getTitle()); //标题
            netParams.put("sub_title", nativeBean.getDesc()); //副标题
            // Click URL, type and rating are left empty; clicks are handled by the state reporter
            // instead.
            netParams.put("click_url", "");
            netParams.put("click_type", "");
            netParams.put("rating", "");
            netParams.put("img_url", nativeBean.getIcon().getUrl());
            netParams.put("img_size", nativeBean.getIcon().getW() + "x" + nativeBean.getIcon().getH());
            addMMUAdInfo(netParams, new AdviewStateReporter(model));
            notifyMMUAdRequestAdSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    /**
     * Raw AsyncTask: doInBackground fetches with the (appId, key) pair, and onPostExecute passes
     * the result to onFetched on the main thread.
     */
    private class AdviewRequestTask extends AsyncTask {

        @Override
        protected void onPostExecute(Object o) {
            onFetched((AdviewModel) o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchAd((String[]) objects);
        }

        /**
         * Returns null when any of the three caught exceptions occurs, which onFetched turns into
         * a failure; the third getAdview argument is fixed at "6".
         */
        protected AdviewModel fetchAd(String... params) {
            String appId = params[0];
            String key = params[1];
            AdviewModel response = null;
            try {
                response = RpcHelper.getInstance(context).getAdview(appId, key, "6");
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (RpcException e) {
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            }
            return response;
        }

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
     * Finishes the context if it is an Activity, closing the screen that owns this adapter;
     * afterwards requestData does nothing.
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
     * Fire-and-forget GET of one tracking URL. It is static and uses the application context, so
     * it holds no adapter or Activity. The response is discarded, and network errors only print a
     * stack trace.
     */
    private static class AdviewTrackingTask extends AsyncTask {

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

    public class AdviewStateReporter implements MMUAdInfoStateReporter {

        ViewGroup attachedView;
        AdviewModel adModel;

        public AdviewStateReporter(AdviewModel model) {
            adModel = model;
        }

        /**
         * Sends one tracking task per impression URL of the first ad each time a view is attached;
         * a null or empty list sends nothing.
         */
        @Override
        public void onAttachAdView(ViewGroup viewGroup) {
            attachedView = viewGroup;
            List<String> thirdEs = adModel.getAd().get(0).getEs().get_$0();
            if (thirdEs != null && thirdEs.size() > 0) {
                for (int i = 0; i < thirdEs.size(); i++) {
                    TaskExecutor.execute(new AdviewTrackingTask(), new String[]{thirdEs.get(i)});
                }
            }
        }

        @Override
        public void onDestroy() {
            attachedView = null;
        }

        /**
         * Sends one task per click URL, then opens the first ad's landing URL in a web view; this
         * cast needs the adapter's context to be an Activity.
         */
        @Override
        public void onClickAd() {
            List<String> thirdEc = adModel.getAd().get(0).getEc();
            if (thirdEc != null && thirdEc.size() > 0) {
                for (int i = 0; i < thirdEc.size(); i++) {
                    TaskExecutor.execute(new AdviewTrackingTask(), new String[]{thirdEc.get(i)});
                }
            }
            IntentUtils.openWebView((Activity) context, "", adModel.getAd().get(0).getAl(), "");
        }

    }
}
