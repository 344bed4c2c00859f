package com.bokecc.dance.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bokecc.basic.dialog.AppInstallDialog;
import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.dialog.NotifyOpenDialog;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ObjectFileUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.broadcastReceiver.FollowBroadcastReceiver;
import com.bokecc.dance.fragment.MineFragment;
import com.bokecc.dance.fragment.MyAttentionFragment;
import com.bokecc.dance.fragment.RecommendFragment;
import com.bokecc.dance.interfacepack.PageLoader;
import com.bokecc.dance.player.media.MediaWrapperHolder;
import com.bokecc.dance.sdk.UploadManager;
import com.bokecc.dance.task.ActivateTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.UpdateChecker;
import com.bokecc.dance.views.CustomViewPager;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.HasNewFollowModel;
import com.ixdatia.datasdk.model.Question;
import com.ixdatia.datasdk.model.ReleaseInfo;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zhy.com.highlight.HighLight;

public class MainActivity extends BaseActivity implements PageLoader {
    public static final int DANCE_TAB = 0;
    private String tag = "MainActivity";
    private boolean launchedFromNotification = false;
    private boolean launchedFromScheme = false;
    private FollowBroadcastReceiver followReceiver;
    private ActionReceiver actionReceiver;
    private int initialTab;
    private long lastBackPressTime;
    private RadioGroup tabGroup;
    private MyAttentionFragment attentionFragment;
    private MineFragment mineFragment;
    RecommendFragment recommendFragment;
    private HomePageAdapter pageAdapter;
    public TextView tv_follow_new;
    public TextView tv_me_new;
    public CustomViewPager main_viewPager;
    private RadioButton tinyVideoRadio, meRadio, followRadio;
    public boolean isOldUser = true;
    private String channel = "";
    private HighLight guideHighlight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long start = System.currentTimeMillis();
        setContentView(R.layout.activity_main);
        setSwipeEnable(false);
        // Android M后的权限处理
        requestRuntimePermissions();
        // 判断是否为老用户
        checkOldUser();
        // 去除主题背景
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        StatisticsUtils.onEvent(getApplicationContext(), "EVENT_HOME_HOME_NUM_FOUR_FIVE");

        launchedFromNotification = getIntent().getBooleanExtra("notification", false);
        launchedFromScheme = getIntent().getBooleanExtra("isscheme", false);

        initialTab = getIntent().getIntExtra("tab", 0);
        initViewsAndTabs();
        initPlaceholder();

        registerActionReceiver();
        registerFollowReceiver();

        checkSchemeLaunch();
        DeviceInfo.loadUserAgent(this);
        showNotifyDialog();

        LogUtils.log(tag, "time:" + (System.currentTimeMillis() - start));

