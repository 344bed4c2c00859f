package com.bokecc.basic.utils;

import android.content.Context;

import com.bokecc.dance.app.GlobalApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the images the camera and the watermark need from the assets into the logo folder,
 * once: files already there are kept.
 */
public class AssetCopier {

    public static void copyDefaultImages(Context context) throws IOException {
        String[] names = {GlobalApplication.KEY_WHITE, GlobalApplication.KEY_TRANS, GlobalApplication.KEY_WATER_MASK};
        String dir = FileUtils2.getLogoDir();
        for (String name : names) {
            File target = new File(dir, name);
            if (target.exists()) {
                continue;
            }
            InputStream in = context.getAssets().open(name);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        }
    }
}
