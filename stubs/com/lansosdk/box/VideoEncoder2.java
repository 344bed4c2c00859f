// Stand-in for the LanSo editor's engine (VideoEncoder2): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class VideoEncoder2 {

    public VideoEncoder2(String p0, String p1, int p2, int p3) {}

    public void start() {}

    public FrameData pollFrame() { return null; }

    public void release() {}

    public void setEndMode(MVLayerENDMode p0) {}
}
