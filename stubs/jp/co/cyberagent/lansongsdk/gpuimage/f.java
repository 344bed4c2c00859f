// Stand-in for the LanSo editor's GPU filter library (f, a filter made of a before and an after filter): a filter the stand-in engine never runs.
package jp.co.cyberagent.lansongsdk.gpuimage;

public class f extends GPUImageFilter {

    private final GPUImageFilter mBefore = new GPUImageFilter();
    private final GPUImageFilter mAfter = new GPUImageFilter();

    /** The filter applied first. */
    public GPUImageFilter l() {
        return mBefore;
    }

    /** The filter applied second. */
    public GPUImageFilter m() {
        return mAfter;
    }
}
