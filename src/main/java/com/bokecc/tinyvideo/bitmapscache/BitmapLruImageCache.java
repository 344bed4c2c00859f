/*
 * Keeps decoded bitmaps in memory in an LruCache weighted by each bitmap's pixel bytes, so maxSize
 * is a byte budget and the least recently used bitmaps are evicted once it is passed.
 */
package com.bokecc.tinyvideo.bitmapscache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

public class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageCache {
	private final String TAG = this.getClass().getSimpleName();

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return bitmapSize(key, value);
	}

	public BitmapLruImageCache(int maxSize) {
		super(maxSize);
	}

	/**
	 * Row stride times height: a 100x50 ARGB_8888 bitmap has 400-byte rows and weighs 20,000.
	 */
	protected int bitmapSize(String key, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		Log.v(TAG, "Retrieved item from Mem Cache");
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		Log.v(TAG, "Added item to Mem Cache");
		put(url, bitmap);
	}

	public Bitmap removeBitmap(String url) {
		return remove(url);
	}
	
	
	@Override
	public void clear() {
		String key;
		
		// Keys are copied out of the snapshot first, so entries are removed one by one without
		// walking the map being changed.
		Map<String, Bitmap> map = snapshot();
		ArrayList<String> list = new ArrayList<String>(map.keySet());
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				key = list.get(i);
				removeBitmap(key);
			}
		}
	}
	

}
