// Stand-in for the TalkingData analytics SDK: accepts the set-up, reports nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

    public static void init(Context context, String appId, String channel) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }
}
