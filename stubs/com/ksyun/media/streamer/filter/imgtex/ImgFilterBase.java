// Stand-in for the KSYun streamer's image filter base: the beauty ratios, kept as set; nothing is rendered.
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgFilterBase {

    public interface OnErrorListener {
        void onError(ImgTexFilterBase filter, int errorNo);
    }

    private float mGrindRatio;
    private float mWhitenRatio;
    private float mRuddyRatio;

    public boolean isGrindRatioSupported() {
        return false;
    }

    public boolean isWhitenRatioSupported() {
        return false;
    }

    public boolean isRuddyRatioSupported() {
        return false;
    }

    public void setGrindRatio(float ratio) {
        mGrindRatio = ratio;
    }

    public float getGrindRatio() {
        return mGrindRatio;
    }

    public void setWhitenRatio(float ratio) {
        mWhitenRatio = ratio;
    }

    public float getWhitenRatio() {
        return mWhitenRatio;
    }

    public void setRuddyRatio(float ratio) {
        mRuddyRatio = ratio;
    }

    public float getRuddyRatio() {
        return mRuddyRatio;
    }
}
