/*
 * Holds one ad's display data and reporting URLs, and sends asynchronous GET requests to those
 * URLs when the ad is shown or clicked. onClick and onDisplay both go through one private report
 * method on the shared default client. That method only logs the outcome, so callers never learn
 * whether a report arrived. The nested Android, Ios and Appinfo classes hold per-platform app
 * details under appinfo.
 */
package com.ixdatia.datasdk.model;

import android.util.Log;

import com.ixdatia.datasdk.client.HttpClientUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class AdDataInfo {
    public static final int ACTION_PLAY = 1;
    public static final int ACTION_DOWLOAD = 2;
    public static final int ACTION_APP = 3;
    public static final int ACTION_REDIRECT = 0;

    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_TEXT = 3;
    public static final int TYPE_IMAGE_TEXT = 2;

    public static final int THIRD_GDT_ID = 101;
    public static final int THIRD_VOICE_ID = 102;

    public static final int SOURCE_TYPE_FEED = 1;
    public static final int SOURCE_TYPE_SDK = 2;

    public int type;
    public String title;
    public String describe;
    public String pic_url;
    public String video_url;
    public long video_duration;
    public int progress;
    public int action;
    public String open_url;
    public String target_url;
    public String report_display;
    public String report_click;
    public Appinfo appinfo;
    public int third_id;
    public int ad_source;
    public String pid;
    public String appid;
    public int gid;

    /**
     * An int here, while VideoUserProfile keeps its own rank as a String.
     */
    public int rank;

    public static class Android {
        public String icon;
        public String download_url;
        public String app_name;
        public String package_name;
        public boolean isAllow4G;
    }

    public static class Ios {
        public String icon;
        public String download_url;
    }

    public static class Appinfo {
        public Android android;
        public Ios ios;
    }

    public AdDataInfo() {

    }

    /**
     * ad_code is joined with a literal '&' and no URL encoding, so the result is a valid extra
     * parameter only if report_click already has a query string. A null report_click becomes the
     * text "null".
     */
    public void onClick(String ad_code) {
        String reportStr = report_click + "&ad_code=" + ad_code;
        report(reportStr);
    }

    public void onDisplay() {
        report(report_display);
    }

    private void report(String reportStr) {
        // OkHttp's url(String) throws on a null or malformed URL, before any request is queued.
        Request request = new Request.Builder().url(reportStr).build();
        Call call = HttpClientUtil.getDefaultHttpClient().newCall(request);
        // enqueue returns at once and the callbacks run on OkHttp's dispatcher threads; nothing is
        // retried.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("NEWHTTP", "onFailure: ",e );

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it.
                Log.i("NEWHTTP", "onResponse: "+response.body().string());
            }
        });
    }
}
