// Stand-in for the LanSo editor's engine (LayerHandler): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;

public class LayerHandler extends Handler {

    public LayerHandler(Layer owner, Layer target, Looper looper) {
        super(looper);
    }
}
