/*
 * Static helpers that wrap VideoEditor and AudioConverter media operations: cutting or converting
 * an audio file to a requested length, replacing a video's sound with a music file, mixing the
 * original sound with music at a set volume, and muxing. Most first probe the source with
 * MediaInfo and return -1 when it can't be prepared or, for the audio helpers, has no audio codec;
 * otherwise they return the editor call's result. Temporary files made for stripped or mixed
 * tracks are deleted before returning.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.lansosdk.videoeditor.VideoEditor;

public class VideoAudioUtils {

    /**
     * 裁剪音频
     */
    public static int cutAudio(Context context, VideoEditor ve, String srcPath, String dst,
                               float startTime, float duration) {
        int ret = -1;
        MediaInfo info = new MediaInfo(srcPath);
        if (info.prepare()) {
            if (info.aCodecName == null) {
                return ret;
            }
            // 判断时间与上传秒数比较，小于不裁减直接copy
            if (info.aDuration >= duration) {
                // Example: with duration 30, a 60 s file is cut from startTime for 30 s, while a
                // 20 s file is copied whole and 0 is returned.
                ret = ve.executeAudioCutOut(srcPath, dst, startTime, duration);
            } else {
                FileUtils2.copyFile(srcPath, dst);
                ret = 0;
            }
        }
        return ret;
    }


    /**
     * duration is a number in text form parsed with Float.valueOf, which throws
     * NumberFormatException for non-numeric text; audio at least that long is clipped from
     * startTime, shorter audio is converted whole without trimming.
     */
    public static int convertToAac(AudioConverter executor,
                                   String srcPath, String dst, String startTime, String duration) {
        int ret = -1;
        MediaInfo info = new MediaInfo(srcPath);
        if (info.prepare()) {
            if (info.aCodecName == null) {
                return ret;
            }
            // 判断时间与上传秒数比较，小于不裁减直接转换
            if (info.aDuration >= Float.valueOf(duration)) {
                ret = executor.clipVideo(srcPath, dst, startTime, duration);
            } else {
                ret = executor.executeConvertMp3ToAAC(srcPath, dst);
            }
        }
        return ret;
    }


    /**
     * Replaces the video's sound with srcMP3: a video with an audio track is first copied without
     * audio into a temporary file and that copy is merged; otherwise the source is merged directly
     * and tmpFile stays null. An empty path returns -1.
     */
    public static int mergeVideoAudio(Context context, VideoEditor ve, String srcPath,
                                      String srcMP3, String dst) {
        int ret = -1;
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(srcMP3)) {
            return ret;
        }
        MediaInfo info = new MediaInfo(srcPath, false);
        if (info.prepare()) {
            String tmpFile = null;
            String tmpPath = srcPath;
            if (info.isHaveAudio()) {
                tmpFile = SDKFileUtils.createFileInBox(info.fileSuffix);
                ve.executeDeleteAudio(srcPath, tmpFile);
                tmpPath = tmpFile;
            }
            ret = ve.executeVideoMergeAudio(tmpPath, srcMP3, dst);
            SDKFileUtils.deleteFile(tmpFile);
        }
        return ret;
    }


    /**
     * Like mergeVideoAudio, but keeps the original sound: the original track at full volume and
     * srcMP3 at mp3Volume are mixed, and the mix becomes the new track.
     */
    public static int mergeWithVolume(Context context, VideoEditor ve, String srcPath,
                                      String srcMP3, String dst, float mp3Volume) {
        int ret = -1;
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(srcMP3)) {
            return ret;
        }
        MediaInfo info = new MediaInfo(srcPath, false);
        if (info.prepare()) {
            // Fixed name, so every call overwrites and finally deletes the same file.
            String mixedAudioPath = FileUtils2.getTinyVideoVideoDir() + "mergAudio.aac";
            String tmpFile = null;
            String tmpPath = srcPath;
            String vFile = null;
            if (info.isHaveAudio()) {
                tmpFile = SDKFileUtils.createFileInBox(info.fileSuffix);
                ve.executeDeleteAudio(srcPath, tmpFile);
                vFile = VideoEditor.spliteAudioFile(srcPath);
                ret = ve.executeAudioVolumeMix(vFile, srcMP3, 1.0f, mp3Volume, mixedAudioPath);
                tmpPath = tmpFile;
            }
            // ret is still -1 when the video has no audio or the mix failed; then, as when the
            // mixed file is missing, the plain music file is merged instead.
            if (ret != -1) {
                if (FileUtils2.isFileExists(mixedAudioPath)) {
                    ret = ve.executeVideoMergeAudio(tmpPath, mixedAudioPath, dst);
                } else {
                    ret = ve.executeVideoMergeAudio(tmpPath, srcMP3, dst);
                }
            } else {
                ret = ve.executeVideoMergeAudio(tmpPath, srcMP3, dst);
            }
            SDKFileUtils.deleteFile(mixedAudioPath);
            SDKFileUtils.deleteFile(tmpFile);
            SDKFileUtils.deleteFile(vFile);
        }
        return ret;
    }

    /**
     * Passes the muxer's result straight through, without probing either input.
     */
    public static int applyAudioOp(AudioConverter executor, String videoPath, String newsndPath, String dst) {
        int ret = executor.muxAudioVideo(videoPath, newsndPath, dst);
        return ret;
    }

}
