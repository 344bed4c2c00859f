// Stand-in for the UMeng/agoo Xiaomi push channel: registers nothing, delivers nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
