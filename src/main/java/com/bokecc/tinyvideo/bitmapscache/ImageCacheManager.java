/*
 * Process-wide singleton that forwards each call to one memory or disk cache chosen by init,
 * hashing each url into the key the underlying cache stores. init must run before get or put.
 * Until then cache is null, and those calls throw IllegalStateException.
 */
package com.bokecc.tinyvideo.bitmapscache;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageCacheManager implements ImageCache
{
	public enum CacheType { DISK, MEMORY }
	private static ImageCacheManager instance = null;
	private ImageCache cache;

	public static ImageCacheManager getInstance()
	{
		if (instance == null)
		{
			instance = new ImageCacheManager();
		}
		return instance;
	}

	/**
	 * 初始化
	 * @param cxt
	 * @param uniqueName
	 * @param maxSize
	 * @param compressFormat
	 * @param quality
	 * @param type
	 */
	public void init(Context cxt, String uniqueName, int maxSize,
					 Bitmap.CompressFormat compressFormat, int quality, CacheType type)
	{

		// A later init replaces the cache; the old one is dropped without being cleared.
		switch (type)
		{
		case DISK:
			this.cache = new DiskLruImageCache(cxt, uniqueName, maxSize,
					compressFormat, quality);
			break;
		case MEMORY:
			this.cache = new BitmapLruImageCache(maxSize);
			break;
		default:
			this.cache = new BitmapLruImageCache(maxSize);
			break;
		}
	}

	@Override
	public Bitmap getBitmap(String url)
	{
		try
		{
			return cache.getBitmap(hashKey(url));
		}
		catch (NullPointerException e)
		{
			throw new IllegalStateException("Disk Cache Not initialized");
		}
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap)
	{
		try
		{
			cache.putBitmap(hashKey(url), bitmap);
		}
		catch (NullPointerException npe)
		{
			throw new IllegalStateException("Disk Cache Not initialized");
		}
	}

	
	@Override
	public void clear() {
		cache.clear();
	}
	

	
	
	private String hashKey(String key)
	{
		// The key is the decimal hashCode: "abc" becomes "96354", and a negative hash keeps its
		// minus sign.
		return  String.valueOf(key.hashCode());
	}
}
