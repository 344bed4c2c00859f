/*
 * Bootstraps the app as a Tinker application-like delegate. onBaseContextAttached installs
 * MultiDex and the hot-patch loader, and onCreate then stores the real Application in static
 * fields and runs a fixed chain of set-ups. The heavy part of that chain (channel, device info,
 * assets, media libraries, location, ads, crash handler, database, X5, Bugly, PushManager) runs
 * only when the current process name equals the package name. Umeng push, Umeng analytics and
 * TalkingData are set up in every process. Other code reads the shared state through the public
 * statics and through getAppContext, getAppResources and getGlobalApp.
 */
package com.bokecc.dance.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alimama.mobile.sdk.MMUSDK;
import com.alimama.mobile.sdk.config.MMUSDKFactory;
import com.alimama.mobile.sdk.config.system.MMLog;
import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.bokecc.basic.location.LocationData;
import com.bokecc.basic.location.LocationProvider;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.AssetCopier;
import com.bokecc.basic.utils.ChannelUtils;
import com.bokecc.basic.utils.CrashHandler;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.MapUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.interfacepack.OnTaskListener;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.sdk.UploadManager;
import com.bokecc.dance.greendao.DaoManager;
import com.bokecc.dance.greendao.helper.DatabaseInitializer;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.xmpush.UMPushIntentService;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.bokecc.tinyvideo.media.HttpProxyCacheHelper;
import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushAdapter;
import com.lansosdk.box.LanSoEditorBox;
import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.LoadLanSongSdk;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * All state lives in static fields, so each app process has its own copy, filled by that process's
 * onCreate.
 */
public class GlobalApplication extends DefaultApplicationLike {
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";
    /**
     * The Application instance that hosts this delegate, cast to BaseGlobalApplication in
     * onCreate; it is null until then, and getAppContext returns it.
     */
    private static 	BaseGlobalApplication mApp;
    public static  Handler LoginHandler;
    /**
     * Set first in onCreate and returned by getGlobalApp.
     */
    private static 	GlobalApplication mGlobalApp;
    /**
     * Assigned by initMMuSdk; it stays null if the factory call throws.
     */
    public static MMUSDK mMmuSDK;//口袋广告
    /**
     * Replaced by a fresh instance the first time updateLocation creates the provider.
     */
    public static LocationData mLocationData = new LocationData();
    /**
     * Created once by updateLocation; later calls only restart it.
     */
    public static LocationProvider mLocationProviderGD;
    public static OnTaskListener iPushClickOrDismiss;
    public static String share_id = "";
    public static boolean isfollow = false;
    public static int setpid = 1;
    public static int session = 1;
    public static String pageAction = "";
    /**
     * Filled by getChannel with the part of the channel before the first underscore, or with the
     * UMENG_CHANNEL resource as fallback; it keeps "" in processes where getChannel never ran.
     */
    public static String umeng_channel = "";
    /**
     * Set only when the channel string contains an underscore; it then holds the second
     * underscore-separated part.
     */
    public static String umeng_channel_ID = "";



    /** 口袋广告2号**/
    public static int mAdPosition_2 = 1;
    /** 口袋广告6号**/
    public static int mAdPosition_6 = 5;
    /** 口袋广告2号id**/
    public static int mAdId_2 =79228716;
    /** 口袋广告6号id**/
    public static int mAdId_6 = 154406730;
    /** 口袋广告download id**/
    public static int mAdId_down = 154450042;
    /** 口袋广告play id**/
    public static int mAdId_play = 157286552;
    /** 口袋广告hongtu id**/
    public static int mAdId_hongtu = 121532379;
    /** 口袋广告toutiao id**/
    public static int mAdId_toutiao = 92058198;

    /**口袋广告AdId_voice id**/
    public static int mAdId_voice = 162470002;


    /**口袋广告AdId_splash id**/
    public static int mAdId_splash = 165488939;

