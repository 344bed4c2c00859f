// Stand-in for the LanSo editor's engine (YUVLayer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class YUVLayer extends PlainLayer {

    public YUVLayer(android.content.Context p0, int p1, int p2, int p3, int p4, Object p5, DrawPadUpdateMode p6) { }
}
