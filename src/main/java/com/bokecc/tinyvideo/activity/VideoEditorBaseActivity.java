/*
 * Hosts the video editing screen: music, filter and cover pages share one container and are
 * switched by a radio group. onCreate reads the recording path, chosen music, effect and draft
 * extras from the Intent, and the video's shape decides whether a filter page exists. It then
 * builds the page list before the first showFragment and initRadioGroup calls. Three state strings
 * (filter, beauty, music) choose between the source and the composed file in getPlayPath. The
 * finish button composes the video, mixes any background music in a MergeTask with the
 * AudioConverter made in initEditor, then opens the publish screen or hands a result back to
 * drafts.
 */
package com.bokecc.tinyvideo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.VideoAudioUtils;
import com.bokecc.basic.utils.AudioConverter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.bokecc.tinyvideo.fragment.AlbumMusicFragment;
import com.bokecc.tinyvideo.fragment.CoverBaseFragment;
import com.bokecc.tinyvideo.fragment.FilterBaseFragment;
import com.bokecc.tinyvideo.interfacelistener.FilterComposeListener;
import com.bokecc.tinyvideo.interfacelistener.OnStopPreviewListener;
import com.lansosdk.box.AudioConcatManager;
import com.lansosdk.box.LanSoEditorBox;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.ixdatia.datasdk.model.FirstTakeTinyVideoSrcModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.lansongsdk.gpuimage.c;

/**
 * 视频编辑相关功能界面
 **/
public class VideoEditorBaseActivity extends BaseActivity {
    @BindView(R.id.layout_container)
    FrameLayout mLayoutContainer;
    @BindView(R.id.layout_radiogroup)
    RadioGroup mLayoutRadiogroup;
    @BindView(R.id.layout_title)
    RelativeLayout mLayoutTitle;
    @BindView(R.id.radio_cover)
    RadioButton mRadioCover;
    @BindView(R.id.radio_filter)
    RadioButton mRadioFilter;
    @BindView(R.id.radio_music)
    RadioButton mRadioMusic;
    @BindView(R.id.radio_effect)
    RadioButton mRadioEffect;
    @BindView(R.id.tv_edit_tips)
    TextView mTvEditTips;

