/*
 * Reads the device's video library through MediaStore, keeping only clips longer than 4 seconds
 * and at most 10 minutes whose path is non-empty and lacks "CCDownload". queryVideos lists
 * matching videos newest first and, on its first match, saves that video's modification time under
 * a preference key chosen by the limit. getLatestVideo later reads such a key and returns the
 * newest match modified after it, so it finds only videos added since that listing. The class also
 * triggers media scans, formats durations as mm:ss and judges whether a video file is too small or
 * lacks valid stream figures.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.dance.app.GlobalApplication;
import com.lansosdk.videoeditor.MediaInfo;
import com.ixdatia.datasdk.model.Mp3Rank;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoUtil {

    /**
     * 遍历最后添加的视频
     */
    public static Mp3Rank getLatestVideo(Context context, String KEY_MEDIA_VIDEO_DATE_MODIFIED) {
        Mp3Rank info = null;
        // The timestamp is a MediaStore DATE_MODIFIED value as saved by queryVideos, which is in
        // seconds.
        long lastDataTime = PreferenceUtils.getLongValue(GlobalApplication.getAppContext(), KEY_MEDIA_VIDEO_DATE_MODIFIED);
        // A stored 0 makes the method return null without querying.
        if (lastDataTime == 0) return info;

        String[] projection = new String[]{MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.VideoColumns.DATE_MODIFIED};
        Cursor cursor = null;
        try {
            // The selection keeps rows modified strictly after the saved time, and ordering by
            // DATE_MODIFIED descending puts the newest first.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Video.VideoColumns.DATE_MODIFIED + ">'" + lastDataTime + "'", null, MediaStore.Video.VideoColumns.DATE_MODIFIED + "  DESC");
            if (cursor == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    info = new Mp3Rank();
                    info.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                    info.lduration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    info.duration = formatDuration(info.lduration);
                    long datetime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));
                    // The first row inside the duration window (over 4,000 ms, up to 600,000 ms)
                    // that passes the path checks is returned; the finally block still closes the
                    // cursor.
                    if (info.lduration > 4 * 1000 && !TextUtils.isEmpty(info.path) && !info.path.contains("CCDownload") && info.lduration <= 10 * 60 * 1000) {
                        Log.d("Main", " path ： " + info.path + " datetime : " + datetime);
                        return info;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            cursor.close();
        }
        // No row passed the filters.
        return null;
    }

    /**
     * the list of all video
     *
     * @param context
     * @return the result sort by DATE_MODIFIED DESC
     */
    public static List<Mp3Rank> getAllVideos(Context context) {
        // Integer.MAX_VALUE removes the cap and also makes queryVideos save its timestamp under
        // the album key.
        return queryVideos(context, Integer.MAX_VALUE);
    }

    /**
     * Query video list.
     *
     * @param context         the context
     * @param videoMaxCoumter the video max coumter
     * @return List video list
     */
    public static List<Mp3Rank> queryVideos(Context context, int videoMaxCoumter) {
        List<Mp3Rank> videoList = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE, MediaStore.Video.VideoColumns.MIME_TYPE, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION, MediaStore.Video.VideoColumns.WIDTH, MediaStore.Video.VideoColumns.HEIGHT,
                MediaStore.Video.Media.SIZE, MediaStore.Video.VideoColumns.DATE_MODIFIED,};
        Cursor cursor = null;
        try {
            // A null selection returns every external video, newest first.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.VideoColumns.DATE_MODIFIED + "  DESC");
            // A null cursor or a failing query yields null rather than an empty list, so callers
            // must check for both.
            if (cursor == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                int counter = 0;
                do {
                    Mp3Rank info = new Mp3Rank();
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    info.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                    info.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME));
                    info.mimetype = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE));
                    info.lduration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    info.duration = formatDuration(info.lduration);
                    info.vWidth = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH));
                    info.vHeight = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.HEIGHT));
                    info.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                    info.datetime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));

                    // Same filters as getLatestVideo. counter counts only accepted videos, so the
                    // limit applies after filtering.
                    if (info.lduration > 4 * 1000 && !TextUtils.isEmpty(info.path) && !info.path.contains("CCDownload") && info.lduration <= 10 * 60 * 1000) {
                        videoList.add(info);
                        Log.d("Main", "index : " + counter + " name :" + info.name + " path ： " + info.path + " info.duration : " + info.duration + "  info.vWidth：" + info.vWidth + "*" + info.vHeight + " size ： " + info.size + " datetime : " + info.datetime);
                        // The first accepted row is the newest match, and its time is saved so
                        // getLatestVideo can later look for newer videos. A limit of 3 saves under
                        // KEY_MEDIA_VIDEO_DATE_MODIFIED, MAX_VALUE saves under
                        // KEY_MEDIA_ALBUM_VIDEO_DATE_MODIFIED, and any other limit saves nothing.
                        if (counter == 0) {
                            if (videoMaxCoumter == 3) {
                                PreferenceUtils.setLongValue(GlobalApplication.getAppContext(), info.datetime, "KEY_MEDIA_VIDEO_DATE_MODIFIED");
                            } else if (videoMaxCoumter == Integer.MAX_VALUE) {
                                PreferenceUtils.setLongValue(GlobalApplication.getAppContext(), info.datetime, "KEY_MEDIA_ALBUM_VIDEO_DATE_MODIFIED");
                            }
                        }
                        counter++;
                    }

                    // Checked after every row, so with a limit of 3 the loop stops right after the
                    // third accepted video.
                    if (counter >= videoMaxCoumter) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A read error returns the videos collected so far, and finally still closes the
            // cursor.
            return videoList;
        } finally {
            cursor.close();
        }
        return videoList;
    }

    public static void scanFiles(Context context, String[] filePath) {
        scanFiles(context, filePath, null);
    }

    public static void scanFiles(Context context, String[] filePath, MediaScannerConnection.OnScanCompletedListener c) {
        // A null or empty array returns at once without calling the listener.
        if (filePath == null || filePath.length == 0)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Null mime types let the scanner infer each file's type.
            MediaScannerConnection.scanFile(context, filePath, null, c);
        } else {
            // Before API 16 no scan happens; the listener is called once with a null path and a
            // null Uri so callers still continue.
            if (c != null) {
                c.onScanCompleted(null, null);
            }
        }
    }

    /**
     * Builds mm:ss from milliseconds. Minutes are padded to two digits, and the millisecond
     * remainder within the minute is padded to five digits so that its first two digits are the
     * seconds. Example: 125500 gives minutes 2, so "02", and remainder 5500, so "05500" and then
     * "05", for "02:05"; 45000 gives "00:45". Minutes past 99 show three digits.
     */
    public static String formatDuration(long duration) {
        String strMin = "" + duration / 1000 / 60;
        String strSec = "" + duration % (1000 * 60);

        strMin = strMin.length() < 2 ? "0" + duration / 1000 / 60 : "" + duration / 1000 / 60;
        if (strSec.length() == 4) {
            strSec = "0" + duration % (1000 * 60);
        } else if (strSec.length() == 3) {
            strSec = "00" + duration % (1000 * 60);
        } else if (strSec.length() == 2) {
            strSec = "000" + duration % (1000 * 60);
        } else if (strSec.length() == 1) {
            strSec = "0000" + duration % (1000 * 60);
        }
        return strMin + ":" + strSec.trim().substring(0, 2);
    }

    public static boolean isInvalidVideo(String videoPath) {
        // An empty path counts as invalid.
        if (!TextUtils.isEmpty(videoPath)) {
            long size = 0;
            try {
                // If reading the length throws, size stays 0 and the file is reported invalid.
                size = FileUtils2.getFileLength(new File(videoPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Files under 100 KB (102,400 bytes) are reported invalid without probing.
            if (size >= 100 * 1024) {
                MediaInfo info = new MediaInfo(videoPath, false);
                try {
                    // When probing succeeds, a bit rate below 10, a frame rate below 2 or a
                    // duration below 1 marks the video invalid. When prepare returns false or
                    // throws, the video is reported valid.
                    if (info.prepare()) {
                        if (info.vBitRate < 10 || info.vFrameRate < 2 || info.vDuration < 1) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return false;
            }
        }
        return true;
    }
}
