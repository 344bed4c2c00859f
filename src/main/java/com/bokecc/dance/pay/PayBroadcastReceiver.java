/*
 * Passes the PAY_SUCCESS and PAY_FAILURE broadcasts sent by the payment managers on to registered
 * listeners. The listener list is static, so every receiver instance shares it: a listener added
 * through one instance fires for broadcasts delivered to any of them. Other actions are ignored.
 */
package com.bokecc.dance.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

/**
 * 支付结果接收者
 */
public class PayBroadcastReceiver extends BroadcastReceiver {
    public static final String logTag = PayBroadcastReceiver.class.getSimpleName();

    /**
     * Duplicates are not blocked: adding the same listener twice calls it twice, and
     * removePayListener removes only one occurrence.
     */
    public static ArrayList<PayResultListener> listeners = new ArrayList<>();

    public interface PayResultListener {
        void onPaySuccess();

        void onPayFailure();
    }

    public void addPayListener(PayResultListener l) {
        listeners.add(l);
    }

    public void removePayListener(PayResultListener l) {
        if (listeners != null && listeners.size() > 0) {
            if (listeners.contains(l)) {
                listeners.remove(l);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        switch (intent.getAction()) {
            case "PAY_SUCCESS": {
                Log.d(logTag, "pay success");
                // Listeners run in list order; if one throws, the exception is printed and the
                // listeners after it are not called for this broadcast.
                try {
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners != null) {
                            listeners.get(i).onPaySuccess();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "PAY_FAILURE": {
                Log.d(logTag, "pay failure");
                try {
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners != null) {
                            listeners.get(i).onPayFailure();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }
}
