// Stand-in for the LanSo editor's engine (BoxVideoEditor): decodes and encodes nothing; a command's output file is a copy of its (first) input, as the command runner (VideoEditor) writes it.
package com.lansosdk.box;

import com.lansosdk.videoeditor.VideoEditor;

public class BoxVideoEditor {

    public void concatAudio(String[] inputs, String dstPath) { new VideoEditor().executeConcatMP4(inputs, dstPath); }

    public void executeDeleteVideo(String srcPath, String dstPath) { new VideoEditor().executeDeleteAudio(srcPath, dstPath); }

    public void executeVideoEditor(String[] command) { new VideoEditor().executeVideoEditor(command); }

    public void executePcmMix(String p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, String p8) {}

    public void executePcmEncodeAac(Object p0, Object p1, int p2, String p3) {}
}
