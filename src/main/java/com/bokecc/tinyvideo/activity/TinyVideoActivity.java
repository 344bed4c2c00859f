/*
 * Hosts a full-screen screen with an album tab and a record tab that share one fragment container.
 * onCreate builds both fragments, asks for camera, audio and storage permissions, copies deep-link
 * query values and intent extras into the record fragment, and then picks the starting tab, which
 * can be the last stored tab. Tab clicks and permission results both go through showFragment,
 * which hides the old fragment and shows or adds the new one, pausing the camera or the album view
 * it leaves. A check for a newer album video than a stored timestamp drives a pulsing badge on the
 * album tab until that tab is opened.
 */
package com.bokecc.tinyvideo.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.permission.PermissionManager;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.VideoUtil;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.fragment.AlbumFragment;
import com.bokecc.tinyvideo.fragment.TinyVideoBaseRecordFragment;
import com.bokecc.tinyvideo.fragment.TinyVideoRecordFragment;
import com.bokecc.tinyvideo.fragment.TinyVideoTDRecordFragment;
import com.ixdatia.datasdk.model.Mp3Rank;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短视频入口页，包含相册和拍摄两个页签
 */

public class TinyVideoActivity extends BaseActivity {
    /**
     * Tab indices held by tabIndex and read from the "tab" extra; they match the order
     * initFragments adds the fragments, album first.
     */
    public static final int TAB_ALBUM = 0;
    public static final int TAB_RECORD = 1;

    @BindView(R.id.iv_album_new)
    ImageView mIvAlbumNew;
    @BindView(R.id.radio_album)
    RadioButton mRadioAlbum;
    @BindView(R.id.radio_record)
    RadioButton mRadioRecord;
    @BindView(R.id.layout_radiogroup)
    RadioGroup mLayoutRadiogroup;
    @BindView(R.id.layout_container)
    FrameLayout mLayoutContainer;
    @BindView(R.id.radio_line)
    ImageView mRadioLine;
    @BindView(R.id.album_line)
    ImageView mAlbumLine;

    private AlbumFragment albumFragment;
    private TinyVideoBaseRecordFragment recordFragment;
    /**
     * Starts as a detached placeholder so the first showFragment has something to hide; after
     * that, showFragment sets it to the fragment it just showed or added.
     */
    public Fragment currentFragment = new Fragment();
    private FragmentManager fragmentManager;
    /**
     * Holds the album fragment at index 0 and the record fragment at index 1; currentIndex indexes
     * into this list.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private int currentIndex = 0;

    /**
     * Overwritten in readExtras, and it becomes null when the intent carries no "from"
     * extra.
     */
    public String from = "-1";
    public boolean isfromMp3 = false;
    protected String mp3Id = "0";
    private String effect = "";
    private String type = "0";
    private boolean isFromViewIntent = false;
    /**
     * Starting tab; readExtras overwrites it before initTabs and checkNewAlbumVideo read it.
     */
    private int tabIndex = 1;
    public String mSource = null;

    public boolean mIsUserCache = false;
    public boolean mIsFromSplash;
    /**
     * Newest album video found by hasAlbumUpdate; non-null means the badge is pending, and opening
     * the album tab stores its datetime and sets this back to null.
     */
    private Mp3Rank mp3Rank;
    /**
     * True from onCreate until the end of the first onResume, so that first resume does not call
     * resumeRecording.
     */
    public boolean mFirstStart = false;
    public boolean mIsPermissionDenied = false;
    public ActiveModel.Active mActive;

    /**
     * Kept so stopNewBadgeAnimation can tell whether the badge sequence is running and cancel it.
     */
    private AnimatorSet animatorSet;

    //个人信息
    public static final String START_PARAM_USER = "is_user_cache";
    //相册TAb
    public static final String START_PARAM_TAB = "tab_from";
    //入口标签
    public static final String START_TYPE = "from";

    public static final String START_PARAM_MP3_ID = "start_mp3id";
    public static final String START_PARAM_TINYMP3 = "tinymp3";

