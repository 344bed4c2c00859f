/*
 * Stops repeat taps by disabling the clicked view, then re-enabling it from a runnable posted to
 * the view 800 ms later.
 */
package com.bokecc.dance.interfacepack;

import android.view.View;

public class ThrottleClickListener implements View.OnClickListener {

    @Override
    public void onClick(final View v) {
        v.setEnabled(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 800);
    }
}
