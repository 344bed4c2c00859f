// Stand-in for the LanSo editor's GPU filter library (h): a plain stand-in; nothing is decoded, encoded or rendered.
package jp.co.cyberagent.lansongsdk.gpuimage;

public class h extends GPUImageFilter {

    public void a(Rotation p0, boolean p1, boolean p2) {}

    public int a(android.graphics.Bitmap p0) { return 0; }

    public int c(int p0) { return 0; }
}
