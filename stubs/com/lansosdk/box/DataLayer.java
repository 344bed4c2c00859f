// Stand-in for the LanSo editor's engine (DataLayer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class DataLayer extends PlainLayer {

    public DataLayer(int p0, int p1, int p2, int p3, Object p4, DrawPadUpdateMode p5) { }
}
