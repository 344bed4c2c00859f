/*
 * Supplies feed ads to the MMU feed framework from a separate model service. startRequestAd reads
 * the wanliuke_a value from the APPID config JSON and passes it to ModelFetchTask, which loads a
 * WLKModel in the background. On the main thread, a null model becomes a failure notice; otherwise
 * bindAdInfo turns it into an ad-info map registered with an AdInfoReporter. That reporter fires
 * the pm URLs when the view attaches and the cm URLs on click, each through its own ReportTask.
 * The context field is shared by the fetch, the RPC helper and the click handler, and release
 * clears it.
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
import com.bokecc.dance.models.WLKModel;
import com.bokecc.dance.task.TaskExecutor;

import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class FeedAdAdapter extends MMUFeedCustomAdapter {
    private Context context;

    public FeedAdAdapter(Context context) {
        this.context = context;
    }

    /**
     * With a null context this returns without notifying success or failure, so the framework gets
     * no callback for that request.
     */
    private void fetchModel(String model) {
        if (context == null) {
            return;
        }
        TaskExecutor.execute(new ModelFetchTask(), new String[]{model});
    }

    /**
     * Finishes the context only when it is an Activity, but drops the reference in either case.
     */
    public void release() {
        if (context != null && context instanceof Activity) {
            ((Activity) context).finish();
        }
        context = null;
    }

    @Override
    public void startRequestAd() {
        // Any exception while reading the config, such as APPID not being JSON or lacking
        // wanliuke_a, is reported as a request failure.
        try {
            JSONObject adobj = new JSONObject(getAPPID());
            String modelJson = adobj.getString("wanliuke_a");
            fetchModel(modelJson);
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    /**
     * click_url and rating are left empty and only the first image is used, so an empty or null
     * image list throws and ends in a failure notice.
     */
    private void bindAdInfo(WLKModel model) {
        HashMap<String, Object> adInfo = new HashMap<>();
        try {
            adInfo.put("ration_name", "万流客");
            adInfo.put("title", model.getTitle());
            adInfo.put("sub_title", model.getDescprtion());
            adInfo.put("click_url", "");
            adInfo.put("click_type", model.getAdtype());
            adInfo.put("rating", "");
            adInfo.put("img_url", model.getImg().get(0));
            addMMUAdInfo(adInfo, new AdInfoReporter(model));
            notifyMMUAdRequestAdSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    /**
     * Static, so it holds no adapter reference; each instance fires one tracking URL and the
     * response is not used.
     */
    private static class ReportTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return requestUrl(strings);
        }

        @Override
        protected void onPostExecute(String adUrl) {
            handleResult(adUrl);
        }

        /**
         * Timeout and RPC errors are only logged and turned into an empty string.
         */
        protected String requestUrl(String... strings) {
            String url = strings[0];
            try {
                String result = RpcHelper.getInstance(GlobalApplication.getAppContext()).httpGet(url, 0);
                return result;
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            } catch (RpcException e) {
                e.printStackTrace();
            }
            return "";
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
        }
    }

    public class AdInfoReporter implements MMUAdInfoStateReporter {
        ViewGroup adView;
        WLKModel model;

        public AdInfoReporter(WLKModel model) {
            this.model = model;
        }

        @Override
        public void onAttachAdView(ViewGroup viewGroup) {
            adView = viewGroup;
            List<String> pm = model.getPm();
            if (pm != null && pm.size() > 0) {
                for (int idx = 0; idx < pm.size(); idx++) {
                    TaskExecutor.execute(new ReportTask(), new String[]{pm.get(idx)});
                }
            }
        }

        @Override
        public void onClickAd() {
            List<String> cm = model.getCm();
            if (cm != null && cm.size() > 0) {
                for (int idx = 0; idx < cm.size(); idx++) {
                    TaskExecutor.execute(new ReportTask(), new String[]{cm.get(idx)});
                }
            }
            IntentUtils.openWebView((Activity) context, "", model.getLp(), "");
        }

        @Override
        public void onDestroy() {
            adView = null;
        }
    }

    /**
     * Non-static so it can reach the adapter's context and notify methods.
     */
    private class ModelFetchTask extends AsyncTask<String, Void, WLKModel> {
        @Override
        protected WLKModel doInBackground(String[] strings) {
            return requestModel(strings);
        }

        @Override
        protected void onPostExecute(WLKModel model) {
            handleModel(model);
        }

        /**
         * Only the first argument is used; API, RPC and timeout errors all become null, which
         * handleModel reports as a failure.
         */
        protected WLKModel requestModel(String... strings) {
            String model = strings[0];
            try {
                return RpcHelper.getInstance(context).getWlk(model, 0);
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (RpcException e) {
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleModel(WLKModel model) {
            super.onPostExecute(model);
            if (model == null) {
                notifyMMUAdRequestAdFail();
            } else {
                bindAdInfo(model);
            }
        }
    }
}
