// Stand-in for the LanSo editor's engine (AudioConverter): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class AudioConverter {

    public AudioConverter(String p0, float p1, boolean p2) {}

    public boolean load() { return false; }

    public AudioConverter(String p0, int p1, int p2, int p3, float p4, boolean p5) {}

    public long durationMs;

    public int bitRate;

    public String aacPath;

    public void convertToPcm() {}

    public String pcmPath;

    public int channels;

    public int sampleRate;

    public void release() {}

    public String extractSegment(long p0, long p1) { return null; }
}
