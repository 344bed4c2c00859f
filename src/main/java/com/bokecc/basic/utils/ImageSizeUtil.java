package com.bokecc.basic.utils;

import android.graphics.BitmapFactory;

/**
 * The pixel size of an image file, read from its header only.
 */
public class ImageSizeUtil {

    /**
     * {width, height}; {0, 0} when the file is missing or not an image.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }
}
