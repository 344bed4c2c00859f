package com.bokecc.basic.utils;

import android.content.Context;

import com.bokecc.dance.app.GlobalApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends analytics events and page times to the analytics agent. Nothing is sent while enabled is
 * false.
 */
public class StatisticsUtils {

    public static boolean enabled = true;
    private static Context sContext;

    public static void init() {
        sContext = GlobalApplication.getAppContext();
    }

    private static Context ctx(Context context) {
        return context != null ? context : sContext;
    }

    public static void onEvent(Context context, String eventId) {
        if (enabled && ctx(context) != null) {
            MobclickAgent.onEvent(ctx(context), eventId);
        }
    }

    public static void onEvent(Context context, String eventId, String label) {
        if (enabled && ctx(context) != null) {
            MobclickAgent.onEvent(ctx(context), eventId, label);
        }
    }

    /**
     * The value goes as the "value" attribute of the event.
     */
    public static void onEventValue(Context context, String eventId, String value) {
        if (enabled && ctx(context) != null) {
            Map<String, String> map = new HashMap<>();
            map.put("value", value);
            MobclickAgent.onEvent(ctx(context), eventId, map);
        }
    }

    public static void onEventWithValue(Context context, String eventId, String value) {
        onEventValue(context, eventId, value);
    }

    public static void onEventWithLabel(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void recordEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void recordEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void sendEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void onResume(Context context) {
        if (enabled) {
            MobclickAgent.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (enabled) {
            MobclickAgent.onPause(context);
        }
    }

    public static void onPageStart(Context context, String page) {
        if (enabled) {
            MobclickAgent.onPageStart(page);
        }
    }

    public static void onPageEnd(Context context, String page) {
        if (enabled) {
            MobclickAgent.onPageEnd(page);
        }
    }

    public static void recordPageStart(Context context, String page) {
        onPageStart(context, page);
        onResume(context);
    }

    public static void recordPageEnd(Context context, String page) {
        onPageEnd(context, page);
        onPause(context);
    }
}
