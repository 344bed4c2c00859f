// Stand-in for the UMeng/agoo Huawei push channel: registers nothing, delivers nothing.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {

    public static void register(Context context) {
    }
}
