// Stand-in for the LanSo editor's engine (GifLayer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class GifLayer extends Layer {

    public void updateFrame() {}

    public GifLayer(android.content.Context p0, int p1, int p2, int p3, Object p4, DrawPadUpdateMode p5) { super(0, 0, null, DrawPadUpdateMode.AUTO_FLUSH); }

    public GifLayer(String p0, int p1, int p2, Object p3, DrawPadUpdateMode p4) { super(0, 0, null, DrawPadUpdateMode.AUTO_FLUSH); }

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
