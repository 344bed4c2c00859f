// Stand-in for the LanSo editor's engine (PcmEncoder): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class PcmEncoder {

    public static void encode(String p0, String p1, int p2, int p3) {}
}
