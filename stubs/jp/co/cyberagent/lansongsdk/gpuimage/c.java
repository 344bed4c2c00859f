// Stand-in for the LanSo editor's GPU filter library (c, the beauty filter under its shrunk name): a filter the stand-in engine never runs.
package jp.co.cyberagent.lansongsdk.gpuimage;

public class c extends GPUImageFilter {
}
