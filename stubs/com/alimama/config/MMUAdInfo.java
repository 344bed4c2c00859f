// Stand-in for the Alimama MMU ad SDK's ad entry: a custom adapter's content map (its title, sub_title and img_url also as fields) and its state reporter.
package com.alimama.config;

import android.view.ViewGroup;

import com.alimama.listener.MMUAdInfoStateReporter;

import java.util.Map;

public class MMUAdInfo {

    public final String title;
    public final String sub_title;
    public final String img_url;
    private final Map<String, Object> mContent;
    private final MMUAdInfoStateReporter mStateReporter;

    public MMUAdInfo(Map<String, Object> content, MMUAdInfoStateReporter stateReporter) {
        mContent = content;
        mStateReporter = stateReporter;
        title = getContentValue("title");
        sub_title = getContentValue("sub_title");
        img_url = getContentValue("img_url");
    }

    public Map<String, Object> getContent() {
        return mContent;
    }

    public String getContentValue(String key) {
        Object value = mContent.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public MMUAdInfoStateReporter getStateReporter() {
        return mStateReporter;
    }

    public void attachAdView(ViewGroup adView) {
        if (mStateReporter != null) mStateReporter.onAttachAdView(adView);
    }

    public void onClickAd() {
        if (mStateReporter != null) mStateReporter.onClickAd();
    }

    public void onDestroy() {
        if (mStateReporter != null) mStateReporter.onDestroy();
    }
}
