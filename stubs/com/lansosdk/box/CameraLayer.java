// Stand-in for the LanSo editor's engine (CameraLayer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class CameraLayer extends Layer {

    public boolean isCameraReady() { return false; }

    public CameraLayer(android.content.Context p0, boolean p1, int p2, int p3, jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter p4, DrawPadUpdateMode p5) { super(0, 0, null, DrawPadUpdateMode.AUTO_FLUSH); }

    public void setFacing(int p0, boolean p1) {}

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
