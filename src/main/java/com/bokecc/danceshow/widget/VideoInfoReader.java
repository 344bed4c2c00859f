/*
 * Opens a MediaMetadataRetriever on an existing local video file and reads its width, height,
 * duration and title from the metadata. The constructor checks the path and stores the duration in
 * milliseconds, while the other getters query the retriever on every call, so release must come
 * after the last getter.
 */
package com.bokecc.danceshow.widget;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * 视频信息读取
 *
 */
public class VideoInfoReader {
    private MediaMetadataRetriever retriever;
    private long duration = 0;

    public VideoInfoReader(String path) {
        // Null or empty paths and missing files fail fast with an unchecked exception, before any
        // retriever is created.
        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("path must be not null !");
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new RuntimeException("path file   not exists !");
        }
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getAbsolutePath());
        String durationString = getDurationString();
        // Missing duration metadata becomes 0; a non-numeric string would throw
        // NumberFormatException out of the constructor.
        duration = TextUtils.isEmpty(durationString) ? 0 : Long.valueOf(durationString);
    }

    public int getVideoWidth() {
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // -1 marks absent width metadata, so callers can tell it apart from a real size.
        return TextUtils.isEmpty(width) ? -1 : Integer.valueOf(width);
    }

    public int getVideoHeight() {
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        return TextUtils.isEmpty(height) ? -1 : Integer.valueOf(height);
    }

    public String getDurationString() {
        String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        return durationString;
    }

    public String getTitle() {
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
    }

    public void release() {
        // Guarded so release is harmless even if construction never created a retriever.
        if (retriever != null) {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
