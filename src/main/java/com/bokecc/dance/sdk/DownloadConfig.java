package com.bokecc.dance.sdk;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * Download settings: the video service's account keys by site id, the names of the dance levels
 * by degree (filled from the server's activation response), and the folder where QQ saves
 * received files.
 */
public class DownloadConfig {

    public static final Map<String, String> keyTable = new HashMap<>();

    public static Map<String, String> levelNames = new HashMap<>();

    public static final String qqRecvDir = Environment.getExternalStorageDirectory() + "/tencent/QQfile_recv/";
}
