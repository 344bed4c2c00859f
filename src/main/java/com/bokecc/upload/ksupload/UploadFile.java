/*
 * Serializable record of one upload: the local file, the target name, and the progress and status
 * that the uploaders' callbacks keep overwriting. The status constants serve both as states and as
 * failure codes passed to listeners.
 */
package com.bokecc.upload.ksupload;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.Serializable;

public class UploadFile implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int STATUS_NOT_START = 0;
    /**
     * STATUS_STARTED (200) and STATUS_COMPLETE (400) match the raw values that UFileUploader
     * passes to onStateChange for start and completion.
     */
    public static final int STATUS_STARTED = 200;
    public static final int STATUS_UPLOADING = 2;
    public static final int STATUS_INIT = 3;
    public static final int STATUS_UPLOADPART = 4;
    public static final int STATUS_LISTING = 5;
    public static final int STATUS_FINISH = 7;
    public static final int STATUS_FAIL = 8;
    public static final int STATUS_INIT_FAIL = 9;
    public static final int STATUS_UPLOADPART_FAIL = 10;
    public static final int STATUS_LISTING_FAIL = 11;
    public static final int STATUS_COMPLETE_FAIL = 12;
    public static final int STATUS_COMPLETE = 400;

    public File file;
    public int progress;
    public int status;
    public String uploadname;
    Drawable icon;

    @Override
    public String toString() {
        // file must be set, or this throws NullPointerException.
        return file.getName() + ",upload?" + status + ",progress:" + progress
                + ",uploadname:" + uploadname;
    }

}
