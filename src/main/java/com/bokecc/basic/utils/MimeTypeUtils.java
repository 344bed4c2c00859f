package com.bokecc.basic.utils;

import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * The MIME type of a file from its extension.
 */
public class MimeTypeUtils {

    private static final MimeTypeUtils sInstance = new MimeTypeUtils();

    public static MimeTypeUtils getInstance() {
        return sInstance;
    }

    public String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }
}