        uploadInfo();

    }

    private void checkOldUser() {
        String recommendCache = ObjectFileUtils.loadString("CACHE_KEY_RECOMMEND");
        if (TextUtils.isEmpty(recommendCache)) {
            isOldUser = false;
        } else {
            isOldUser = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestRuntimePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (permissions.size() != 0) {
                String[] pers = new String[permissions.size()];
                permissions.toArray(pers);
                requestPermissions(pers, 1024);
            }
        }
    }

    /**
     * 与已上报的值比较，有更大的新值时记录下来并返回 true
     */
    private boolean recordNewBags() {
        boolean isUploadInstallApp = false;

        String bags = PreferenceUtils.getBags(getApplicationContext());
        if (TextUtils.isEmpty(bags) || "0".equals(bags)) {
            PreferenceUtils.setPostBags(getApplicationContext(), "0");
        } else {
            String postBags = PreferenceUtils.getPostBags(getApplicationContext());
            if (TextUtils.isEmpty(postBags)) {
                PreferenceUtils.setPostBags(getApplicationContext(), bags);
                isUploadInstallApp = true;
            } else {
                int postBadge = Integer.valueOf(postBags);
                int badge = Integer.valueOf(bags);
                if (badge > postBadge) {
                    PreferenceUtils.setPostBags(getApplicationContext(), bags);
                    isUploadInstallApp = true;
                }
            }
        }

        return isUploadInstallApp;
    }

    private void uploadInfo() {
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<List<String>> emitter) throws Exception {
                if (recordNewBags())
                    emitter.onNext(AppUtils2.getNonSystemPackages(getApplicationContext()));
                else
                    emitter.onComplete();
            }

        }).map(new Function<Object, String>() {
            @Override
            public String apply(@io.reactivex.annotations.NonNull final Object o) throws Exception {
                String s = "";
                List<String> list = (List<String>) o;
                if (list != null && list.size() > 0) {
                    s = "";
                    for (int i = 0; i < list.size(); i++) {
                        if (TextUtils.isEmpty(s)) {
                            s = list.get(i);
                        } else {
                            s = s + "," + list.get(i);
                        }
                    }
                }
                return s;
            }

        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                if (!TextUtils.isEmpty(s)) {
                    Log.i(tag, "accept: s---" + s);
                    ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                            .postInfo(s)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {

                                }
                            });
                }
            }
        });
    }

    /**
     * 显示引导开启通知 dialog
     */
    private void showNotifyDialog() {
        if (!PreferenceUtils.isHasShowNotifyDialog(this)) {
            if (!AppUtils2.isNotificationEnabled(this)) {
                StatisticsUtils.onEvent(activity, "EVENT_HOME_SHOW_NOTIFYDIALOG");
                final NotifyOpenDialog notifyDialog = new NotifyOpenDialog(this);
                notifyDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils2.openAppDetailSettings(activity);
                        StatisticsUtils.onEvent(activity, "EVENT_HOME_SET_NOTIFY");
                        notifyDialog.dismiss();
                    }
                });
                notifyDialog.show();
                PreferenceUtils.setHasShowNotifyDialog(this, true);
            }
        }
    }

    private void initPlaceholder() {

    }

    private void releasePlaceholder() {

    }

    @Override
    protected void onStop() {

        Log.i(tag, "onStop");

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AccountUtil.isLoggedIn()) {
            refreshLoginState();
        } else {
            hideBadges();
        }
        showTips();
    }

    private void initViewsAndTabs() {
        bindViews();
        loadInitialData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void bindViews() {
        tv_me_new = (TextView) findViewById(R.id.tv_me_new);
        tv_follow_new = (TextView) findViewById(R.id.tv_follow_new);

        tabGroup = (RadioGroup) findViewById(R.id.main_tab_RadioGroup);
        followRadio = (RadioButton) findViewById(R.id.radio_follow);
        meRadio = (RadioButton) findViewById(R.id.radio_me);
        tinyVideoRadio = (RadioButton) findViewById(R.id.radio_tiny_video);
        if (AccountUtil.isLoggedIn()) {
            meRadio.setText(getString(R.string.home_me));
        } else {
            meRadio.setText(getString(R.string.home_nologin));
        }
        main_viewPager = (CustomViewPager) findViewById(R.id.pager);
        loadChannel();
        setupViewPager();
        setTabListeners();
        findViewById(R.id.tv_me_new).setVisibility(View.GONE);
    }

    private void loadChannel() {
        channel = PreferenceUtils.getAbFlag2(this);
        if (TextUtils.isEmpty(channel))
            channel = "A";
    }

    private void setTabListeners() {
        followRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attentionFragment != null && attentionFragment.getUserVisibleHint()) {
                    attentionFragment.onTabReselected();
                }
                if (tv_follow_new != null) {
                    if (tv_follow_new.getVisibility() == View.VISIBLE) {
                        if (attentionFragment != null) {
                            attentionFragment.setHasNew(true);
                            if (attentionFragment.getUserVisibleHint()) {
                                attentionFragment.refresh(true);
                            }
                        }
                        tv_follow_new.setVisibility(View.GONE);
                    }
                }
                main_viewPager.setCurrentItem(1, false);
            }
        });


        tinyVideoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_viewPager.setCurrentItem(0, false);
            }
        });

        meRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_viewPager.setCurrentItem(2, false);

                if (tv_me_new.getVisibility() == View.VISIBLE) {
                    tv_me_new.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            int i = grantResults[0];
        }
    }

    private void setupViewPager() {
        pageAdapter = new HomePageAdapter(getSupportFragmentManager());
        try {
            if (main_viewPager != null) {
                main_viewPager.setAdapter(pageAdapter);
                main_viewPager.setOffscreenPageLimit(4);
            }

            if (launchedFromNotification) {
                meRadio.setChecked(false);
                followRadio.setChecked(false);
                String type = getIntent().getStringExtra("EXTRA_WEBVIEW_TYPE");
                if ("12".equals(type)) {
                    main_viewPager.setCurrentItem(1, false);
                    tabGroup.check(R.id.radio_follow);
                }
            } else if (initialTab == 1) {
                main_viewPager.setCurrentItem(1, false);
                tabGroup.check(R.id.radio_follow);
                if (tv_follow_new != null) {
                    tv_follow_new.setVisibility(View.GONE);
                }
            } else {
                selectTinyVideoTab();
            }
            selectSpaceTab();
            main_viewPager.setOnPageChangeListener(new HomePageChangeListener());
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    private void selectSpaceTab() {
        final int spaceType = activity.getIntent().getIntExtra("space_type", 0);
        if (spaceType != 0) {
            main_viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    main_viewPager.setCurrentItem(spaceType, false);
                    tabGroup.check(R.id.radio_me);
                }
            }, 200);
        }
    }

    @Override
    protected void onRestart() {
        AppUtils.logDebug(tag, "onRestart");
        super.onRestart();
        reportPageView();
        if (!AccountUtil.isLoggedIn()) {
            meRadio.setText(getString(R.string.home_nologin));
        }
    }

    public class HomePageAdapter extends FragmentStatePagerAdapter {
        public HomePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result;
            LogUtils.log(tag, "getItem :" + position);
            if (position == 0) {
                result = recommendFragment != null ? recommendFragment : (
                        recommendFragment = RecommendFragment.newInstance());
            } else if (position == 1) {
                result = attentionFragment != null ? attentionFragment : (
                        attentionFragment = MyAttentionFragment.newInstance());
            } else {
                result = mineFragment != null ? mineFragment : (
                        mineFragment = MineFragment.Companion.newInstance());
            }
            return result;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    @Override
    public void nextPage(PageCallback pageCallback) {

        if (main_viewPager.getCurrentItem() == 0 && recommendFragment != null) {
            recommendFragment.nextPage(pageCallback);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int tab = intent.getIntExtra("tab", 0);
        if (tab == 1) {
            main_viewPager.setCurrentItem(1);
            if (tv_follow_new != null) {
                tv_follow_new.setVisibility(View.GONE);
            }
        } else if (tab == 2) {
            main_viewPager.setCurrentItem(2);
        } else if (tab == 3) {
            main_viewPager.setCurrentItem(3);
        } else {
            loadInitialData();
        }
        selectSpaceTab();
    }

    public class HomePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int arg0) {
            switch (main_viewPager.getCurrentItem()) {
                case 0:
                    StatisticsUtils.onEvent(MainActivity.this, "EVENT_XBGCW_TINYVIDE_SHOW");
                    tinyVideoRadio.setChecked(true);
                    meRadio.setChecked(false);
                    followRadio.setChecked(false);
                    tabGroup.check(R.id.radio_tiny_video);
                    Intent intent = new Intent("com.bokecc.basic.download.service.stopmp3");
                    sendBroadcast(intent);
                    break;
                case 1:
                    StatisticsUtils.onEvent(MainActivity.this, "EVENT_XBGCW_GUANZHU_SHOW");
                    tinyVideoRadio.setChecked(false);
                    meRadio.setChecked(false);
                    followRadio.setChecked(true);
                    tabGroup.check(R.id.radio_follow);
                    Intent followIntent = new Intent("com.bokecc.basic.download.service.stopmp3");
                    sendBroadcast(followIntent);
                    break;
                case 2:
                    StatisticsUtils.onEvent(MainActivity.this, "EVENT_XBGCW_MY_SHOW");
                    tinyVideoRadio.setChecked(false);
                    meRadio.setChecked(true);
                    followRadio.setChecked(false);
                    tabGroup.check(R.id.radio_me);

                    Intent meIntent = new Intent("com.bokecc.basic.download.service.stopmp3");
                    sendBroadcast(meIntent);
                    break;
                default:
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    protected void onStart() {
        AppUtils.logDebug(tag, "onStart");
        super.onStart();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1001 == requestCode) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtras(data);
                startActivity(intent);
            }
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveDownloadData();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        releasePlaceholder();
        unregisterActionReceiver();
        unregisterFollowReceiver();
    }


    /**
     * 保存下载数据，出错时忽略
     */
    private void saveDownloadData() {
        Log.i(tag, "saveDownloadData");
        try {
            UploadManager.saveData();
        } catch (Exception e) {
            // do nothing
        }
    }

    private void loadInitialData() {
        reportPageView();
        loadQuestion();
        new UpdateChecker(this).checkForUpdate();
    }

    @Override
    public void onBackPressed() {
        if (lastBackPressTime == 0 || System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            AppUtils2.showToast(this, "再按一次退出程序");
        } else {
            try {
                stopPlayer();
                saveDownloadData();
                if (launchedFromScheme) {
                    finish();
                } else {
                    // 回到系统桌面
                    Intent setIntent = new Intent(Intent.ACTION_MAIN);
                    setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    setIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(setIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();
        }

    }

    private void stopPlayer() {
        MediaWrapperHolder.getInstance().resetMedia();
    }

    private void selectTinyVideoTab() {
        tinyVideoRadio.setChecked(true);
        main_viewPager.setCurrentItem(0, false);
    }

    private void reportPageView() {
        final String PAGE_NAME = "MainActivity";
        TaskExecutor.execute(new ActivateTask(getApplicationContext(), null), new String[]{PAGE_NAME}); // 请求异步任务
    }

    private void refreshLoginState() {
        if (AccountUtil.isLoggedIn()) {
            fetchNewFollowStatus();
            fetchMessageCount();
        }
    }

    private void fetchNewFollowStatus() {
        if (tv_follow_new.getVisibility() != View.VISIBLE
                || main_viewPager.getCurrentItem() == 1) {
            ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                    .getHasNewFollow()
                    .enqueue(new DnsFallbackCallBack<HasNewFollowModel>() {
                        @Override
                        public void onCResponse(Call<BaseModel<HasNewFollowModel>> call, BaseModel<HasNewFollowModel> model) {
                            if (model != null && model.getDatas() != null && !TextUtils.isEmpty(model.getDatas().getHas_new_follow())) {
                                if ("1".equals(model.getDatas().getHas_new_follow())) {
                                    tv_follow_new.setVisibility(View.VISIBLE);
                                    tv_follow_new.setText("");

                                    if (main_viewPager.getCurrentItem() == 1) {
                                        tv_follow_new.setVisibility(View.GONE);
                                    }
                                } else if ("0".equals(model.getDatas().getHas_new_follow())) {
                                    tv_follow_new.setVisibility(View.GONE);
                                }
                            }

                        }

                        @Override
                        public void onCFailure(Call<BaseModel<HasNewFollowModel>> call, Throwable t) {

                        }
                    });
        }
    }

    private void fetchMessageCount() {
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getMessages(), new SimpleResultCallback<com.ixdatia.datasdk.model.Message>() {
            @Override
            public void onSuccess(com.ixdatia.datasdk.model.Message model, ResultCallback.PageInfo pInfo) throws Exception {
                if (model != null) {
                    if (model.total > 0) {
                        tv_me_new.setVisibility(View.VISIBLE);
                        if (model.total > 99) {
                            tv_me_new.setText("99+");
                            if (mineFragment != null) {
                                mineFragment.tvNewMessage.setText("99+");
                                mineFragment.tvNewMessage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            tv_me_new.setText(model.total + "");
                            if (mineFragment != null) {
                                mineFragment.tvNewMessage.setText(model.total + "");
                                mineFragment.tvNewMessage.setVisibility(View.VISIBLE);
                            }
                        }
                        PreferenceUtils.setAllMessageNum(getApplicationContext(), model.total);
                    } else {
                        tv_me_new.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String message, int code) throws Exception {

            }
        });
    }

    private void hideBadges() {
        if (tv_follow_new != null) {
            tv_follow_new.setVisibility(View.GONE);
        }

        if (tv_me_new != null) {
            tv_me_new.setVisibility(View.GONE);
        }
    }


    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.bokecc.dance.logoutorlogin":
                    if (mineFragment != null) {
                        mineFragment.refreshUserInfo();
                    }
                case "com.bokecc.dance.userregister":
                    meRadio.setText(getString(R.string.home_me));
                    break;
                case "com.bokecc.dance.logoutorlogout":
                    meRadio.setText(getString(R.string.home_nologin));

                    if (tv_follow_new != null) {
                        if (tv_follow_new.getVisibility() == View.VISIBLE) {
                            tv_follow_new.setVisibility(View.GONE);
                        }
                    }

                    if (tv_me_new != null) {
                        if (tv_me_new.getVisibility() == View.VISIBLE) {
                            tv_me_new.setVisibility(View.GONE);
                        }
                    }

                    try {
                        List<DownloadTask2> tasks = DownloadTaskManager.getInstance(context).getDownloadingTasks();
                        for (int i = 0; i < tasks.size(); i++) {
                            DownloadTaskManager.getInstance(context).pauseTask(tasks.get(i));
                        }
                    } catch (Exception e) {

                    }

                    if (mineFragment != null) {
                        mineFragment.refreshUserInfo();
                    }
                    break;
                case "com.bokecc.dance.refreshhome":
                {
                    if (attentionFragment != null) {
                        attentionFragment.refresh(true);
                    }

                    if (mineFragment != null) {
                        mineFragment.refreshUserInfo();
                    }

                    if (AccountUtil.isLoggedIn())
                        ObjectFileUtils.saveString("", "CACHE_KEY_ALL_FOLLOW_1" + AccountUtil.getUserId());
                    break;
                }
                case "com.bokecc.dance.updateapp":
                    try {
                        final String appPath = intent.getStringExtra("apppath");
                        if (!isOwnPackageArchive(appPath)) {
                            break;
                        }
                        ReleaseInfo info = (ReleaseInfo) intent.getSerializableExtra("info");
                        AppInstallDialog.getInstance(activity).setData(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    IntentUtils.installApk(appPath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, info).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    if (attentionFragment != null) {
                        attentionFragment.refresh(true);
                    }
            }
        }
    }


    private boolean isOwnPackageArchive(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        PackageInfo archiveInfo = getPackageManager().getPackageArchiveInfo(path, 0);
        return archiveInfo != null && getPackageName().equals(archiveInfo.packageName);
    }

    private void registerActionReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter actionIntentFilter = new IntentFilter();
        actionIntentFilter.addAction("com.bokecc.dance.logoutorlogout");
        actionIntentFilter.addAction("com.bokecc.dance.logoutorlogin");
        actionIntentFilter.addAction("com.bokecc.dance.refreshhome");
        actionIntentFilter.addAction("com.bokecc.dance.updateapp");
        actionIntentFilter.addAction("com.bokecc.dance.userregister");
        try {
            registerReceiver(actionReceiver, actionIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterActionReceiver() {
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }

    private void registerFollowReceiver() {
        followReceiver = new FollowBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bokecc.dance.profile.follow");
        filter.addAction("com.bokecc.dance.profile.unfollow");
        registerReceiver(followReceiver, filter);
        followReceiver.setFollowListener(new FollowBroadcastReceiver.FollowListener() {

            @Override
            public void onUpdate() {
            }

            @Override
            public void onFollow() {
                if (attentionFragment != null) {
                    attentionFragment.onFollowed();
                }
                if (mineFragment != null) {
                    mineFragment.refreshUserInfo();
                }
            }

            @Override
            public void onUnfollow() {
                if (attentionFragment != null) {
                    attentionFragment.onUnfollowed();
                }
                if (mineFragment != null) {
                    mineFragment.refreshUserInfo();
                }
            }
        });
    }

    private void unregisterFollowReceiver() {
        if (followReceiver != null) {
            unregisterReceiver(followReceiver);
        }
    }

    private void checkSchemeLaunch() {
        String action = getIntent().getScheme();
        String scheme = getResources().getString(R.string.tangdouscheme);
        if (!TextUtils.isEmpty(action) && action.equals(scheme) && getIntent().getData() != null) {
            launchedFromScheme = true;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 评分弹窗检查：启动计数超过3次后，未评分或距上次评分满30天时弹出
     */
    private Runnable checkDialogTask = new Runnable() {
        @Override
        public void run() {
            if (activity == null) return;

            boolean has = PreferenceUtils.isFlagSet(getApplicationContext(), DeviceInfo.appVersion);
            if (!has) {
                int c = PreferenceUtils.getIntValue(getApplicationContext(), DeviceInfo.appVersion);
                if (c > 3) {
                    String rateTime = PreferenceUtils.getRateValue(getApplicationContext(), DeviceInfo.appVersion);
                    if (TextUtils.isEmpty(rateTime)) {
                        if (activity != null)
                            DialogHelper.showRateDialog(MainActivity.this);
                    } else {
                        try {
                            long l = DateUtils.diffDays(new Date(), DateUtils.parseDateTime(rateTime));
                            if (l >= 30) {
                                if (activity != null)
                                    DialogHelper.showRateDialog(MainActivity.this);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    c++;
                    PreferenceUtils.setIntValue(getApplicationContext(), c, DeviceInfo.appVersion);
                }
            }
        }
    };

    private void showQuestionDialog(final Question question) {
        DialogHelper.createGeneralDialog(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendQuestionAnswer("1", question.issue);
                        IntentUtils.openWebView(MainActivity.this, "", question.url, "");
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendQuestionAnswer("0", question.issue);
                    }
                }, null, question.content, "我来参与一下", "下次再说"
        ).setLineSpacing(1.5f);

    }

    private void loadQuestion() {

        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getQuestion(), new SimpleResultCallback<Question>() {
            @Override
            public void onSuccess(Question model, ResultCallback.PageInfo pInfo) throws Exception {
                if (model != null && !TextUtils.isEmpty(model.is_show) && model.is_show.equals("1")) {
                    showQuestionDialog(model);
                }
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
            }
        });
    }

    private void sendQuestionAnswer(String type, String issue) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("issue", issue);
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().sendQuestion(), null);
    }


    public void showTips() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PreferenceUtils.isShowedCollect(activity) && !PreferenceUtils.isShowMyCollect(activity)) {

                    try {
                        guideHighlight = new HighLight(activity).b(true).a(true)
                                .addHighLight(meRadio, R.layout.layout_gcw_known7, new TipPositioner(), new zhy.com.highlight.c.b())
                        ;
                        guideHighlight.e();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PreferenceUtils.setShowMyCollect(activity, true);
                }
            }
        }, 500);
    }

    private static class TipPositioner extends zhy.com.highlight.b.a {
        public TipPositioner() {
        }

        @Override
        public void a(float viewWidth, float viewHeight, RectF targetRect, HighLight.c position) {
            position.c = targetRect.width() / 2 + viewWidth;
            position.d = targetRect.height() + viewHeight + 50;
        }
    }

    public void clickKnown(View view) {
        if (guideHighlight != null && guideHighlight.c()) {
            guideHighlight.f();
        }
    }
}