    /**口袋广告AdId_recommend id**/
    public static int mAdId_recommend = 188614221;
    /**
     * 用来标识是否启用了厂商push服务
     */
    public static boolean mSkipUmPush = false;

    public static final String TAG = "GlobalApplication";
    public static final String SLEEP_INTENT = "org.videolan.vlc.SleepIntent";
    public static final String KEY_WHITE = "white.png";
    public static final String KEY_TRANS = "transparent.png";
    public static final String KEY_WATER_MASK = "icon_logo_ixdatia.png";

    /**
     * Computed once at class load as an eighth of the maximum heap in bytes; createImageCache uses
     * it as the size of a MEMORY-type cache.
     */
    private static long DISK_IMAGECACHE_SIZE = Runtime.getRuntime().maxMemory() / 8;
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    private static int DISK_IMAGECACHE_QUALITY = 100; // PNG is lossless so quality is ignored

    /**
     * Only forwards the Tinker launch values; the hosting Application is reached later through
     * getApplication.
     */
    public GlobalApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Elapsed time is logged at the end even when a step threw and the catch below swallowed
        // it.
        long start = System.currentTimeMillis();
        try {
            // Both statics are stored before anything else, because later steps reach the context
            // through getAppContext or mApp, for example HttpProxyCacheHelper.initCache,
            // savexiwuExclude and initOPush.
            mGlobalApp = this;
            mApp = (BaseGlobalApplication) getApplication();
            // getProcessName returns null when no running process matches this pid, and the
            // isEmpty check then skips the main-process block.
            String currentProcessName = getProcessName(getApplication());
            if (!TextUtils.isEmpty(currentProcessName)
                    && getApplication().getPackageName().equals(currentProcessName)) {
                // Must run before initAppInfo, which copies umeng_channel into
                // DeviceInfo.channelName; the three registrations after the block also read the
                // channel fields.
                getChannel(getApplication());
                initAppInfo();//初始化设备信息
                copyPicToSDCard();//将图片复制到SDcard
                savexiwuExclude();
                HttpProxyCacheHelper.initCache(getAppContext());
                initLanSong();
                initQupaiData();
                initAsyncTask();
                disableConnectionReuseIfNecessary();
                updateLocation();//位置更新
                initMMuSdk();//口袋广告初始化
                StatisticsUtils.init();
                // The crash handler is installed only after the steps above, so a failure in one
                // of them reaches only the surrounding catch.
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());//这是崩溃日志
                initGreenDao();//数据库初始化
                initDataSet();//第三方sdk初始化，异步
                initTBS();
                // Reads DeviceInfo.modeFlag, so it has to follow initAppInfo.
                initBeta();
                initOPush();

            }
            // Runs in every process; outside the main process getChannel was not called, so
            // umeng_channel and umeng_channel_ID are still "" here.
            initUMPush();
            registerUmeng(umeng_channel_ID, umeng_channel);
            registerTalkData(umeng_channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long end = System.currentTimeMillis();
        LogUtils.logDebug(TAG, "time:" + (end - start));
    }

    /**
     * Turns on hot patching with automatic download and automatic patch merging, and no restart
     * prompt; the listener callbacks do nothing.
     */
    private void initBeta() {
        Beta.enableHotfix = true;//是否启用热更新功能
        Beta.canAutoDownloadPatch = true;//设置是否自动下载补丁
        Beta.canAutoPatch = true;//设置是否自动合成补丁
        Beta.canNotifyUserRestart = false;//补丁应用后是否弹窗通知用户重启

        /**
         * 设置监听器，用于监听补丁接收的状态与合成的状态
         */
        Beta.betaPatchListener = new BetaPatchListener() {

            @Override
            public void onPatchReceived(String patchFileUrl) {

            }

            @Override
            public void onDownloadReceived(long savedLength, long totalLength) {
            }

            @Override
            public void onDownloadSuccess(String msg) {
            }

            @Override
            public void onDownloadFailure(String msg) {
            }

            @Override
            public void onApplySuccess(String msg) {
            }

            @Override
            public void onApplyFailure(String msg) {
            }

            @Override
            public void onPatchRollback() {

            }
        };

        // Because initAppInfo ends by setting DeviceInfo.modeFlag to false, both calls pass false.
        Bugly.setIsDevelopmentDevice(getApplication(), DeviceInfo.modeFlag);
        Bugly.init(getApplication(), getApplication().getString(R.string.BUGLY_APPID), DeviceInfo.modeFlag);
    }

