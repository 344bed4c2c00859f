// Stand-in for the LanSo editor's engine (RectangleDrawer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class RectangleDrawer {

    public int a(float p0) { return 0; }

    public RectangleDrawer(Object p0) {}
}
