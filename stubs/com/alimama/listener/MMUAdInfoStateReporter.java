// Stand-in for the Alimama MMU ad SDK's per-ad state reporter.
package com.alimama.listener;

import android.view.ViewGroup;

public interface MMUAdInfoStateReporter {

    void onAttachAdView(ViewGroup adView);

    void onClickAd();

    void onDestroy();
}
