// Stand-in for the LanSo editor's engine (MediaEncoder): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class MediaEncoder {

    public void prepare(int p0, int p1, int p2, int p3, String p4) {}

    public android.view.Surface getInputSurface() { return null; }

    public void stop() {}

    public void release() {}

    public void start() {}

    public void drain(boolean p0) {}

    public boolean started;

    public void drainEncoder(boolean p0) {}

    public void setupVideo(int p0, int p1, int p2, int p3, String p4) {}

    public void setupAudio(int p0, int p1, int p2) {}
}
