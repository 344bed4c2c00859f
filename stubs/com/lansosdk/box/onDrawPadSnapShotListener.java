// Stand-in for the LanSo editor's engine (onDrawPadSnapShotListener): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public interface onDrawPadSnapShotListener {

    void onSnapShot(DrawPad p0, android.graphics.Bitmap p1);
}
