/*
 * Asks the server for release information and, when an update is offered, either hands an already
 * downloaded APK to a broadcast receiver or starts a new download. checkForUpdate fetches
 * ReleaseInfo asynchronously and passes a non-null model to handleReleaseInfo. handleReleaseInfo
 * then chooses between a broadcast, a confirmation dialog and starting UpdateAppService. The
 * activity given to the constructor is used for the request, the toasts, the broadcast and the
 * service start.
 */
package com.bokecc.dance.task;

import android.content.Intent;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.Md5Util;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.services.UpdateAppService;
import com.ixdatia.datasdk.model.ReleaseInfo;

public class UpdateChecker {

    private static final String TAG = UpdateChecker.class.getSimpleName();

    private BaseActivity activity;

    public UpdateChecker(BaseActivity activity) {
        this.activity = activity;
    }

    public void checkForUpdate() {
        // The request argument "2" is fixed. A null model on success is ignored without any
        // feedback to the user.
        RpcClient2.getInstance().request(activity, RpcClient2.getBasicService2().getReleaseInfo("2"), new SimpleResultCallback<ReleaseInfo>() {
            @Override
            public void onSuccess(ReleaseInfo model, ResultCallback.PageInfo pageInfo) throws Exception {
                if (model != null) {
                    handleReleaseInfo(model);
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                // On failure the message is shown as a toast, as long as the activity reference is
                // set.
                if (activity != null)
                    ToastUtils.getInstance().showToast(activity, msg);
            }
        });
    }

    protected void handleReleaseInfo(ReleaseInfo info) {
        // An update value of "0" means no action. Any other value, including null, goes on to the
        // download checks.
        if (info == null || "0".equals(info.update))
            return;

        // The file name is the release version plus .apk inside the download folder; version 7,
        // for example, gives <download dir>7.apk. Each version therefore has its own file, and a
        // finished download can be found again.
        String apkPath = FileUtils2.getDownapkDir() + info.version + ".apk";

        String fileHash = Md5Util.getInstance().md5OfFile(apkPath);
        LogUtils.debug(TAG, " hash : " + fileHash + "  api hash : " + info.md5);

        // The cached file is reused only if it exists and its MD5 equals the server's md5. A
        // partial or stale file fails the comparison and falls through to the download path below.
        if (FileUtils2.isFileExists(apkPath) && fileHash.equals(info.md5)) {
            Intent intent = new Intent("com.bokecc.dance.updateapp");
            intent.putExtra("apppath", apkPath);
            intent.putExtra("info", info);
            // Returns right after broadcasting, so no dialog or download starts for a verified
            // file.
            activity.sendBroadcast(intent);
            return;
        }

        // Off Wi-Fi the user is asked through a dialog. On Wi-Fi the download starts without
        // asking, unless DeviceInfo.stateFlag shows an update already running.
        if (!NetWorkHelper.isWifiConnected(activity)) {
            new DialogHelper().showUpdateDialog(activity, info);
        } else {
            if (!DeviceInfo.stateFlag) {
                // The service gets the URL, the path computed above and the ReleaseInfo, so the
                // finished file lands where the hash check looks on the next run.
                Intent intent = new Intent(activity, UpdateAppService.class);
                intent.putExtra("downurl", info.url);
                intent.putExtra("downpath", apkPath);
                intent.putExtra("info", info);
                activity.startService(intent);
            }
        }
    }
}
