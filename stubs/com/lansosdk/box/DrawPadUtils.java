// Stand-in for the LanSo editor's engine (DrawPadUtils): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class DrawPadUtils {

    public static int alignSize(int p0) { return 0; }

    public static int suggestBitRate(int p0, int p1) { return 0; }

    public static void setupViewport(int p0, int p1) {}

    public static void prepareGL() {}
}