    public static final String START_PARAM_ENCODE_POLICY = "encode_policy";
    public static final String START_PARAM_STICKER_ID = "start_stickerid";

    //从c端个人空间来源
    public static final String TYPE_FROM_TINY_VIDEO_ACT_SPACE = "6";
    //列表页s
    public static final String TYPE_FROM_TINY_VIDEO_ACT_SPACE_ADAPTER = "5";
    //草稿箱
    public static final String TYPE_FROM_TINY_VIDEO_ACT_SPACE_DRAFT = "4";

    //    闪屏
    public static final String START_TYPE_FROM_FLASH = "7";

    //特效图集
    public static final String START_TYPE_FROM_EFFECT_GATHER = "8";

    //气泡
    public static final String START_TYPE_FROM_BUBBLE = "9";

    //banner
    public static final String START_TYPE_FROM_BANNER = "10";

    /**
     * Points at the most recently created instance and is cleared when that instance is destroyed.
     */
    public static TinyVideoActivity mTinyVideoActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, since
        // requestWindowFeature cannot be called once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiny_album);
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();
        TinyVideoActivity.mTinyVideoActivity = this;
        mFirstStart = true;
        // Must run before parseScheme and readExtras, because both write into
        // recordFragment.
        initFragments();
        // On API 23 and up the permission prompt starts here with request code 1024; the answer
        // arrives in onRequestPermissionsResult, which shows the current fragment when nothing was
        // denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 1024);
        }
        parseScheme();
        // Sets tabIndex, so it has to come before initTabs and checkNewAlbumVideo.
        readExtras();
        initTabs();
        checkNewAlbumVideo();

        setSwipeEnable(false);
    }

    /**
     * The badge pulses only when the album tab is not the starting tab; hasAlbumUpdate also stores
     * the newest video in mp3Rank as a side effect.
     */
    private void checkNewAlbumVideo() {
        //判断是否有未读
        if (hasAlbumUpdate()) {
            StatisticsUtils.onEvent(activity, "EVENT_ALBUM_VIDEO_TAB_NEW");
            LogUtils.d(TAG, "发现新视频");
            if (tabIndex != TAB_ALBUM) {
                startNewBadgeAnimation();
            }
        } else {
            mIvAlbumNew.setVisibility(View.GONE);
        }
    }

    /**
     * Later checks override earlier ones. First comes the "tab" extra, which defaults to
     * TAB_RECORD. Next is the stored last tab, used when is_user_cache is set and the
     * start-album-tab preference is "1". Last, tab_from "1" forces the record tab. Example: with
     * tab=0 and tab_from="1", the preference step is skipped but tabIndex still ends as
     * TAB_RECORD.
     */
    private void readExtras() {
        mIsUserCache = getIntent().getBooleanExtra(START_PARAM_USER, false);
        mIsFromSplash = getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false);
        tabIndex = getIntent().getIntExtra("tab", TAB_RECORD);
        from = getIntent().getStringExtra(START_TYPE);
        isfromMp3 = getIntent().getBooleanExtra("frommp3", false);

        String tab = getIntent().getStringExtra(START_PARAM_TAB);
        mActive = (ActiveModel.Active) getIntent().getSerializableExtra("active");


        if (recordFragment != null) {
            recordFragment.isFromSplash = mIsFromSplash;
        }

        if (tabIndex != TAB_ALBUM && mIsUserCache) {
            if ("1".equals(PreferenceUtils.getStartAlbumTabOn(activity))) {
                if ("1".equals(PreferenceUtils.getTinyVideoTab(activity))) {
                    tabIndex = TAB_RECORD;
                } else {
                    tabIndex = TAB_ALBUM;
                }
            }
        }

        if ("1".equals(tab)) {
            tabIndex = TAB_RECORD;
        }

    }


    /**
     * Encode policy extra 1 picks the TD record fragment, and 0 or any other value picks
     * TinyVideoRecordFragment; the fragments are only constructed here, and showFragment adds them
     * to the container later.
     */
    private void initFragments() {
        albumFragment = new AlbumFragment();
        fragments.add(albumFragment);
        int mMediaKitType = getIntent().getIntExtra(START_PARAM_ENCODE_POLICY, 0);
        if (mMediaKitType == 1) {
            recordFragment = new TinyVideoTDRecordFragment();
        } else if (mMediaKitType == 0) {
            recordFragment = new TinyVideoRecordFragment();
        } else {
            recordFragment = new TinyVideoRecordFragment();
        }
        fragments.add(recordFragment);
    }

    private void initTabs() {
        if (tabIndex == TAB_RECORD) {
            mLayoutRadiogroup.check(R.id.radio_record);
            currentIndex = fragments.indexOf(recordFragment);
            showRecordTab();
        } else {
            mLayoutRadiogroup.check(R.id.radio_album);
            currentIndex = fragments.indexOf(albumFragment);
            showAlbumTab();
        }

        // Stores hasPermissions' result; when it is true the starting fragment is shown now,
        // otherwise the first display waits for onRequestPermissionsResult.
        mIsPermissionDenied = PermissionManager.getInstance().hasPermissions(this, permissions);
        if (mIsPermissionDenied) {
            showFragment();
        }

        // A click on the tab that is already current does nothing, so the transaction and the
        // camera resume run only on a real switch.
        mRadioRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onCheckedChanged: --  拍摄 00 startTime ：" + System.currentTimeMillis());
                if (currentIndex != fragments.indexOf(recordFragment)) {
                    albumFragment.isLoaded = true;
                    currentIndex = fragments.indexOf(recordFragment);
                    showRecordTab();
                    showFragment();
                }
            }
        });

        mRadioAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onCheckedChanged: --  相册");
                if (currentIndex != fragments.indexOf(albumFragment)) {
                    StatisticsUtils.onEvent(activity, "EVENT_ALBUM_VIDEO_TAB_SELECT");
                    // Saving the pending video's datetime under the key hasAlbumUpdate checks
                    // against marks it as seen, so the next check finds nothing newer; the album
                    // is told to show new media and the badge fades out.
                    if (mp3Rank != null) {
                        PreferenceUtils.setLongValue(GlobalApplication.getAppContext(), mp3Rank.datetime, "KEY_MEDIA_ALBUM_VIDEO_DATE_MODIFIED");
                        albumFragment.showNewMedia = true;
                        stopNewBadgeAnimation();
                    } else {
                        albumFragment.showNewMedia = false;
                    }
                    mp3Rank = null;
                    albumFragment.isLoaded = false;
                    currentIndex = fragments.indexOf(albumFragment);
                    showAlbumTab();
                    showFragment();
                }
            }
        });


    }

    private void showAlbumTab() {
        // The stored "0"/"1" is what readExtras reads back to reopen the last tab.
        PreferenceUtils.setTinyVideoTab(activity, "0");
        // Only the chosen tab's underline is visible, and its label takes the highlight colour
        // while the other turns grey.
        mAlbumLine.setVisibility(View.VISIBLE);
        mRadioLine.setVisibility(View.GONE);
        mRadioRecord.setTextColor(getResources().getColor(R.color.c_666666));
        mRadioAlbum.setTextColor(getResources().getColor(R.color.c_f44336));
    }

    private void showRecordTab() {
        PreferenceUtils.setTinyVideoTab(activity, "1");
        mAlbumLine.setVisibility(View.GONE);
        mRadioLine.setVisibility(View.VISIBLE);
        mRadioRecord.setTextColor(getResources().getColor(R.color.c_f44336));
        mRadioAlbum.setTextColor(getResources().getColor(R.color.c_666666));
    }

    /**
     * The first visit to a tab adds its fragment with its index as the tag, and later visits only
     * hide and show. Switching to album pauses recording and releases the camera before the album
     * view starts; switching to record pauses the album view before recording resumes. On the add
     * path only the fragment being left is paused.
     */
    private void showFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragments.get(currentIndex).isAdded()) {
            ft.hide(currentFragment).show(fragments.get(currentIndex));
            if (fragments.get(currentIndex) instanceof AlbumFragment) {
                recordFragment.pauseRecording();
                recordFragment.releaseCamera();
                albumFragment.startView();
            } else if (fragments.get(currentIndex) instanceof TinyVideoBaseRecordFragment) {
                albumFragment.pauseView();
                recordFragment.resumeRecording();
            }
            Log.d(TAG, "showFragment: -- isAdded- currentIndex = " + currentIndex);
        } else {
            ft.hide(currentFragment).add(R.id.layout_container, fragments.get(currentIndex), "" + currentIndex);
            if (currentFragment instanceof TinyVideoBaseRecordFragment) {
                recordFragment.pauseRecording();
                recordFragment.releaseCamera();
            } else if (currentFragment instanceof AlbumFragment) {
                albumFragment.pauseView();
            }
            Log.d(TAG, "showFragment: ---not Add  currentIndex = " + currentIndex);
        }
        currentFragment = fragments.get(currentIndex);
        // commitAllowingStateLoss lets the switch go through even after state has been saved, for
        // example from a permission callback, at the cost of that change not being restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The album view restarts on every resume while album is current, but recording resumes
        // only after the first resume that follows onCreate.
        if ((recordFragment != null) && (currentFragment instanceof TinyVideoBaseRecordFragment) && !mFirstStart) {
            recordFragment.resumeRecording();
        }
        if (albumFragment != null && currentFragment instanceof AlbumFragment) {
            albumFragment.startView();
        }
        mFirstStart = false;
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance keeps its
        // reference when an older one is destroyed.
        if (TinyVideoActivity.mTinyVideoActivity == this) {
            TinyVideoActivity.mTinyVideoActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Only intents whose scheme equals the R.string.tangdouscheme resource are read. Absent query
     * parameters come back as null, so type and mp3Id may end up null. The catch keeps a malformed
     * link from aborting onCreate.
     */
    protected void parseScheme() {
        try {
            String scheme = getIntent().getScheme();
            String ixdatiaScheme = getResources().getString(R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(ixdatiaScheme)) {
                Intent intent = getIntent();
                Uri uri = intent.getData();
                if (uri != null) {
                    type = uri.getQueryParameter("type");
                    mp3Id = uri.getQueryParameter("mp3id");
                    effect = uri.getQueryParameter("effect");

                    mActive = new ActiveModel.Active();
                    mActive.id = uri.getQueryParameter("activity_id");
                    mActive.name = uri.getQueryParameter("activity_name");

                    mSource = uri.getQueryParameter("source");
                    LogUtils.i(TAG, "pareScheme: mSource---" + mSource);

                    recordFragment.active = mActive;
                    if (!TextUtils.isEmpty(mSource)) {
                        recordFragment.source = mSource;
                    } else {
                        // When the link carries no source, the record fragment gets this fixed H5
                        // source value.
                        recordFragment.source = "FROM_TYPE_CAMERA_H5";
                    }

                    sendSchemeReport(mActive.id, mSource);

                    recordFragment.mp3Id = mp3Id;
                    recordFragment.initFromScheme();
                    // isFromViewIntent makes back navigation open the main activity for links with
                    // type "0".
                    if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                        isFromViewIntent = true;
                    }
                    if (recordFragment != null) {
                        recordFragment.type = type;
                        recordFragment.isFromViewIntent = isFromViewIntent;
                        if (!TextUtils.isEmpty(effect)) {
                            recordFragment.setEffect(effect);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A screen started from splash always opens the main activity and finishes. Otherwise back
     * finishes when album is showing and the record fragment was never added, and passes to the
     * record fragment once it is added. In the finish cases, a view-intent link with type "0"
     * first opens the main activity.
     */
    @Override
    public void onBackPressed() {
        if (mIsFromSplash) {
            IntentUtils.openMainActivityForScheme(activity, isFromViewIntent);
            finish();
        } else if (currentFragment == albumFragment && !recordFragment.isAdded()) {
            if (isFromViewIntent && !TextUtils.isEmpty(type) && type.equals("0")) {
                IntentUtils.openMainActivityForScheme(activity, isFromViewIntent);
            }
            finish();
        } else if (null != recordFragment && recordFragment.isAdded()) {
            recordFragment.handleBack();
        } else {
            if (isFromViewIntent && !TextUtils.isEmpty(type) && type.equals("0")) {
                IntentUtils.openMainActivityForScheme(activity, isFromViewIntent);
            }
            finish();
        }
    }

    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 228 with RESULT_OK and non-null data is passed on to the record
        // fragment.
        if (requestCode == 228 && resultCode == RESULT_OK) {
            if (null == data || null == recordFragment) return;
            recordFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Here permissions is the callback parameter, not the field. Each denied entry sets the
        // flag, shows a toast and calls finish. The fragment is shown only when none was denied
        // and the array is non-empty; the array can be empty when the request is interrupted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                mIsPermissionDenied = true;
                ToastUtils.getInstance().showToast("请允许相关权限！");
                finish();
            }
        }
        if (!mIsPermissionDenied && permissions.length > 0) {
            showFragment();
        }
    }

    /**
     * 判断当前是否有未获取的视频
     *
     * @return true--- 发现新视频 false：没有新视频
     */
    private boolean hasAlbumUpdate() {
        // Passes the same preference key that the album tab click writes, so a video already seen
        // on that tab is not reported again.
        Mp3Rank video = VideoUtil.getLatestVideo(this, "KEY_MEDIA_ALBUM_VIDEO_DATE_MODIFIED");
        if (video == null) {
            return false;
        }
        this.mp3Rank = video;
        return true;
    }

    /**
     * Fades the badge in from alpha 0 to 1, then pulses its scale between 1.0 and 1.15 without end
     * until stopNewBadgeAnimation cancels the sequence.
     */
    private void startNewBadgeAnimation() {
        mIvAlbumNew.setVisibility(View.VISIBLE);

        //第一步
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mIvAlbumNew, View.ALPHA, 0.0f, 1);


        //第二步
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mIvAlbumNew, View.SCALE_X, 1.0f, 1.15f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mIvAlbumNew, View.SCALE_Y, 1.0f, 1.15f);
        // With REVERSE each repeat runs backwards, so one full pulse is 1.0 to 1.15 in 350 ms and
        // back to 1.0 in another 350 ms.
        scaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnim.setRepeatMode(ValueAnimator.REVERSE);
        scaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnim.setRepeatMode(ValueAnimator.REVERSE);
        scaleXAnim.setDuration(350);
        scaleYAnim.setDuration(350);

        set.playTogether(scaleXAnim, scaleYAnim);

        //一 一 执行
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(alphaAnim, set);
        animatorSet.start();
    }

    private void stopNewBadgeAnimation() {
        // Only a running sequence is faded out and then hidden; when it is not running, the
        // badge's visibility is left unchanged.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();

            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mIvAlbumNew, View.ALPHA, 1.0f, 0);
            alphaAnim.start();
            alphaAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mIvAlbumNew.setVisibility(View.GONE);
                }
            });
        }
    }

    public void clearRecordSource() {
        Log.d(TAG, "clearRecordSource:  --- " + (currentFragment instanceof TinyVideoBaseRecordFragment));

        // Does nothing while the album tab is current.
        if (currentFragment instanceof TinyVideoBaseRecordFragment) {
            ((TinyVideoBaseRecordFragment) currentFragment).clearSource();
        }
    }

    /**
     * Reports the deep-link click with type fixed at the bubble constant "9", plus the link's
     * activity id and source. The RPC runs on the io scheduler and its returned value is not used.
     */
    private void sendSchemeReport(String oid, String vpara) {
        Map<String, String> map = new HashMap<>();
        map.put("type", START_TYPE_FROM_BUBBLE + "");
        map.put("source", "H5页面");
        map.put("oid", oid);
        map.put("vpara", vpara);

        Observable.just(map).map(new Function<Map<String, String>, Object>() {
            @Override
            public Object apply(Map<String, String> reportMap) throws Exception {
                return RpcHelper.getInstance(GlobalApplication.getAppContext()).reportClick(reportMap);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }


}
