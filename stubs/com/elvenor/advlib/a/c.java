// Stand-in for the Elvenor ad SDK's manager under its shrunk name: makes the native ad loader.
package com.elvenor.advlib.a;

import android.app.Activity;

public class c {

    private boolean mDebug;

    public c(Activity activity) {
    }

    /** Debug mode on or off. */
    public void a(boolean debug) {
        mDebug = debug;
    }

    /** A new native ad loader. */
    public com.elvenor.advlib.a.a a() {
        return new com.elvenor.advlib.a.a();
    }
}
