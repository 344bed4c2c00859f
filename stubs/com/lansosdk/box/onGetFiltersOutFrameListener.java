// Stand-in for the LanSo editor's engine (onGetFiltersOutFrameListener): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public interface onGetFiltersOutFrameListener {

    void onOutFrame(BitmapGetFilters p0, android.graphics.Bitmap p1);
}
