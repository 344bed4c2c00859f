/*
 * Finds the app's distribution channel and caches it at three levels: a static field, default
 * SharedPreferences tagged with the app versionCode, and finally a META-INF entry name inside the
 * installed APK. A value read from the APK is saved with the current versionCode, so after an app
 * update the APK is scanned again once.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {

    private static String channel;

    public static String getChannel(Context context) {
        return getChannelOrDefault(context, "");
    }

    /**
     * The default is returned without being stored, so every call that finds no channel repeats
     * the preference read and the APK scan.
     */
    public static String getChannelOrDefault(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = readSavedChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        channel = findMetaInfValue(context, "cztchannel");
        if (!TextUtils.isEmpty(channel)) {
            saveChannel(context, channel);
            return channel;
        }

        return defaultChannel;
    }

    /**
     * Scans the APK zip for the first entry whose name starts with META-INF/ plus the suffix and
     * returns what follows its first underscore: META-INF/cztchannel_abc_1 gives abc_1. No match,
     * an entry without an underscore, or an IOException gives an empty string.
     */
    private static String findMetaInfValue(Context context, String metaInfFileSuffix) {
        String key = "";
        String apkFile = context.getApplicationInfo().sourceDir;
        String prefixName = "META-INF/" + metaInfFileSuffix;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkFile);
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = enumeration.nextElement();
                String currentName = zipEntry.getName();
                if (currentName.startsWith(prefixName)) {
                    key = currentName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String[] splits = key.split("_");
        if (splits != null && splits.length >= 2) {
            return key.substring(splits[0].length() + 1);
        }

        return "";
    }

    private static void saveChannel(Context context, String channel) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("cztchannel", channel);
        editor.putInt("cztchannel_version", getVersionCode(context));
        editor.apply();
    }

    /**
     * A saved channel counts only when its stored versionCode matches the current one; an
     * unreadable current version (-1) or no stored version also gives an empty string.
     */
    private static String readSavedChannel(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        int currentVersion = getVersionCode(context);
        if (currentVersion == -1) {
            return "";
        }

        int savedVersion = preferences.getInt("cztchannel_version", -1);
        if (savedVersion == -1) {
            return "";
        }

        if (currentVersion != savedVersion) {
            return "";
        }

        return preferences.getString("cztchannel", "");
    }

    /**
     * Returns -1 when the package info lookup fails.
     */
    private static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}
