// Stand-in for the KS3 (Kingsoft cloud storage) SDK's MIME type lookup, by file extension.
package com.ksyun.ks3.model;

import java.io.File;

public class Mimetypes {

    private static final Mimetypes sInstance = new Mimetypes();

    public static Mimetypes getInstance() {
        return sInstance;
    }

    public String getMimetype(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }
}
