package com.bokecc.basic.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.bokecc.dance.app.GlobalApplication;

import java.io.File;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

/**
 * App-wide helpers: screen sizes, file names, foreground state and debug logging.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";
    /**
     * Splits "url|file name" into the url and the name to save it under.
     */
    private static final String FILE_NAME_MARKER = "|";

    public static int dp2px(Context context, float dp) {
        return AppUtils2.dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return AppUtils2.dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return AppUtils2.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return AppUtils2.getScreenHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return AppUtils2.getStatusBarHeight(context);
    }

    public static void setDrawableLeft(TextView textView, int resId, Context context) {
        AppUtils2.setDrawableLeft(textView, resId, context);
    }

    public static boolean isAppInForeground() {
        Context context = GlobalApplication.getAppContext();
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isAppForeground() {
        return isAppInForeground();
    }

    /**
     * Kills the background processes of other apps.
     */
    public static void cleanMemory(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE && info.pkgList != null) {
                for (String pkg : info.pkgList) {
                    if (!pkg.equals(packageName)) {
                        am.killBackgroundProcesses(pkg);
                    }
                }
            }
        }
    }

    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static String[] splitAtMarker(String text) {
        if (text == null || !text.contains(FILE_NAME_MARKER)) {
            return null;
        }
        return text.split("\\" + FILE_NAME_MARKER, 2);
    }

    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return "";
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileNameFromUrl(URL url) {
        return getFileNameFromPath(url.getPath());
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void log(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        if (AppUtils2.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logDebugDefault(Object msg) {
        if (AppUtils2.DEBUG) {
            if (msg instanceof Throwable) {
                Log.d(TAG, msg.toString(), (Throwable) msg);
            } else {
                Log.d(TAG, String.valueOf(msg));
            }
        }
    }
}