    // android默认对方法数有65535的限制，当你的App方法数超过上限，就会报错，这种场景下，就需要使用Multidex分包
    @TargetApi(value = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        // MultiDex is installed before Tinker so that classes in secondary dex files can be loaded
        // before onCreate runs.
        super.onBaseContextAttached(base);
        MultiDex.install(base);
        Beta.installTinker(this);
    }

    @TargetApi(value = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        // Forwards to the hosting Application, since this delegate is not an Application itself.
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    public void onTerminate() {
        // Releases the Bugly/Beta set-up made in initBeta.
        super.onTerminate();
        Beta.unInit();//反初始化
    }

    private void initTBS() {
        // setDownloadWithoutWifi(false) restricts the X5 core download to Wi-Fi; the callback
        // below only logs whether the core loaded.
        QbSdk.setDownloadWithoutWifi(false);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，true表x5内核加载成功，否则表加载失败，会自动切换到系统内核。
                LogUtils.logInfo("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        // x5内核初始化接口
        QbSdk.initX5Environment(getApplication(), cb);
    }

    private void initDataSet() {
        // 第三方sdk初始化
        TaskExecutor.execute(new SdkInitTask(getApplication()), new String[]{""});
    }

    /**
     * 初始化拍照时需要使用到的图片
     */
    private void copyPicToSDCard() {
        // Two separate try blocks, so a failure while deleting the old directory does not stop the
        // default images from being copied.
        try {
            // The deleted path is the background directory with every occurrence of "new" removed
            // from it.
            FileUtils2.deleteDirectory(FileUtils2.getBackgroundDir().replace("new",""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AssetCopier.copyDefaultImages(getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAppInfo() {
        try {
            // The PackageInfo is fetched three times; on NameNotFoundException the remaining
            // fields keep their previous values and the code after the catch still runs.
            DeviceInfo.netType = getApplication().getPackageManager()
                    .getPackageInfo(getApplication().getPackageName(), 0).versionCode;
            DeviceInfo.appVersion = getApplication().getPackageManager()
                    .getPackageInfo(getApplication().getPackageName(), 0).versionName;
            DeviceInfo.modeFlag = (getApplication().getPackageManager()
                    .getPackageInfo(getApplication().getPackageName(), 0).applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DeviceInfo.channelName = umeng_channel;
        DeviceInfo.extraValue = getApplication().getPackageName();
        DeviceInfo.initDeviceId(getApplication());
        // These settings run unconditionally after the debuggable check, so modeFlag always ends
        // false and debug output, statistics and logging are switched off in every build.
        DeviceInfo.modeFlag = false;
        AppUtils2.DEBUG = false;
        StatisticsUtils.enabled = false;
        LogUtils.configure().setEnabled(false).build();
    }

    private void initLanSong() {
        try {
            // The native libraries are loaded before initSo, and the temp directory is set
            // afterwards.
            LoadLanSongSdk.loadLibraries();
            LanSoEditor.initSo(getApplication(), "ixdatia2_LanSongEditor.key");
            LanSoEditorBox.setTempFileDir(FileUtils2.getCameraDir());
            Log.i(TAG, "LanSoEditorBox version:" + LanSoEditorBox.VERSION_BOX);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initUMPush() {
        // Configures Umeng with the app key, the resolved channel, device type 1 and the message
        // secret, all read from resources.
        UMConfigure.init(getAppContext(), getApplication().getResources().getString(R.string.UMENG_APPKEY), umeng_channel, 1,
                getApplication().getResources().getString(R.string.UMENG_MESSAGE_SECRET));

        final PushAgent mPushAgent = PushAgent.getInstance(getApplication());
        try {
            // Notification limits are set in their own try so a failure there does not stop the
            // handler and registration steps below.
            mPushAgent.setDisplayNotificationNumber(3);
            mPushAgent.setNotificationPlaySound(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // new Handler() binds to the Looper of the thread running this callback; the
                // message click is tracked first, then the custom payload is shown as a toast.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        Log.d(TAG, "push  OnClick");
                        UTrack.getInstance(getApplication()).trackMsgClick(msg);
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             * */
            @Override
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            public Notification getNotification(Context context, UMessage msg) {
                // builder_id 1 returns a bare notification from an empty Builder; every other id
                // falls through to the library default.
                switch (msg.builder_id) {
                    case 1:
                        Notification.Builder builder = new Notification.Builder(context);
                        Notification mNotification = builder.getNotification();
                        return mNotification;
                    default:
                        // 默认为0，若填写的builder_id并不存在，也使用默认。
                        return super.getNotification(context, msg);
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        /**
         * 自定义行为的回调处理，UmengNotificationClickHandler是在BroadcastReceiver中被调用，
         * 故 如果需启动Activity， 需添加Intent.FLAG_ACTIVITY_NEW_TASK
         * */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        };
        // Clicking a notification with a custom action only toasts its custom payload.
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        // On success the device token is saved through PreferenceUtils with mApp and
        // UPDATE_STATUS_ACTION is broadcast so receivers can refresh; failures are ignored.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // 注册成功会返回device token
                UmLog.i(TAG, "device token: " + deviceToken);
                PreferenceUtils.setXgToken(mApp, deviceToken);
                getApplication().sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
        mPushAgent.setPushIntentServiceClass(UMPushIntentService.class);
        // The Xiaomi and Huawei channels are registered after the PushAgent is configured, with
        // the Xiaomi id and key read from resources.
        MiPushRegistar.register(getApplication(), getApplication().getString(R.string.XIAOMI_ID), getApplication().getString(R.string.XIAOMI_KEY));
        HuaWeiRegister.register(getApplication());
        // Routes Xiaomi push SDK logs to Log.d under TAG and ignores the tag the SDK supplies.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(getApplication(), newLogger);
    }

    public void initMMuSdk() {
        try {
            MMLog.DEBUG = true;// 口袋广告调试开关
            // 获取系统管理对象
            mMmuSDK = MMUSDKFactory.getMMUSDK();

            // 必须init后再调用其他功能接口
            mMmuSDK.init(getApplication());

            // Runs after init, as the comment above requires; if either call throws, the catch
            // leaves mMmuSDK in whatever state it reached.
            MMUSDKFactory.registerAcvitity(DancePlayActivity.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAsyncTask() {
        try {
            // Loading AsyncTask here runs its static initialization on the main thread during
            // onCreate, before any background thread can load it first.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            AppUtils.logDebugDefault(e);
            e.printStackTrace();
        }
    }

    private void initGreenDao() {
        // The DAO layer is initialized before DatabaseInitializer.trimIfNeeded runs.
        DaoManager.init();
        DatabaseInitializer.trimIfNeeded();
    }

    /**
     * 获取地理位置并写入
     */
    public void updateLocation() {
        // The provider is static, so repeated calls restart the existing instance instead of
        // creating new ones; only the first call creates mLocationData anew.
        if (mLocationProviderGD != null) {
            mLocationProviderGD.start();
        } else {
            mLocationData = new LocationData();
            mLocationProviderGD = new LocationProvider(getApplication());
            mLocationProviderGD.start();
        }
    }

    private void disableConnectionReuseIfNecessary() {
        // HTTP connection reuse which was buggy pre-froyo
        try {
            // Only platforms below FROYO (API 8) get keep-alive turned off; newer ones leave the
            // property untouched.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A raw AsyncTask: doInBackground casts its parameters to String[], so it must be started with
     * a String array, as initDataSet does, and onPostExecute casts the result back to Boolean.
     */
    public class SdkInitTask extends AsyncTask {
        private Context context;

        public SdkInitTask(Context context) {
            this.context = context;
        }

        protected void onResult(Boolean r) {
            // Calls AsyncTask's own onPostExecute, not the override below, so the result is never
            // looped back here.
            super.onPostExecute(r);
        }

        protected Boolean runSdkInit(String... params) {
            // Returns true once UploadManager.init completes and false if it throws; the params
            // are not read.
            try {
                UploadManager.init(context);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // 后台执行
            return runSdkInit((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // 执行结果
            onResult((Boolean) result);
        }
    }

    public static Context getAppContext() {
        // Returns null until onCreate has stored the Application.
        return mApp;
    }

    public static Resources getAppResources() {
        // Returns null instead of throwing when onCreate has not run yet.
        return mApp == null ? null : mApp.getResources();
    }

    public static void clearLoginHandler() {
        LoginHandler = null;
    }

    private void SendSemID(String cid, String ac) {
        // Nothing is sent for an empty cid; the map then carries ac and c, and removeEmptyValues
        // drops empty entries before the request.
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("ac", ac);
        postParams.put("c", cid);

        MapUtil.removeEmptyValues(postParams);

        // The request is made with null for both the first and last arguments of
        // RpcClient2.request.
        RpcClient2.getInstance().request(null, RpcClient2.getBasicService2().sendsemId(postParams), null);
    }

    public String getchannel() {
        // Resolves the channel lazily when it is still empty, for example in a process where
        // onCreate skipped getChannel.
        if (TextUtils.isEmpty(umeng_channel)) {
            getChannel(mApp);
        }
        return umeng_channel;
    }

    private void getChannel(Context app) {
        // Worked cases: "abc_123" gives channel "abc" and ID "123"; "a_b_c" gives "a" and "b";
        // "_123" sets ID "123" but leaves an empty channel, so the resource fallback is used;
        // "abc_" splits into one element, str[1] throws, and the catch applies the fallback.
        try {
            String channel = ChannelUtils.getChannel(app);// 渠道号
            if (!TextUtils.isEmpty(channel)) {
                if (channel.contains("_")) {
                    String[] str = channel.split("_");
                    channel = str[0];
                    umeng_channel_ID = str[1];
                }
                if (!TextUtils.isEmpty(channel)) {
                    umeng_channel = channel;
                } else {
                    umeng_channel = getApplication().getResources().getString(R.string.UMENG_CHANNEL);
                }
            } else {
                umeng_channel = getApplication().getResources().getString(R.string.UMENG_CHANNEL);

            }
        } catch (Exception e) {
            umeng_channel = getApplication().getResources().getString(R.string.UMENG_CHANNEL);
            e.printStackTrace();
        }
    }

    private void registerUmeng(String umeng_channelID, String umeng_channel) {
        Log.e("TDGlobalApplication", "GlobalApplication registerUmeng channelid " + umeng_channelID + " channel " + umeng_channel);
        // Analytics start with the static channel, which equals the parameter when called from
        // onCreate.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(getApplication(), getApplication().getResources().getString(R.string.UMENG_APPKEY), GlobalApplication.umeng_channel));
        try {
            // The ID is reported once: only while PreferenceUtils.isGuide is false, and the flag
            // is set straight after; channel "bdsem" reports action "sem", and any other channel
            // reports "channel".
            if (!TextUtils.isEmpty(umeng_channelID)) {
                if (!TextUtils.isEmpty(umeng_channel)
                        && umeng_channel.equals("bdsem")) {
                    if (!PreferenceUtils.isGuide(getApplication())) {
                        SendSemID(umeng_channelID, "sem");
                        PreferenceUtils.setGuide(getApplication(), true);
                    }
                } else if (!PreferenceUtils.isGuide(getApplication())) {
                    SendSemID(umeng_channelID, "channel");
                    PreferenceUtils.setGuide(getApplication(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void registerTalkData(String channel) {
        Log.e("TDGlobalApplication", "GlobalApplication registerTalkData ");
        TCAgent.init(getApplication(), getApplication().getResources().getString(R.string.TALKDATA_APPID), channel);
        // TalkingData's own uncaught-exception reporting is turned off.
        TCAgent.setReportUncaughtExceptions(false);
    }

    private void savexiwuExclude() {
        // A substring test: a resource value "A1,B2" matches model "B2" and also a model "A"; the
        // flag is only ever set to true here, never cleared.
        String model_devices = getApplication().getResources().getString(R.string.devices);
        String now_devices = Build.MODEL;
        if (!TextUtils
                .isEmpty(model_devices)) {
            if (!TextUtils.isEmpty(now_devices)
                    && model_devices.contains(now_devices)) {
                PreferenceUtils.setDevidesExclude(mApp,
                        true);
            }
        }
    }

    private String getProcessName(Context context) {
        // Scans the running processes for this pid and returns its name, or null when the list is
        // null or holds no match.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
        if (processInfo != null) {
            for (ActivityManager.RunningAppProcessInfo aInfo : processInfo) {
                if (aInfo.pid == android.os.Process.myPid()) {
                    if (aInfo.processName != null) {
                        return aInfo.processName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 初始化趣拍sdk
     */
    private void initQupaiData() {
        try {
            // The libraries are loaded before the HTTP client and image cache are set up, so an
            // exception in any earlier step skips createImageCache.
            System.loadLibrary("openh264");
            System.loadLibrary("encoder");
            System.loadLibrary("QuCore-ThirdParty");
            System.loadLibrary("QuCore");
            QupaiHttpFinal.getInstance().initOkHttpFinal();
            createImageCache(getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化OPUSH
     */
    private void initOPush(){
        // Reset on each call so the flag reflects only this registration attempt.
        mSkipUmPush = false;
        PushManager mPushManager = PushManager.getInstance();
        Log.i("_opush_" ," is support = " + mPushManager.isSupportPush(getAppContext()));
        PushManager pushManager = PushManager.getInstance();
        // mSkipUmPush becomes true only when the device supports this push service, and the
        // callback clears it again for any result code other than 0.
        if(pushManager.isSupportPush(getAppContext())) {
            Log.i("opush "," support:");
            mSkipUmPush = true;
            PushManager.getInstance().register(getAppContext(), getApplication().getResources().getString(R.string.OPUSH_APPKEY), getApplication().getResources().getString(R.string.OPUSH_MESSAGE_SECRET), new PushAdapter() {
                @Override
                public void a(int i, String msg) {
                    if (i == 0) {
                        Log.i("_opush_", " 注册成功 regId = "+msg);
                    } else {
                        mSkipUmPush = false;
                        Log.i("_opush_", " 注册失败  code="+i+" msg="+msg);
                    }
                }
            });
        }else{
            Log.i("opush ","not support:");
        }
    }

    //创建内存缓存
    private void createImageCache(Context context){
        // An eighth of maxMemory is cast to int: a 268435456-byte (256 MiB) heap gives 33554432,
        // but a value above Integer.MAX_VALUE wraps.
        ImageCacheManager.getInstance().init(context,
                "BitmapCache",
                (int) DISK_IMAGECACHE_SIZE,
                DISK_IMAGECACHE_COMPRESS_FORMAT,
                DISK_IMAGECACHE_QUALITY,
                ImageCacheManager.CacheType.MEMORY);
    }

    /**
     * Returns null until onCreate has run in this process.
     */
    public static GlobalApplication getGlobalApp(){
        return mGlobalApp;
    }
}
