// Stand-in for the LanSo editor's engine (onDrawPadErrorListener): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public interface onDrawPadErrorListener {

    void onError(DrawPad p0, int p1);
}
