// Stand-in for the Elvenor ad SDK's native ad loader under its shrunk name: no ad server, so the listener gets null (no ad) on the main thread.
package com.elvenor.advlib.a;

import android.os.Handler;
import android.os.Looper;

public class a {

    private String mSlotId;

    /** The slot, the number of ads and the image size to ask for. */
    public void a(String slotId, int count, int width, int height) {
        mSlotId = slotId;
    }

    /** Loads, answering the listener. */
    public void a(final d.a listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(null);
            }
        });
    }

    /** Reports the impression: there is no ad server to report to. */
    public void a() {
    }

    /** Reports the click: there is no ad server to report to. */
    public void b() {
    }
}
