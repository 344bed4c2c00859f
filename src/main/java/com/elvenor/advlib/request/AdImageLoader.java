/*
 * Downloads and decodes ad images synchronously on the calling thread, which is the factory worker
 * when the parsers call it, and declares the listener through which AdRequest hands results back.
 */
package com.elvenor.advlib.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AdImageLoader
{
    public static int magicKey = -1436261276;

    /**
     * onResult is called from the factory worker thread, not the UI thread, so any view update has
     * to be posted by the listener.
     */
    public interface ResultListener
    {
        void onResult(AdResult result);
    }

    /**
     * Makes up to three attempts, retrying both on exceptions and when decodeStream returns null
     * for undecodable data, and returns null if all three fail. Example: an IOException followed
     * by a good image returns after the second attempt.
     */
    public static Bitmap downloadBitmap(String url)
    {
        int maxRetries = 3;
        Bitmap result = null;
        while (maxRetries-- > 0 && result == null) {
            try {
                URL httpLink = new URL(url);
                InputStream is = httpLink.openConnection().getInputStream();
                try {
                    result = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static AdResult loadBitmaps(AdResult result)
    {
        // bitmaps is index-aligned with imageUrls and its entries may be null. imageUrls must be
        // non-null; the same object is filled and returned.
        result.bitmaps = new Bitmap[result.imageUrls.length];
        for (int j=0; j < result.imageUrls.length; j++){
            result.bitmaps[j] = downloadBitmap(result.imageUrls[j]);
        }
        return result;
    }

}
