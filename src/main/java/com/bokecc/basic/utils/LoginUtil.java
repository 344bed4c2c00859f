/*
 * Runs a login step for callers that may not be signed in. If an account exists, the callback
 * fires at once; otherwise the callback is parked in a static field and this helper activity is
 * started. The helper opens LoginActivity for a result, finishes itself when the result arrives,
 * and invokes the parked callback only on RESULT_OK. Only one callback can be pending, so a second
 * checkLogin before the first finishes replaces it.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bokecc.dance.activity.LoginActivity;

/**
 * 登录访问工具类
 */
public class LoginUtil extends Activity {

    public final static int LOGIN_EVENT_PAY_COURSE = 0x1001;            // 购买课程
    public final static int LOGIN_EVENT_SEE_COURSE = 0x1002;            // 查看课程
    public final static int LOGIN_EVENT_COLLOECT_VIDEO = 0x1003;            // 收藏
    /**
     * Request code matched in onActivityResult to recognise the LoginActivity result.
     */
    private int requestCode = 1;

    /**
     * Shared between the static checkLogin calls and the activity instance. It is cleared after
     * every result, whether login succeeded or not.
     */
    private static LoginCallback pendingCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 校验用户是否已经登录，未登录的话将弹出登录页面进行登录
     *
     * @param context     上下文对象
     * @param loginResult 登录回调
     */
    public static void checkLogin(final Context context, final LoginCallback loginResult) {
        // 4096 is 0x1000, just below the event constants, and selects the "follow" prompt in the
        // switch.
        checkLogin(context, 4096, loginResult);
    }

    public static void checkLogin(Context context, int loginEventType, LoginCallback loginResult) {
        if (AccountUtil.isLoggedIn()) {
            loginResult.onLoggedIn();
            return;
        }
        switch (loginEventType) {
            case 4096:
                ToastUtils.getInstance().showToast(context, "请先登录，才可以关注TA哦");
                break;
            case LOGIN_EVENT_PAY_COURSE:
                ToastUtils.getInstance().showToast(context, "请先登录，才可以购买哦");
                break;
            case LOGIN_EVENT_SEE_COURSE:
                ToastUtils.getInstance().showToast(context, "请先登录，才可以查看哦");
                break;
            case LOGIN_EVENT_COLLOECT_VIDEO:
                ToastUtils.getInstance().showToast(context, "请先登录，才可以收藏视频哦");
                break;
            default:
                ToastUtils.getInstance().showToast(context, "请先登录");
                break;
        }
        // Stored before the helper starts so onActivityResult can find it.
        pendingCallback = loginResult;

        context.startActivity(new Intent(context, LoginUtil.class));
    }

    /**
     * 校验用户是否已经登录，已经登录和未登录都需要写回调
     *
     * @param context       上下文对象
     * @param loginedResult 已经登录的回调
     * @param noLoginResult 未登录时，登录成功后的回调
     */
    public static void checkLogin(final Context context, final LoginCallback loginedResult, final LoginCallback noLoginResult) {
        if (AccountUtil.isLoggedIn()) {
            loginedResult.onLoggedIn();
            return;
        }

        // Unlike the event-type overload, this path shows no toast before opening the login
        // screen.
        pendingCallback = noLoginResult;

        context.startActivity(new Intent(context, LoginUtil.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper finishes first so it never stays on the back stack, whatever the login
        // outcome.
        this.finish();
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            if (pendingCallback != null) {
                pendingCallback.onLoggedIn();
            }
        }
        pendingCallback = null;
    }

    public interface LoginCallback {
        void onLoggedIn();
    }

}
