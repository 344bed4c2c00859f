// Stand-in for the LanSo editor's engine (YUVLayer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class YUVLayer extends Layer {

    public YUVLayer(android.content.Context p0, int p1, int p2, int p3, int p4, Object p5, DrawPadUpdateMode p6) { super(0, 0, null, DrawPadUpdateMode.AUTO_FLUSH); }

    @Override
    protected void updateTexImage() {}

    @Override
    protected void draw() {}

    @Override
    protected void drawFBO() {}

    @Override
    protected boolean isAvailable() { return false; }

    @Override
    protected boolean getFrameAvailable() { return false; }

    @Override
    protected boolean waitInit() { return false; }

    @Override
    protected void runTask() {}

    @Override
    protected boolean awaitFrameAvailable() { return false; }
}
