// Stand-in for the LanSo editor's engine (FilterChain): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class FilterChain {

    public FilterChain(int p0, int p1, int p2, int p3, int p4) {}

    public void setInputTexture(int p0) {}

    public int getOutputTexture() { return 0; }

    public void setFilter(jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter p0) {}

    public jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter getFilter() { return null; }

    public void destroy() {}

    public void addFilter(jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter p0) {}

    public void release() {}

    public int getTextureId() { return 0; }

    public void a(jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter p0) {}

    public int a(int p0) { return 0; }

    public void drawFrame(int p0) {}

    public int b() { return 0; }

    public FilterChain(int p0, int p1, int p2, int p3) {}
}
