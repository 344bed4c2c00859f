/*
 * Calls a listener when the last clickCount taps on a view all fall within one second of the
 * newest one.
 */
package com.bokecc.dance.interfacepack;

import android.os.SystemClock;
import android.view.View;

public class DoubleClickListener implements View.OnClickListener {
    long clickTimes[];
    OnDoubleClickListener listener;

    public DoubleClickListener(int clickCount, OnDoubleClickListener listener) {
        clickTimes = new long[clickCount];
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // clickTimes is a sliding window: the shift drops the oldest time and the newest goes in
        // the last slot. With clickCount 2, taps at uptime 5000 and 5600 leave [5000, 5600], and
        // 5600 - 5000 <= 1000 fires.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if (SystemClock.uptimeMillis() - clickTimes[0] <= 1000) {
            if (listener != null) {
                listener.onDoubleClick();
            }
        }
    }

    public interface OnDoubleClickListener {
        public void onDoubleClick();
    }
}
