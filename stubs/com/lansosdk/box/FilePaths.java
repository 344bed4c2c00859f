// Stand-in for the LanSo editor's engine (FilePaths): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class FilePaths {

    public static String createPath(String p0, String p1) { return null; }

    public static void deleteFile(String p0) {}

    public static boolean fileExists(String p0) { return false; }

    public static String newVideoPath() { return null; }

    public static String createPath(String p0) { return null; }

    public static String createVideoPath() { return null; }

    public static String createAudioPath() { return null; }

    public static String createPathWithSuffix(String p0) { return null; }
}
