// Stand-in for the LanSo editor's drawpad completion listener.
package com.lansosdk.box;

public interface onDrawPadCompletedListener {

    void onCompleted(DrawPad v);
}
