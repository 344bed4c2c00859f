// Stand-in for the LanSo editor's engine (VideoDecoder2): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class VideoDecoder2 {

    public VideoDecoder2(String p0, String p1) {}

    public long readFrame(int[] p0) { return 0; }

    public boolean isEnd() { return false; }

    public long seekAndReadFrame(int[] p0, int p1) { return 0; }

    public void release() {}
}
