// Stand-in for the LanSo editor's engine (SubAudio): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class SubAudio {

    public boolean load() { return false; }

    public long startTimeMs;

    public long durationMs;

    public long mixDurationMs;

    public void convertToPcm() {}

    public int subChannels;

    public float subVolume;

    public float mainVolume;

    public String pcmPath;

    public int sampleRate;

    public void release() {}

    public SubAudio(String p0, float p1, float p2, int p3) {}
}
