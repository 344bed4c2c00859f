/*
 * Clears the app's internal and external cache directories, measures folder sizes recursively and
 * formats byte counts in steps of 1024. Both clear methods go through clearDirContents, which
 * deletes each top-level entry with deleteRecursive.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

    /**
     * 清除内部缓存目录
     */
    public static void clearInternalCache(Context context) {
        File dir = context.getCacheDir();
        clearDirContents(dir);
    }

    /**
     * 外部存储已挂载时，清除app外部缓存目录
     */
    public static void clearExternalCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = context.getExternalCacheDir();
            clearDirContents(dir);
        }
    }

    private static void clearDirContents(File dir) {
        if (dir.exists()) {
            String filenames[] = dir.list();
            // Only a top-level entry named exactly lib is spared; entries named lib further down
            // are deleted along with their parent.
            for (String filename : filenames) {
                //清除缓存目录时，不删除lib文件夹
                if (!filename.equals("lib")) {
                    deleteRecursive(new File(dir, filename));
                    Log.i("TAG", "**************** File /" + filename + " DELETED *******************");
                }
            }
        }
    }

    /**
     * Deletes the children before the directory, since a directory has to be empty to be deleted;
     * stops at the first child that fails and returns false, leaving the remaining entries in
     * place.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();

    }

    /**
     * 计算folder文件大小
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (File aFileList : fileList) {
                if (aFileList.isDirectory()) {
                    size = size + getFolderSize(aFileList);

                } else {
                    size = size + aFileList.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private static final int KB = 1024;//定义KB的计算常量

    /**
     * Divides by 1024 until the value is under 1024 in the current unit, then rounds to two places
     * with rounding mode 4 (half up): 1536 gives "1.50KB". Below 1024 the raw double is shown, so
     * 512 gives "512.0B"; TB is the last unit.
     */
    public static String formatSize(double size) {
        if ((size / (double) KB) < 1) {
            return size + "B";
        } else {
            size = size / KB;
            if ((size / (double) KB) < 1) {
                BigDecimal bg = new BigDecimal(Double.toString(size));
                return bg.setScale(2, 4).toPlainString() + "KB";
            } else {
                size = size / KB;
                if ((size / (double) KB) < 1) {
                    BigDecimal bg = new BigDecimal(Double.toString(size));
                    return bg.setScale(2, 4).toPlainString() + "MB";
                } else {
                    size = size / KB;
                    if ((size / (double) KB) < 1) {
                        BigDecimal bg = new BigDecimal(Double.toString(size));
                        return bg.setScale(2, 4).toPlainString() + "GB";
                    } else {
                        size = size / KB;
                        BigDecimal bg = new BigDecimal(size);
                        return bg.setScale(2, 4).toPlainString() + "TB";
                    }
                }
            }
        }
    }

}
