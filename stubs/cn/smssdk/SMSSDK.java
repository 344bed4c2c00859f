// Stand-in for the MobTech SMS verification SDK: no SMS service, so a code request is reported to the handlers as failed and no code is sent.
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> sHandlers = new ArrayList<>();

    public static void initSDK(Context context, String appKey, String appSecret, boolean warnOnReadContact) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        sHandlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        sHandlers.clear();
    }

    public static void getVerificationCode(String zone, String phone) {
        List<EventHandler> handlers;
        synchronized (SMSSDK.class) {
            handlers = new ArrayList<>(sHandlers);
        }
        for (EventHandler handler : handlers) {
            handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("no SMS service"));
        }
    }
}
