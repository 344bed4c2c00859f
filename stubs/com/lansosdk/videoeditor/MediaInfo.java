// Stand-in for the LanSo editor's media probe: the fields the app reads, filled from the file by the box probe (BoxMediaInfo; zero or null when the file gives nothing).
package com.lansosdk.videoeditor;

import com.lansosdk.box.BoxMediaInfo;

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

    /** Reads the file's media facts (BoxMediaInfo); false when it is missing or unreadable. */
    public boolean prepare() {
        BoxMediaInfo info = new BoxMediaInfo(filePath, false);
        if (!info.prepare()) {
            return false;
        }
        mHasVideo = info.isHaveVideo();
        mHasAudio = info.isHaveAudio();
        vWidth = info.vWidth;
        vHeight = info.vHeight;
        vCodecWidth = info.vCodecWidth;
        vCodecHeight = info.vCodecHeight;
        vRotateAngle = info.vRotateAngle;
        vBitRate = info.vBitRate;
        vDuration = info.vDuration;
        vTotalFrames = info.vTotalFrames;
        vFrameRate = info.vFrameRate;
        aDuration = info.aDuration;
        aCodecName = info.aCodecName;
        return true;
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
