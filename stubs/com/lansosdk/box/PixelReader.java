// Stand-in for the LanSo editor's engine (PixelReader): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class PixelReader {

    public PixelReader(int p0, int p1) {}

    public java.nio.ByteBuffer readPixels() { return null; }

    public void release() {}
}
