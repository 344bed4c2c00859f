// Stand-in for the LanSo editor's engine (FrameData): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class FrameData {

    public FrameData(int p0, int p1, java.nio.ByteBuffer p2, int p3, long p4) {}

    public FrameData(int p0, int p1, java.nio.IntBuffer p2, int p3, long p4) {}

    public boolean endOfStream;

    public java.nio.IntBuffer buffer;

    public long ptsUs;
}
