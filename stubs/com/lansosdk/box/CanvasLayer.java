// Stand-in for the LanSo editor's engine (CanvasLayer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class CanvasLayer extends PlainLayer {

    public CanvasLayer(int p0, int p1, Object p2, DrawPadUpdateMode p3) { }
}
