// Stand-in for the LanSo editor's frame extraction listener: one call per extracted frame.
package com.lansosdk.box;

import android.graphics.Bitmap;

public interface onExtractVideoFrameProgressListener {

    void onExtractBitmap(Bitmap bmp, long ptsUs);
}
