// Stand-in for the LanSo editor's engine (VideoEncoder): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class VideoEncoder {

    public void swapBuffers(long p0) {}

    public void create() {}

    public boolean prepare(int p0, int p1, int p2, int p3, String p4) { return false; }

    public void makeCurrent() {}

    public void start() {}

    public void drainEncoder(boolean p0) {}

    public void release() {}

    public void setPresentationTime(long p0) {}

    public void init() {}

    public boolean isStarted() { return false; }

    public boolean drain(boolean p0) { return true; }
}
