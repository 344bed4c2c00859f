// Stand-in for the GDT (Tencent ads) SDK's logger: writes to android.util.Log.
package com.qq.e.comm.util;

import android.util.Log;

public class GDTLogger {

    public static void d(String msg) {
        Log.d("GDTLogger", msg);
    }
}
