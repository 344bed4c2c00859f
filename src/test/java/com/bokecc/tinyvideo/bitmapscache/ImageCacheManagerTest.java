package com.bokecc.tinyvideo.bitmapscache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheManagerTest {

    @Test
    public void diskCacheKeepsFramesAcrossInitAndClearEmptiesIt() {
        ImageCacheManager cache = ImageCacheManager.getInstance();
        cache.init(RuntimeEnvironment.getApplication(), "covers", 1024 * 1024, Bitmap.CompressFormat.JPEG, 90,
                ImageCacheManager.CacheType.DISK);
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        cache.putBitmap("1500000", frame);

        cache.init(RuntimeEnvironment.getApplication(), "covers", 1024 * 1024, Bitmap.CompressFormat.JPEG, 90,
                ImageCacheManager.CacheType.DISK);
        Bitmap read = cache.getBitmap("1500000");
        assertEquals(40, read.getWidth());
        assertEquals(30, read.getHeight());
        assertEquals(255, Color.red(read.getPixel(20, 15)), 8);
        assertNull(cache.getBitmap("3000000"));

        cache.clear();
        cache.init(RuntimeEnvironment.getApplication(), "covers", 1024 * 1024, Bitmap.CompressFormat.JPEG, 90,
                ImageCacheManager.CacheType.DISK);
        assertNull(cache.getBitmap("1500000"));
    }

    @Test
    public void memoryCacheReturnsTheSameBitmap() {
        ImageCacheManager cache = ImageCacheManager.getInstance();
        cache.init(RuntimeEnvironment.getApplication(), "BitmapCache", 1024 * 1024, Bitmap.CompressFormat.JPEG, 90,
                ImageCacheManager.CacheType.MEMORY);
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cache.putBitmap("0", frame);
        assertSame(frame, cache.getBitmap("0"));
        cache.clear();
        assertNull(cache.getBitmap("0"));
    }
}
