/*
 * Builds the settings screen: it binds the layout's views, fills them from stored preferences and
 * account state, and attaches handlers that write preferences, clear cache folders, open other
 * screens or start network requests. onCreate runs the title bar setup, then initView, then the
 * optional KOL and invite rows taken from intent extras; onResume refreshes the bound-phone label
 * and re-attaches the login-dependent row handlers each time the screen comes back. The update
 * check and the team lookup go through RpcClient2 callbacks, and the update dialog can start an
 * ApkDownloadTask kept in downloadTask so a later tap cancels the earlier download. The live row
 * checks a stored flag for a native library, downloads it with LibraryDownloadTask if absent, then
 * loads it with System.load before opening the live screen; libraryTask and loadingDialog are
 * shared with onDestroy, which cancels and dismisses them.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.basic.dialog.AppInstallDialog;
import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.ApkDownloadTask;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.CacheUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.SdCardScanner;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.StorageStats;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.DoubleClickListener;
import com.bokecc.dance.interfacepack.OnSelectListener;
import com.bokecc.dance.interfacepack.ThrottleClickListener;
import com.bokecc.dance.task.PermissionChecker2;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.model.ReleaseInfo;
import com.ixdatia.datasdk.model.TeamInfo;

import java.io.File;
import java.util.List;

public class SetActivity extends BaseActivity {

    private TextView titleText, directoryText,
            cacheText, phoneText, logoutText, versionText;
    private TextView backText;
    private ImageView backImage;
    private LinearLayout clearLayout, bindPhoneLayout, updateLayout,
            selectDirectoryLayout, rateAppLayout, shareLayout, aboutAppLayout;
    private RelativeLayout myTeamLayout, myKolLayout, inviteCodeLayout,
            accountPayLayout, blackListLayout;
    private CheckBox messageCheckBox;

    /**
     * Running APK download started from the update dialog, kept so that a new tap on the dialog's
     * action can cancel the previous download before starting another; null until the first
     * download starts.
     */
    private ApkDownloadTask downloadTask = null;
    /**
     * Mobile number read in onResume; the bind-phone handler uses it to choose between the
     * change-binding dialog and a fresh bind, so its value is whatever onResume last stored.
     */
    private String boundPhone;

    private CheckBox cameraBackgroundCheckBox;
    private CheckBox recordMicCheckBox;

    /**
     * Web page addresses read from the intent extras below; each stays null or empty when the
     * caller did not supply it, and the matching row stays hidden.
     */
    private String kolUrl;
    private String inviteUrl;

    /**
     * Extra keys a caller sets to supply the addresses for the KOL row and the invite-code row;
     * the rows appear only when the extra is non-empty.
     */
    public static final String INTENT_KOLH5 = "intent_kolh5";
    public static final String INTENT_INVITE_CODEH5 = "intent_invite_codeh5";

    private RelativeLayout myLiveLayout;
    /**
     * Pending native-library download, set when the user confirms the download and cleared in
     * onPostExecute or onDestroy.
     */
    private LibraryDownloadTask libraryTask;
    /**
     * Progress dialog for the library download; created in LibraryDownloadTask.onPreExecute, so it
     * stays null until a download starts.
     */
    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        initTitleBar();

        // initView must run before initKolAndInviteLayouts, because it assigns myKolLayout and
        // inviteCodeLayout, which that method then shows or hides.
        initView();

        initKolAndInviteLayouts();
    }

    /**
     * Shows the text back button in place of the image one and turns the title into a hidden copy
     * action for the device and user ids.
     */
    private void initTitleBar() {
        // title
        backText = (TextView) findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        backImage = (ImageView) findViewById(com.bokecc.tinyvideo.R.id.ivback);
        backText.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);

        titleText = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        titleText.setText("设置");
        titleText.setVisibility(View.VISIBLE);

        //复制当前Devices DIU号
        titleText.setOnClickListener(new DoubleClickListener(4, new DoubleClickListener.OnDoubleClickListener() {
            @Override
            public void onDoubleClick() {
                // The copied text always starts with the device id from DeviceInfo.getImei and
                // adds the user id on a second line only when someone is logged in, giving "DIU :
                // x" or "DIU : x\nUID : y".
                String copy_info = "";
                copy_info = "DIU : " + DeviceInfo.getImei(GlobalApplication.getAppContext());
                if (AccountUtil.isLoggedIn()) {
                    copy_info += "\nUID : " + AccountUtil.getUserId();
                }
                Toast.makeText(getApplicationContext(), copy_info + "  已复制", Toast.LENGTH_SHORT).show();
                AppUtils2.copyText(activity, copy_info);
            }
        }));

        backText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds the settings views, fills labels from stored state and attaches click and check
     * handlers; onResume and initKolAndInviteLayouts rely on the fields assigned here.
     */
    public void initView() {
        clearLayout = (LinearLayout) findViewById(R.id.layout_clear);
        bindPhoneLayout = (LinearLayout) findViewById(R.id.layout_bind_phone);
        blackListLayout = (RelativeLayout) findViewById(R.id.rl_black_list);
        myTeamLayout = (RelativeLayout) findViewById(R.id.rl_my_team);

        myKolLayout = (RelativeLayout)findViewById(R.id.rl_my_kol);
        inviteCodeLayout = (RelativeLayout) findViewById(R.id.rl_invite_code);
        myLiveLayout = (RelativeLayout) findViewById(R.id.rl_my_live);
        accountPayLayout = (RelativeLayout) findViewById(R.id.rl_account_pay);
        
        updateLayout = (LinearLayout) findViewById(R.id.layout_update);
        selectDirectoryLayout = (LinearLayout) findViewById(R.id.layout_select_directory);

        cacheText = (TextView) findViewById(R.id.tvcache);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        directoryText = (TextView) findViewById(R.id.tvdirectory);
        logoutText = (TextView) findViewById(R.id.tvlogout);
        versionText = (TextView) findViewById(R.id.tvversion);
        messageCheckBox = (CheckBox) findViewById(R.id.setMessage);
        cameraBackgroundCheckBox = (CheckBox) findViewById(R.id.chk_camera_background);
        recordMicCheckBox = (CheckBox) findViewById(R.id.chk_record_mic);
        rateAppLayout = (LinearLayout) findViewById(R.id.layout_RateApp);
        shareLayout = (LinearLayout) findViewById(R.id.layout_share);
        aboutAppLayout = (LinearLayout) findViewById(R.id.layout_aboutApp);

        versionText.setText("当前版本:" + DeviceInfo.appVersion);

        // May start a permission check when the stored permission flag or the network is not
        // ready, so the live row can appear only after that check completes.
        refreshLiveVisibility();

        // Download path flag "1" shows the SD card label; any other value shows phone storage. The
        // same check repeats in onActivityResult so the label follows the user's choice.
        if (PreferenceUtils.getDownloadPathFlag().equals("1")) {
            directoryText.setText("SD卡存储");
        } else {
            directoryText.setText("手机存储");
        }

        // The shown size is the sum of the audio folder, the effect folder and the app cache
        // directory, e.g. 1,000 + 2,000 + 500 bytes is formatted from 3,500. Any exception leaves
        // the label at its layout default.
        try {
            long taskSize = CacheUtils.getFolderSize(new File(FileUtils2.getTinyVideoAudioDir()));
            long effectSize = CacheUtils.getFolderSize(new File(FileUtils2.getTinyVideoEffectDir()));
            long appCacheSize = CacheUtils.getFolderSize(getCacheDir());
            String folderSize = CacheUtils.formatSize(taskSize + effectSize + appCacheSize);
            cacheText.setText(folderSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.layout_feed).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.openWebView(SetActivity.this, "教您使用【舞趣】",
                        "http://aa.vendor.example/help2/?index", null);
            }
        });

        updateLayout.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                // A waiting toast appears here, and checkUpdate's onStart callback shows a second
                // start toast once the request begins.
                ToastUtils.getInstance().show(SetActivity.this, "正在检测,请稍候...");

                checkUpdate();
            }
        });

        selectDirectoryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage volumes are counted from StorageStats first, and SdCardScanner is asked
                // only when StorageStats reports one volume or none. The scan flag records which
                // source found more than one ("0" for StorageStats, "1" for the scanner), and the
                // path dialog opens only when a source found at least two, e.g. internal storage
                // plus one card; otherwise a toast says no card needs setting.
                try {
                    int sdcount = 0;
                    List svl = StorageStats.listSdCards();
                    if (svl != null && svl.size() > 1) {
                        sdcount = svl.size();
                        PreferenceUtils.setSdScanFlag(getApplicationContext(), "0");
                    } else {
                        List<String> paths = SdCardScanner.findStoragePaths();
                        if(paths != null && paths.size()>1){
                            sdcount = paths.size();
                            PreferenceUtils.setSdScanFlag(getApplicationContext(), "1");
                        }
                    }

                    if (sdcount > 1) {
                        IntentUtils.openPathDialog(SetActivity.this);
                    } else {
                        ToastUtils.getInstance().show(getApplicationContext(), "没有sd卡，无需设置");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        clearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the internal and external caches, then deletes the effect and audio
                // folders outright; the label is set to "0k" directly instead of being measured
                // again. An exception in any step skips the remaining steps, the toast and the
                // label update.
                try {
                    CacheUtils.clearInternalCache(getApplicationContext());
                    CacheUtils.clearExternalCache(getApplicationContext());
                    CacheUtils.deleteRecursive(new File(FileUtils2.getTinyVideoEffectDir()));
                    CacheUtils.deleteRecursive(new File(FileUtils2.getTinyVideoAudioDir()));
                    ToastUtils.getInstance().show(getApplicationContext(), "清理完毕");
                    cacheText.setText("0k");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        aboutAppLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openWebView(activity, "关于舞趣", "https://share.vendor.example/about/", "");
            }
        });

        // The logout entry is shown only while an account is logged in.
        if (!AccountUtil.isLoggedIn()) {
            logoutText.setVisibility(View.GONE);
        } else {
            logoutText.setVisibility(View.VISIBLE);
        }

        logoutText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a confirmation dialog; only its positive button, "退出", logs out, and "取消"
                // has no listener.
                DialogHelper.createGeneralDialog(SetActivity.this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After confirming, the account is cleared, the unread message
                                // count is set to zero and permission state is reset before the
                                // screen closes.
                                AccountUtil.clearAccount();

                                PreferenceUtils.setAllMessageNum(SetActivity.this, 0);

                                ToastUtils.getInstance().show(SetActivity.this, "退出登录成功");

                                PermissionChecker2.resetPermissions();

                                // finish only schedules the close, so the two broadcasts below are
                                // still sent from this callback, letting other receivers react to
                                // the logout and refresh the home screen.
                                finish();

                                Intent logoutOrLogout = new Intent("com.bokecc.dance.logoutorlogout");
                                sendBroadcast(logoutOrLogout);
                                Intent broadcastRefreshHome = new Intent("com.bokecc.dance.refreshhome");
                                sendBroadcast(broadcastRefreshHome);
                            }
                        }, null, "", "确定要退出登录吗？", "退出", "取消");
            }
        });

        // Each checkbox is seeded from its stored preference before its listener is attached, so
        // the initial setChecked does not write the value back; after that, every toggle saves the
        // new state at once.
        boolean isReceiveMessage = PreferenceUtils.isReceiveMessage(getApplicationContext());
        messageCheckBox.setChecked(isReceiveMessage);
        messageCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                PreferenceUtils.setReceiveMessage(getApplicationContext(), arg1);
            }
        });

        boolean isCameraBackGround = PreferenceUtils.isCameraBackground(getApplicationContext());
        cameraBackgroundCheckBox.setChecked(isCameraBackGround);
        cameraBackgroundCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                PreferenceUtils.setCameraBackground(getApplicationContext(), arg1);
            }
        });

        boolean isRecordMic = PreferenceUtils.isRecordMic(getApplicationContext());
        recordMicCheckBox.setChecked(isRecordMic);
        recordMicCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                PreferenceUtils.setRecordMic(getApplicationContext(), arg1);
            }
        });

        rateAppLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openMarketRating(SetActivity.this);
            }
        });

        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image address, link, text and title for the shared content all come from stored
                // preferences, with the image address passed through UrlUtils.formatImageUrl
                // first.
                IntentUtils.shareContent(SetActivity.this, UrlUtils.formatImageUrl(PreferenceUtils.getShareImageUrl(SetActivity.this)),
                        PreferenceUtils.getShareUrl(SetActivity.this), PreferenceUtils.getShareContent(SetActivity.this), "",
                        PreferenceUtils.getShareTitle(SetActivity.this), "推荐到", 2, "3");
            }
        });

        myLiveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get a toast and the login screen. Logged-in users on API level
                // 19 or higher go through the native-library check; lower levels get the
                // unsupported-device dialog.
                if (AccountUtil.isLoggedIn()) {
                    if (Build.VERSION.SDK_INT > 18) {
                        checkLiveComponent();
                    } else {
                        showUnsupportedDialog("直播");
                    }
                } else {
                    ToastUtils.getInstance().show(activity, "请先登录");
                    IntentUtils.showLogin(activity);
                }
            }
        });

    }

    /**
     * Each row is shown only when its intent extra is non-empty; a click opens a web view at the
     * normalized address with RpcHelper's common query string appended, and invite clicks also log
     * a statistics event.
     */
    private void initKolAndInviteLayouts() {
        kolUrl = getIntent().getStringExtra(INTENT_KOLH5);
        if (!TextUtils.isEmpty(kolUrl)) {
            myKolLayout.setVisibility(View.VISIBLE);
            myKolLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openWebView(SetActivity.this, "", UrlUtils.normalizeUrl(kolUrl) + RpcHelper.getCommonQuery(), "");
                }
            });
        } else {
            myKolLayout.setVisibility(View.GONE);
        }

        inviteUrl = getIntent().getStringExtra(INTENT_INVITE_CODEH5);
        if (!TextUtils.isEmpty(inviteUrl)) {
            inviteCodeLayout.setVisibility(View.VISIBLE);
            inviteCodeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openWebView(SetActivity.this, "", UrlUtils.normalizeUrl(inviteUrl) + RpcHelper.getCommonQuery(), "");
                    StatisticsUtils.onEvent(activity, "EVENT_SET_INVITE");
                }
            });
        } else {
            inviteCodeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 203 with RESULT_OK is handled: the download path flag is read again
        // and the storage label is updated; other codes or results change nothing here.
        switch (requestCode) {
            case 203:
                if (resultCode == Activity.RESULT_OK) {
                    if (PreferenceUtils.getDownloadPathFlag().equals("1")) {
                        directoryText.setText("SD卡存储");
                    } else {
                        directoryText.setText("手机存储");
                    }
                }
                break;
        }
    }

    /**
     * Runs each time the screen returns, so the phone label shows a binding made on another
     * screen, masked by UrlUtils.maskPhone. When logged out, the KOL row is hidden even if its
     * extra was supplied.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AccountUtil.isLoggedIn()) {
            boundPhone = PreferenceUtils.getMobileNo(getApplicationContext());
            if (!TextUtils.isEmpty(boundPhone)) {
                phoneText.setText(UrlUtils.maskPhone(boundPhone));
            } else {
                phoneText.setText("未绑定");
            }
        } else {
            phoneText.setText("未绑定");
            if(myKolLayout.getVisibility() == View.VISIBLE){
                myKolLayout.setVisibility(View.GONE);
            }

        }
        // Handlers for login-dependent rows are attached on every resume, so each click checks the
        // current login state. Here a logged-out tap opens login; with a stored number a confirm
        // dialog asks before opening the bind screen in change mode (true), otherwise the bind
        // screen opens with false.
        bindPhoneLayout.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                if (!AccountUtil.isLoggedIn()) {
                    IntentUtils.showLogin(SetActivity.this);
                    return;
                }
                if (AccountUtil.isLoggedIn()) {
                    if (!TextUtils.isEmpty(boundPhone)) {
                        DialogHelper.createGeneralDialog(SetActivity.this,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        IntentUtils.openBindPhone(SetActivity.this, true, 0);
                                    }
                                }, null, "", "你已经绑定手机号，是否要修改绑定的手机号？", "修改绑定", "取消");
                    } else {
                        IntentUtils.openBindPhone(SetActivity.this, false, 0);
                    }
                } else {
                    IntentUtils.showLogin(SetActivity.this);
                }
            }
        });

        // Blacklist screen for logged-in users; others get a toast and the login screen.
        blackListLayout.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (AccountUtil.isLoggedIn()) {
                    IntentUtils.openBlack(activity);
                } else {
                    ToastUtils.getInstance().show(activity, "请先登录");
                    IntentUtils.showLogin(activity);
                }
            }
        });

        // A statistics event is logged and the team entry is marked "1" before branching.
        // Logged-out users go straight to team registration, while logged-in users wait for
        // openMyTeam's server lookup to pick the screen.
        myTeamLayout.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                StatisticsUtils.onEvent(SetActivity.this.activity, "EVENT_PROFILE_MYTEAM_FOUR_FIVE");
                PreferenceUtils.setMyTeamNew(activity, "1");

                if (!AccountUtil.isLoggedIn()) {
                    IntentUtils.openTeamRegister(activity);
                } else if (AccountUtil.isLoggedIn()) {
                    openMyTeam();
                }
            }
        });
        // Account payment screen for logged-in users; others get a toast and the login screen.
        accountPayLayout.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountUtil.isLoggedIn()) {
                    IntentUtils.openAccountPay(activity, 0);
                } else {
                    ToastUtils.getInstance().show(activity, "请先登录");
                    IntentUtils.showLogin(activity);
                }
            }
        });
    }

    /**
     * Cancelling the library task here means AsyncTask runs onCancelled instead of onPostExecute
     * for it, so the loading dialog is dismissed here to close its window before the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (libraryTask != null) {
            libraryTask.cancel(true);
            libraryTask = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        closePage();
    }

    @Override
    public void onBackPressed() {
        closePage();
        super.onBackPressed();
    }

    private void closePage() {
        finish();
    }

    /**
     * Requests release info: onStart shows a start toast, a successful response goes to
     * showUpdateDialog, and a failure toasts the server's message.
     */
    private void checkUpdate() {

        RpcClient2.getInstance().request(SetActivity.this, RpcClient2.getBasicService2().getReleaseInfo("1"),
                new SimpleResultCallback<ReleaseInfo>() {
                    @Override
                    public void onStart() throws Exception {
                        super.onStart();
                        ToastUtils.getInstance().show(getApplicationContext(), R.string.update_toast_start, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(ReleaseInfo data, ResultCallback.PageInfo pageInfo) throws Exception {
                        showUpdateDialog(data);
                    }

                    @Override
                    public void onFailure(String msg, int errorCode) throws Exception {
                        ToastUtils.getInstance().show(getApplicationContext(), msg);
                    }
                });
    }

    /**
     * Returns without doing anything when the activity is missing or already finishing, because a
     * dialog cannot be shown on a closing activity. A newVersion of "0" only shows the
     * already-latest toast; any other value opens the install dialog.
     */
    private void showUpdateDialog(final ReleaseInfo releaseInfo) {
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        if ("0".equals(releaseInfo.newVersion)) {
            ToastUtils.getInstance().show(SetActivity.this, "当前版本是最新版本,不需要升级");
            return;
        }
        final AppInstallDialog dialog = AppInstallDialog
                .getInstance(this.activity);
        // The dialog's action cancels any earlier download, then starts a new ApkDownloadTask with
        // the release url and the app name as parameters. Progress updates the dialog's bar,
        // completion installs the file at DeviceInfo.storageDir plus the returned name and closes
        // the dialog, and failure shows a toast and closes it.
        dialog.setData(new OnClickListener() {
                           @Override
                           public void onClick(View arg0) {
                               if (downloadTask != null) {
                                   downloadTask.cancel(true);
                               }
                               downloadTask = new ApkDownloadTask(activity,
                                       new ApkDownloadTask.DownloadListener() {
                                           @Override
                                           public void onComplete(String arg0) {
                                               IntentUtils
                                                       .installApk(DeviceInfo.storageDir
                                                               + arg0);
                                               dialog.dismiss();
                                           }

                                           @Override
                                           public void onProgress(int arg0,
                                                   String arg1, String arg2) {
                                               dialog.setProgress(arg0);
                                           }

                                           @Override
                                           public void onFailure() {
                                               ToastUtils.getInstance().show(activity, R.string.downloadFail);
                                               dialog.dismiss();
                                           }
                                       });
                               TaskExecutor.execute(
                                       downloadTask,
                                       new String[]{releaseInfo.url,
                                               activity.getString(R.string.app_name)
                                       });

                           }
                       }, releaseInfo
        ).show();
        // Applied after show, on the dialog instance returned by AppInstallDialog.getInstance.
        dialog.setHideTips(true);
    }

    /**
     * Asks the server for the user's team. A null response, an empty team id or the id "0" leads
     * to team registration; any other id opens that team's detail page. A failure shows the
     * server's message.
     */
    private void openMyTeam() {
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getMyTeam(),
                new SimpleResultCallback<TeamInfo>() {
                    @Override
                    public void onSuccess(TeamInfo data, ResultCallback.PageInfo pageInfo) throws Exception {
                        if (data != null && !TextUtils.isEmpty(data.teamid) && activity != null) {
                            if ("0".equals(data.teamid)) {
                                IntentUtils.openTeamRegister(activity);
                            } else {
                                IntentUtils.openTeamDetail(activity, data.teamid);
                            }
                        } else {
                            IntentUtils.openTeamRegister(activity);
                        }
                    }

                    @Override
                    public void onFailure(String msg, int errorCode) throws Exception {
                        ToastUtils.getInstance().show(getApplicationContext(), msg);
                    }
                });

    }

    /**
     * Notice built from "当前设备不支持" plus the feature name, e.g. "直播"; it has only a "确定" button, and
     * both listeners are empty, so pressing a button does nothing beyond what the dialog does
     * itself.
     */
    private void showUnsupportedDialog(String msg) {
        DialogHelper.createGeneralDialog(activity,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                    }
                }, "", "当前设备不支持" + msg, "确定", "");
    }

    private void checkLiveComponent() {
        // download the live component first if it is not present yet
        if (!PreferenceUtils.isHasSo(activity)) {
            DialogHelper.createGeneralDialog(
                    activity,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            libraryTask = new LibraryDownloadTask();
                            TaskExecutor.execute(libraryTask, new String[]{""});
                        }
                    },
                    null, "", "需要加载直播组件，请确认？", "确认", "取消");
        } else {
            loadLiveLibrary();
        }
    }

    /**
     * Looks for the library in the app-private "libs" directory. If it exists, System.load loads
     * it into the process before the live publish screen opens. If it is missing despite the flag,
     * the flag is reset to false so the next tap offers the download again, and nothing opens this
     * time.
     */
    private void loadLiveLibrary() {
        File libPath = activity.getDir("libs", Context.MODE_PRIVATE);
        File lib = new File(libPath, "libksylive.so");
        if (lib.exists()) {
            System.load(lib.getAbsolutePath());
            IntentUtils.openLivePublish(activity, "");
        } else {
            PreferenceUtils.setHasSo(activity, false);
        }
    }

    /**
     * Downloads the native library off the main thread; onPreExecute, onProgressUpdate and
     * onPostExecute run on the main thread and drive loadingDialog, and a successful download sets
     * the flag and loads the library at once.
     */
    private class LibraryDownloadTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = LoadingDialog2.create(activity);
            loadingDialog.show();
            loadingDialog.setMessage("组件加载中,请稍候…");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Cleared first so onDestroy does not try to cancel a task that has already finished.
            libraryTask = null;
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Success records the flag before loadLiveLibrary runs, so later taps skip the
                // download; on failure the flag is left unchanged and the next tap asks again.
                // Exceptions in this block are only logged.
                if (result) {
                    PreferenceUtils.setHasSo(activity, true);
                    ToastUtils.getInstance().show("下载组件完成", Toast.LENGTH_SHORT);
                    loadLiveLibrary();
                } else {
                    ToastUtils.getInstance().show("组件下载失败", Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d("publishPro", "pro 333  :" + values[0]);
            // A progress value of 40 shows "组件加载中40%".
            loadingDialog.setMessage("组件加载中"+values[0]+"%");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return downloadLibrary(params);
        }

        /**
         * The source is RpcHelper's configured base url plus "app/libksylive.so" when one is set,
         * otherwise a fixed fallback address; the file is saved as libksylive.so, the same name
         * loadLiveLibrary looks for.
         */
        protected Boolean downloadLibrary(String... params) {
            return FileUtils2.downloadToAppLibDir(
                    GlobalApplication.getAppContext(),
                    RpcHelper.getConfiguredBaseUrl() != null ? RpcHelper.getConfiguredBaseUrl() + "app/libksylive.so" : "https://d.vendor.example/app/libksylive.so",
                    "libksylive.so", new OnSelectListener() {
                        // -1 marks that no progress has been reported yet.
                        int lastProgress = -1;

                        @Override
                        public void onIndexChanged(int location) {

                            // The first report only records its value. Later reports publish only
                            // when progress rose, e.g. 10 then 15 publishes 15 while 15 then 15
                            // publishes nothing. A value of 100 or more always publishes 100, so
                            // 95 then 100 publishes 100 twice and 100 then 100 still publishes
                            // once.
                            Log.d("publishPro", "pro 111   : " + location);
                            if (lastProgress != -1) {
                                if (location - lastProgress > 0) {
                                    Log.d("publishPro", "pro 222  :" + location);
                                    publishProgress(location);
                                }
                            }

                            if (location >= 100) {
                                publishProgress(100);
                            }

                            lastProgress = location;
                        }

                        @Override
                        public void onReset() {

                        }
                    });
        }
    }

    /**
     * The live row is shown only for logged-in users. With the stored permission flag set and the
     * network ready it shows at once; otherwise PermissionChecker2 runs and, on completion, shows
     * the row if the network is ready and hides it if not. Logged-out users have it hidden.
     */
    private void refreshLiveVisibility() {
        if (AccountUtil.isLoggedIn()) {
            if (PreferenceUtils.isPermission(activity) && DeviceInfo.isNetworkReady()) {
                showLiveLayout();
            } else {
                PermissionChecker2 volChecker = new PermissionChecker2();
                volChecker.setCallback(new PermissionChecker2.Callback2() {
                    @Override
                    public void onComplete() {
                        if (DeviceInfo.isNetworkReady()) {
                            showLiveLayout();
                        } else {
                            hideLiveLayout();
                        }
                    }
                });
                volChecker.checkPermission(activity);
            }
        } else {
            hideLiveLayout();
        }
    }

    private void hideLiveLayout() {
        myLiveLayout.setVisibility(View.GONE);
    }

    private void showLiveLayout() {
        myLiveLayout.setVisibility(View.VISIBLE);
    }
}
