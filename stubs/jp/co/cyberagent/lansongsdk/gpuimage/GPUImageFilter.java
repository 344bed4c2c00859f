// Stand-in for the LanSo editor's GPU filter library (GPUImageFilter): a filter the stand-in engine never runs; h() releases it.
package jp.co.cyberagent.lansongsdk.gpuimage;

public class GPUImageFilter {

    /** Releases the filter. */
    public void h() {
    }
}
