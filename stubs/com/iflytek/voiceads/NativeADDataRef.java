// Stand-in for the iFlytek ad SDK's native ad data; the stand-in SDK never delivers one.
package com.iflytek.voiceads;

import android.view.View;

import java.util.List;

public interface NativeADDataRef {

    String getTitle();

    String getSubTitle();

    String getIcon();

    String getImage();

    List<String> getImgUrls();

    String getAdtype();

    String getAdSourceMark();

    boolean onExposured(View view);

    boolean onClicked(View view);
}
