// Stand-in for the LanSo editor's engine (DrawPadRenderBase): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class DrawPadRenderBase {

    public DrawPadRenderBase(android.content.Context p0, int p1, int p2) {}
}
