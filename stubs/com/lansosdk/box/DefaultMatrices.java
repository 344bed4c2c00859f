// Stand-in for the LanSo editor's engine (DefaultMatrices): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class DefaultMatrices {

    public static int createTexture(android.graphics.Bitmap p0, int p1, boolean p2) { return 0; }

    public static final float[] IDENTITY = null;
}
