// Stand-in for the LanSo editor's drawpad progress listener.
package com.lansosdk.box;

public interface onDrawPadProgressListener {

    void onProgress(DrawPad v, long currentTimeUs);
}
