// Stand-in for the LanSo editor's GPU filter library (BlurFilter): a plain stand-in; nothing is decoded, encoded or rendered.
package jp.co.cyberagent.lansongsdk.gpuimage;

public class BlurFilter extends GPUImageFilter {

    public BlurFilter(boolean p0) {}

    public void setBlurFactor(float p0) {}

    public int getProgramType() { return 0; }

    public void setOutputSize(int p0, int p1) {}

    public void destroy() {}

    public void setProgramHandle(int p0) {}
}
