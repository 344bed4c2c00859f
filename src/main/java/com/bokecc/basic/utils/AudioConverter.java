/*
 * Builds ffmpeg-style argument lists and runs them through the inherited executeVideoEditor,
 * returning its int result. Every command first checks that its input file exists and answers -101
 * if it does not. The commands cut a clip with AAC audio, mux a video stream with an audio stream,
 * rewrite title metadata, convert audio to AAC, and cut with re-encoding at a set size and
 * bitrate. Only the last two go through run, so only they honour cancel.
 */
package com.bokecc.basic.utils;

import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioConverter extends VideoEditor {

    private volatile boolean cancelled;

    /**
     * format is the start offset and duration the length, both passed as text to -ss and -t;
     * placed before -i, the seek applies to the input. Audio is re-encoded with libfaac and -y
     * overwrites the output.
     */
    public int clipVideo(String inputVideoPath, String outputVideoPath, String format, String duration) {
        int ret;
        if (!isExistingFile(inputVideoPath)) {
            ret = -101;
        } else {
            List<String> command = new ArrayList();
            command.add("-ss");
            command.add(format);
            command.add("-t");
            command.add(duration);
            command.add("-i");
            command.add(inputVideoPath);
            command.add("-acodec");
            command.add("libfaac");
            command.add("-y");
            command.add(outputVideoPath);
            String[] commandArray = new String[command.size()];
            for (int i = 0; i < command.size(); i++) {
                commandArray[i] = command.get(i);
            }
            ret = super.executeVideoEditor(commandArray);
        }
        return ret;
    }

    /**
     * Takes the first stream of the video file and the first stream of the music file and copies
     * both without re-encoding; aac_adtstoasc rewrites ADTS AAC headers for the output container.
     * Only the video path is checked for existence.
     */
    public int muxAudioVideo(String inputVideoPath, String inputMusicPath, String outputVideoPath) {
        int ret;
        if (!isExistingFile(inputVideoPath)) {
            ret = -101;
        } else {
            List<String> command = new ArrayList();
            command.add("-i");
            command.add(inputVideoPath);
            command.add("-i");
            command.add(inputMusicPath);
            command.add("-map");
            command.add("0:0");
            command.add("-map");
            command.add("1:0");
            command.add("-c:a");
            command.add("copy");
            command.add("-c:v");
            command.add("copy");
            command.add("-bsf:a");
            command.add("aac_adtstoasc");
            command.add("-y");
            command.add(outputVideoPath);
            String[] commandArray = new String[command.size()];
            for (int i = 0; i < command.size(); i++) {
                commandArray[i] = command.get(i);
            }
            ret = super.executeVideoEditor(commandArray);
        }
        return ret;
    }

    /**
     * Copies both streams unchanged and sets a fixed title metadata value.
     */
    public int setTitleMetadata(String inputPath, String outputPath) {
        int ret;
        if (isExistingFile(inputPath)) {
            List<String> command = new ArrayList();
            command.add("-i");
            command.add(inputPath);
            command.add("-metadata");
            command.add("title=IXDATIA");
            command.add("-vcodec");
            command.add("copy");
            command.add("-acodec");
            command.add("copy");
            command.add("-y");
            command.add(outputPath);
            String[] commandArray = new String[command.size()];
            for (int i = 0; i < command.size(); i++) {
                commandArray[i] = command.get(i);
            }
            ret = super.executeVideoEditor(commandArray);
        } else {
            ret = -101;
        }
        return ret;
    }

    /**
     * False for null or a path that does not exist; a directory also counts as existing.
     */
    private static boolean isExistingFile(String path) {
        if (path == null) {
            return false;
        }
        if (new File(path).exists()) {
            return true;
        }
        return false;
    }


    /**
     * -vn drops any video stream so only the audio is encoded.
     */
    public int executeConvertMp3ToAAC(String inputPath, String outputPath) {
        if (!isExistingFile(inputPath)) {
            return -101;
        }
        return run(new String[]{"-i", inputPath, "-vn", "-acodec", "libfaac", "-y", outputPath});
    }

    /**
     * Cuts duration seconds from start, re-encoded with codec at width x height and bitrate kbit/s.
     */
    public int executeVideoCutExact(String inputPath, String codec, String outputPath, float start,
                                    float duration, int width, int height, int bitrate) {
        if (!isExistingFile(inputPath)) {
            return -101;
        }
        // With start 1.5, duration 3.0, 640 by 360 and bitrate 800 this passes -ss 1.5 -t 3.0 -s
        // 640x360 -b:v 800k; the audio is copied as is.
        return run(new String[]{"-ss", String.valueOf(start), "-t", String.valueOf(duration), "-i", inputPath,
                "-vcodec", codec, "-s", width + "x" + height, "-b:v", bitrate + "k", "-acodec", "copy",
                "-y", outputPath});
    }

    /**
     * The next of the commands above answers -1 without running.
     */
    public void cancel() {
        // volatile so a call from another thread is seen by run.
        cancelled = true;
    }

    /**
     * The flag is consumed: the first call after cancel clears it and returns -1 without running,
     * and later calls run normally.
     */
    private int run(String[] command) {
        if (cancelled) {
            cancelled = false;
            return -1;
        }
        return super.executeVideoEditor(command);
    }
}
