// Stand-in for the LanSo editor's drawpad size listener.
package com.lansosdk.box;

public interface onDrawPadSizeChangedListener {

    void onSizeChanged(int viewWidth, int viewHeight);
}
