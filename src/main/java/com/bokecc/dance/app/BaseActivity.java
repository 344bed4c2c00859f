/*
 * Base activity that adds shared behaviour to every screen. onCreate increments a shared activity
 * counter and reads the launch intent for a scheme link and push extras. It reports notification
 * clicks to the server and installs a horizontal fling detector. Touches pass through
 * dispatchTouchEvent, which skips the detector when they land in a registered slide view. onStop
 * records a pause time and clears needSessionCheck, and the next onResume uses that time to decide
 * whether GlobalApplication.session is renewed. onDestroy tears down Rx subscriptions registered
 * through addDisposable and cancels pending uploads.
 */
package com.bokecc.dance.app;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.analytics.ActivityLogger;
import com.bokecc.dance.push.PushIntentData;
import com.bokecc.dance.sdk.UploadManager;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.umeng.message.PushAgent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseActivity extends AppCompatActivity implements DisposableManager {

    /**
     * Set from the "type" query parameter of a matching scheme link by parseSchemeUri; stays null
     * otherwise.
     */
    protected String uriType;
    protected boolean fromScheme;

    private ProgressDialog progressDialog;

    /**
     * Built from the runtime class, so each subclass logs under its own simple name.
     */
    public String TAG = "TD_" + this.getClass().getSimpleName();
    protected boolean fromNotification;

    /**
     * Self-reference assigned in onCreate, so it is null until then.
     */
    protected BaseActivity activity;
    /**
     * Static, so the count is shared by every BaseActivity instance in the process and only grows
     * in the code here.
     */
    private static AtomicInteger activityCount = new AtomicInteger();
    /**
     * 屏幕解锁休眠新统计用
     */
    protected boolean needSessionCheck = true;
    private final Object lock = new Object();

    private boolean swipeEnabled = true;
    /**
     * Views whose touches bypass the fling detector in dispatchTouchEvent; duplicates are kept and
     * the list is never cleared.
     */
    private List<View> slideViews = new ArrayList<>();
    public static boolean isScreenLocked(Context context){
        // Returns the negation of the keyguard's restricted-input state, so it yields false while
        // the keyguard restricts input.
        return !((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }
    public interface SwipeListener {
        void onSwipeRight();
        void onSwipeLeft();
    }
    private SwipeListener swipeListener;
    private GestureDetector gestureDetector;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private final int swipeDistance = AppUtils2.dp2px(BaseActivity.this, 120.0F);
        private final int maxVerticalDistance = AppUtils2.dp2px(BaseActivity.this, 200.0F);
        private final int minVelocity = AppUtils2.dp2px(BaseActivity.this, 200.0F);

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Positive totalY means the finger moved up; a travel of more than
                // maxVerticalDistance in either direction counts as a vertical swipe and is
                // ignored.
                float totalY = e1.getY() - e2.getY();

                // 判断上下滑动
                if (Math.abs(totalY) > maxVerticalDistance) {
                    return false;
                }


                // Positive totalX means the finger moved toward smaller x; for example, start at
                // 800 and end at 300 gives 500, which takes the first branch if it exceeds
                // swipeDistance and the horizontal speed exceeds minVelocity.
                float totalX = e1.getX() - e2.getX();



                if (totalX > swipeDistance && Math.abs(velocityX) > minVelocity) {
                    // right
                    if (swipeListener != null) {
                        swipeListener.onSwipeRight();
                    }
                } else if (-totalX > swipeDistance && Math.abs(velocityX) > minVelocity) {
                    // left
                    if (swipeListener != null) {
                        swipeListener.onSwipeLeft();
                    }
                    onBackPressed();
                }

            } catch (Exception e) {
                // Any exception is logged and the fling reported as not handled.
                e.printStackTrace();
                LogUtils.logError("Global_Gesture", "Error on gestures");
            }
            // Returning false leaves the gesture unconsumed, so dispatchTouchEvent and
            // onTouchEvent still pass the event on to the views and super.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be built before handleOPushClick below, which reads it.
        pushParams = new PushIntentData(getIntent());
        int count = 0;
        synchronized (lock) {
            count = activityCount.addAndGet(1);
            AppUtils2.logWithTag(TAG, "Activity Count=" + count);
        }
        activity = this;
        try {
            PushAgent.getInstance(this).onAppStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created before any touch can arrive; dispatchTouchEvent and onTouchEvent use it without
        // a null check.
        gestureDetector = new GestureDetector(new GestureListener());
        parseSchemeUri();
        handleNotificationIntent();
        handleOPushClick();
    }

    /**
     * Treats the intent as a scheme link only when its scheme equals the tangdouscheme string, its
     * action is VIEW and it carries data; any other case, including an exception, leaves
     * fromScheme false and returns null.
     */
    protected Uri parseSchemeUri() {
        try {
            String scheme = getIntent().getScheme();
            String schemeCls = getResources().getString(R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme)
                    && scheme.equals(schemeCls)) {
                Intent intent = getIntent();
                Uri uri = intent.getData();
                if (uri != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                    uriType = uri.getQueryParameter("type");
                    fromScheme = true;
                    return uri;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fromScheme = false;
        return null;
    }

    /**
     * The cast is unchecked: a wrong type fails with ClassCastException where the caller assigns
     * the result, not here.
     */
    protected <T extends View> T findViewCast(int id) {
        return (T) findViewById(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK is also offered every result; super.onActivityResult has already run once above.
        if (GlobalApplication.mMmuSDK != null) { // 账号服务处理统一登录结果回调
            GlobalApplication.mMmuSDK.accountServiceHandleResult(requestCode, resultCode, data, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Renews the session after onStop has cleared needSessionCheck or while session still
            // equals 1, then rearms the check so a plain resume without a stop skips it.
            if (!needSessionCheck || GlobalApplication.session == 1) {
                updateSession();
                needSessionCheck = true;
            }
            // recordPageStart
            StatisticsUtils.recordPageStart(this,getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // recordPageEnd
            StatisticsUtils.recordPageEnd(this,getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stores the pause time when the app is not in the foreground or the keyguard restricts
        // input, and makes the next onResume call updateSession.
        if (!AppUtils.isAppInForeground() || !isScreenLocked(getApplication())) {
            needSessionCheck = false;
            PreferenceUtils.setActivityPauseTime(this.getApplicationContext(), com.bokecc.basic.utils.DateUtils.getNow());
        }
    }

    /**
     * Does not call super, so the default saving of view and fragment state into outState does not
     * happen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    @Override
    protected void onDestroy() {
        // Dismisses any showing dialog before super tears the window down.
        progressDialogHide();
        super.onDestroy();
        try {
            // Any exception from cancelling uploads or disposing is swallowed.
            UploadManager.cancelAll();
            dispose();
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void progressDialogHide() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * The dialog is created lazily with an empty title on the first call; later calls reuse it,
     * swap the message and re-show it if it was hidden.
     */
    public void progressDialogShow(String message) {
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(this, "", message);
        else {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    private void updateSession() {
        String pauseTimeValue = PreferenceUtils.getActivityPauseTime(this.getApplicationContext());
        Date pauseDate = DateUtils.parseDateTime(pauseTimeValue);
        // Seconds between now and the pause time stored by onStop.
        int diffSecond = DateUtils.diffSeconds(new Date(), pauseDate);
        Log.i(TAG, "diffSecond_" + diffSecond);
        // A gap over 30 seconds starts a new session: 45 seconds renews it, 20 keeps the old
        // value.
        if (diffSecond > 30) {
            Date now = new Date();
            Date myDate = DateUtils.parseDateTime("2016-01-01 00:00:00");
            // The new session id is the number of seconds from a fixed reference date to now.
            GlobalApplication.session = DateUtils.diffSeconds(now, myDate);
        }
        Log.i(TAG, "GlobalApplication.session_" + GlobalApplication.session);
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation; the closing screen slides out to the right.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Turns the fling detector on or off in both dispatchTouchEvent and onTouchEvent.
     */
    public void setSwipeEnable(boolean swipeEnable) {
        swipeEnabled = swipeEnable;
    }

    public void addChildSlideView(View view) {
        slideViews.add(view);
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean intercept = false;
        for (View view : slideViews) {
            // Short-circuits: once one slide view contains the point, the rest are not checked.
            intercept = intercept || isTouchPointInView(view, new Point((int)event.getX(), (int)event.getY()));
        }
        if (swipeEnabled && !intercept) {
            // The event is consumed only when the detector reports it handled; otherwise normal
            // dispatch continues.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 判断当前手指的坐标点是否在目标控件view上面
     * @param view
     * @param point
     * @return 手指在view上面返回true，否则返回false
     */
    public static boolean isTouchPointInView(View view, Point point) {
        boolean result = false;
        if (view == null || point == null) {
            return result;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (point.x >= left && point.x <= right && point.y >= top
                && point.y <= bottom) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for events no view consumed; here slide views are not excluded.
        if (swipeEnabled) {
            if (gestureDetector.onTouchEvent(event))
                return true;
        }
        return super.onTouchEvent(event);
    }

    protected CompositeDisposable disposables;

    /**
     * Null is ignored; the container is created on the first non-null add.
     */
    @Override
    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            if (disposables == null) {
                disposables = new CompositeDisposable();
            }
            disposables.add(disposable);
        }
    }

    @Override
    public void removeDisposable(Disposable disposable) {
        if (disposable != null && disposables != null) {
            // CompositeDisposable.remove also disposes the removed item; use it only when the
            // subscription should end.
            disposables.remove(disposable);
        }
    }

    /**
     * Skipped when nothing was added. Once disposed, the container disposes anything later passed
     * to addDisposable right away.
     */
    public void dispose() {
        if (disposables != null && disposables.size() > 0) {
            disposables.dispose();
        }
    }

    /**
     * Built from the launch intent in onCreate.
     */
    protected PushIntentData pushParams;

    private void handleNotificationIntent() {
        // Only intents carrying a true "notification" extra are reported.
        fromNotification = getIntent().getBooleanExtra("notification",false);
        if (fromNotification){
            if (GlobalApplication.iPushClickOrDismiss != null) {
                GlobalApplication.iPushClickOrDismiss.onStart();
            }
            String type = getIntent().getStringExtra("EXTRA_WEBVIEW_TYPE");
            String jobId = getIntent().getStringExtra("job_id");
            String id;
            // A missing or empty "id" extra becomes "", while type and job_id are passed as read,
            // possibly null.
            if (TextUtils.isEmpty(getIntent().getStringExtra("id"))){
                id = "";
            }else{
                id = getIntent().getStringExtra("id");
            }

            HashMapFilterNull<String, Object> hashMap = new HashMapFilterNull<>();
            hashMap.put("vid", id);
            hashMap.put("tag", "1");
            hashMap.put("type", type);
            hashMap.put("job_id", jobId);
            hashMap.put("time", com.bokecc.basic.utils.DateUtils.getEncodedNow());
            // Fire-and-forget report: the null callback means the response is not handled here.
            RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().addNotification(hashMap), null);
            new ActivityLogger(IntentUtils.getPageTitle(null, getClass().getSimpleName()),"推送页","").sendFrom(this);
        }
    }

    private void handleOPushClick() {
        // Sends the same report as handleNotificationIntent but from PushIntentData; an intent
        // that satisfies both checks is reported twice.
        if (pushParams.isPushEnabled()) {
            //通知类型
            String type = pushParams.getPushType();
            String jobId = pushParams.getJobId();
            String vId = pushParams.getVid();
            LogUtils.logDebug(TAG, " sendOPushClick jobId = " + jobId);

            HashMapFilterNull<String, Object> hashMap = new HashMapFilterNull<>();
            hashMap.put("vid", vId);
            hashMap.put("tag", "1");
            hashMap.put("type", type);
            hashMap.put("job_id", jobId);
            hashMap.put("time", DateUtils.getEncodedNow());
            RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().addNotification(hashMap), null);
            new ActivityLogger(IntentUtils.getPageTitle(null, getClass().getSimpleName()), "推送页", "").sendFrom(this);
        }
    }
}
