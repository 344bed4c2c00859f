// Stand-in for the LanSo editor's engine (ViewLayer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class ViewLayer extends PlainLayer {

    public ViewLayer(int p0, int p1, Object p2, DrawPadUpdateMode p3) { }
}
