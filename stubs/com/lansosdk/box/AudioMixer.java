// Stand-in for the LanSo editor's engine (AudioMixer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class AudioMixer {

    public void start() {}

    public void release() {}

    public boolean isMixing() { return false; }

    public AudioMixer(String p0, AudioLine p1) {}
}
