// Stand-in for the LanSo editor's engine (CameraLayer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class CameraLayer extends PlainLayer {

    public boolean isCameraReady() { return false; }

    public CameraLayer(android.content.Context p0, boolean p1, int p2, int p3, jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter p4, DrawPadUpdateMode p5) { }

    public void setFacing(int p0, boolean p1) {}
}
