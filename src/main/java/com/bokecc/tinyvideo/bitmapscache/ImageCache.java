/*
 * Common get, put and clear contract for the memory and disk bitmap caches.
 */
package com.bokecc.tinyvideo.bitmapscache;

import android.graphics.Bitmap;

public interface ImageCache {

	public Bitmap getBitmap(String url);

    public void putBitmap(String key, Bitmap bitmap);
    
    public void clear();

}
