// Stand-in for the LanSo editor's engine (BoxVideoEditor): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class BoxVideoEditor {

    public void concatAudio(String[] p0, String p1) {}

    public void executeDeleteVideo(String p0, String p1) {}

    public void executeVideoEditor(String[] p0) {}

    public void executePcmMix(String p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, String p8) {}

    public void executePcmEncodeAac(Object p0, Object p1, int p2, String p3) {}
}
