/*
 * Fetches one feed ad from a remote ad server and hands it to the MMU custom-adapter framework as
 * a key/value map. startRequestAd reads two ids from the JSON in getAPPID and runs RgAdRequestTask
 * in the background. On the main thread, the task parses the response, and fillAdInfo builds the
 * map and notifies success or failure to the base class. The RgAdInfoReporter registered with the
 * ad requests the model's pv URLs when the view attaches and its click URLs on a click. It then
 * offers to download or open an app, or opens the target page. activity is shared by the request,
 * the click dialogs and closeActivity, which clears it.
 */
package com.bokecc.dance.ads.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alimama.config.custom.MMUFeedCustomAdapter;
import com.alimama.listener.MMUAdInfoStateReporter;
import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.ads.request.RgAdRequest;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.RGResponseModel;
import com.bokecc.dance.services.DownLoadAppService;
import com.bokecc.dance.task.TaskExecutor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class RgFeedAdapter extends MMUFeedCustomAdapter {

    private Activity activity;
    /**
     * Set when the first confirmed download starts DownLoadAppService and never reset, so later
     * confirmations in this adapter instance start no second download.
     */
    private boolean downloadStarted;

    public RgFeedAdapter(Activity mContext) {
        this.activity = mContext;
    }

    /**
     * When closeActivity has already cleared activity, the request is dropped and no success or
     * failure is notified.
     */
    private void requestAd(String platformId, String placementId) {
        if (activity != null) {
            TaskExecutor.execute(new RgAdRequestTask(), platformId, placementId);
        }
    }

    @Override
    public void startRequestAd() {
        // getAPPID must hold a JSON object with string keys platform_id and placement_id, e.g.
        // {"platform_id":"a","placement_id":"b"}. A non-JSON value or a missing key throws and
        // ends the request as failed.
        try {
            JSONObject json = new JSONObject(getAPPID());
            String mPlatFormId = json.getString("platform_id");
            String mPlaceMentId = json.getString("placement_id");
            requestAd(mPlatFormId, mPlaceMentId);
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    /**
     * Runs on the main thread from RgAdRequestTask.handleResult. A null model or a model without
     * an image fails the request. Otherwise title holds the model's description, sub_title holds
     * its title, and click_type holds the model's ad type.
     */
    private void fillAdInfo(RGResponseModel model) {
        HashMap<String, Object> dataSource = new HashMap<>();

        if (model == null) {
            notifyMMUAdRequestAdFail();
            return;
        }
        try {
            dataSource.put("ration_name", "软告");
            dataSource.put("title", model.getDesc());
            dataSource.put("sub_title", model.getTitle());
            dataSource.put("click_url", "");
            dataSource.put("click_type", model.getAd_type());
            dataSource.put("rating", "");
            // The text entries are already in the map at this point, but the map only reaches the
            // framework through addMMUAdInfo, so returning here registers nothing.
            if (model.getImg() == null) {
                notifyMMUAdRequestAdFail();
                return;
            }
            dataSource.put("img_url", model.getImg().getSrc());
            // Width and height are joined with "x", e.g. 640 and 360 give "640x360".
            dataSource.put("img_size", model.getImg().getW() + "x" + model.getImg().getH());

            // The ad is registered before success is notified. An exception from either call is
            // caught below and turned into a failure notice.
            addMMUAdInfo(dataSource, new RgAdInfoReporter(model));
            notifyMMUAdRequestAdSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }

    /**
     * Finishes the hosting activity and drops the reference, after which requestAd does nothing. A
     * second call finds null and does nothing.
     */
    public void closeActivity() {
        if (activity != null) {
            activity.finish();
            activity = null;
        }
    }

    /**
     * Keeps only the last path segment, e.g. "dir/game" gives "game", so a name with slashes adds
     * no directories to the download path. null passes through as null.
     */
    private static String apkFileName(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * Holds the model of one ad and carries out its tracking and click handling. It works through
     * the outer adapter's activity and downloadStarted.
     */
    public class RgAdInfoReporter implements MMUAdInfoStateReporter {
        ViewGroup adView;
        RGResponseModel model;

        public RgAdInfoReporter(RGResponseModel model) {
            this.model = model;
        }

        @Override
        public void onAttachAdView(ViewGroup adView) {
            this.adView = adView;
            // Each pv URL is requested on its own UrlFetchTask and the response is ignored. A null
            // or empty list sends nothing.
            List<RGResponseModel.PvBean> pv = model.getPv();
            if (pv != null && pv.size() > 0) {
                for (int i = 0; i < pv.size(); i++) {
                    UrlFetchTask urlFetchTask = new UrlFetchTask();
                    TaskExecutor.execute(urlFetchTask, pv.get(i).getUrl());
                }
            }
        }

        @Override
        public void onClickAd() {
            if (model != null) {
                // Each click URL is requested before any dialog or page opens, so the click is
                // tracked even if the user cancels.
                List<RGResponseModel.ClickBean> click = model.getClick();
                if (click != null && click.size() > 0) {
                    for (int i = 0; i < click.size(); i++) {
                        UrlFetchTask urlFetchTask = new UrlFetchTask();
                        TaskExecutor.execute(urlFetchTask, click.get(i).getUrl());
                    }
                }

                // Ad type 1 is handled as an app: if the package is missing, a confirmation dialog
                // starts the download, and if it is installed, a dialog offers to launch it. Any
                // other type opens the target page, unless the deep link text can be copied.
                if (model.getAd_type() == 1) {
                    if (!AppUtils2.isPackageInstalled(activity, model.getPackageX())) { //没安装
                        DialogHelper.createPlainDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!downloadStarted) {
                                    Intent intent = new Intent(activity, DownLoadAppService.class);
                                    intent.putExtra("downurl", model.getTarget());
                                    // The path is the apk directory followed by the apk name's
                                    // last segment plus ".apk", e.g. "game" gives "game.apk" in
                                    // that directory. An empty or null name uses the current time
                                    // in milliseconds instead.
                                    intent.putExtra("downpath", FileUtils2.getDownapkDir()
                                            + (TextUtils.isEmpty(model.getApkname()) ? System.currentTimeMillis() + "" : apkFileName(model.getApkname())) + ".apk");
                                    activity.startService(intent);
                                    downloadStarted = true;
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, "请确认", "确认要下载" + (Objects.equals(model.getApkname(), "") ? "" : model.getApkname()) + "吗？", "确认", "取消", true, null);
                    } else {
                        DialogHelper.createPlainDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils2.launchApp(activity, model.getPackageX());
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, "", "是否打开" + (Objects.equals(model.getApkname(), "") ? "应用" : model.getApkname()) + "？", "确认", "取消", true, null);
                    }
                } else {
                    // With a deep link, copyText is tried first and the web view opens only when
                    // it returns false. Without a deep link, the target opens directly.
                    if (!TextUtils.isEmpty(model.getDplurl())) {
                        if (!AppUtils2.copyText(activity, model.getDplurl())) {
                            IntentUtils.openWebView(activity, "", model.getTarget(), "");
                        }
                    } else {
                        IntentUtils.openWebView(activity, "", model.getTarget(), "");
                    }
                }
            }
        }

        @Override
        public void onDestroy() {
            adView = null;
        }
    }

    /**
     * Expects the platform id in params[0] and the placement id in params[1]. The request runs off
     * the main thread, and onPostExecute brings the result back to the main thread for parsing and
     * notification.
     */
    private class RgAdRequestTask extends AsyncTask<String, Object, String> {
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

        protected String fetchAd(String platformId, String placementId) {
            return new RgAdRequest(activity, platformId, placementId).requestAd();
        }

        protected void handleResult(String s) {
            // A null or empty response fails the request. Otherwise the JSON is parsed, and
            // fillAdInfo handles a null model.
            if (TextUtils.isEmpty(s)) {
                notifyMMUAdRequestAdFail();
            } else {
                RGResponseModel model = RGResponseModel.fromGson(s);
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
                return RpcHelper.getInstance(GlobalApplication.getAppContext()).httpGet(url, 0);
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
