/*
 * Hosts a splash-screen ad through the SplashAD SDK and then hands over to MainActivity. attachAd
 * derives the fetch delay from the model, stores the callback and adds the fragment. onCreateView
 * asks for missing permissions on Android 6.0 and later, then loads the ad. SDK callbacks update
 * the skip label and send status reports. Dismissal and resume share readyToFinish, so the jump to
 * MainActivity happens only while the fragment is in the foreground.
 */
package com.bokecc.dance.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 闪屏页广告
 */
public class AdGDTFragment extends Fragment implements SplashADListener {

    private ActiveModel activeModel;
    /**
     * Sent with every reportAdStat call. status is overwritten before each report, so each report
     * carries the value set just before it.
     */
    private String adId, time, adFlag = "4", adFlagUnused = "0", status, extra;

    private SplashAD splashAd;
    private RelativeLayout adsLayout;
    private TextView skipView;
    /**
     * Fetch delay in ms passed to SplashAD. setActiveModel keeps it between 3000 and 5000, and it
     * must be set before onCreateView runs.
     */
    private int timeout;
    private Activity activity;
    private SplashCallback callback;

    /**
     * Two-step gate: the first of onResume and onADDismissed only sets it, and the second jumps to
     * MainActivity. onPause clears it, so a dismissal that happens in the background waits for the
     * next resume.
     */
    public boolean readyToFinish = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity for this cast to succeed.
        activity = (Activity) context;
        LogUtils.i("AdGDTFragment", "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.i("AdGDTFragment", "onCreateView");
        View v = inflater.inflate(R.layout.fragment_ads, container, false);
        adsLayout = (RelativeLayout) v.findViewById(R.id.adsRl);
        skipView = (TextView) v.findViewById(R.id.tv_to_index);
        adsLayout.setVisibility(View.VISIBLE);
        // From Android 6.0, runtime permissions are checked first; older versions load the ad
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissionsAndShow();
        } else {
            loadSplashAd(activity, adsLayout, skipView, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", this, timeout);
        }
        return v;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionsAndShow() {
        // Collects only the permissions not yet granted, so an empty list means the ad can load at
        // once.
        List<String> permissions = new ArrayList<String>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissions.size() == 0) { // 权限都已授予
            loadSplashAd(activity, adsLayout, skipView, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", this, timeout);
        } else {
            String[] requestPermissions = new String[permissions.size()];
            permissions.toArray(requestPermissions);
            // Request code 1024 is matched in onRequestPermissionsResult.
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * An empty results array counts as all granted.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission, or any other request code, skips the ad and goes straight to
        // MainActivity.
        if (requestCode == 1024 && allGranted(grantResults)) {
            loadSplashAd(activity, adsLayout, skipView, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", this, timeout);
        } else {
            toMainActivity(activity);
        }
    }

    private void loadSplashAd(final Activity activity, final ViewGroup adsLayout, final View skipView, final String appId, final String posId, final SplashADListener adListener, final int fetchDelay) {
        // The request is reported before the SDK object is created.
        status = "5"; // 请求
        reportAdStat();
        splashAd = new SplashAD(activity, adsLayout, skipView, appId, posId, adListener, fetchDelay);
    }

    public void setActiveModel(ActiveModel model) {
        this.activeModel = model;
        // A model is required; its time string sets the fetch delay.
        time = this.activeModel.getTime();
        try {
            timeout = Integer.valueOf(time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            timeout = 3000;
        }

        // "4000" stays 4000, while "8000" or an unparsable or null value ends up as 3000.
        if (timeout < 3000 || timeout > 5000) {
            timeout = 3000;
        }
    }

    public static AdGDTFragment attachAd(Activity activity, int parentId, ActiveModel model, SplashCallback callback) {
        LogUtils.i("AdGDTFragment", "addAsync");
        AdGDTFragment fragment = newInstance();
        fragment.setActiveModel(model);
        fragment.activity = activity;
        fragment.setCallback(callback);
        // Uses the framework FragmentManager to match android.app.Fragment. add places the ad over
        // whatever is already in parentId.
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(parentId, fragment, "AdGDTFragment");
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    public static AdGDTFragment newInstance() {
        AdGDTFragment fragment = new AdGDTFragment();
        return fragment;
    }

    @Override
    public void onADPresent() {
        Log.i("AdGDTFragment", "SplashADPresent");
        skipView.setVisibility(View.VISIBLE);
        // Each report reads status when it is called, so every assignment must come before its own
        // reportAdStat. The two reports are sent one after the other.
        status = "0"; // 展示
        reportAdStat();
        status = "1";
        reportAdStat();
    }

    @Override
    public void onADClicked() {
        Log.i("AdGDTFragment", "SplashADClicked");
        status = "2"; // 点击
        reportAdStat();
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AdGDTFragment", "SplashADTick " + millisUntilFinished + "ms");
        // Rounded seconds, never below 1: 2600 ms shows 3, and 300 ms shows 1.
        int tick = Math.round(millisUntilFinished / 1000f) > 1 ? Math.round(millisUntilFinished / 1000f) : 1;
        skipView.setText("跳过" + "   " + tick);
    }

    @Override
    public void onADDismissed() {
        Log.i("AdGDTFragment", "SplashADDismissed");
        // Only moves to MainActivity if onResume has already armed the gate; otherwise it arms it.
        jumpToMainIfReady();
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i("AdGDTFragment",
                String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(),
                        error.getErrorMsg()));
        status = "6"; // 加载失败
        reportAdStat();
        // With no ad, the callback decides what comes next; without a callback nothing more
        // happens here.
        if (null != callback) {
            callback.onFinished();
        }
    }

    public void toMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("uid", AccountUtil.getUserId());
        // Finishing the splash activity means Back does not return to it.
        activity.startActivity(intent);
        activity.finish();
    }

    private void jumpToMainIfReady() {
        if (readyToFinish) {
            toMainActivity(activity);
        } else {
            readyToFinish = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Prevents a dismissal arriving in the background from starting MainActivity while the
        // fragment is not visible.
        readyToFinish = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes a dismissal that arrived while paused; after that the gate is armed for the
        // next dismissal.
        if (readyToFinish) {
            jumpToMainIfReady();
        }
        readyToFinish = true;
    }

    /**
     * 广告点击展示上报
     */
    private void reportAdStat() {
        // Fire-and-forget: both the response and any failure are ignored, and adId and extra are
        // sent as they currently stand.
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                .adStat(adId, adFlag, status, extra, adFlagUnused)
                .enqueue(new DnsFallbackCallBack<ActiveModel>() {
                    @Override
                    public void onCResponse(Call<BaseModel<ActiveModel>> call, BaseModel<ActiveModel> response) {

                    }

                    @Override
                    public void onCFailure(Call<BaseModel<ActiveModel>> call, Throwable t) {

                    }
                });
    }

    public void setCallback(SplashCallback callback) {
        this.callback = callback;
    }

    public interface SplashCallback {
        void onFinished();
    }
}
