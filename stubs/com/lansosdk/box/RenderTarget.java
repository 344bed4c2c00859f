// Stand-in for the LanSo editor's engine (RenderTarget): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class RenderTarget {

    public RenderTarget(int p0, int p1, int p2, int p3) {}

    public void bind() {}

    public void unbind() {}

    public void release() {}
}
