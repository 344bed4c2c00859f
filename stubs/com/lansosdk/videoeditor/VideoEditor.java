// Stand-in for the LanSo editor's ffmpeg command runner: decodes and encodes nothing; each command writes its output file as a copy of its (first) input, reporting progress to the listener, and answers 0, or -1 when the input is missing.
package com.lansosdk.videoeditor;

import com.lansosdk.box.LanSoEditorBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoEditor {

    private onVideoEditorProgressListener mProgressListener;

    public void setOnProgessListener(onVideoEditorProgressListener listener) {
        mProgressListener = listener;
    }

    /** Runs an ffmpeg-style command: the file after the first "-i" is copied to the last argument. */
    public int executeVideoEditor(String[] command) {
        String input = null;
        for (int i = 0; i < command.length - 1; i++) {
            if ("-i".equals(command[i])) {
                input = command[i + 1];
                break;
            }
        }
        return command.length == 0 ? -1 : copy(input, command[command.length - 1]);
    }

    public int executeDeleteAudio(String videoFile, String dstFile) {
        return copy(videoFile, dstFile);
    }

    public int executeVideoMergeAudio(String videoFile, String audioFile, String dstFile) {
        return copy(videoFile, dstFile);
    }

    public int executeAudioCutOut(String srcFile, String dstFile, float startS, float durationS) {
        return copy(srcFile, dstFile);
    }

    public int executeAudioVolumeMix(String audioFile1, String audioFile2, float volume1, float volume2, String dstFile) {
        return copy(audioFile1, dstFile);
    }

    /** Concatenation: the output is a copy of the first input. */
    public int executeConcatMP4(String[] inputs, String dstFile) {
        return inputs == null || inputs.length == 0 ? -1 : copy(inputs[0], dstFile);
    }

    /** Puts the audio of oldMp4 into newMp4 as dstMp4: dstMp4 is a copy of newMp4. */
    public static boolean encoderAddAudio(String oldMp4, String newMp4, String tmpDir, String dstMp4) {
        return new VideoEditor().copy(newMp4, dstMp4) == 0;
    }

    /** Splits the audio track out into a new file in the editor's temporary folder: a copy of the source. */
    public static String spliteAudioFile(String videoFile) {
        String dst = SDKFileUtils.newFilePath(LanSoEditorBox.getTempFileDir(), ".aac");
        return new VideoEditor().copy(videoFile, dst) == 0 ? dst : null;
    }

    private int copy(String src, String dst) {
        if (src == null || !new File(src).isFile() || dst == null) {
            return -1;
        }
        File in = new File(src);
        File out = new File(dst);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        long total = Math.max(1, in.length());
        long done = 0;
        int reported = -1;
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = is.read(buf)) > 0; ) {
                os.write(buf, 0, n);
                done += n;
                int percent = (int) (done * 100 / total);
                if (percent != reported && mProgressListener != null) {
                    reported = percent;
                    mProgressListener.onProgress(this, percent);
                }
            }
            return 0;
        } catch (IOException e) {
            out.delete();
            return -1;
        }
    }
}
