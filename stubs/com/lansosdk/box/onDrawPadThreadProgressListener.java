// Stand-in for the LanSo editor's engine (onDrawPadThreadProgressListener): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public interface onDrawPadThreadProgressListener {

    void onThreadProgress(DrawPad p0, long p1);
}
