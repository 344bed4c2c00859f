/*
 * Runs the launch screen. On Android M and later it may first ask for the phone-state permission.
 * It then fetches an A/B tag, then a splash-ad description whose screen_type picks one of five ad
 * fragments. Finally it leaves for MainActivity or a one-time web page. Image and video ads may
 * first resolve a sticker and an mp3 through two parallel requests, and the shared fields
 * mStartMp3Id, mStartStickerId, mMp3ItemModel and mFilterModel let whichever response finishes
 * last start the fragment. Failures fall back to showSplashDelayed, which waits 500 ms, or go
 * straight to navigateNext, which opens the next screen and finishes this one.
 */
package com.bokecc.dance.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcConfig;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.AdFragment;
import com.bokecc.dance.fragment.AdGDTFragment;
import com.bokecc.dance.fragment.AdH5Fragment;
import com.bokecc.dance.fragment.AdSplashFragment;
import com.bokecc.dance.fragment.AdVideoSplashFragment;
import com.bokecc.dance.fragment.AdVoiceFragment;
import com.bokecc.dance.services.PreDownloadEffectService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ABStartModel;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoStickerModel;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.common.UmLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class SplashActivity extends UmengNotifyClickActivity implements AdFragment.AdListener {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Static, so the last screen_type seen survives into later instances of this activity within
     * the same process; it is set from each screen-home response.
     */
    private static String screenType = "";

    /**
     * The splash-ad description from the screen-home response. It stays null when that request
     * fails or is never sent (offline), which navigateNext and onKeyDown both check.
     */
    private ActiveModel activeModel = null;

    /**
     * Ids requested by the ad. The fallback methods reset them to null so the other, still pending
     * response knows it alone must start the fragment.
     */
    private String mStartMp3Id = null;
    private String mStartStickerId = null;
    /**
     * Results of the mp3 and sticker lookups. A null here means that response has not arrived or
     * failed, which the other callback checks before acting.
     */
    private TinyMp3ItemModel mMp3ItemModel = null;
    private TinyVideoStickerModel mFilterModel = null;

    private FrameLayout contentLayout;
    private ImageView shoufaImage;

    private AdVideoSplashFragment mAdVideoBaseFragment;
    private Handler handler;
    /**
     * Time of the last back press that showed the exit toast; 0 until the first press.
     */
    private long lastBackTime;

    private Activity activity;
    private AdH5Fragment mAdH5Fragment;
    private AdGDTFragment mAdGDTFragment;
    private AdVoiceFragment mAdVoiceFragment;
    /**
     * Computed once in onCreate; true suppresses the H5, GDT and voice ad types.
     */
    private boolean isRecentNewUser;
    private boolean isNewInstall;
    /**
     * Chooses whether the shared effect callbacks resume the image path or the video path.
     * handleImageAd and handleVideoAd set it before any effect request is sent.
     */
    private boolean isImageAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws if the content is
        // already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Both flags read the stored A/B tag before requestAbStart can store a fresh one, so they
        // describe the state left by earlier launches. isRecentNewUser also stamps the newbie date
        // on a first launch.
        isRecentNewUser = isRecentNewUser();
        isNewInstall = isNewInstall();
        RpcConfig.debugEnabled = isNewInstall;
        handler = new Handler();
        activity = this;
        contentLayout = findViewById(R.id.fl_content);
        shoufaImage = findViewById(R.id.iv_shoufa);
        shoufaImage.setVisibility(View.GONE);
        // The badge stays hidden unless the app version equals the shoufa_version resource and the
        // channel matches one specific value; any lookup error also leaves it hidden.
        try{
            String shoufa_version = getResources().getString(R.string.shoufa_version);
            if (!TextUtils.isEmpty(GlobalApplication.umeng_channel) && !TextUtils.isEmpty(DeviceInfo.appVersion) && DeviceInfo.appVersion.equals(shoufa_version)) {
                if (GlobalApplication.umeng_channel.equals("huawei")) {
                    shoufaImage.setImageResource(R.drawable.icon_huawei_logo);
                    shoufaImage.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        ImageView loadingImage = findViewById(R.id.iv_loading);
        loadingImage.setVisibility(View.VISIBLE);
        // Below Android M the permission is granted at install time, so the flow goes straight to
        // the network step. Offline, it skips all requests and leaves after the short delay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (NetWorkHelper.isNetworkConnected(GlobalApplication.getAppContext())) {
                requestAbStart();
            } else {
                showSplashDelayed();
            }
        } else {
            requestPhonePermission();
        }
    }

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not check it.
     */
    private static final int RC_PHONE_PERM = 0x400;
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPhonePermission() {
        // Only READ_PHONE_STATE is checked. When it is already granted, the flow continues as on
        // pre-M devices; otherwise the answer arrives in onRequestPermissionsResult.
        List<String> mPermissionList = new ArrayList<>();
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        if (ActivityCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(permissions[0]);
        }
        if (mPermissionList.size() == 0) {//未授予的权限为空，表示都授予了
            if (NetWorkHelper.isNetworkConnected(GlobalApplication.getAppContext())) {
                requestAbStart();
            } else {
                showSplashDelayed();
            }
        } else {//请求权限方法
            String[] permissionStrings = new String[mPermissionList.size()];//将List转为数组
            mPermissionList.toArray(permissionStrings);
            requestPermissions(permissionStrings, RC_PHONE_PERM);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, and granted and denied continue the same way, so the
        // answer changes nothing but the log line.
        if (grantResults.length > 0) {
            switch (grantResults[0]) {
                case PackageManager.PERMISSION_GRANTED:
                    LogUtils.d(TAG, "有获取标识码权限  111 ");
                    if (NetWorkHelper.isNetworkConnected(GlobalApplication.getAppContext())) {
                        requestAbStart();
                    } else {
                        showSplashDelayed();
                    }
                    break;
                case PackageManager.PERMISSION_DENIED:
                    LogUtils.d(TAG, "没有获取标识码权限  222 ");
                    if (NetWorkHelper.isNetworkConnected(GlobalApplication.getAppContext())) {
                        requestAbStart();
                    } else {
                        showSplashDelayed();
                    }
                    break;
            }
        }
    }

    @Override
    public void onViewCreate() { }


    /**
     * Adds the video fragment only when the fragment reports the ad ready and currentStickerExist
     * is true; otherwise the plain splash delay runs. An exception skips the delay and navigates
     * at once. commitAllowingStateLoss lets the commit go through even if the activity state was
     * saved while a request was pending.
     */
    private void showVideoAd(ActiveModel model, boolean currentStickerExist) {
        try {
            mAdVideoBaseFragment = AdVideoSplashFragment.newInstance(model);
            boolean adReady = mAdVideoBaseFragment.isAdReady(model, this);
            if (adReady && currentStickerExist) {
                final FragmentManager fm = getFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.ll_container, mAdVideoBaseFragment, TAG);
                ft.commitAllowingStateLoss();
            } else {
                showSplashDelayed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            navigateNext();
        }
    }

    /**
     * An attach error goes straight to navigateNext; the fragment reports back through this
     * activity's AdListener methods.
     */
    private void showSplashAd(ActiveModel model) {
        try {
            AdSplashFragment.attachAd(this, R.id.ll_container, model, this);
        } catch (Exception e) {
            e.printStackTrace();
            navigateNext();
        }
    }

    private void showGdtAd(ActiveModel model) {
        try {
            // When the fragment signals it is done, it performs the navigation itself if still
            // attached; if it was already removed, the activity falls back to the delayed exit.
            mAdGDTFragment = AdGDTFragment.attachAd(this, R.id.ll_container, model, new AdGDTFragment.SplashCallback() {
                @Override
                public void onFinished() {
                    if (mAdGDTFragment.isAdded()) {
                        mAdGDTFragment.toMainActivity(activity);
                    } else {
                        showSplashDelayed();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            navigateNext();
        }
    }

    private void showVoiceAd(ActiveModel model) {
        try {
            // The dismiss callback follows the same pattern, with the voice fragment doing its own
            // jump while attached.
            mAdVoiceFragment = AdVoiceFragment.addAdFragment(this, R.id.ll_container, model, new AdVoiceFragment.OnAdDismissListener() {
                @Override
                public void onDismiss() {
                    if (mAdVoiceFragment.isAdded()) {
                        mAdVoiceFragment.jumpToMain(activity);
                    } else {
                        showSplashDelayed();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            navigateNext();
        }
    }


    private void showH5Ad(ActiveModel model) {
        try {
            // The fragment is given SplashActivity.this explicitly, because inside the anonymous
            // callback a bare this refers to the callback object.
            mAdH5Fragment = AdH5Fragment.attachAd(this, R.id.ll_container, model, new AdH5Fragment.H5Callback() {
                @Override
                public void onFinished() {
                    if (mAdH5Fragment.isAdded()) {
                        mAdH5Fragment.jumpToMain(SplashActivity.this);
                    } else {
                        showSplashDelayed();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            navigateNext();
        }
    }

    @Override
    public void onProgress(int progress) { }

    @Override
    public void onOver() { }

    /**
     * Finishing here ends the splash without navigateNext, so neither MainActivity nor the survey
     * page is opened from this path.
     */
    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onSeeMore() { }

    @Override
    public void onMessage(Intent intent) {
        // A null intent is ignored entirely, including the superclass handling; otherwise the
        // "body" extra is only logged.
        if (null != intent) {
            super.onMessage(intent);
            String message = intent.getStringExtra("body");
            UmLog.i(TAG, message);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending 500 ms navigateNext, so a destroyed splash cannot start MainActivity
        // or call finish again.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. A first press at time t shows the toast; a second at
        // t+1500 ms exits, while one at t+2500 ms only shows the toast again and restarts the
        // window.
        if ((0 == lastBackTime) || ((System.currentTimeMillis() - lastBackTime) > 2 * 1000)){
            lastBackTime = System.currentTimeMillis();
            AppUtils2.showToast((Context) this,"再按一次退出程序");
        } else {
            try {
                // Stops the video countdown and the H5 ad before the default back handling runs;
                // errors here are logged and do not prevent the exit.
                if (null != mAdVideoBaseFragment) {
                    mAdVideoBaseFragment.cancelCountDown();
                }
                if (null != mAdH5Fragment) {
                    mAdH5Fragment.stopAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed only while the current model is a type "4" ad; HOME is swallowed for
        // every ad type and also before any model exists.
        if ((null != activeModel && "4".equals(activeModel.getScreen_type()) && android.view.KeyEvent.KEYCODE_BACK == keyCode)
            || android.view.KeyEvent.KEYCODE_HOME == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNoWifiClick() { }

    @Override
    protected void onResume() {
        super.onResume();
		StatisticsUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
		StatisticsUtils.onPause(this);
    }

    private void requestAbStart() {
        // Uses RpcClient's base URL, unlike the other requests here, which use RpcHelper's.
        Call<BaseModel<ABStartModel>> abStart = ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getSplashABStart();
        abStart.enqueue(new DnsFallbackCallBack<ABStartModel>() {

            @Override
            public void onCResponse(Call<BaseModel<ABStartModel>> call, com.ixdatia.datasdk.model.BaseModel<ABStartModel> model) {
                LogUtils.d(TAG, "getABStartApi onCResponse");
                // The tag and flag are stored only when non-empty, so an empty field keeps the
                // previous value. Every outcome, errors included, continues to requestScreenHome,
                // so this request never blocks the splash.
                if (null != model && null != model.getDatas()) {
                    if (!TextUtils.isEmpty(model.getDatas().getAbtag())) {
                        PreferenceUtils.setAbTest2(GlobalApplication.getAppContext(), model.getDatas().getAbtag());
                    }

                    if (!TextUtils.isEmpty(model.getDatas().getFlag())) {
                        PreferenceUtils.setAbFlag2(GlobalApplication.getAppContext(), model.getDatas().getFlag());
                    }
                    requestScreenHome();
                } else {
                    requestScreenHome();
                }
            }

            @Override
            public void onCFailure(Call<BaseModel<ABStartModel>> call, Throwable t) {
                LogUtils.d(TAG, "getABStartApi onCFailure");
                requestScreenHome();
            }

            @Override
            public void onErrorMessage(String message) {
                super.onErrorMessage(message);
                LogUtils.d(TAG, "getABStartApi errorMessage");
                requestScreenHome();
            }
        });
    }

    public void onError() {
    }

    private void requestScreenHome() {
        Call<BaseModel<ActiveModel>> splashAds = ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getScreenHome();
        splashAds.enqueue(new DnsFallbackCallBack<ActiveModel>() {
            @Override
            public void onCResponse(Call<BaseModel<ActiveModel>> call, BaseModel<ActiveModel> model) {
                activeModel = model.getDatas();
                if (null != activeModel && !TextUtils.isEmpty(activeModel.getScreen_type())) {
                    LogUtils.d(TAG, "ad_test ad =" + screenType);
                    screenType = activeModel.getScreen_type();
                    // Dispatch: "1" is image, "2" video, "3" H5, "4" GDT, "5" voice. Any other
                    // value, a missing model or an empty type takes the plain delayed exit, and
                    // types 3 to 5 are also skipped for recent new users.
                    switch (screenType) {
                        case "1":
                            handleImageAd(activeModel);
                            break;
                        case "2":
                            handleVideoAd(activeModel);
                            break;
                        case "3":
                            if (isRecentNewUser) {
                                showSplashDelayed();
                                break;
                            }
                            showH5Ad(activeModel);
                            break;
                        case "4":
                            if (isRecentNewUser) {
                                showSplashDelayed();
                                break;
                            }
                            showGdtAd(activeModel);
                            break;
                        case "5":
                            if (isRecentNewUser) {
                                showSplashDelayed();
                                break;
                            }
                            showVoiceAd(activeModel);
                            break;
                        default:
                            showSplashDelayed();
                            break;
                    }
                } else {
                    showSplashDelayed();
                }
            }

            @Override
            public void onErrorMessage(String message) {
                super.onErrorMessage(message);
                LogUtils.d(TAG,"ad_load_error:" + message);
                showSplashDelayed();
            }

            @Override
            public void onCFailure(Call<BaseModel<ActiveModel>> call, Throwable t) {
                LogUtils.d(TAG, "ad_load_error :  onCFailure");
                showSplashDelayed();
            }
        });
    }

    /**
     * Makes the content layout visible, then navigates after 500 ms on the handler created in
     * onCreate; onDestroy cancels the pending call.
     */
    private void showSplashDelayed() {
        contentLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateNext();
            }
        }, 500);
    }

    private void navigateNext() {
        // The survey page opens at most once per install. It needs a new install, the
        // not-yet-shown preference flag and a show_url from the screen-home response, and it is
        // marked shown right away, so the next launch goes to MainActivity.
        if (isNewInstall && !PreferenceUtils.isNewUserSurveyShowed(this) &&
                (null != activeModel) && !TextUtils.isEmpty(activeModel.getShow_url())) {
            IntentUtils.openWebView(this, "完善资料", activeModel.getShow_url(), null);
            PreferenceUtils.markNewUserSurveyShowed(this);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("uid", AccountUtil.getUserId());
            startActivity(intent);
        }
        // Both branches finish the splash, so back navigation from the next screen does not return
        // here.
        finish();
    }

    /**
     * Reads the stored list of ad configs from preferences; an empty preference or a JSON null
     * yields an empty list, so callers never receive null.
     */
    private List<ActiveModel> readAdConfigs() {
        List<ActiveModel> configs;
        String json = PreferenceUtils.getAdSplashConfig(this);
        LogUtils.i(TAG, "ad_config=" + json);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            configs = gson.fromJson(json, new TypeToken<List<ActiveModel>>() {}.getType());
            if (null ==  configs) {
                configs = new ArrayList<>();
            }
        } else {
            configs = new ArrayList<ActiveModel>();
        }
        return configs;
    }


    /**
     * Each entry with the model's id gets displayedCount incremented, unless the model's own count
     * exceeds that entry's show_time or the model's show_time is 0. An unmatched model is
     * appended. When the list grows past two, the first entry is dropped: two stored plus one new
     * gives three, then two. The JSON is returned, not stored.
     */
    public String loadOrUpdateConfig(ActiveModel model) {
        boolean found = false;
        List<ActiveModel> configs = readAdConfigs();
        for (ActiveModel config : configs) {
            if (model.getId().equals(config.getId())) {
                found = true;
                if ((model.getDisplayedCount() > config.getShow_time()) || (model.getShow_time() == 0)) {
                    continue;
                }
                config.setDisplayedCount(config.getDisplayedCount() + 1);
            }
        }
        if (!found) {
            configs.add(model);
        }
        if (configs.size() > 2) {
            configs.remove(0);
        }
        Gson gson = new Gson();
        String json = gson.toJson(configs);
        return json;
    }

    /**
     * A show_time of 0 means no limit. Otherwise the ad is rejected once a stored entry with the
     * same id has displayedCount + 1 >= show_time. With show_time 3, a count of 1 passes (2 < 3)
     * and a count of 2 fails (3 >= 3).
     */
    public boolean isValidAd(ActiveModel model) {
        if (model.getShow_time() == 0) {
            return true;
        }
        List<ActiveModel> configs = readAdConfigs();
        if (null != configs) {
            for (ActiveModel config : configs) {
                if (model.getId().equals(config.getId())) {
                    if (config.getDisplayedCount() + 1 >= model.getShow_time()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The flag tells whether the needed effect file is cached. If not, a previously cached effect
     * id and mp3 id from preferences replace the model's ids and the ad runs anyway. Without one,
     * showVideoAd receives false and falls back to the delayed exit.
     */
    private void startVideoFragment(boolean currentStickerExist) {
        LogUtils.d(TAG, "startVideoFragment currentStickerExist = " + currentStickerExist);
        if (currentStickerExist) {
            showVideoAd(activeModel, true);
        } else {
            if (!TextUtils.isEmpty(PreferenceUtils.getPreEffectId(activity))) {
                activeModel.setEffect_id(PreferenceUtils.getPreEffectId(activity));
                activeModel.setMp3id(PreferenceUtils.getPreMp3Id(activity));
                LogUtils.d(TAG, "startVideoFragment activeModel effect= " + activeModel.getEffect_id() + " mp3= " + activeModel.getMp3id());
                showVideoAd(activeModel, true);
            } else {
                LogUtils.d(TAG, "startVideoFragment is false");
                showVideoAd(activeModel, false);
            }
        }
    }

    /**
     * Derives the local file name as "<sticker id>_<last URL segment>" inside the effect
     * directory: id "12" and a URL ending in "/pack.zip" give "12_pack.zip". When the file exists,
     * its path is stored into mFilterModel as a side effect. Without sticker info or a URL it
     * reports not cached.
     */
    private boolean isThemeCached() {
        boolean isThemeCached = false;
        //网络读入贴纸ID之后
        if (null != mFilterModel) {
            String url = mFilterModel.getTheme_url();
            String filterId = mFilterModel.getId();
            if (!TextUtils.isEmpty(url)) {
                String[] array = url.split("/");
                String filename = filterId + "_" + array[array.length - 1];
                if (FileUtils2.fileExists(FileUtils2.getEffectDir() + filename)) {
                    isThemeCached = true;
                    mFilterModel.setEffect(FileUtils2.getEffectDir() + filename);
                }
            }
        }
        return isThemeCached;
    }

    /**
     * Sticker and mp3 lookups run in parallel. This callback starts the fragment only when the
     * sticker was not requested or is already loaded. If the sticker is requested but not yet
     * loaded, fallbackMp3 drops the mp3 request, leaving the sticker response to start the
     * fragment without it.
     */
    private void fetchMp3Info(String mp3Id) {
        Call<BaseModel<TinyMp3ItemModel>> mp3Info = ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().lite_mp3_info(mp3Id, "");
        mp3Info.enqueue(new DnsFallbackCallBack<TinyMp3ItemModel>() {
            @Override
            public void onCResponse(Call<BaseModel<TinyMp3ItemModel>> call, BaseModel<TinyMp3ItemModel> model) {
                mMp3ItemModel = model.getDatas();
                if (mMp3ItemModel != null && mMp3ItemModel.getId() != null) {
                    if (null != mStartStickerId) {
                        if (null != mFilterModel) {
                            // Posting to the handler runs the cache check, the service start and
                            // the fragment transaction on the main looper. If the theme is not
                            // cached, the download service gets both models and the ad continues
                            // through the preference-based fallback in startVideoFragment or
                            // startImageFragment.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isThemeCached = isThemeCached();
                                    if (!isThemeCached) {
                                        Intent intent = new Intent(activity, PreDownloadEffectService.class);
                                        intent.putExtra("TinyMp3ItemModel", mMp3ItemModel);
                                        intent.putExtra("TinyVideoFilterModel", mFilterModel);
                                        if (isImageAd) {
                                            intent.putExtra("AdType", "image");
                                        }
                                        activity.startService(intent);
                                    }
                                    if (isImageAd) {
                                        startImageFragment(isThemeCached);
                                    } else {
                                        startVideoFragment(isThemeCached);
                                    }
                                }
                            });
                        } else {
                            fallbackMp3();
                        }
                    } else {
                        // No sticker is pending, so only the cache state decides, and
                        // isThemeCached reports false when no sticker info is loaded; no download
                        // is started here.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean isThemeCached = isThemeCached();
                                if (isImageAd) {
                                    startImageFragment(isThemeCached);
                                } else {
                                    startVideoFragment(isThemeCached);
                                }
                            }
                        });
                    }
                } else {
                    fallbackMp3();
                }
            }

            @Override
            public void onCFailure(Call<BaseModel<TinyMp3ItemModel>> call, Throwable t) {
                fallbackMp3();
            }

            @Override
            public void onErrorMessage(String message) {
                super.onErrorMessage(message);
                fallbackMp3();
            }
        });
    }

    /**
     * Clearing mStartMp3Id tells a later sticker response to proceed alone. If the sticker is
     * still pending, nothing starts here; if it is already loaded, the download omits the mp3
     * model. With no sticker requested, the ad starts as if its effects were present.
     */
    private void fallbackMp3() {
        mStartMp3Id = null;
        if (null != mStartStickerId) {
            if (null != mFilterModel) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isThemeCached = isThemeCached();
                        if (!isThemeCached) {
                            Intent intent = new Intent(activity, PreDownloadEffectService.class);
                            intent.putExtra("TinyVideoFilterModel", mFilterModel);
                            if (isImageAd) {
                                intent.putExtra("AdType", "image");
                            }
                            activity.startService(intent);
                        }
                        if (isImageAd) {
                            startImageFragment(isThemeCached);
                        } else {
                            startVideoFragment(isThemeCached);
                        }
                    }
                });
            }
        } else {
            if (isImageAd) {
                startImageFragment(true);
            } else {
                startVideoFragment(true);
            }
        }
    }

    /**
     * Mirrors fetchMp3Info from the sticker side. When the mp3 was requested but has not arrived,
     * nothing starts and the later mp3 response takes over; a missing or id-less sticker goes to
     * fallbackSticker.
     */
    private void fetchStickerInfo(String effectId) {
        Call<BaseModel<TinyVideoStickerModel>> stickerInfo = ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getStickerInfo(effectId);
        stickerInfo.enqueue(new DnsFallbackCallBack<TinyVideoStickerModel>() {
            @Override
            public void onCResponse(Call<BaseModel<TinyVideoStickerModel>> call, com.ixdatia.datasdk.model.BaseModel<TinyVideoStickerModel> model) {
                mFilterModel = model.getDatas();
                if (mFilterModel != null && mFilterModel.getId() != null) {
                    if (null != mStartMp3Id) {
                        if (null != mMp3ItemModel) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isThemeCached = isThemeCached();
                                    if (!isThemeCached) {
                                        Intent intent = new Intent(activity, PreDownloadEffectService.class);
                                        intent.putExtra("TinyMp3ItemModel", mMp3ItemModel);
                                        intent.putExtra("TinyVideoFilterModel", mFilterModel);
                                        if (isImageAd) {
                                            intent.putExtra("AdType", "image");
                                        }
                                        activity.startService(intent);
                                    }
                                    if (isImageAd) {
                                        startImageFragment(isThemeCached);
                                    } else {
                                        startVideoFragment(isThemeCached);
                                    }
                                }
                            });
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean isThemeCached = isThemeCached();
                                if (!isThemeCached) {
                                    // The service start is wrapped so that a failure to start it
                                    // still lets the ad fragment start below.
                                    try {
                                        Intent intent = new Intent(activity, PreDownloadEffectService.class);
                                        intent.putExtra("TinyVideoFilterModel", mFilterModel);
                                        if (isImageAd) {
                                            intent.putExtra("AdType", "image");
                                        }
                                        activity.startService(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                if (isImageAd) {
                                    startImageFragment(isThemeCached);
                                } else {
                                    startVideoFragment(isThemeCached);
                                }
                            }
                        });
                    }
                } else {
                    fallbackSticker();
                }
            }

            @Override
            public void onCFailure(Call<BaseModel<TinyVideoStickerModel>> call, Throwable t) {
                fallbackSticker();
            }

            @Override
            public void onErrorMessage(String message) {
                super.onErrorMessage(message);
                fallbackSticker();
            }
        });
    }

    /**
     * Clearing mStartStickerId lets a later mp3 response start the fragment. With the mp3 already
     * loaded it starts now using the cache state, which is false without sticker info. With no mp3
     * requested either, the ad starts as if its effects were present.
     */
    private void fallbackSticker() {
        mStartStickerId = null;
        if (null != mStartMp3Id) {
            if (null != mMp3ItemModel) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isThemeCached = isThemeCached();
                        if (isImageAd) {
                            startImageFragment(isThemeCached);
                        } else {
                            startVideoFragment(isThemeCached);
                        }
                    }
                });
            }
        } else {
            if (isImageAd) {
                startImageFragment(true);
            } else {
                startVideoFragment(true);
            }
        }
    }

    /**
     * Each non-null id sends its own request, and the two callbacks coordinate through the shared
     * fields. It is called only with a non-empty sticker id, so at least the sticker request goes
     * out.
     */
    private void loadEffects(String mp3Id, String stickerId) {
        if (mp3Id != null || stickerId != null) {
            if (mp3Id != null) {
                fetchMp3Info(mp3Id);
            }
            if (stickerId != null) {
                fetchStickerInfo(stickerId);
            }
        }
    }

    /**
     * Records the requested ids and selects the video path before any request. Without a sticker
     * id the mp3 is not fetched at all and the ad starts directly.
     */
    private void handleVideoAd(ActiveModel model) {
        mStartMp3Id = model.getMp3id();
        mStartStickerId = model.getEffect_id();

        isImageAd = false;
        LogUtils.d(TAG, "handleAdVideoFragment mStartMp3Id: " + mStartMp3Id + " mStartStickerId: " + mStartStickerId);
        if (!TextUtils.isEmpty(mStartStickerId))
            loadEffects(mStartMp3Id, mStartStickerId);
        else
            startVideoFragment(true);
    }

    /**
     * isImageAd must be set before loadEffects, because the async callbacks read it to pick this
     * image path.
     */
    private void handleImageAd(ActiveModel model) {
        mStartMp3Id = model.getMp3id();
        mStartStickerId = model.getEffect_id();

        isImageAd = true;
        LogUtils.d(TAG, "handleAdImageFragment mStartMp3Id: " + mStartMp3Id + " mStartStickerId: " + mStartStickerId);
        if (!TextUtils.isEmpty(mStartStickerId))
            loadEffects(mStartMp3Id, mStartStickerId);
        else
            startImageFragment(true);
    }

    /**
     * Uses the image-ad preference keys; with no cached fallback effect, it skips the ad and takes
     * the delayed exit instead of showing it.
     */
    private void startImageFragment(boolean currentStickerExist) {
        LogUtils.d(TAG, "startImageFragment currentStickerExist = " + currentStickerExist);
        if (currentStickerExist) {
            showSplashAd(activeModel);
        } else {
            if (!TextUtils.isEmpty(PreferenceUtils.getPreEffectIdAdImage(activity))) {
                activeModel.setEffect_id(PreferenceUtils.getPreEffectIdAdImage(activity));
                activeModel.setMp3id(PreferenceUtils.getPreMp3IdAdImage(activity));
                LogUtils.d(TAG, "startImageFragment activeModel effect= " + activeModel.getEffect_id() + " mp3= " + activeModel.getMp3id());
                showSplashAd(activeModel);
            } else {
                LogUtils.d(TAG, "startImageFragment is false");
                showSplashDelayed();
            }
        }
    }

    /**
     * An empty stored A/B tag counts as a first launch: the user is new and the current time is
     * saved as the newbie date. Later launches stay new while DateUtils.diffDays gives at most 7
     * for the saved date. A date that fails to parse leaves diffDays at -1, which also counts as
     * new; no saved date means an older user.
     */
    private boolean isRecentNewUser() {
        boolean isNew = false;
        if (TextUtils.isEmpty(PreferenceUtils.getAbTest2((this)))) {
            LogUtils.d(TAG, "是新安装用户");
            isNew = true;
            PreferenceUtils.setNewbieAd(SplashActivity.this, DateUtils.getNow());
        } else {//是老用户
            String newbieAdDate = PreferenceUtils.getNewbieAd(SplashActivity.this);
            if (TextUtils.isEmpty(newbieAdDate)) {
                LogUtils.d(TAG, "是老用户");
            } else {//新用户
                int diffDays = -1;
                try {
                    diffDays = DateUtils.diffDays(new Date(), DateUtils.parseDateTime(newbieAdDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (diffDays <= 7) {
                    isNew = true;
                    LogUtils.d(TAG, "是7天内新用户 ：" + diffDays);
                } else {
                    LogUtils.d(TAG, "不是7天内新用户");
                }
            }
        }
        return isNew;
    }

    /**
     * Reads the same A/B tag as isRecentNewUser, so it reflects a first launch only when it runs
     * before requestAbStart stores a tag, as it does in onCreate.
     */
    private boolean isNewInstall() {
        boolean isNew = false;
        if (TextUtils.isEmpty(PreferenceUtils.getAbTest2((SplashActivity.this)))) {//是新安装用户
            LogUtils.d(TAG, "是新安装用户");
            isNew = true;
        }
        return isNew;
    }
}
