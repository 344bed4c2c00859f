// Stand-in for the LanSo editor's engine (GpuSupport): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class GpuSupport {

    public static boolean isPboSupported() { return false; }
}
