package com.bokecc.basic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.interfacepack.OnSelectListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's folders under the storage root (DeviceInfo.storageDir) and file helpers. Every
 * folder getter creates its folder; all but the download, config, db and storage folders end
 * with "/".
 */
public class FileUtils2 {

    private static String dir(String name) {
        File file = new File(DeviceInfo.storageDir + name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/";
    }

    private static String plainDir(String name) {
        String path = dir(name);
        return path.substring(0, path.length() - 1);
    }

    public static String getStorageDir() {
        return plainDir("");
    }

    public static String getDownloadDir() {
        return plainDir("download");
    }

    public static String getDownloadPath() {
        return getDownloadDir();
    }

    public static String getConfigDir() {
        return plainDir("config");
    }

    public static String getDbDir() {
        return plainDir("db");
    }

    public static String getMp3Dir() {
        return dir("mp3");
    }

    public static String getDownapkDir() {
        return dir("apk");
    }

    public static String getCameraDir() {
        return dir("camera");
    }

    public static String getLogoDir() {
        return dir("logo");
    }

    public static String getImagePath() {
        return dir("image");
    }

    /**
     * The current background folder. The one before it had the same name without "new".
     */
    public static String getBackgroundDir() {
        return dir("bg_new");
    }

    public static String getHotBackgroundDir() {
        return dir("hotbg");
    }

    public static String getEffectDir() {
        return dir("effect");
    }

    public static String getFilterDir() {
        return dir("filter");
    }

    public static String getFontPath() {
        return dir("fonts");
    }

    public static String getSmallVideoDir() {
        return getDraftsDir();
    }

    public static String getDraftsDir() {
        return dir("drafts");
    }

    public static String getDraftsCoverDir() {
        return dir("drafts_cover");
    }

    public static String getTinyVideoDir() {
        return dir("tinyvideo");
    }

    public static String getTinyVideoAudioDir() {
        return dir("tinyvideo/audio");
    }

    public static String getTinyVideoVideoDir() {
        return dir("tinyvideo/video");
    }

    public static String getTinyVideoEffectDir() {
        return dir("tinyvideo/effect");
    }

    public static String getTinyVideoFinalDir() {
        return dir("tinyvideo/final");
    }

    public static String getTinyVideoEditDir() {
        return dir("tinyvideo/edit");
    }

    public static String getTinyVideoFontsDir() {
        return dir("tinyvideo/fonts");
    }

    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A new, not yet created jpg file named by the current time, for the camera to write.
     */
    public static File getNewSdcardTempFile2() {
        return new File(dir("temp"), System.currentTimeMillis() + ".jpg");
    }

    public static boolean isFileExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return isFileExists(path);
    }

    public static boolean isFileExist(String path) {
        return isFileExists(path);
    }

    public static boolean dirExists(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * True when the saved video (type 0, ".mp4") or song (type 1, ".mp3") named name is not in
     * dir. A name that already has an extension is used as it is.
     */
    public static boolean isFileMissing(String dir, String name, int type) {
        if (name == null) {
            return true;
        }
        String fileName = name.contains(".") ? name : name + (type == 1 ? ".mp3" : ".mp4");
        return !new File(dir, fileName).exists();
    }

    public static boolean isMediaFileAbsent(String dir, String name, int type) {
        return isFileMissing(dir, name, type);
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /**
     * Deletes the folder and everything in it.
     */
    public static boolean deleteDirectory(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        clearDirectory(path);
        return dir.delete();
    }

    /**
     * Deletes everything in the folder and keeps the folder.
     */
    public static void clearDirectory(String path) {
        if (path == null) {
            return;
        }
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDirectory(file.getAbsolutePath());
            } else {
                file.delete();
            }
        }
    }

    public static void clearDir(String path) {
        clearDirectory(path);
    }

    public static boolean copyFile(String src, String dst) {
        return copyFile(new File(src), new File(dst));
    }

    public static boolean copyFile(File src, File dst) {
        if (!src.exists()) {
            return false;
        }
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            copy(in, out, 0, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static boolean copyFileWithCopier(String src, String dst) {
        return copyFile(src, dst);
    }

    public static void writeString(File file, String text) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Writes the bitmap as a JPEG and returns its path, or null when it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(out);
        }
    }

    public static List<String> listFilesByExtensions(String dir, String[] extensions) {
        List<String> result = new ArrayList<>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            for (String ext : extensions) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(ext.toLowerCase())) {
                    result.add(file.getAbsolutePath());
                    break;
                }
            }
        }
        return result;
    }

    public static long getFileLength(File file) {
        return file.exists() ? file.length() : 0;
    }

    public static double bytesToMb(long bytes, int scale) {
        return new BigDecimal(bytes / 1024.0 / 1024.0).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double getFileSizeMb(String path, int scale) {
        return bytesToMb(getFileLength(new File(path)), scale);
    }

    public static String getFormattedFileSize(String path) {
        return StorageUtil.formatFileSize(getFileLength(new File(path)));
    }

    /**
     * Downloads url into the file at path, reporting whole percents to the listener. Returns
     * false, leaving no partial file, when the download fails.
     */
    public static boolean downloadFileWithProgress(String url, String path, OnSelectListener listener) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            copy(in, out, connection.getContentLength(), listener);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            close(out);
            out = null;
            file.delete();
            return false;
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads a native library into the app's private "libs" folder.
     */
    public static boolean downloadToAppLibDir(Context context, String url, String fileName, OnSelectListener listener) {
        File dir = context.getDir("libs", Context.MODE_PRIVATE);
        return downloadFileWithProgress(url, new File(dir, fileName).getAbsolutePath(), listener);
    }

    private static void copy(InputStream in, OutputStream out, long total, OnSelectListener listener) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int last = -1;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            if (listener != null && total > 0) {
                int percent = (int) (done * 100 / total);
                if (percent != last) {
                    last = percent;
                    listener.onIndexChanged(percent);
                }
            }
        }
        out.flush();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The play address of an encrypted course video. How the server encrypts it is not in this
     * tree, so the address is returned as given.
     */
    public static String getEncryptName(String url) {
        return url;
    }
}
