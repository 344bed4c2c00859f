// Stand-in for the LanSo editor's GPU filter library (Rotation): the four texture rotations.
package jp.co.cyberagent.lansongsdk.gpuimage;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
