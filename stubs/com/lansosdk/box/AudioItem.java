// Stand-in for the LanSo editor's engine (AudioItem): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class AudioItem {

    public AudioItem(String p0) {}

    public boolean load() { return false; }

    public AudioItem(String p0, int p1, int p2, long p3, boolean p4) {}

    public long startTime;

    public long duration;

    public String format;

    public int sampleRate;

    public String sourcePath;

    public String audioPath;

    public void convertToPcm() {}

    public String pcmPath;

    public void release() {}
}
