// Stand-in for the LanSo editor's engine (the layers' common part): nothing is decoded, encoded or rendered.
package com.lansosdk.box;

abstract class PlainLayer extends Layer {

    PlainLayer() { super(0, 0, null, DrawPadUpdateMode.AUTO_FLUSH); }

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
