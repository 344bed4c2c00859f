/*
 * Custom MMU feed adapter that reads only "slot_id" from the config JSON, fetches a raw JSON
 * string through AiclickRequest in the background, and parses it into an AiclicashResponseModel.
 * The native material's text-icon snippet becomes one MMU ad entry. AiclicashStateReporter sends
 * its imp URLs on attach and its clk URLs on click, then opens c_url in a web view. An empty
 * response, an error inside handleAdResponse or a missing snippet is reported as a failed request.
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
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.ads.request.AiclickRequest;
import com.bokecc.dance.models.AiclicashResponseModel;
import com.bokecc.dance.task.TaskExecutor;

import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class AiclicashAdapter extends MMUFeedCustomAdapter {

    private Context context;

    public AiclicashAdapter(Context context) {
        this.context = context;
    }

    /**
     * When context is null no task starts and the SDK gets no result.
     */
    private void requestData(String slotId) {
        if (context != null) {
            TaskExecutor.execute(new AiclicashRequestTask(), new String[]{slotId});
        }
    }

    @Override
    public void startRequestAd() {
        try {
            JSONObject jsonObject = new JSONObject(getAPPID());
            // 解析参数
            String slotId = jsonObject.getString("slot_id");
            requestData(slotId);
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    /**
     * The snippet is parsed in a second step from the value of getText_icon_snippet(). A null
     * anywhere along getAds().getNative_material() throws and is caught as a failure, and a null
     * snippet fails explicitly.
     */
    private void handleAdResponse(AiclicashResponseModel model) {
        HashMap<String, Object> netParams = new HashMap<String, Object>();
        try {
            AiclicashResponseModel.TextIconSnippet textIconSnippet = AiclicashResponseModel.TextIconSnippet.fromGson(model.getAds().getNative_material().getText_icon_snippet());
            if (textIconSnippet == null) {
                notifyMMUAdRequestAdFail();
                return;
            }
            netParams.put("ration_name", "万流客"); //聚合平台名称

            netParams.put("title", textIconSnippet.getTitle()); //标题
            netParams.put("sub_title", textIconSnippet.getDesc()); //副标题
            // Click fields stay empty because the state reporter sends click tracking and opens
            // the landing page.
            netParams.put("click_url", "");
            netParams.put("click_type", "");
            netParams.put("rating", "");
            // Unlike the Adview adapter, no img_size is given, only the snippet's URL.
            netParams.put("img_url", textIconSnippet.getUrl());
            addMMUAdInfo(netParams, new AiclicashStateReporter(textIconSnippet));
            notifyMMUAdRequestAdSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    /**
     * Background fetch of the raw response; onPostExecute delivers it to onFetched on the main
     * thread.
     */
    private class AiclicashRequestTask extends AsyncTask {

        @Override
        protected void onPostExecute(Object o) {
            onFetched((String) o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchResponse((String[]) objects);
        }

        /**
         * Any exception from the request is caught and yields null, which onFetched treats like an
         * empty reply.
         */
        protected String fetchResponse(String... params) {
            String slotId = params[0];
            String result = null;
            try {
                result = new AiclickRequest(context, slotId).fetchAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Null or empty text is a failure; other text is parsed into the model and handed to
         * handleAdResponse.
         */
        protected void onFetched(String result) {
            super.onPostExecute(result);
            if (TextUtils.isEmpty(result)) {
                notifyMMUAdRequestAdFail();
            } else {
                AiclicashResponseModel model = AiclicashResponseModel.fromGson(result);
                handleAdResponse(model);
            }
        }
    }

    /**
     * Sends one tracking URL with a GET off the main thread and discards the reply; errors are
     * only printed.
     */
    private static class AiclicashTrackingTask extends AsyncTask {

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
     * Keeps the parsed snippet for tracking and the landing URL; onDestroy only forgets the
     * attached view.
     */
    public class AiclicashStateReporter implements MMUAdInfoStateReporter {

        ViewGroup attachedView;
        AiclicashResponseModel.TextIconSnippet snippet;

        public AiclicashStateReporter(AiclicashResponseModel.TextIconSnippet snippet) {
            this.snippet = snippet;
        }

        /**
         * Sends one tracking task per imp URL on every attach; a null or empty list sends nothing.
         */
        @Override
        public void onAttachAdView(ViewGroup viewGroup) {
            attachedView = viewGroup;
            List<String> imp = snippet.getImp();
            if (imp != null && imp.size() > 0) {
                for (int i = 0; i < imp.size(); i++) {
                    TaskExecutor.execute(new AiclicashTrackingTask(), new String[]{imp.get(i)});
                }
            }
        }

        @Override
        public void onDestroy() {
            attachedView = null;
        }

        /**
         * Fires each clk URL, then opens c_url in a web view; the cast requires the adapter's
         * context to be an Activity.
         */
        @Override
        public void onClickAd() {
            List<String> clk = snippet.getClk();
            if (clk != null && clk.size() > 0) {
                for (int i = 0; i < clk.size(); i++) {
                    TaskExecutor.execute(new AiclicashTrackingTask(), new String[]{clk.get(i)});
                }
            }
            IntentUtils.openWebView((Activity) context, "", snippet.getC_url(), "");
        }

    }
}
