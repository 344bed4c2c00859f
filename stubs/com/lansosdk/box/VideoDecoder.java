// Stand-in for the LanSo editor's engine (VideoDecoder): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class VideoDecoder {

    public VideoDecoder(android.view.Surface p0, String p1) {}

    public boolean prepare() { return false; }

    public void start(long p0) {}

    public void start() {}

    public boolean isEndOfStream() { return false; }

    public boolean isCompleted() { return false; }

    public long getCurrentPosition() { return 0; }

    public void release() {}

    public boolean f() { return false; }

    public boolean d() { return false; }

    public long e() { return 0; }

    public boolean a() { return false; }

    public int c() { return 0; }

    public int b() { return 0; }

    public int a(boolean p0) { return 0; }
}
