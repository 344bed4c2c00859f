// Stand-in for the LanSo editor's engine (Drawable2d): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class Drawable2d {

    public Drawable2d(Object p0) {}
}
