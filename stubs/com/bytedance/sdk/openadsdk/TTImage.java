// Stand-in for the Pangle (ByteDance) ad SDK's ad image.
package com.bytedance.sdk.openadsdk;

public class TTImage {

    private final String mImageUrl;

    public TTImage(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
