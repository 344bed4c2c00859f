// Stand-in for the GDT (Tencent ads) SDK's native ad data; the stand-in SDK never delivers one.
package com.qq.e.ads.nativ;

import android.view.View;

import java.util.List;

public interface NativeADDataRef {

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    List<String> getImgList();

    int getAdPatternType();

    boolean isAPP();

    int getAPPStatus();

    void onExposured(View view);

    void onClicked(View view);
}
