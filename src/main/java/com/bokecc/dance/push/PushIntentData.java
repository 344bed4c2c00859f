/*
 * Reads push launch data from four string extras of an intent and exposes them with empty-string
 * defaults. A null intent leaves every field null, so isPushEnabled returns false and each getter
 * returns "".
 */
package com.bokecc.dance.push;

import android.content.Intent;
import android.text.TextUtils;

public class PushIntentData {
    private String pushFlag;//判断是通知栏的push 还是正常的push启动
    private String jobId;
    private String pushType;//push的类型
    private String vid;
    private PushIntentData() {

    }

    public PushIntentData(Intent intent) {
        if (intent == null) return;
        pushFlag = intent.getStringExtra("opush");
        jobId = intent.getStringExtra("opush_job_id");
        pushType = intent.getStringExtra("opush_type");
        vid = intent.getStringExtra("opush_vid");
    }

    /**
     * 判断是否由通知栏推送启动
     */
    public boolean isPushEnabled() {
        // Only the exact flag value "1" counts; a missing or empty flag is false.
        return !TextUtils.isEmpty(pushFlag) && pushFlag.equals("1");
    }

    public String getJobId() {
        return TextUtils.isEmpty(jobId) ? "" : jobId;
    }

    public String getPushType() {
        return TextUtils.isEmpty(pushType) ? "" : pushType;
    }

    public String getVid(){
        return TextUtils.isEmpty(vid) ? "" : vid;
    }

}
