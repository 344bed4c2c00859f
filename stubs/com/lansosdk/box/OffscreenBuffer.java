// Stand-in for the LanSo editor's engine (OffscreenBuffer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class OffscreenBuffer {

    public java.nio.ByteBuffer readBuffer() { return null; }

    public OffscreenBuffer(int p0, int p1) {}
}
