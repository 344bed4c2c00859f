// Stand-in for the LanSo editor's engine (FrameSync): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class FrameSync {

    public FrameSync(String p0) {}

    public boolean shouldRender(long p0) { return false; }

    public boolean shouldDraw(long p0) { return false; }
}
