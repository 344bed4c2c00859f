package com.bokecc.dance.models;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * 从媒体库读取手机中的图片, 第一个文件夹是全部图片, 其后按所在目录分组.
 */
public class ImageModel {

    public interface DataCallback {
        void onSuccess(ArrayList<Folder> folders);
    }

    public static void loadImageForSDCard(final Context context, final DataCallback callback) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Folder> folders = new ArrayList<>();
                Folder all = new Folder("全部图片");
                folders.add(all);
                Cursor cursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path == null || !new File(path).exists()) {
                            continue;
                        }
                        Image image = new Image(path);
                        all.getImages().add(image);
                        String dir = new File(path).getParentFile().getName();
                        Folder folder = null;
                        for (Folder f : folders) {
                            if (f != all && f.getName().equals(dir)) {
                                folder = f;
                            }
                        }
                        if (folder == null) {
                            folder = new Folder(dir);
                            folders.add(folder);
                        }
                        folder.getImages().add(image);
                    }
                    cursor.close();
                }
                callback.onSuccess(folders);
            }
        }).start();
    }
}
