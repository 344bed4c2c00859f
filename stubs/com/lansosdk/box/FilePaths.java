// Stand-in for the LanSo editor's engine (FilePaths): new file names, in the editor's temporary folder unless a folder is given, existence and deletion.
package com.lansosdk.box;

import com.lansosdk.videoeditor.SDKFileUtils;

public class FilePaths {

    public static String createPath(String dir, String suffix) { return SDKFileUtils.newFilePath(dir, suffix); }

    public static void deleteFile(String path) { SDKFileUtils.deleteFile(path); }

    public static boolean fileExists(String path) { return SDKFileUtils.fileExist(path); }

    public static String newVideoPath() { return createPathWithSuffix("mp4"); }

    /** A new name with the given file's suffix. */
    public static String createPath(String path) { return createPathWithSuffix(path.substring(path.lastIndexOf('.') + 1)); }

    public static String createVideoPath() { return createPathWithSuffix("mp4"); }

    public static String createAudioPath() { return createPathWithSuffix("aac"); }

    public static String createPathWithSuffix(String suffix) { return SDKFileUtils.createFileInBox(suffix); }
}
