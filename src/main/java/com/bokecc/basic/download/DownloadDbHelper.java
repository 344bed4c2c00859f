/*
 * Stores downloaded-video records in the downloadinfo table of squaredance.db, schema version 2;
 * onCreate also makes an uploadinfo table that no method here touches. Writes go through
 * buildContentValues, and rows are chosen by videourl for updates and by title for deletes.
 * queryDownloadingVideos reads columns by position, so the column order from onCreate and
 * onUpgrade is what the reader relies on. The insert, update, delete and query methods catch and
 * print their own exceptions instead of throwing.
 */
package com.bokecc.basic.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.ExternalStorageContext;
import com.bokecc.dance.sdk.DownloadInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(ExternalStorageContext context) {
        // Version 2 makes SQLiteOpenHelper call onUpgrade for an existing version 1 file and
        // onCreate when no database exists.
        super(context, "squaredance.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS downloadinfo(id INTEGER PRIMARY KEY AUTOINCREMENT, videoId VERCHAR UNIQUE, title VERCHAR, progress INTEGER, progressText VERCHAR, status INTEGER, createTime DATETIME, definition INTEGER, userid VERCHAR, userkey VERCHAR, pic VERCHAR, videosize VERCHAR, videourl VERCHAR, videopath VERCHAR)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS uploadinfo(id INTEGER PRIMARY KEY AUTOINCREMENT, uploadId VERCHAR, status INTEGER, progress INTEGER, progressText VERCHAR, videoId VERCHAR, title VERCHAR, tags VERCHAR, description VERCHAR, filePath VERCHAR, fileName VERCHAR, fileByteSize VERCHAR, md5 VERCHAR, uploadServer VERCHAR, serviceType VERCHAR, priority VERCHAR, encodeType VERCHAR, uploadOrResume VERCHAR, createTime DATETIME)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only the 1 to 2 step is handled. ALTER TABLE appends videopath as the last column, so
        // upgraded tables keep the same positions as new ones, with videopath at index 13.
        if (newVersion == 2 && oldVersion == 1) {
            sqLiteDatabase.execSQL("ALTER TABLE downloadinfo ADD COLUMN videopath VERCHAR DEFAULT NULL");
        }
    }

    void insertVideoInfo(DownloadInfo info) {
        try {
            // A duplicate videoId breaks the UNIQUE constraint; insert reports that by returning
            // -1 rather than throwing, and the result is ignored.
            getWritableDatabase().insert("downloadinfo", null, buildContentValues(info));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void updateVideoInfo(DownloadInfo info) {
        try {
            // Every row with this URL gets all columns in values overwritten.
            getWritableDatabase().update("downloadinfo", buildContentValues(info), "videourl = ? ", new String[] { info.getVideoUrl() });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void deleteVideoByTitle(String title) {
        try {
            // Removes every row with this title, so videos sharing a title all go.
            getWritableDatabase().delete("downloadinfo", "title = ? ", new String[] { title });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ContentValues buildContentValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("videoId", info.getVideoId());
        values.put("title", info.getTitle());
        values.put("progress", info.getProgress());
        values.put("progressText", info.getProgressText());
        values.put("status", info.getStatus());
        try {
            // If formatting throws, createTime is left out: an insert then stores NULL and an
            // update keeps the old value, because update only sets the columns present.
            values.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(info.getCreateTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        values.put("definition", info.getDefinition());
        values.put("userid", info.getUserId());
        values.put("userkey", info.getUserKey());
        values.put("pic", info.getPic());
        values.put("videosize", info.getVideoSize());
        values.put("videourl", info.getVideoUrl());
        values.put("videopath", info.getVideoPath());
        return values;
    }

    List<DownloadInfo> queryDownloadingVideos() {
        List<DownloadInfo> downloadInfos = null;
        try {
            downloadInfos = new ArrayList<DownloadInfo>();
            // A null column list selects all columns in table order, which the positional reads
            // below need.
            Cursor c = getWritableDatabase().query("downloadinfo", null, "status='400'", null, null, null, null);
            try {

            if (c != null && c.getCount() > 0) {
                while(c.moveToNext()) {
                    DownloadInfo info = new DownloadInfo();
                    // Reads by column position as laid out in onCreate.
                    info.setVideoId(c.getString(1));
                    info.setTitle(c.getString(2));
                    info.setProgress(c.getInt(3));
                    info.setProgressText(c.getString(4));
                    info.setStatus(c.getInt(5));
                    Date createTime = DateUtils.parseDateOrNow(c.getString(6));
                    info.setCreateTime(createTime);
                    info.setDefinition(c.getInt(7));
                    info.setUserId(c.getString(8));
                    info.setUserKey(c.getString(9));
                    info.setPic(c.getString(10));
                    info.setVideoSize(c.getString(11));
                    info.setVideoUrl(c.getString(12));
                    info.setVideoPath(c.getString(13));
                    downloadInfos.add(info);
                }
            }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // With no matching rows the list is empty; null instead tells callers the query itself
            // failed.
            downloadInfos = null;
        }
        return downloadInfos;
    }
}
