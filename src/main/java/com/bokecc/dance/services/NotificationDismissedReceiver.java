/*
 * Reports a dismissed push notification to the server and tells any registered push listener to
 * stop. When the notification's delete intent arrives, the receiver copies its id, webview type
 * and job id into a request map and sends it along with an encoded timestamp.
 */
package com.bokecc.dance.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.dance.app.GlobalApplication;

import java.util.HashMap;
import java.util.Map;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        intent.getExtras().getInt("com.bokec.dacne.notificationdeleteId");

        String eid = intent.getStringExtra("id");
        String et = intent.getStringExtra("EXTRA_WEBVIEW_TYPE");
        String jobId = intent.getStringExtra("job_id");

        Map<String, Object> p = new HashMap<>();
        p.put("vid", eid);
        p.put("tag", "2");//2 TAG_DISMISS 对应删除(忽略)
        p.put("type", et);
        p.put("job_id", jobId);
        p.put("time", DateUtils.getEncodedNow());
        // Passes null for the other two arguments and does not wait for or inspect the result.
        RpcClient2.getInstance().request(null, RpcClient2.getBasicService2().addNotification(p), null);

        // The static hook may be unset, so it is checked before onStop is called.
        if (GlobalApplication.iPushClickOrDismiss != null){
            GlobalApplication.iPushClickOrDismiss.onStop();
        }
    }
}
