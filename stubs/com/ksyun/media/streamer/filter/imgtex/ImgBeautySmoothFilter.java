// Stand-in for the KSYun streamer's smoothing beauty filter: smoothing and whitening ratios; nothing is rendered.
package com.ksyun.media.streamer.filter.imgtex;

import android.content.Context;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgBeautySmoothFilter extends ImgTexFilterBase {

    public ImgBeautySmoothFilter(GLRender glRender, Context context) {
    }

    @Override
    public boolean isGrindRatioSupported() {
        return true;
    }

    @Override
    public boolean isWhitenRatioSupported() {
        return true;
    }
}
