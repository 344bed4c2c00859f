// Stand-in for the LanSo editor's engine (EncodeSpeedController): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class EncodeSpeedController {

    public void reset() {}

    public void setSpeed(float p0) {}

    public long adjustPts(long p0) { return 0; }

    public void start() {}
}
