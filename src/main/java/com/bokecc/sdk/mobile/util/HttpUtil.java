/*
 * Builds URL query strings, optionally signed with an MD5 hash over the sorted parameters, a
 * seconds timestamp and a salt, and supplies a cached user-agent string. logLevel and sdkVersion
 * are mutable static settings shared by all callers.
 */
package com.bokecc.sdk.mobile.util;

import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public final class HttpUtil {

    // 作为请求参数类型的枚举值
    public enum HttpMethod {

        GET, POST
    }

    // 日志收集等级枚举值
    public enum HttpLogLevel {

        // 一般信息
        GENERAL,
        // 详细信息
        DETAIL,
        // 关闭日志采集
        CLOSE
    }

    public static String sdkVersion = "android_2.3.10";
    // 日志采集等级标识
    public static HttpLogLevel logLevel = HttpLogLevel.GENERAL;

    public static String buildSignedQuery(Map<String, String> parameters,
            long millis, String salt) {
        if (parameters == null) {
            return null;
        }
        // Sorting by key makes the signed string depend only on the parameters, not on the
        // caller's map order.
        TreeMap<String, String> sortedParams = new TreeMap(parameters);
        String query = buildQueryString(sortedParams);
        // An empty map, or one whose values are all null, yields null here, so no signature is
        // made.
        if (query == null) {
            return null;
        }
        long time = millis / 1000;
        // The salt is hashed but never sent: for a=1, b=2, millis 5000 and salt S,
        // "a=1&b=2&time=5&salt=S" is hashed and "a=1&b=2&time=5&hash=" plus that digest is
        // returned.
        String waitSign = String.format("%s&time=%d&salt=%s", query, time, salt);
        String signed = Md5Util.md5(waitSign).toLowerCase();
        query = String.format("%s&time=%d&hash=%s", query, time, signed);
        return query;
    }

    public static String buildQueryString(Map<String, String> parameters) {
        if (parameters == null) {
            return null;
        }
        String query = null;
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                // Null values are skipped; keys are only trimmed, while values are trimmed and
                // UTF-8 encoded.
                if (parameter.getValue() != null) {
                    sb.append(String.format("%s=%s&", parameter.getKey().trim(),
                            URLEncoder.encode(parameter.getValue().trim(),
                                    "utf-8")));
                }
            }
            // Drops the trailing '&'; when nothing was appended the length is 0, substring throws,
            // and the catch leaves query null.
            query = sb.substring(0, sb.length() - 1);
        } catch (StringIndexOutOfBoundsException e) {
            Log.e("com.dreamwin.util.HttpUtil", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Log.e("com.dreamwin.util.HttpUtil", e.getMessage());
        }
        return query;
    }

    public static String urlEncode(String text) {
        String result = "";
        try {
            result = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.i("com.dreamwin.util.HttpUtil", e.getMessage());
        }
        return result;
    }

    private static String userAgent;

    public static String getUserAgent() {
        // Built once from JVM and device properties, then reused on every later call.
        if (userAgent == null) {
            userAgent = String.format("%s/%s (Linux; Android %s; %s Build/%s)",
                    System.getProperty("java.vm.name"),
                    System.getProperty("java.vm.version"),
                    Build.VERSION.RELEASE, Build.MANUFACTURER, Build.ID);
        }
        return userAgent;
    }

}
