// Stand-in for the LanSo editor's engine (AudioEncoder2): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class AudioEncoder2 {

    public static int alignSize(int p0) { return 0; }

    public static void prepare(int p0, int p1) {}

    public static void start() {}

    public static void setSize(int p0, int p1) {}

    public static void makeCurrent() {}

    public static void copyStream(java.io.FileInputStream p0, long p1, long p2, java.io.FileOutputStream p3) {}

    public static int suggestBitRate(int p0, int p1) { return 0; }

    public static void setViewportSize(int p0, int p1) {}

    public static void prepareDrawState() {}

    public void pushSamples(byte[] p0) {}

    public void drain() {}

    public void stop() {}

    public void release() {}

    public void prepare(int p0, int p1, int p2, String p3) {}

    public static void insertPcm(String p0, String p1, long p2, int p3, String p4) {}
}
