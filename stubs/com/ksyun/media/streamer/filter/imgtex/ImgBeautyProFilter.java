// Stand-in for the KSYun streamer's "pro" beauty filter: whitening, smoothing and ruddiness ratios; nothing is rendered.
package com.ksyun.media.streamer.filter.imgtex;

import android.content.Context;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgBeautyProFilter extends ImgTexFilterBase {

    public ImgBeautyProFilter(GLRender glRender, Context context) {
    }

    @Override
    public boolean isGrindRatioSupported() {
        return true;
    }

    @Override
    public boolean isWhitenRatioSupported() {
        return true;
    }

    @Override
    public boolean isRuddyRatioSupported() {
        return true;
    }
}