    /**
     * Values for mStateFilter, mStateBeautyFilter and mStateMusic; getPlayPath, showFragment and
     * the finish button compare them by string equality.
     */
    public static final String STATE_INIT = "init";
    public static final String STATE_DONE = "done";
    public static final String STATE_DOING = "doing";
    public String mSrcVideoPath;
    public String mStateFilter = STATE_INIT;
    /**
     * Beauty starts as DOING, not INIT, so getPlayPath never takes its all-INIT branch at start.
     * With a filter page shown, the finish button also composes unless a compose has already set
     * it to DONE.
     */
    public String mStateBeautyFilter = STATE_DOING;
    public String mStateMusic = STATE_INIT;
    /**
     * Flags passed to filterFragment.composeVideo and returned to onComposeResult: SHOW_NEXTVIEW
     * switches pages after a compose, CHANGE_VIEW continues into finishEditing.
     */
    public static final int FLAG_SHOW_NEXTVIEW = 1;
    public static final int FLAG_CHANGE_VIEW = 2;
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_finish)
    TextView mTvFinish;
    private ActiveModel.Active activeModel;
    /**
     * Height in pixels that the tip slides in and out by, from 28dp in onCreate.
     */
    private int tipsOffset;
    private FilterBaseFragment filterFragment;
    private CoverBaseFragment coverFragment;

    /**
     * Path of the picked background music; finishEditing and showPublishActivity treat it as
     * present only when it is non-empty and the file exists.
     */
    public String mMp3Path = "";
    public String mDstVideoPath;
    /**
     * Placeholder until the first showFragment call replaces it with a real page. Before that,
     * hiding it in a transaction has no visible effect.
     */
    public Fragment currentFragment = new Fragment();
    private FragmentManager fragmentManager; // 一个用来管理各Fragment的对象
    /**
     * Page order is music at 0, then filter at 1 when it exists, then cover last (index 1 or 2).
     * Pages are added with their index as the tag, which onCreate looks up after recreation.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private AlbumMusicFragment musicFragment;
    private int currentIndex = 0;// 下标，用于判断当前点击的是哪个fragment
    /**
     * Read from the "duration" extra and passed to mixBackgroundMusic, where MergeTask divides it
     * by 1000 to get the audio cut length in seconds.
     */
    public long mDurition = 0;
    private String mp3Id = "0";
    private String mp3Name = "null";
    private int mp3Genre = TinyMp3ItemModel.TYPE_GENRE_MUSIC;

    public String mEffectId = "0";//特效ID

    /**
     * "1" suppresses the filter page and is passed on to the publish screen or draft result.
     */
    public String mType = "-1";
    private String defaultEffect = FirstTakeTinyVideoSrcModel.TYPE_DEFAULT_NO;    //首页推荐动效ID
    private boolean fromDrafts = false;
    //云封面
    public ArrayList<String> mKeys = new ArrayList<>();

    public void setTimeUs(long timeUs) {
        this.timeUs = timeUs;
    }

    /**
     * Set from outside through setTimeUs and sent to the publish screen as "time".
     */
    private long timeUs = 0;

    /**
     * Points at the live instance from onCreate until that same instance is destroyed.
     */
    public static VideoEditorBaseActivity mVideoEditorBaseActivity;
    private String TAG = "VideoEditorBaseActivity";
    /**
     * Defaults to 4:3; detectVideoRatio may change it to 16:9 before it is given to the filter
     * page.
     */
    private float previewRatio = 1.3333334f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editer_base);
        ButterKnife.bind(this);
        mVideoEditorBaseActivity = this;
        // getExtras() must be non-null here, so the Intent is expected to always carry extras.
        activeModel = (ActiveModel.Active) getIntent().getExtras().getSerializable("active");
        mSrcVideoPath = getIntent().getStringExtra("srcvideopath");
        mMp3ItemModel = (TinyMp3ItemModel) getIntent().getSerializableExtra("mp3ItemModel");
        if (mMp3ItemModel != null) {
            mp3Id = mMp3ItemModel.getId();
            mp3Name = mMp3ItemModel.getName();
            mp3Genre = mMp3ItemModel.getGenre();
        }
        mEffectId = getIntent().getStringExtra("effectId");
        fromDrafts = getIntent().getBooleanExtra("fromdrafts", false);
        // Replaces the default empty list; it becomes null when the Intent has no "coverkeys"
        // extra.
        mKeys = getIntent().getStringArrayListExtra("coverkeys");
        defaultEffect = getIntent().getStringExtra("defaulteffect");
        mType = getIntent().getStringExtra("type");
        // The "musicId" extra is used only when no music model was passed or the model's id is
        // "0".
        if ("0".equals(mp3Id)) {
            mp3Id = getIntent().getStringExtra("musicId");
        }
        mDurition = getIntent().getLongExtra("duration", 0);
        fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager brings back the old pages under tags "0" to "2".
        // They are removed because new instances are created below, and showFragment would
        // otherwise add a second copy of each page.
        if (savedInstanceState != null) {
            FragmentTransaction staleTransaction = fragmentManager.beginTransaction();
            for (int i = 0; i < 3; i++) {
                Fragment stale = fragmentManager.findFragmentByTag("" + i);
                if (stale != null) {
                    staleTransaction.remove(stale);
                }
            }
            staleTransaction.commit();
        }
        musicFragment = new AlbumMusicFragment();
        fragments.add(musicFragment);
        mRadioMusic.setVisibility(View.VISIBLE);
        // detectVideoRatio runs before filterFragment.aspectRatio is read, so the filter page gets
        // the ratio found for this video. Example: a 1080x1920 recording with rotation 0 gives
        // 16:9 and a filter tab. The same size with rotation 90 is landscape, so there is no
        // filter tab.
        if (!"1".equals(mType) && detectVideoRatio(mSrcVideoPath)) {
            // 滤镜
            filterFragment = new FilterBaseFragment();
            filterFragment.aspectRatio = previewRatio;
            fragments.add(filterFragment);
            mRadioFilter.setVisibility(View.VISIBLE);
            filterFragment.setFilterListener(new FilterComposeListener() {
                @Override
                public void onComposeStart() {
                    showProgressDialog("视频正在合成中...");
                }

                @Override
                public void onComposeResult(int stateFlag, String dstVideoPath) {
                    hideProgressDialog();
                    switch (stateFlag) {
                        case FLAG_SHOW_NEXTVIEW:
                            showFragment();
                            break;
                        case FLAG_CHANGE_VIEW:
                            finishEditing(false);
                            break;
                        default:
                            break;
                    }
                }
            });
            // With a filter page, filter (index 1) is the first page shown instead of music.
            currentIndex = 1;
        }
        // 封面
        coverFragment = new CoverBaseFragment();
        fragments.add(coverFragment);
        mRadioCover.setVisibility(View.VISIBLE);
        tipsOffset = AppUtils2.dipToPx(activity, 28);
        // The saved index takes priority so the user returns to the tab they were on.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("current_index", currentIndex);
        }
        // The first call adds the fragment at currentIndex: the saved page after recreation,
        // else filter when the filter tab exists, otherwise music. It also sets currentFragment,
        // and initRadioGroup checks currentFragment to pick the initial radio button.
        showFragment();
        initRadioGroup();
        initEditor();
        setSwipeEnable(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate to reopen the same tab after recreation.
        outState.putInt("current_index", currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "startPre: ----Xlong");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: -----Xlong ");
    }

    private void initRadioGroup() {
        // Checking the button before the listener is set keeps the initial check from triggering a
        // second showFragment.
        if (currentFragment instanceof AlbumMusicFragment) {
            mLayoutRadiogroup.check(R.id.radio_music);
        } else if (currentFragment instanceof FilterBaseFragment) {
            mLayoutRadiogroup.check(R.id.radio_filter);
        } else if (currentFragment instanceof CoverBaseFragment) {
            mLayoutRadiogroup.check(R.id.radio_cover);
        }
        // 管理的RadioGroup点击事件，来显示具体的Fragment
        mLayoutRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                switch (id) {
                    case R.id.radio_music: {
                        // Each branch compares the clicked page's list position with currentIndex.
                        // A tap on the page already shown returns early, so no preview is stopped
                        // and no transaction is made.
                        if (currentIndex != fragments.indexOf(musicFragment)) {
                            Log.d(TAG, "onCheckedChanged: --  音效");
                            currentIndex = fragments.indexOf(musicFragment);
                        } else {
                            //如果当前页面重复点击则拦截。
                            return;
                        }
                    }
                    break;
                    case R.id.radio_filter: {
                        if (currentIndex != fragments.indexOf(filterFragment)) {
                            StatisticsUtils.recordEvent(activity, "EVENT_ALBUM_VIDEO_FILTER_TAB_SELECT");
                            Log.d(TAG, "onCheckedChanged: --  装扮");
                            currentIndex = fragments.indexOf(filterFragment);
                        } else {
                            //如果当前页面重复点击则拦截。
                            return;
                        }
                    }
                    break;
                    case R.id.radio_effect: {
                        Log.d(TAG, "onCheckedChanged: --  特效");
                        currentIndex = 3;
                    }
                    break;
                    case R.id.radio_cover: {
                        if (currentIndex != fragments.indexOf(coverFragment)) {
                            Log.d(TAG, "onCheckedChanged: --  封面");
                            currentIndex = fragments.indexOf(coverFragment);
                        } else {
                            return;
                        }
                    }
                    break;
                    default:
                        break;
                }
                // The page being left stops its preview with STOP_AND_NEXT before the switch.
                // Every page in the list must implement OnStopPreviewListener for this cast to
                // work.
                if (currentFragment.isAdded()) {
                    ((OnStopPreviewListener) currentFragment)
                            .onStopPreview(OnStopPreviewListener.Signal.STOP_AND_NEXT);
                }

                showFragment();
            }
        });
    }

    /**
     * Fragment 切换
     */
    private void showFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // An already-added page is only hidden or shown, so its state survives, but its playback
        // is restarted by type. Filter replays when DONE, selects and applies the default filter
        // when INIT, and reapplies the current filter when DOING. Music restarts the video and the
        // chosen track. Cover switches its playback mode.
        if (fragments.get(currentIndex).isAdded()) {
            transaction.hide(currentFragment).show(fragments.get(currentIndex));
            if (fragments.get(currentIndex) instanceof FilterBaseFragment) {
                if (STATE_DONE.equals(mStateFilter)) {
                    //不再合成
                    filterFragment.playRepeatVideo();
                } else if (STATE_INIT.equals(mStateFilter)) {
                    filterFragment.selectDefaultFilter();
                    filterFragment.onFilterChange(filterFragment.currentFilter);
                } else {
                    filterFragment.onFilterChange(filterFragment.currentFilter);
                }
            } else if (fragments.get(currentIndex) instanceof AlbumMusicFragment) {
                musicFragment.startVideoPlayback();
                if (!TextUtils.isEmpty(mMp3Path) && FileUtils2.isFileExists(mMp3Path)) {
                    musicFragment.playSelectedMusic();
                }
            } else if (fragments.get(currentIndex) instanceof CoverBaseFragment) {
                coverFragment.switchPlaybackMode();
            }
            Log.d(TAG, "showFragment: -- isAdded- currentIndex = " + currentIndex);
        } else {
            // The first visit adds the page under its index as tag, which matches the stale-page
            // lookup in onCreate.
            transaction.hide(currentFragment).add(R.id.layout_container, fragments.get(currentIndex), "" + currentIndex);
            Log.d(TAG, "showFragment: ---not Add  currentIndex = " + currentIndex);
        }
        currentFragment = fragments.get(currentIndex);
        // Allowing state loss keeps a switch triggered after onSaveInstanceState, for example from
        // a compose callback, from throwing.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // One listener does nothing and only closes the dialog; the other deletes the recorded
        // source file and closes the editor.
        DialogHelper.createGeneralDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteSourceVideo();
                finish();

            }
        }, "", "是否将当前作品舍弃？", "否", "是");
    }

    @OnClick({R.id.tv_back, R.id.tv_finish})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_finish:
                // Finishing requires the cover page to have been opened at least once. Otherwise
                // the cover tab is selected and the tip slides in.
                if (isCoverAdded()) {
                    if (currentFragment.isAdded()) {
                        ((OnStopPreviewListener) currentFragment)
                                .onStopPreview(OnStopPreviewListener.Signal.STOP);
                    }
                    if (null != filterFragment && isFilterAdded()) {
                        // A filter or beauty step still in DOING is composed first. Its
                        // FLAG_CHANGE_VIEW callback in onCreate then calls finishEditing(false).
                        // When both are settled, finishEditing(true) routes through the cover
                        // page.
                        if (mStateFilter.equals(STATE_DOING) || mStateBeautyFilter.equals(STATE_DOING)) {
                            filterFragment.composeVideo(FLAG_CHANGE_VIEW);
                            LogUtils.logWithTag(TAG, "onCheckedChanged: -----  特效正在合成中....");
                        } else {
                            finishEditing(true);
                        }
                    } else {
                        //合成特效。
                        showProgressDialog("视频正在合成中...");
                        LogUtils.logWithTag(TAG, "onCheckedChanged: -----  特效正在合成中.2...");

                        //临时文件路径
                        final String edtTempPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(), ".mp4");
                        //最后成功合成的保存文件
                        final String dstPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoFinalDir(), ".mp4");
                        //合成
                        TinyVideoFilterUtils.executeDrawPad(getApplicationContext(),mSrcVideoPath,null,null,null,edtTempPath,dstPath,null,
                                new TinyVideoFilterUtils.ResultCallback() {
                                    @Override
                                    public void onResult(boolean succ) {
                                        Log.d(TAG, "onDrawPadCompletedListener: --- result = " + succ + "  dstPath = " + dstPath + "   edtTempPath = " + edtTempPath);
                                        // On failure the source itself becomes the target. Either
                                        // way both states are set to DONE, so getPlayPath then
                                        // returns mDstVideoPath.
                                        if (!succ) {
                                            mDstVideoPath = mSrcVideoPath;
                                        } else {
                                            //直接把生成的视频作为目标视频
                                            SDKFileUtils.deleteFile(edtTempPath);
                                            mDstVideoPath =dstPath;
                                        }
                                        mStateFilter = STATE_DONE;
                                        mStateBeautyFilter = STATE_DONE;
                                        hideProgressDialog();
                                        finishEditing(false);

                                    }
                                },new c());
                    }
                } else {
                    mLayoutRadiogroup.check(R.id.radio_cover);
                    startTipsAnim();
                }
                break;
            default:
                break;
        }
    }

    private LoadingDialog2 progressDialog;// 合成进程

    /**
     * 完成编辑：有背景音乐时先混音，否则合成封面或直接进入发布界面
     *
     * @param isFiltered 是否需要先合成封面
     */
    private void finishEditing(boolean isFiltered) {
        // Music takes priority: mixBackgroundMusic ends in showPublishActivity through MergeTask.
        // Without music, isFiltered hands publishing to the cover page, and the false case opens
        // the publish screen directly.
        if (!TextUtils.isEmpty(mMp3Path) && FileUtils2.isFileExists(mMp3Path)) {
            mixBackgroundMusic(mMp3Path, getPlayPath(), mDurition);
        } else if (isFiltered) {
            showProgressDialog("视频正在合成中...");
            coverFragment.onPublishRequested();
        } else {
            showPublishActivity();
        }
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog(String msg) {
        // A single dialog is reused, so repeated calls only change the message. The progress
        // listener in initEditor depends on this, because it calls this method on every percent
        // update.
        if (progressDialog == null) {
            progressDialog = LoadingDialog2.create(this);
            progressDialog.show();
            progressDialog.setMessage(msg);
        } else {
            progressDialog.setMessage(msg);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * 关闭进度条
     */
    public void hideProgressDialog() {
        // Only dismisses; the instance is kept so showProgressDialog can reuse it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 删除mSrcVideoPath源视频目录
     */
    private void deleteSourceVideo() {
        // Removes the recording only if it still exists; called when the user discards the work.
        if (SDKFileUtils.fileExist(mSrcVideoPath)) {
            SDKFileUtils.deleteFile(mSrcVideoPath);
        }
    }

    /**
     * 根据状态与背景音乐等组合，返回当前能够播放或合成的视频
     * 如果加过滤镜、美颜或音乐，使用mDstVideoPath.否则为mSrcVideoPath
     */
    public String getPlayPath() {
        String path = mSrcVideoPath;
        // Returns the source when all three states are INIT, and the composed file when any one is
        // DONE. Mixes of INIT and DOING fall through to the source. Example: filter DOING, beauty
        // DOING, music INIT gives mSrcVideoPath.
        if (mStateFilter.equals(STATE_INIT)
                && mStateBeautyFilter.equals(STATE_INIT)
                && mStateMusic.equals(STATE_INIT)) {
            path = mSrcVideoPath;
        } else if (mStateFilter.equals(STATE_DONE)
                || mStateBeautyFilter.equals(STATE_DONE)
                || mStateMusic.equals(STATE_DONE)) {
            path = mDstVideoPath;
        }
        Log.d(TAG, "getPlayPath: ---- " + path + "   equlse SrcVideoPath = " + path.equals(mSrcVideoPath));
        return path;
    }


    /**
     * 显示发布界面
     */
    public void showPublishActivity() {
        hideProgressDialog();

        // The cover image is saved before the video path is chosen, and its size goes along as
        // strings.
        String imagePath = coverFragment.saveCoverImage();
        int imageWidth = coverFragment.getCoverWidth();
        int imageHeight = coverFragment.getCoverHeight();

        // videoPath stays an empty string unless a non-"0" effect, finished beauty or existing
        // music file means a composed file exists in mDstVideoPath. TextUtils.isEmpty also covers
        // a null mEffectId.
        String videoPath = "";
        if ((!TextUtils.isEmpty(mEffectId) && !"0".equals(mEffectId)) || mStateBeautyFilter.equals(STATE_DONE)) {//特效不为0或者有美颜效果
            videoPath = mDstVideoPath;
        }
        if (!TextUtils.isEmpty(mMp3Path) && FileUtils2.isFileExists(mMp3Path)) {//有音乐
            videoPath = mDstVideoPath;
        }
        StatisticsUtils.recordEvent(getApplicationContext(), "EVENT_ALBUM_VIDEO_FUNNEL_EDIT_NEXT");
        // A draft edit returns its values to the caller with RESULT_OK and closes. A new recording
        // opens the send screen with the full Bundle, including the source path and active model.
        if (fromDrafts) {
            Intent intent = new Intent();
            intent.putExtra("srccoverpath", imagePath);
            intent.putExtra("srccoverpathwidth", "" + imageWidth);
            intent.putExtra("srccoverpathheigh", "" + imageHeight);
            intent.putExtra("videopath", videoPath);
            intent.putExtra("effectId", mEffectId);//特效ID
            intent.putExtra("musicId", mp3Id);//音乐ID
            intent.putExtra("type", mType);
            setResult(RESULT_OK, intent);
            this.finish();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("srcvideopath", mSrcVideoPath);
            bundle.putString("videopath", videoPath);
            bundle.putString("srccoverpath", imagePath);
            bundle.putString("srccoverpathwidth", "" + imageWidth);
            bundle.putString("srccoverpathheigh", "" + imageHeight);
            bundle.putString("mp3id", mp3Id);
            bundle.putString("mp3name", mp3Name);
            bundle.putString("effectId", mEffectId);//特效ID
            bundle.putString("defaulteffect", defaultEffect);//首页推荐动效ID
            bundle.putBoolean("fromdrafts", fromDrafts);
            bundle.putString("type", mType);
            bundle.putLong("time", timeUs);
            bundle.putSerializable("active", activeModel);
            bundle.putString("fromAct", "0");
            bundle.putString("createactive", "0");
            bundle.putString("activeid", "");
            IntentUtils.openTinyVideoSend(this, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageCacheManager.getInstance().clear();
        // The static reference is cleared only if it still points here, so destroying an older
        // instance after a newer onCreate keeps the newer reference.
        if (mVideoEditorBaseActivity == this) {
            mVideoEditorBaseActivity = null;
        }
    }

    /**
     * 识别竖屏视频的宽高比例并设置预览比例，返回是否显示滤镜页
     */
    private boolean detectVideoRatio(String videoPath) {
        // Returns false when the file can't be prepared or the displayed frame is not portrait.
        // Portrait means rotation 0/180 with width below height, or rotation 90/270 with width
        // above height.
        MediaInfo mInfo = new MediaInfo(videoPath, false);
        if (mInfo.prepare()) {
            Log.d(TAG, "initPreviewSize: -- mInfo = " + mInfo.toString());
            if (!((mInfo.vRotateAngle == 0 || mInfo.vRotateAngle == 180)
                    && mInfo.vWidth < mInfo.vHeight
            ) && !((mInfo.vRotateAngle == 90 || mInfo.vRotateAngle == 270)
                    && mInfo.vWidth > mInfo.vHeight)) {
                return false;
            }

            int maxValue = Math.max(mInfo.vWidth, mInfo.vHeight);
            int minValue = Math.min(mInfo.vWidth, mInfo.vHeight);
            // Long side over short side, always at least 1. Example: 1080x1920 gives 1920/1080 =
            // 1.7778, inside the 16:9 band, so previewRatio is 16:9. Any rate outside that band
            // ends with previewRatio set to 4:3.
            float rate = maxValue * 1.0F / minValue;//宽高比例 大于 1
            if (rate > 1.7577778f && rate < 1.7977778f) {
                previewRatio = 1.7777778f;//16：9
            } else if (!(rate > 1.3233334f || rate < 1.3433334f)) {
                return false;
            }else {
                previewRatio =1.3333334f;
            }
            return true;
        }
        return false;
    }

    /**
     * Set in MergeTask.onPreExecute and cleared in onMergeFinished; while true, further
     * mixBackgroundMusic calls do nothing.
     */
    private boolean mIsMerging = false;

    /**
     * 给合成的mp4文件，重新混音一个背景音.
     */
    protected void mixBackgroundMusic(String backgroundAudioPath, String videoFilePath, long startTimeUs) {
        // Both files must exist; a missing one shows a toast and no merge starts.
        if (!FileUtils2.isFileExists(videoFilePath)) {
            Toast.makeText(this, R.string.megre_video_error, Toast.LENGTH_SHORT).show();
            return;
        }
        int repeatNum = 1;
        if (!FileUtils2.isFileExists(backgroundAudioPath)) {
            Toast.makeText(this, R.string.megre_audio_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mIsMerging) {
            MediaInfo vMediaInfo= new MediaInfo(videoFilePath);
            vMediaInfo.prepare();

            MediaInfo audioInfo = new MediaInfo(backgroundAudioPath);
            audioInfo.prepare();

            // The music is repeated enough times to cover the video. Example: video 25 and audio
            // 10 in the same unit gives 25/10 = 2, plus 1, so 3 copies. A video no longer than the
            // audio keeps repeatNum at 1.
            if (vMediaInfo.vDuration > audioInfo.aDuration) {
                repeatNum = (int) (vMediaInfo.vDuration / (audioInfo.aDuration))+1;
            }
            // 如果音频的长度小于视频的长度,则先将音频拼接到视频长度.
            if (repeatNum == 1) {//视频长度小于等于音乐长度,则整个合成.
                new MergeTask(backgroundAudioPath, videoFilePath, startTimeUs, false).execute();
            } else {//视频长度大于音乐长度,需要将音乐先拼接.
                // Joins repeatNum copies of the track; executeConcat returns the path of the
                // joined file, which is then released.
                AudioConcatManager concat = new AudioConcatManager(this);
                for (int i = 0; i < repeatNum; i++)
                    concat.addAudio(backgroundAudioPath);
                String tempAllAudioPath = concat.executeConcat();
                concat.release();
                // Here the joined track is a temporary file, so deleteAudio is true and the file
                // is removed after the merge. The single-track path above passes false, so
                // the user's chosen music file is kept.
                new MergeTask(tempAllAudioPath, videoFilePath, startTimeUs, true).execute();
            }
        }
    }


    /**
     * Delegates to VideoAudioUtils with the activity's editorHelper, so initEditor must have run
     * first.
     */
    protected int mergeAudioTrack(VideoEditor editor, String inVideoPath, String inAudioPath, String dstPath) {
        return VideoAudioUtils.mergeVideoAudio(getApplication(), editorHelper, inVideoPath, inAudioPath, dstPath);
    }

    /**
     * Runs the audio cut and merge off the UI thread, then cleans up temporary audio and opens the
     * publish screen on success. Progress and mIsMerging are set in onPreExecute and cleared in
     * onMergeFinished.
     */
    public class MergeTask extends AsyncTask {
        private String videoPath;
        private String audioPath;
        private long durationMs;
        private boolean deleteAudio;
        private String tempAacPath = null;
        private String randomName;
        private String dstPath;
        public MergeTask(String audioPath, String videoPath, long durationMs, boolean deleteAudio) {
            // Doubled separators in both paths are collapsed to single slashes before use.
            this.audioPath = audioPath.replace("//", "/");
            this.videoPath = videoPath.replace("//", "/");
            this.durationMs = durationMs;
            this.deleteAudio = deleteAudio;
            // Two random numbers from 0 to 999 are joined, for example 42 and 7 give "427". The
            // cut audio goes to the final dir with the source audio's extension.
            randomName = String.valueOf(new Random().nextInt(1000)) + String.valueOf(new Random().nextInt(1000));
            tempAacPath = FileUtils2.getTinyVideoFinalDir() + randomName + getFileExtension(audioPath);
            dstPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoFinalDir(), ".mp4");

        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute: 开始合成音视频");
            mIsMerging = true;
            showProgressDialog("合成视频");
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
           return runMerge(objects);

        }

        /**
         * Result is -1 unless the cut step returns 0. The merge then uses the cut file, or the
         * uncut audio if the cut file is missing, and its return value becomes the result.
         * Example: a duration of 15000 gives a 15.0 second cut starting at 0.
         */
        protected synchronized Integer runMerge(Object... params) {
            int result = -1;
            float startTimeS = 0.0f;
            if (VideoAudioUtils.cutAudio(getApplication(), editorHelper, audioPath, tempAacPath, startTimeS, durationMs * 1.0f / 1000.0f) == 0) {
                LogUtils.log(TAG, "tempaacpath---" + tempAacPath);
                LogUtils.log(TAG, "audioPath---" + audioPath);
                if (FileUtils2.isFileExists(tempAacPath)) {
                    result = mergeAudioTrack(editorHelper,videoPath,tempAacPath,dstPath);
                } else {//裁剪后的音频不存在时使用原音频.
                    result = mergeAudioTrack(editorHelper,videoPath,audioPath,dstPath);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            onMergeFinished((Integer) result);
        }

        protected void onMergeFinished(Integer result) {
            super.onPostExecute(result);
            Log.i(TAG, "onPreExecute: 合成音视频文件结束" + result);
            // The audio file is deleted only when deleteAudio is set, which is for the joined
            // temporary track. The cut temp file is always removed.
            if (FileUtils2.isFileExists(audioPath)&&deleteAudio) {//清理音乐。
                Log.e(TAG, "onPostExecute: ----- 删除音频 == " + audioPath);
                SDKFileUtils.deleteFile(audioPath);
            }
            if (FileUtils2.isFileExists(tempAacPath)) {
                SDKFileUtils.deleteFile(tempAacPath);
            }
            hideProgressDialog();
            mIsMerging = false;
            // Any nonzero result shows an error and keeps the user on the editor. Only 0 stores
            // the merged file and opens publishing.
            if (result != 0) {
                Toast.makeText(VideoEditorBaseActivity.this, R.string.megre_video_error, Toast.LENGTH_SHORT).show();
                return;
            }
            mDstVideoPath = dstPath;
            showPublishActivity();
        }
    }
    /**
     * Returns the text from the last dot, dot included, for example ".mp3". The path must contain
     * a dot, since an index of -1 makes substring throw.
     */
    private String getFileExtension(String path) {
        int index = path.lastIndexOf(".");
        return path.substring(index, path.length());
    }


    private AudioConverter editorHelper = null;
    /**
     * Sets the editor box's temp dir and creates the AudioConverter shared by cutAudio and
     * mergeAudioTrack. onCreate calls it, so it runs before any merge.
     */
    protected void initEditor() {
        LanSoEditorBox.setTempFileDir(FileUtils2.getTinyVideoVideoDir());//设置临时目录
        this.editorHelper = new AudioConverter();//操作类.
        editorHelper.setOnProgessListener(new onVideoEditorProgressListener() {
            @Override
            public void onProgress(VideoEditor l, int percent) {

                LogUtils.log("正在合成视频..." + String.valueOf(percent) + "%");
                showProgressDialog("正在合成视频...");
            }
        });

    }

    /**
     * True only once the cover page has been added, which the finish button requires.
     */
    private boolean isCoverAdded() {
        if (coverFragment != null && coverFragment.isAdded()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when a filter page exists and has been added to the container.
     */
    private boolean isFilterAdded() {
        if (filterFragment != null && filterFragment.isAdded()) {
            return true;
        } else {
            return false;
        }
    }


    public TinyMp3ItemModel mMp3ItemModel;
    public TinyVideoFilterModel mCurrentFilterModel;
    /**
     * Filter strength, starting at 0.
     */
    protected float filterValue = 0.00f;

    public void startTipsAnim() {
        // The tip slides down from tipsOffset above its place over 300 ms and becomes visible as
        // it starts. After 5000 ms a second slide takes it back up. Each call posts its own hide.
        TranslateAnimation animation = new TranslateAnimation(0,
                0, -tipsOffset, 0);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mTvEditTips.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTvEditTips.startAnimation(animation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation animation = new TranslateAnimation(0,
                        0, 0, -tipsOffset);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The tip is hidden only if the activity is not finishing when the
                        // slide-out ends.
                        if (!isFinishing()) {
                            mTvEditTips.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mTvEditTips.startAnimation(animation);
            }
        }, 5000);
    }

    /**
     * 打开音乐列表
     */
    public void detailSelectMusic(String tynMp3Id) {
        // Opens the song album screen for the given id through IntentUtils, with "1" as the second
        // value.
        IntentUtils.openTinySongAlbum(this, tynMp3Id, "1");
    }

    /**
     * The new id is what showPublishActivity later sends as "mp3id" or "musicId".
     */
    public void updateMp3Id(String mp3id) {
        mp3Id = mp3id;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 音乐列表返回
        if (requestCode == 228 && resultCode == RESULT_OK && data != null) {
            TinyMp3ItemModel model = (TinyMp3ItemModel) data.getSerializableExtra("tinymp3");
            LogUtils.logWithTag(TAG, "onActivityResult :" + (model != null ? model.getName() : null));
            if (model != null) {
                if (currentFragment instanceof AlbumMusicFragment && musicFragment != null) {
                    musicFragment.selectMusic(model);
                }
            }
        } else {
            // Any other result, including a cancel or another request code, clears the music
            // page's selection, but only while that page is current.
            if (currentFragment instanceof AlbumMusicFragment && musicFragment != null) {
                musicFragment.clearSelection();
            }
        }

    }
}
