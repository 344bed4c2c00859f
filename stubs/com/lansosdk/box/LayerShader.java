// Stand-in for the LanSo editor's engine (LayerShader): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class LayerShader {

    public static void destoryLayer() {}

    public static void init() {}

    public static void release() {}

    public static void buildLayer(float p0, float p1, float p2, float p3) {}

    public static void initShader() {}

    public static void releaseShader() {}
}
