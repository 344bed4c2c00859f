// Stand-in for the LanSo editor's engine (onGetFiltersCompletedListener): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public interface onGetFiltersCompletedListener {

    void onCompleted(BitmapGetFilters p0);
}
