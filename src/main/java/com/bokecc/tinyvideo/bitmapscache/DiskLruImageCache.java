/*
 * Stores bitmaps on disk through a DiskLruCache opened in a named folder under the app's cache
 * directory, encoding each one on put with the configured format and quality and decoding it again
 * on get. Each entry holds a single value at index 0. It is written through an editor that is
 * committed only when compression succeeds, and read through a snapshot that is closed after
 * decoding. IOExceptions are caught, so a failed put is dropped and a failed get returns null.
 */
package com.bokecc.tinyvideo.bitmapscache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskLruImageCache implements ImageCache {

	private com.jakewharton.disklrucache.DiskLruCache diskCache;
	
	private  Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private  int quality = 70;
	private  static int BUFFER_SIZE = 8 * 1024;

	public DiskLruImageCache(Context c, String uniqueName, int diskCacheSize,
			Bitmap.CompressFormat compressFormat, int quality) {
		try {
			final File diskCacheDir = getCacheFile(c, uniqueName);
			// App version 1 and one value per entry. If opening throws, the error is only printed,
			// diskCache stays null and the default JPEG at quality 70 is kept.
			diskCache = com.jakewharton.disklrucache.DiskLruCache.open(diskCacheDir, 1, 1,
					diskCacheSize);
			this.compressFormat = compressFormat;
			this.quality = quality;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将图片存放到缓存
	 * @param bitmap 图片
	 * @param editor 缓存条目的编辑器
	 */
	private boolean writeBitmap(Bitmap bitmap, com.jakewharton.disklrucache.DiskLruCache.Editor editor) throws IOException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(editor.newOutputStream(0), BUFFER_SIZE);
			return bitmap.compress(compressFormat, quality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	
	/**
	 * 取得缓存的文件夹
	 * @param context 
	 * @param dirName
	 * @return 返回缓存的文件夹
	 */
	private File getCacheFile(Context context, String dirName) {
		final String cachePath = context.getCacheDir().getPath();
		final File diskCacheDir = new File(cachePath + File.separator
				+ dirName);
		return diskCacheDir;
	}

	/**
	 * 保存图片到磁盘
	 */
	@Override
	public void putBitmap(String key, Bitmap data) {
		com.jakewharton.disklrucache.DiskLruCache.Editor editor = null;
		try {
			// edit returns null while another editor holds this key, and the put is then skipped.
			editor = diskCache.edit(key);
			if (editor == null) {
				return;
			}
			
			if (writeBitmap(data, editor)) {
				// writeBitmap has already closed the stream, so the committed file is complete. A
				// failed compress aborts instead, which discards the partial file.
				diskCache.flush();
				editor.commit();
			} else {
				editor.abort();
			}
		} catch (IOException e) {
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * 从缓存取出图片
	 */
	@Override
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		
		com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = diskCache.get(key);
			if (snapshot == null) {
				return null;
			}
			final InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				final BufferedInputStream buffIn = new BufferedInputStream(in,
						BUFFER_SIZE);
				bitmap = BitmapFactory.decodeStream(buffIn);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
		return bitmap;
	}

	@Override
	public void clear() {
		try {
			diskCache.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
