// Stand-in for the LanSo editor's engine (AudioPad): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class AudioPad {

    public void start() {}

    public AudioPad(android.content.Context p0) {}

    public void addMainAudio(String p0, float p1) {}

    public void addMainAudio(float durationS) {}

    public SubAudio addSubAudio(String p0, long p1, long p2, float p3) { return null; }

    public boolean hasAudio() { return false; }

    public void setSampleSave(SampleSave p0) {}

    public void prepare() {}

    public void joinSampleEnd() {}

    public void release() {}
}
