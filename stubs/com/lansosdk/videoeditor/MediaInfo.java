// Stand-in for the LanSo editor's media probe: the fields the app reads, filled from MediaMetadataRetriever (zero or null when the file gives nothing).
package com.lansosdk.videoeditor;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class MediaInfo {

    public final String filePath;
    public String fileSuffix;
    public int vWidth;
    public int vHeight;
    public int vCodecWidth;
    public int vCodecHeight;
    public int vBitRate;
    public float vDuration;
    public float vFrameRate;
    public int vTotalFrames;
    public float vRotateAngle;
    public float aDuration;
    public String aCodecName;
    private boolean mHasVideo;
    private boolean mHasAudio;

    public MediaInfo(String path) {
        this(path, true);
    }

    public MediaInfo(String path, boolean checkCodec) {
        filePath = path;
        int dot = path == null ? -1 : path.lastIndexOf('.');
        fileSuffix = dot < 0 ? "" : path.substring(dot + 1);
    }

    /** Reads the file's metadata; false when it is missing or unreadable. */
    public boolean prepare() {
        if (filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            float duration = number(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000f;
            mHasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            mHasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            if (mHasVideo) {
                vWidth = vCodecWidth = (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                vHeight = vCodecHeight = (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                vRotateAngle = number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                vBitRate = (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE);
                vDuration = duration;
                vTotalFrames = (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
                vFrameRate = vTotalFrames > 0 && duration > 0 ? vTotalFrames / duration : 0;
            }
            if (mHasAudio) {
                aDuration = duration;
                aCodecName = fileSuffix;
            }
            return mHasVideo || mHasAudio;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static float number(MediaMetadataRetriever retriever, int key) {
        try {
            String value = retriever.extractMetadata(key);
            return value == null ? 0 : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isHaveAudio() {
        return mHasAudio;
    }

    @Override
    public String toString() {
        return "MediaInfo{" + filePath + ", " + vWidth + "x" + vHeight + ", rotate " + vRotateAngle + ", " + vDuration
                + " s, " + vFrameRate + " fps, " + vBitRate + " bps, audio " + aCodecName + " " + aDuration + " s}";
    }
}
