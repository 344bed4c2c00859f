// Stand-in for the LanSo editor's engine (FrameBuffer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class FrameBuffer {

    public int getTextureId() { return 0; }

    public static int createOESTexture() { return 0; }

    public FrameBuffer(int p0, int p1) {}

    public void release() {}

    public int a() { return 0; }

    public static int c() { return 0; }

    public int b() { return 0; }
}
