/*
 * Requests a list of candidate ads for an ad position and shows the first candidate whose app is
 * installed. startRequestAd reads "ad_position", and LinkActiveRequestTask fetches the models.
 * handleModels then selects one, registers it with a LinkActiveInfoReporter and signals success.
 * Status reports go through reportEvent with code 11 on every attach and 12 on every click. Code
 * 13 is sent after launching the app, and 14 after opening the H5 URL. A click first tries the
 * model's URI scheme in its package, then the package's launch intent, then the H5 URL as an APK
 * download or a web page.
 */
package com.bokecc.dance.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alimama.config.custom.MMUFeedCustomAdapter;
import com.alimama.listener.MMUAdInfoStateReporter;
import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.LinkActiveModel;
import com.bokecc.dance.task.TaskExecutor;

import java.net.URISyntaxException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class LinkActiveFeedAdapter extends MMUFeedCustomAdapter {

    private Activity activity;
    /**
     * Here this means a candidate was selected in handleModels, not that a view was attached. It
     * is reset each time handleModels runs.
     */
    private boolean adShown;
    /**
     * Set when handleModels picks a candidate. launchOrDownload and openUrl report against this
     * field, while the reporter's own calls use the model it was built with.
     */
    private LinkActiveModel selectedModel;
    /**
     * Saved before the activity check and sent with every status report.
     */
    private String adPosition;

    public LinkActiveFeedAdapter(Activity activity) {
        this.activity = activity;
    }

    private void requestLinkActive(String adPosition) {
        this.adPosition = adPosition;
        if (activity != null) {
            TaskExecutor.execute(new LinkActiveRequestTask(), adPosition);
        }
    }

    @Override
    public void startRequestAd() {
        try {
            JSONObject config = new JSONObject(getAPPID());
            // The "ad_position" value becomes the single parameter of LinkActiveRequestTask, which
            // passes it to getLinkActives.
            String adId = config.getString("ad_position");
            requestLinkActive(adId);
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    private void handleModels(LinkActiveModel[] models) {
        HashMap<String, Object> ad = new HashMap<String, Object>();
        // Cleared before scanning, so it reflects only this response.
        adShown = false;
        try {
            if (models == null || models.length <= 0) {
                notifyMMUAdRequestAdFail();
                return;
            }

            for (LinkActiveModel model : models) {
                // Candidates are checked in array order, and the first one whose package is
                // installed and whose content has a non-empty title wins. For example, with [A not
                // installed, B installed with title], B is shown.
                if (AppUtils2.isPackageInstalled(activity, model.getPkg_name()) && null != model.getAd_content() && !TextUtils.isEmpty(model.getAd_content().getTitle())) {
                    selectedModel = model;
                    ad.put("ration_name", "linkactive");
                    ad.put("title", model.getAd_content().getTitle());
                    ad.put("sub_title", model.getAd_content().getSub_title());
                    ad.put("click_url", "");
                    ad.put("click_type", "");
                    ad.put("rating", "");
                    ad.put("img_url", model.getImg_url());
                    // A fixed size of "1x1" is reported for every candidate.
                    ad.put("img_size", "1x1");
                    addMMUAdInfo(ad, new LinkActiveInfoReporter(model));
                    adShown = true;
                    notifyMMUAdRequestAdSuccess();
                    // The break means that at most one candidate is added per response.
                    break;
                }
            }

            // A non-empty list where no candidate passes the check is reported as a failure.
            if (!adShown) {
                notifyMMUAdRequestAdFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    public class LinkActiveInfoReporter implements MMUAdInfoStateReporter {
        ViewGroup container;
        LinkActiveModel model;

        public LinkActiveInfoReporter(LinkActiveModel model) {
            this.model = model;
        }

        @Override
        public void onAttachAdView(ViewGroup adView) {
            container = adView;
            // There is no once-only guard, so code 11 is reported on every attach.
            reportEvent(model, 11);
        }

        @Override
        public void onClickAd() {
            reportEvent(model, 12);
            String uriScheme = model.getUri_scheme();
            String pkgName = model.getPkg_name();
            String h5Url = model.getH5_url();
            try {
                // The URI is parsed as an intent URI and pinned to the candidate's package.
                // resolveActivity with MATCH_DEFAULT_ONLY checks that a handler exists before
                // starting it.
                Intent clickIntent = Intent.parseUri(uriScheme, Intent.URI_INTENT_SCHEME);
                clickIntent.setPackage(pkgName);
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(clickIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    activity.startActivity(clickIntent);
                    reportEvent(model, 13);
                } else {
                    // When nothing in the package handles the intent, or when the scheme fails to
                    // parse, the code falls back to the launch intent or the H5 URL.
                    launchOrDownload(pkgName, uriScheme, h5Url);
                }
            } catch (URISyntaxException e) {
                launchOrDownload(pkgName, uriScheme, h5Url);
            }
        }

        @Override
        public void onDestroy() {
            container = null;
        }
    }

    /**
     * The "" argument fills the task's params, which fetchLinkActive never reads, while the real
     * data travels in the constructor.
     */
    private void reportEvent(LinkActiveModel model, int position){
        LinkActiveReportTask task = new LinkActiveReportTask(model, position, adPosition);
        TaskExecutor.execute(task, "");
    }

    public void destroy() {
        if (null != activity) {
            activity.finish();
            activity = null;
        }
    }

    /**
     * Starts the package's launch activity with the URI scheme as data and reports 13. Otherwise
     * it opens a non-empty H5 URL. With neither available, nothing opens and nothing is reported.
     */
    private void launchOrDownload(String pkgName, String uriScheme, String h5Url) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(uriScheme));
            activity.startActivity(intent);
            reportEvent(selectedModel, 13);
        } else if(!TextUtils.isEmpty(h5Url)) {
            openUrl(h5Url);
        }
    }

    /**
     * The choice depends on whether the encoded path ends in ".apk". A path like "/dl/app.apk"
     * goes to ACTION_VIEW, and any other path goes to the in-app web view. Both branches report
     * code 14.
     */
    private void openUrl(String url){
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath();
        boolean matchApk = path.endsWith(".apk");
        if (matchApk) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } else {
            //webview打开的为网页的地址
            IntentUtils.openWebView(activity, "", url,"");
        }
        reportEvent(selectedModel, 14);
    }

    /**
     * Non-static, so it reads activity from the background thread. Every exception collapses to
     * null, which onResult reports as a failure.
     */
    private class LinkActiveRequestTask extends AsyncTask<String, Void, LinkActiveModel[]> {

        @Override
        protected LinkActiveModel[] doInBackground(String... params) {
            return fetchModels(params);
        }

        protected LinkActiveModel[] fetchModels(String... params) {
            String url = params[0];
            try {
                return RpcHelper.getInstance(activity).getLinkActives(url);
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (RpcException e) {
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinkActiveModel[] response) {
            onResult(response);
            super.onPostExecute(response);
        }

        protected void onResult(LinkActiveModel[] response) {
            if (response == null) {
                notifyMMUAdRequestAdFail();
            } else {
                handleModels(response);
            }
        }
    }

    /**
     * Static, so it holds everything it needs in fields set by the constructor. The server
     * response is discarded because onResult is empty.
     */
    private static class LinkActiveReportTask extends AsyncTask<String, Void, String> {

        private LinkActiveModel model;
        private String adPosition;
        private int position;

        public LinkActiveReportTask(LinkActiveModel model, int position, String adPosition) {
            this.model = model;
            this.position = position;
            this.adPosition = adPosition;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchLinkActive(params);
        }

        protected String fetchLinkActive(String... params) {
            try {
                // Reports the position, the model's ad code, device type, request id and content
                // id, with the event code passed in as position.
                String response = RpcHelper.getInstance(GlobalApplication.getAppContext()).recordAdStatus(adPosition, model.getAd_code(), model.getActive_device_type(),
                        position, model.getRequest_id(), model.getAd_content_id());
                return response;

            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String response) {
            onResult(response);
            super.onPostExecute(response);
        }

        protected void onResult(String response) {
        }
    }

}
