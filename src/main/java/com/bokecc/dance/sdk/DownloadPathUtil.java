package com.bokecc.dance.sdk;

import com.bokecc.basic.utils.FileUtils2;

import java.io.File;
import java.io.IOException;

/**
 * The files downloaded videos are saved in: "title.mp4" in the download folder.
 */
public class DownloadPathUtil {

    /**
     * Creates the empty file for a video, or returns null when it cannot be created.
     */
    public static File createFile(String title) {
        File file = new File(FileUtils2.getDownloadDir(), title + ".mp4");
        try {
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    public static File createVideoFile(String title) {
        return createFile(title);
    }

    public static boolean deleteVideoFile(String title, String dir) {
        File file = new File(dir == null ? FileUtils2.getDownloadDir() : dir, title + ".mp4");
        return file.exists() && file.delete();
    }
}
