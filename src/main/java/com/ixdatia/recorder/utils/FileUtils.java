package com.ixdatia.recorder.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * A new JPEG file in the Camera folder of DCIM, named by the current time.
     */
    public static File getPictureFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return new File(dir, "td_" + System.currentTimeMillis() + ".jpg");
    }
}
