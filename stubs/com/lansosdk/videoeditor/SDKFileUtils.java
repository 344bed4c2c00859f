// Stand-in for the LanSo editor's file helper: new file names in a folder, existence and deletion.
package com.lansosdk.videoeditor;

import com.lansosdk.box.LanSoEditorBox;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class SDKFileUtils {

    /** A path for a new file in dir with the suffix (".mp4", "" ...); nothing is created. */
    public static String newFilePath(String dir, String suffix) {
        File folder = new File(dir);
        folder.mkdirs();
        return new File(folder, UUID.randomUUID().toString().replace("-", "") + suffix).getPath();
    }

    /** Like newFilePath, but the (empty) file is created. */
    public static String createFile(String dir, String suffix) {
        String path = newFilePath(dir, suffix);
        try {
            new File(path).createNewFile();
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    /** A new empty file in the editor's temporary folder; the suffix may come without its dot. */
    public static String createFileInBox(String suffix) {
        if (suffix == null) suffix = "";
        if (!suffix.isEmpty() && !suffix.startsWith(".")) suffix = "." + suffix;
        return createFile(LanSoEditorBox.getTempFileDir(), suffix);
    }

    public static boolean fileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
