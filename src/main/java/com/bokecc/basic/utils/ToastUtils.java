package com.bokecc.basic.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bokecc.dance.app.GlobalApplication;

/**
 * Shows one toast at a time: a new message replaces the one on screen. Calls from other threads
 * are posted to the main thread. Without a context the application context is used.
 */
public class ToastUtils {

    private static ToastUtils sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mToast;

    public static synchronized ToastUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ToastUtils();
        }
        return sInstance;
    }

    public void show(final Context context, final String msg, final int duration) {
        final Context ctx = context != null ? context.getApplicationContext() : GlobalApplication.getAppContext();
        if (ctx == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(ctx, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                mToast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mHandler.post(task);
        }
    }

    public void show(Context context, int resId, int duration) {
        Context ctx = context != null ? context : GlobalApplication.getAppContext();
        if (ctx != null) {
            show(ctx, ctx.getString(resId), duration);
        }
    }

    public void show(String msg) {
        show(null, msg, Toast.LENGTH_SHORT);
    }

    public void show(String msg, int duration) {
        show(null, msg, duration);
    }

    public void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg) {
        show(msg);
    }

    public void showToast(String msg, int duration) {
        show(msg, duration);
    }

    public void showToast(Context context, String msg) {
        show(context, msg);
    }

    public void showToast(Context context, int resId) {
        show(context, resId);
    }

    public void showMessage(String msg) {
        show(msg);
    }

    public void showMessage(Context context, String msg) {
        show(context, msg);
    }

    public void showDefaultToast(String msg) {
        show(msg);
    }

    public void showError(Context context, String msg) {
        show(context, msg);
    }

    public void showErrorToast(String msg) {
        show(msg);
    }

    public void showErrorToast(Context context, String msg) {
        show(context, msg);
    }

    public void showFailureToast(Context context, String msg) {
        show(context, msg);
    }

    public void showHint(String msg) {
        show(msg);
    }

    public void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public void showLongToastText(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public void showToastLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public void showRes(Context context, int resId) {
        show(context, resId);
    }

    public void showTextRes(Context context, int resId) {
        show(context, resId);
    }

    public void showToastRes(Context context, int resId) {
        show(context, resId);
    }

    public void showShort(Context context, String msg) {
        show(context, msg);
    }

    public void showShortToast(Context context, String msg) {
        show(context, msg);
    }

    public void showText(Context context, String msg) {
        show(context, msg);
    }

    public void showText(String msg, int duration) {
        show(msg, duration);
    }

    public void showTip(Context context, String msg) {
        show(context, msg);
    }

    public void showWithContext(Context context, String msg) {
        show(context, msg);
    }

    public void showToastText(String msg, int duration) {
        show(msg, duration);
    }

    public void showToastWithDuration(String msg, int duration) {
        show(msg, duration);
    }

    public void showWithDuration(String msg, int duration) {
        show(msg, duration);
    }

    public void toast(String msg) {
        show(msg);
    }
}
