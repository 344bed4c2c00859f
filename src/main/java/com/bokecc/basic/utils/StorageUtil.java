/*
 * Reports external-storage state and free space, formats byte counts for display, and warns with a
 * toast before a download that would not fit. checkMemoryEnough chains these steps: it measures
 * the download directory through getAvailableSpace and compares the result with the wanted size.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.os.Build;
import android.os.StatFs;

import com.bokecc.dance.R;

import java.io.File;

/**
 * 外部存储设备工具
 */
public class StorageUtil {

    /**
     * 判断外部设备是否挂载
     */
    public static boolean isExternalStorageMounted() {
        boolean mExternalStorageAvailable = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        return mExternalStorageAvailable;
    }

    /**
     * 获取存储空间大小
     */
    public static long getAvailableSpace(String path) {
        // Returns -1 when external storage is not mounted or the size query throws.
        long availableSpare = -1L;
        // This mounted check covers the primary external storage, whatever path is passed in.
        if (isExternalStorageMounted()) {
            try {
                File mFile = new File(path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    StatFs stats = new StatFs(mFile.getPath());
                    availableSpare = stats.getAvailableBytes();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    availableSpare = mFile.getFreeSpace();
                } else {
                    StatFs stats = new StatFs(mFile.getPath());
                    // Casting both factors to long before multiplying keeps large volumes from
                    // overflowing int.
                    long availableSpace = (long) stats.getAvailableBlocks() * (long) stats.getBlockSize();
                    availableSpare = availableSpace;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return availableSpare;
    }

    public static String formatFileSize(long totalSpace) {
        if (totalSpace < 1024) {
            return totalSpace + "B";
        } else if (totalSpace < 1024 * 1024) {
            // Truncates to one decimal place. For example, 1536 bytes gives 15360 / 1024 = 15,
            // then 1.5, so "1.5KB"; 1023 stays "1023B".
            return (totalSpace * 10 / 1024) / 10.0 + "KB";
        } else if (totalSpace < 1024 * 1024 * 1024) {
            return (totalSpace * 10 / (1024 * 1024)) / 10.0 + "MB";
        } else {
            return (totalSpace * 10 / (1024 * 1024 * 1024)) / 10.0 + "GB";
        }
    }

    /**
     * 下载目录可用空间不足时提示并返回true
     */
    public static boolean checkMemoryEnough(Activity activity, long fileSize) {
        boolean enough = false;
        try {
            // When storage is not mounted the result is -1, which is below any positive fileSize,
            // so the toast shows and true is returned.
            long currentSize = getAvailableSpace(FileUtils2.getDownloadDir());
            if (currentSize < fileSize) {
                ToastUtils.getInstance().showToast(activity, activity.getString(R.string.memory_size_small));
                // True means space is short, as the Javadoc says; an exception leaves the result
                // false.
                enough = true;
            } else {
                enough = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enough;
    }
}
