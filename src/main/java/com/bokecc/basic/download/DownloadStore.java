package com.bokecc.basic.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bokecc.dance.sdk.DownloadInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos waiting to be downloaded, kept as JSON in the app's preferences. A video is known by
 * its title: inserting a title already stored replaces it.
 */
public class DownloadStore {

    private static final String KEY = "pending_videos";
    private final SharedPreferences prefs;
    private final Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.PUBLIC, Modifier.STATIC, Modifier.TRANSIENT).create();

    public DownloadStore(Context context) {
        prefs = context.getSharedPreferences("download_store", Context.MODE_PRIVATE);
    }

    public synchronized List<DownloadInfo> queryAll() {
        String json = prefs.getString(KEY, "");
        List<DownloadInfo> list = TextUtils.isEmpty(json) ? null
                : gson.<List<DownloadInfo>>fromJson(json, new TypeToken<List<DownloadInfo>>() {
                }.getType());
        return list == null ? new ArrayList<DownloadInfo>() : list;
    }

    public synchronized void insert(DownloadInfo info) {
        List<DownloadInfo> list = queryAll();
        remove(list, info.getTitle());
        list.add(info);
        save(list);
    }

    public synchronized void delete(String title) {
        List<DownloadInfo> list = queryAll();
        remove(list, title);
        save(list);
    }

    public synchronized void replaceAll(List<DownloadInfo> infos) {
        save(infos);
    }

    private static void remove(List<DownloadInfo> list, String title) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(list.get(i).getTitle(), title)) {
                list.remove(i);
            }
        }
    }

    private void save(List<DownloadInfo> list) {
        List<DownloadInfo> copy = new ArrayList<>();
        for (DownloadInfo info : list) {
            if (!info.adValid && info.adInfo == null) {
                copy.add(info);
            }
        }
        prefs.edit().putString(KEY, gson.toJson(copy, new TypeToken<List<DownloadInfo>>() {
        }.getType())).apply();
    }
}
