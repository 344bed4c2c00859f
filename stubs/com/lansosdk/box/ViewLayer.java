// Stand-in for the LanSo editor's engine (ViewLayer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class ViewLayer extends Layer {

    public ViewLayer(int p0, int p1, Object p2, DrawPadUpdateMode p3) { super(0, 0, null, DrawPadUpdateMode.AUTO_FLUSH); }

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
