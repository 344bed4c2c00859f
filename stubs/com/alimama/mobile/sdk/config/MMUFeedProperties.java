// Stand-in for the Alimama MMU ad SDK's feed request: the placement, its listener and the custom adapters by platform number.
package com.alimama.mobile.sdk.config;

import android.app.Activity;
import android.util.SparseArray;

import com.alimama.config.custom.MMUFeedCustomAdapter;
import com.alimama.listener.MMUFeedListener;

public class MMUFeedProperties extends MmuProperties {

    private final Activity mActivity;
    private final String mPlacementId;
    private final SparseArray<MMUFeedCustomAdapter> mAdapters = new SparseArray<>();
    private MMUFeedListener mListener;
    private String mTag;
    private int mAdWidth;
    private int mAdHeight;

    public MMUFeedProperties(Activity activity, String placementId) {
        mActivity = activity;
        mPlacementId = placementId;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public void setMMUFeedListener(MMUFeedListener listener) {
        mListener = listener;
    }

    public MMUFeedListener getMMUFeedListener() {
        return mListener;
    }

    public void setAdSize(int width, int height) {
        mAdWidth = width;
        mAdHeight = height;
    }

    public void addCustomAdapter(int platform, MMUFeedCustomAdapter adapter) {
        mAdapters.put(platform, adapter);
    }

    public void setTag(String tag) {
        mTag = tag;
    }
}
