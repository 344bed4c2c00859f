// Stand-in for the Pangle (ByteDance) ad SDK's request description.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private String mCodeId;
    private boolean mSupportDeepLink;
    private int mImageWidth;
    private int mImageHeight;
    private int mAdCount;

    public static class Builder {

        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.mCodeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            mSlot.mSupportDeepLink = support;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            mSlot.mImageWidth = width;
            mSlot.mImageHeight = height;
            return this;
        }

        public Builder setAdCount(int count) {
            mSlot.mAdCount = count;
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
