// Stand-in for the LanSo editor's drawpad message handler: on the pad's looper it hands progress (303, the pts split over arg1/arg2) and completion (304) to the pad's listeners; other messages are dropped.
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DrawPadHandler extends Handler {

    private final DrawPad mPad;

    public DrawPadHandler(DrawPad owner, DrawPad target, Looper looper) {
        super(looper);
        mPad = target;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 303:
                if (mPad.progressListener != null) {
                    mPad.progressListener.onProgress(mPad, ((long) msg.arg1 << 32) | (msg.arg2 & 0xFFFFFFFFL));
                }
                break;
            case 304:
                mPad.doOnCompletedListener();
                break;
            default:
                break;
        }
    }
}
