// Stand-in for the LanSo editor's engine (GifLayer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class GifLayer extends PlainLayer {

    public void updateFrame() {}

    public GifLayer(android.content.Context p0, int p1, int p2, int p3, Object p4, DrawPadUpdateMode p5) { }

    public GifLayer(String p0, int p1, int p2, Object p3, DrawPadUpdateMode p4) { }
}
