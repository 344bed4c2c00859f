// Stand-in for the LanSo editor's native frame decoder: it decodes nothing, so a frame request leaves the caller's buffer as it was and the handle is 0.
package com.lansosdk.videoeditor;

public class AVDecoder {

    public static long decoderInit(String path) {
        return 0;
    }

    public static long decoderFrame(long handle, long timeUs, int[] out) {
        return -1;
    }

    public static void decoderRelease(long handle) {
    }
}
