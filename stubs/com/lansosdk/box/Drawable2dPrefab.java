// Stand-in for the LanSo editor's engine (Drawable2dPrefab): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class Drawable2dPrefab {

    public static final Object RECTANGLE = null;

    public static final Object FULL_RECTANGLE = null;
}
