// Stand-in for the LanSo editor's drawpad frame output listener.
package com.lansosdk.box;

public interface onDrawPadOutFrameListener {

    void onDrawPadOutFrame(DrawPad v, Object frame, int type, long ptsUs);
}
