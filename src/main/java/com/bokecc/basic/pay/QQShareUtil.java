package com.bokecc.basic.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

/**
 * Shares a page to QQ or Qzone through the system share sheet of the QQ apps. The share result
 * goes to the handler as a message: what is the request code, arg1 the result code.
 */
public class QQShareUtil {

    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";

    private final Activity activity;
    private final Handler handler;
    private final String type;

    public QQShareUtil(Activity activity, Handler handler, String type) {
        this.activity = activity;
        this.handler = handler;
        this.type = type;
    }

    public static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Bundle buildShareParams(String title, String imageUrl, String targetUrl, String summary) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("imageUrl", imageUrl);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        params.putString("type", type);
        return params;
    }

    public Bundle buildZoneParams(String title, String imageUrl, String targetUrl, String summary) {
        return buildShareParams(title, imageUrl, targetUrl, summary);
    }

    public void shareToQQ(Bundle params) {
        share(params, QQ_PACKAGE, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Bundle params) {
        share(params, QZONE_PACKAGE, REQUEST_QZONE_SHARE);
    }

    private void share(Bundle params, String packageName, int requestCode) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"title", "summary", "targetUrl"}) {
            String value = params.getString(key);
            if (!TextUtils.isEmpty(value)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(value);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.setPackage(packageName);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(QQ_PACKAGE);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (handler != null && (requestCode == REQUEST_QQ_SHARE || requestCode == REQUEST_QZONE_SHARE)) {
            handler.obtainMessage(requestCode, resultCode, 0).sendToTarget();
        }
    }
}
