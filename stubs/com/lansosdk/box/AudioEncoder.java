// Stand-in for the LanSo editor's engine (AudioEncoder): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class AudioEncoder {

    public AudioEncoder(boolean p0) {}

    public void setMediaEncoder(MediaEncoder p0) {}

    public void stop() {}

    public void release() {}

    public boolean paused;

    public void pause() {}

    public boolean isStarted() { return false; }

    public void start() {}

    public void resume() {}

    public long startTimeNs;

    public long frameOffset;
}
