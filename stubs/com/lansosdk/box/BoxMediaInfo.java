// Stand-in for the LanSo editor's engine (BoxMediaInfo): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class BoxMediaInfo {

    public BoxMediaInfo(String p0, boolean p1) {}

    public boolean prepare() { return false; }

    public float vRotateAngle;

    public int vCodecHeight;

    public int vCodecWidth;

    public int vWidth;

    public int vHeight;

    public float vFrameRate;

    public boolean isHaveVideo() { return false; }

    public int vBitRate;

    public float vDuration;

    public boolean isHaveAudio() { return false; }

    public int aChannels;

    public int aSampleRate;

    public int aBitRate;

    public String aCodecName;
}
