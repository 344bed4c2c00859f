/*
 * Shows a native image ad loaded through IFLYNativeAd over the splash screen, with a skip
 * countdown, then sends the user to MainActivity. addAdFragment sets the timeout from the model,
 * the activity and the listener, then adds the fragment; onCreateView checks runtime permissions
 * on API 23 and up before startAd loads the ad and starts the timer together. onADLoaded shows the
 * image and logo, reports stats and wires click and touch handling. An empty result or onAdFailed
 * cancels the timer and calls the dismiss listener instead. hasResumed makes a return to the page
 * after a non-download click go to main.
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
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class AdVoiceFragment extends Fragment implements IFLYNativeListener {

    private RelativeLayout adContainer;
    private ImageView adImage;
    private ImageView adLogo;
    private TextView skipText;
    private CountDownTimer countDownTimer;
    private OnAdDismissListener listener;
    private String adId;
    /**
     * statAction is read when reportAdStat runs, so it must be set just before each call.
     */
    private String statAction, statSource;
    private String adType = "4";
    private String statVpara = "0";
    private String imageUrl;

    private String timeString;
    /**
     * Countdown length in ms, set only by setAdModel.
     */
    private int timeout;
    private NativeADDataRef adData;
    /**
     * Static, so one ad object is shared by all instances; startAd replaces it and clearAd drops
     * it.
     */
    private static IFLYNativeAd nativeAd;
    private Activity activity;


    private ActiveModel model;

    // 点击非下载类广告后置为true，再次回到页面时跳转首页
    public boolean hasResumed = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // addAdFragment also assigns activity before attach, so code that runs earlier still has
        // it.
        this.activity = (Activity) context;
        LogUtils.log("AdGDTFragment", "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.log("AdGDTFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_ads, container, false);

        adContainer = (RelativeLayout) view.findViewById(R.id.adsRl);
        skipText = (TextView) view.findViewById(R.id.tv_to_index);
        adImage = (ImageView) view.findViewById(R.id.ivImageViewAd);
        adLogo = (ImageView) view.findViewById(R.id.ivImageViewAdLogo);
        // From API 23 (M) on, loading waits for the permission result; earlier versions load at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestAdPermissions();
        } else {
            loadAd("YOUR_APP_ID", "YOUR_AD_UNIT_ID");
        }
        return view;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestAdPermissions() {
        // Collects only the permissions not yet granted: phone state, external storage write and
        // fine location. If none are missing, the ad loads right away.
        ArrayList<String> permissionsList = new ArrayList<String>();
        if ((ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if ((ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if ((ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (permissionsList.size() == 0) {
            loadAd("YOUR_APP_ID", "YOUR_AD_UNIT_ID");

        } else {
            // Request permissions.
            String[] permissionStrings = new String[permissionsList.size()];
            permissionsList.toArray(permissionStrings);

            // The fragment's own requestPermissions is used, so the result arrives in this
            // fragment's onRequestPermissionsResult with code 1024.
            requestPermissions(permissionStrings, REQUEST_CODE_CONTACT);
        }

    }

    private static final int REQUEST_CODE_CONTACT = 1024;

    /**
     * An empty results array counts as all granted.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int res : grantResults) {
            if (res == PackageManager.PERMISSION_DENIED)
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denial, or a different request code, skips the ad and goes straight to main.
        if (requestCode == REQUEST_CODE_CONTACT && allPermissionsGranted(grantResults)) {
            loadAd("YOUR_APP_ID", "YOUR_AD_UNIT_ID");
        } else {
            jumpToMain(activity);
        }
    }

    private void loadAd(String appId, String adId) {
        startAd(appId, adId);
    }

    /**
     * Records adId for the stats calls, replaces the static nativeAd with one reporting to this
     * fragment and asks for one ad. The countdown starts at the same time, so it runs whether or
     * not an ad arrives.
     */
    private void startAd(String appId, String adId) {
        this.adId = adId;
        if (nativeAd != null) {
            nativeAd = null;
        }
        nativeAd = new IFLYNativeAd(activity, adId, this);
        nativeAd.setParameter("debug_mode", "false");
        nativeAd.loadAd(1);

        // Runs for the timeout that setAdModel checked, 3000..5000 ms, so setAdModel must be
        // called first.
        countDownTimer = new CountDownTimer(timeout, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Truncates and adds one, so 2400 ms left shows 3 and the label never reads 0
                // while ticking; the 500 ms interval refreshes it twice a second.
                int tick = (int) (millisUntilFinished / 1000);
                tick++;
                Log.d("guide_tick", "tick = " + tick);
                skipText.setText("跳过" + "   " + tick);

            }

            @Override
            public void onFinish() {
                Log.d("guide_tick", "tick = " + 0);
                jumpToMain(activity);
                clearAd();
            }
        };

        countDownTimer.start();
        // The skip label cancels the timer, then takes the same path as onFinish.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                jumpToMain(activity);
                clearAd();
            }
        });
    }

    public void clearAd() {

        nativeAd = null;
    }

    /**
     * Parses the model's time as ms and falls back to 3000 for a non-number (a null string also
     * throws NumberFormatException) or for any value outside 3000 to 5000. For example "4000"
     * gives 4000, while "8000" and "abc" both give 3000.
     */
    public void setAdModel(ActiveModel model) {
        this.model = model;
        timeString = this.model.getTime();
        try {
            timeout = Integer.valueOf(timeString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            timeout = 3000;
        }
        if (timeout < 3000 || timeout > 5000) {
            timeout = 3000;
        }
    }

    /**
     * setAdModel runs before the transaction so the timeout is set before onCreateView can start
     * the timer. commitAllowingStateLoss lets the add go through even after the activity's state
     * has been saved.
     */
    public static AdVoiceFragment addAdFragment(android.app.Activity activity, int contentViewId, ActiveModel model, OnAdDismissListener listener) {
        LogUtils.log("AdGDTFragment", "addAsync");

        AdVoiceFragment f = AdVoiceFragment.newInstance();
        f.setAdModel(model);
        f.activity = activity;
        f.setListener(listener);
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(contentViewId, f, "AdGDTFragment");
        transaction.commitAllowingStateLoss();
        return f;
    }

    public static AdVoiceFragment newInstance() {
        AdVoiceFragment fragment = new AdVoiceFragment();
        return fragment;
    }

    /**
     * Passes the current user id to MainActivity and finishes the given activity, which must not
     * be null.
     */
    public void jumpToMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("uid", AccountUtil.getUserId());
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The first call only arms the flag and the second navigates. After a non-download click arms
     * it, the next onResume sees true and calls this again, which now jumps to main.
     */
    private void jumpOnResume() {
        if (hasResumed) {
            jumpToMain(activity);
        } else {
            hasResumed = true;
        }
    }




    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume hasResumed is false, so showing the page does not navigate.
        if(hasResumed) {
            jumpOnResume();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer so it cannot navigate after the fragment is gone, then drops the shared
        // ad.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        clearAd();
        super.onDestroy();
    }

    /**
     * Sends adId, adType "4", statAction, statSource and statVpara "0"; both callbacks are empty,
     * so the result is ignored.
     */
    private void reportAdStat() {

        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                .adStat(adId, adType, statAction, statSource, statVpara)
                .enqueue(new DnsFallbackCallBack<ActiveModel>() {
                    @Override
                    public void onCResponse(Call<BaseModel<ActiveModel>> call,
                                            BaseModel<ActiveModel> model) {
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<ActiveModel>> call,
                                           Throwable t) {
                    }
                });
    }

    public void setListener(OnAdDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        // Only the first returned ad is used.
        if(list.size() > 0) {
            adData = list.get(0);

            adContainer.setVisibility(View.VISIBLE);
            skipText.setVisibility(View.VISIBLE);

            // Prefers the first entry of the image URL list and falls back to the single image
            // field.
            if (adData.getImgUrls() != null && adData.getImgUrls().size() > 0) {
                imageUrl = adData.getImgUrls().get(0);
            } else {
                imageUrl = adData.getImage();
            }
            adImage.setVisibility(View.VISIBLE);
            adLogo.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(adData.getIcon())) {
                ImageLoader.displayImage(adData.getIcon(), adLogo);
            } else {
                adLogo.setImageResource(R.drawable.icon_ad_logo);
            }
            // The bitmap is loaded at 640×960, and exposure is reported to the ad object when it
            // arrives, before it is shown.
            ImageLoader.loadBitmap(imageUrl, 640, 960, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    boolean exposureSuccess = adData.onExposured(adImage);
                    if (exposureSuccess) {
                        Log.i("", "曝光成功");
                    }
                    adImage.setImageBitmap(bitmap);
                }
            });

            // Both actions "0" and "1" are sent as soon as the ad loads, each reading statAction
            // as set just before the call.
            statAction = "0";
            reportAdStat();
            statAction = "1";
            reportAdStat();
            adContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Download ads go to main at once; other ads arm hasResumed so a return to the
                    // page goes to main. The click is then handed to the ad object and reported
                    // with action "2".
                    if (adData.getAdtype().equals("download")) {
                        jumpToMain(activity);
                    } else {
                        jumpOnResume();
                    }
                    adData.onClicked(adContainer);
                    statAction = "2";
                    reportAdStat();
                }
            });

            // Passes touch-down and touch-up coordinates to the shared ad object; returning false
            // lets the click listener still fire.
            adContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (nativeAd != null) {
                                nativeAd.setParameter("ACTION_DOWN_X", "" + motionEvent.getX());
                                nativeAd.setParameter("ACTION_DOWN_Y", "" + motionEvent.getY());
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (nativeAd != null) {
                                nativeAd.setParameter("ACTION_UP_X", "" + motionEvent.getX());
                                nativeAd.setParameter("ACTION_UP_Y", "" + motionEvent.getY());
                            }
                            break;
                        default:
                            break;
                    }

                    return false;
                }
            });
        } else{
            // With no ad, the timer stops and the listener decides what happens next.
            Log.i("AD_DEMO", "NOADReturn");
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {

    }

    /**
     * Handled the same way as an empty ad list.
     */
    @Override
    public void onAdFailed(AdError adError) {
        Log.i("AD_DEMO", "onAdFailed");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Called when no ad can be shown, in place of the countdown's jump to main.
     */
    public interface OnAdDismissListener {
        void onDismiss();
    }

}
