// Stand-in for the LanSo editor's set-up: takes the licence key name; the stand-in editor needs no licence and no native code.
package com.lansosdk.videoeditor;

import android.content.Context;

public class LanSoEditor {

    public static void initSo(Context context, String keyName) {
    }
}
