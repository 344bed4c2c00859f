// Stand-in for the Elvenor ad SDK's ad result: the fields its request code fills.
package com.elvenor.advlib.request;

import android.graphics.Bitmap;

public class AdResult {

    public String title;
    public String description;
    public int duration;
    public String contentUrl;
    public String[] imageUrls;
    public Bitmap[] bitmaps;
    public int width;
    public int height;
    public int materialType;
    public int nativeType;
    public String errorMessage;
}
