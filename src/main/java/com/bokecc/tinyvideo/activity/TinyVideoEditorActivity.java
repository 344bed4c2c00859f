/*
 * Hosts the editing screen for a short video as a set of tabbed fragments: an optional music tab,
 * an optional filter tab, then the effect tab and the cover tab, all shown one at a time in one
 * container. Intent extras set the source path, music, effect and draft state, and each fragment
 * reports its composition through a listener. When finishing, those listeners form a chain: effect
 * export, then filter composition, then music mixing, then finishEditing, with each step's output
 * passed on through mDstVideoPath. Switching tabs stops the current preview first, and the switch
 * completes only when onStopPreviewCallBack runs. finishEditing saves the cover and either returns
 * a result to a drafts caller or opens the send screen.
 */
package com.bokecc.tinyvideo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.bokecc.tinyvideo.fragment.CoverFragment;
import com.bokecc.tinyvideo.fragment.EffectFragment;
import com.bokecc.tinyvideo.fragment.FilterFragment;
import com.bokecc.tinyvideo.fragment.MusicFragment;
import com.bokecc.tinyvideo.interfacelistener.EffectComposeListener;
import com.bokecc.tinyvideo.interfacelistener.ExportListener;
import com.bokecc.tinyvideo.interfacelistener.FilterComposeListener;
import com.bokecc.tinyvideo.interfacelistener.OnStopPreviewListener;
import com.bokecc.tinyvideo.model.EffectItemModel;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.ixdatia.datasdk.model.FirstTakeTinyVideoSrcModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  编辑页
 */
public class TinyVideoEditorActivity extends BaseActivity {

    /**
     * 静态实例
     */
    public static TinyVideoEditorActivity mTinyVideoEditorActivity;

    /**
     * 编辑页的默认音量大小.
     *
     */
    public final static float mVolumeDefault = 0.7f;

    /**
     * 初始化
     */
    public static final String STATE_INIT = "init";

    /**
     * 正在执行
     */
    public static final String STATE_DOING = "doing";

    /**
     * 执行完成
     */
    public static final String STATE_DONE = "done";

    /**
     * Result type given to onComposeResult; with it the progress dialog is hidden and the fragment
     * at mCurrentIndex is shown again.
     */
    public static final int FLAG_SHOW_NEXTVIEW = 1;

    /**
     * Passed by this activity to composeVideo while finishing; the result then goes on to music
     * mixing or to finishEditing.
     */
    public static final int FLAG_CHANGE_VIEW = 2;

    /**
     * Log tag
     */
    private String mLogTag = "TinyVideoEditorActivity";

    /**
     *  视频地址
     */
    public String mSrcVideoPath;

    /**
     *   处理完成的目标视频地址
     */
    public String mDstVideoPath;

    /**
     *  当前滤镜合成状态
     */
    public String mStateFilter = STATE_INIT;

    /**
     *  音效状态
     */
    public String mStateMusic = STATE_INIT;

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    /**
     * Its child count also bounds the fragment tags ("0", "1", ...) searched for when fragments
     * are restored after recreation.
     */
    @BindView(R.id.layout_radiogroup)
    RadioGroup mLayoutRadiogroup;

    /**
     * 当前显示的Fragment
     */
    public Fragment currentFragment = new Fragment();

    /**
     * 每个选项的操作模块容器
     */
    public List<Fragment> mFragments = new ArrayList<>();

    /**
     * 滤镜的框框
     */
    private FilterFragment mFilterFragment;

    /**
     * 封面的框框
     */
    private CoverFragment mCoverFragment;

    /**
     * 音效的框框
     */
    private MusicFragment mMusicFragment;

    /**
     * 特效框框
     */
    private EffectFragment mEffectFragment;

    /**
     * 当前显示的Fragment下标
     */
    private int mCurrentIndex = 0;

    /**
     * Hint that startTipsAnim slides in when finish is tapped before the cover tab has been
     * opened.
     */
    @BindView(R.id.tv_edit_tips)
    TextView mTvEditTips;

    @BindView(R.id.layout_container)
    FrameLayout mLayoutContainer;

    @BindView(R.id.radio_cover)
    RadioButton mRadioCover;

    @BindView(R.id.radio_music)
    RadioButton mRadioMusic;

    @BindView(R.id.radio_effect)
    RadioButton mRadioEffect;

    @BindView(R.id.radio_filter)
    RadioButton mRadioFilter;

    @BindView(R.id.tv_finish)
    TextView mTvFinish;

    @BindView(R.id.tv_back)
    TextView mTvBack;

    @BindView(R.id.layout_title)
    RelativeLayout mLayoutTitle;

    /**
     * 音乐ID
     */
    private String mMp3Id = "0";

    /**
     * 音乐名字
     */
    private String mMp3Name = "null";
    
    /**
     * 音乐类型
     */
    public int mGenre = TinyMp3ItemModel.TYPE_GENRE_MUSIC;

    /**
     * 特效id
     */
    public String mEffectId = "0";

    /**
     * 视频源类型
     */
    public String mType = "-1";

    /**
     * 活动
     */
    private ActiveModel.Active mActive;

    /**
     * 时间（微秒）
     */
    private long mTimeUs;

    /**
     * 音乐ID
     */
    public String mMusicId = "0";

    /**
     * 是否为默认特效
     */
    private String mDefaultEffect = FirstTakeTinyVideoSrcModel.TYPE_DEFAULT_NO;

    /**
     * Stored only to be forwarded under "time" in the bundle sent by finishEditing.
     */
    public void setTimeUs(long timeUs) {
        mTimeUs = timeUs;
    }

    /**
     * 是否来自草稿箱
     */
    private boolean mFromDrafts = false;

    /**
     * Fragment管理器
     */
    private FragmentManager mFragmentManager;

    /**
     * Music model
     */
    public TinyMp3ItemModel mMp3ItemModel;

    /**
     * 进度提示框架
     */
    private LoadingDialog2 mProgressDialog;

    /**
     * 封面
     */
    public ArrayList<String> mKeys = new ArrayList<>();

    /**
     * 默认视频原声大小
     */
    public float mCurVideoVolume = mVolumeDefault;

    /**
     * 默认音效大小
     */
    public float mCurMusicVolume = mVolumeDefault;

    /**
     * 默认音效类型
     */
    public int mCurMusicType = -1;

    /**
     * 滤镜
     */
    public TinyVideoFilterModel mCurrentFilterModel;

    /**
     * 特效
     */
    public List<EffectItemModel> mCurSortEffects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen awake while long compositions run behind the progress dialog.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_tiny_video_editor);
        ButterKnife.bind(this);

        // The static reference is cleared in onDestroy only if it still points at this instance.
        mTinyVideoEditorActivity = this;

        // getExtras() returns null when the intent has no extras, so this line needs the starting
        // intent to carry at least one extra.
        mActive = (ActiveModel.Active) getIntent().getExtras().getSerializable("active");
        mSrcVideoPath = getIntent().getStringExtra("srcvideopath");
        // A music model, when present, overrides the default id "0", the name and the genre.
        mMp3ItemModel = (TinyMp3ItemModel) getIntent().getSerializableExtra("mp3ItemModel");
        if (mMp3ItemModel != null) {
            mMp3Id = mMp3ItemModel.getId();
            mMp3Name = mMp3ItemModel.getName();
            mGenre = mMp3ItemModel.getGenre();
        }
        // These getters return null for missing extras, so mEffectId, mKeys, mDefaultEffect and
        // mType can become null here; later checks use "1".equals(...) and TextUtils.isEmpty,
        // which accept null.
        mEffectId = getIntent().getStringExtra("effectId");
        mFromDrafts = getIntent().getBooleanExtra("fromdrafts", false);
        mKeys = getIntent().getStringArrayListExtra("coverkeys");
        mDefaultEffect = getIntent().getStringExtra("defaulteffect");
        mType = getIntent().getStringExtra("type");
        // The "musicId" extra is used only when no music model supplied an id; it can also leave
        // mMp3Id null.
        if ("0".equals(mMp3Id)) {
            mMp3Id = getIntent().getStringExtra("musicId");
        }

        mFragmentManager = getSupportFragmentManager();
        // Fragments were added with their list index as tag, so tags 0 up to the radio button
        // count cover every one the system may have restored.
        if (savedInstanceState != null) {
            // Fragments restored by the system are replaced by the ones created below.
            FragmentTransaction restoredTransaction = mFragmentManager.beginTransaction();
            for (int i = 0; i < mLayoutRadiogroup.getChildCount(); i++) {
                Fragment restored = mFragmentManager.findFragmentByTag(i + "");
                if (restored != null) {
                    restoredTransaction.remove(restored);
                }
            }
            // Committed before the new fragments are built, so the old copies are removed from the
            // container.
            restoredTransaction.commit();
        }
        // The music tab exists only for accompaniment-with-lyrics music whose accompaniment file
        // exists on disk; otherwise mMusicFragment stays null and later steps skip mixing.
        if (isGenre()) {
            mMusicFragment = new MusicFragment();
            mFragments.add(mMusicFragment);
            mRadioMusic.setVisibility(View.VISIBLE);
            mMusicFragment.setListener(new ExportListener() {

                @Override
                public void onMusicStart() {
                    LogUtils.log(mLogTag, "onMusicStart: ----- 开始合成音效！！");
                    showProgressDialog(getResources().getString(R.string.tiny_video_compose));
                }

                @Override
                public void onMusicFinish(int type, String path) {
                    LogUtils.log(mLogTag, "onMusicFinish: ---- 音效合成结束！！ result = " + type);
                    hideProgressDialog();
                    // Type 1 means success and path is the mixed video; on failure path carries
                    // the error text shown in the toast.
                    if (type == 1) {
                        mDstVideoPath = path;
                        finishEditing();
                    } else {
                        ToastUtils.getInstance().showToast("音效合成失败，请联系小帮手 msg:" + path);
                    }
                }
            });
        }

        // The filter tab is left out only when the source type is "1"; a null type still gets it.
        if (!"1".equals(mType)) {
            mFilterFragment = new FilterFragment();
            mFragments.add(mFilterFragment);
            mRadioFilter.setVisibility(View.VISIBLE);
            mFilterFragment.setFilterCallback(new FilterComposeListener() {

                @Override
                public void onComposeStart() {
                    Log.e(mLogTag, "onFilterStart: ---装扮合成开始 --- " + Thread.currentThread().getName() + " " + Thread.currentThread().getId());
                    showProgressDialog(getResources().getString(R.string.tiny_video_compose));
                }

                @Override
                public void onComposeResult(int type, String path) {
                    Log.e(mLogTag, "onFilterFinish: ---- 特效合成结束！  dstpath = " + path);
                    mDstVideoPath = path;
                    // Other type values leave the progress dialog showing.
                    switch (type) {
                        case FLAG_SHOW_NEXTVIEW: //录制视频；
                            hideProgressDialog();
                            showFragment();
                            break;
                        case FLAG_CHANGE_VIEW://编辑视频；
                            // Mixing gets the filtered video; its result comes back through
                            // onMusicFinish.
                            if (mMusicFragment != null) {
                                // 混合音效
                                mMusicFragment.processMusic(TinyVideoEditorActivity.this, path);
                            } else {
                                hideProgressDialog();
                                finishEditing();
                            }
                            break;
                    }
                }
            });
        }


        // The effect tab and the cover tab are always added, so the list order is [music],
        // [filter], effect, cover; for example, with accompaniment music and type "0", the indexes
        // are music 0, filter 1, effect 2, cover 3.
        mEffectFragment = new EffectFragment();
        mFragments.add(mEffectFragment);
        mRadioEffect.setVisibility(View.VISIBLE);
        mEffectFragment.setListener(new EffectComposeListener() {

            @Override
            public void onEffectStart() {
                Log.e(mLogTag, "onEffectStart: ------ " + Thread.currentThread().getName() + " " + Thread.currentThread().getId());
                showProgressDialog(getResources().getString(R.string.tiny_video_compose));
            }

            @Override
            public void onEffectFinish(final String path) {
                Log.e(mLogTag, "onEffectFinish: ------ " + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + "   dstPath = " + path);
                mDstVideoPath = path;
                // A missing filter model or filter id "0" means no filter, so the effect output
                // goes straight to mixing or finishing.
                if (mCurrentFilterModel == null || "0".equals(mCurrentFilterModel.getId())) {
                    // 装扮为空，进入下个步骤
                    if (mMusicFragment != null) {
                        // 混合音效
                        mMusicFragment.processMusic(TinyVideoEditorActivity.this, path);
                    } else {
                        hideProgressDialog();
                        finishEditing();
                    }
                } else {
                    // 装扮不为空，先合成装扮后，在合成音效
                    mFilterFragment.previewFinished = false;
                    // The effect output becomes the filter input, and the result comes back
                    // through onComposeResult with FLAG_CHANGE_VIEW.
                    mFilterFragment.composeVideo(TinyVideoEditorActivity.FLAG_CHANGE_VIEW, path);
                }
            }

            @Override
            public void onEffectFailed(String path) {
                hideProgressDialog();
                ToastUtils.getInstance().showToast("特效合成失败，请重试或联系小帮手！");
            }
        });

        mCoverFragment = new CoverFragment();
        mFragments.add(mCoverFragment);
        mRadioCover.setVisibility(View.VISIBLE);

        if (mFragments.size() == 1) {
            mTvTitle.setText("编辑封面");
            mLayoutRadiogroup.setVisibility(View.GONE);
        }

        if (savedInstanceState != null) {
            // The saved index is clamped to the last list position; for example, a saved 3 with
            // only 3 fragments becomes 2.
            mCurrentIndex = Math.min(savedInstanceState.getInt("current_index", 0), mFragments.size() - 1);
        }

        // Shows the fragment at mCurrentIndex before the radio group is synced to it.
        showFragment();
        // Runs after showFragment has set currentFragment, so the matching button is checked
        // before the listener is attached and that check does not start a switch.
        initRadioGroup();
        // Distance in pixels the edit tip slides, 28dp.
        mTipsOffset = AppUtils2.dipToPx(activity, 28);
        setSwipeEnable(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Restored and clamped in onCreate so the same tab comes back after recreation.
        outState.putInt("current_index", mCurrentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        Log.d(mLogTag, "onResume: ----Qfan");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(mLogTag, "onPause: -----Qfan ");
    }

    /**
     * 初始化radioGroup
     */
    private void initRadioGroup() {
        // Selects the button of whichever fragment is current, trying music, filter, cover and
        // effect in that order.
        if (currentFragment instanceof MusicFragment) {
            mLayoutRadiogroup.check(R.id.radio_music);
        } else if (currentFragment instanceof FilterFragment) {
            mLayoutRadiogroup.check(R.id.radio_filter);
        } else if (currentFragment instanceof CoverFragment) {
            mLayoutRadiogroup.check(R.id.radio_cover);
        } else if (currentFragment instanceof EffectFragment) {
            mLayoutRadiogroup.check(R.id.radio_effect);
        }

        mLayoutRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Buttons stay disabled until showFragment re-enables them after a
                // switch.
                disableRadioGroup(mLayoutRadiogroup);
                // Each case sets mCurrentIndex to the chosen fragment's position in mFragments, or
                // returns if that tab is already current.
                switch (checkedId) {
                    case R.id.radio_music:
                        if (mCurrentIndex == mFragments.indexOf(mMusicFragment)) return;
                        Log.d(mLogTag, "onCheckedChanged: --  音效");
                        mCurrentIndex = mFragments.indexOf(mMusicFragment);
                        break;
                    case R.id.radio_filter:
                        if (mCurrentIndex == mFragments.indexOf(mFilterFragment)) return;
                        Log.d(mLogTag, "onCheckedChanged: --  装扮");
                        mCurrentIndex = mFragments.indexOf(mFilterFragment);
                        break;
                    case R.id.radio_effect:
                        Log.d(mLogTag, "onCheckedChanged: --  特效");
                        if (mCurrentIndex == mFragments.indexOf(mEffectFragment)) return;
                        mCurrentIndex = mFragments.indexOf(mEffectFragment);
                        break;
                    case R.id.radio_cover:
                        if (mCurrentIndex == mFragments.indexOf(mCoverFragment)) return;
                        Log.d(mLogTag, "onCheckedChanged: --  封面");
                        mCurrentIndex = mFragments.indexOf(mCoverFragment);
                        break;
                }

                // The actual switch happens in onStopPreviewCallBack, which hides this dialog and
                // calls showFragment. Until that runs, the radio group stays disabled.
                showProgressDialog("");
                ((OnStopPreviewListener) currentFragment).onStopPreview(OnStopPreviewListener.Signal.STOP_AND_NEXT);
            }
        });
    }


    /**
     * 切换Fragment
     */
    private void showFragment() {
        // A fragment already added is shown and its player restarted here; one not yet added is
        // added with its index as tag and started by its own lifecycle.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (mFragments.get(mCurrentIndex).isAdded()) {
            fragmentTransaction.hide(currentFragment).show(mFragments.get(mCurrentIndex));
            if (mFragments.get(mCurrentIndex) instanceof FilterFragment) {
                //记录合成是否完成？
                if (STATE_DONE.equals(mStateFilter) && equalEffectLists(mFilterFragment.getEffectList(), mCurSortEffects)) {
                    //装扮已经合成完毕;
                    mFilterFragment.startAccompanyPlayer();
                } else if (STATE_INIT.equals(mStateFilter)) {
                    //装扮还未合成，列表还未加载;
                    mFilterFragment.selectDefaultFilter();
                    mFilterFragment.onFilterChange(mFilterFragment.currentFilter);
                } else {
                    //装扮正在合成或特效发生了改变，重新合成装扮！
                    mFilterFragment.onFilterChange(mFilterFragment.currentFilter);
                }
            } else if (mFragments.get(mCurrentIndex) instanceof MusicFragment) {
                // Music and effect tabs restart their own playback when shown again.
                mMusicFragment.startPlayer();
            } else if (mFragments.get(mCurrentIndex) instanceof EffectFragment) {
                mEffectFragment.preparePlayer();
            }
            Log.d(mLogTag, "showFragment: -- isAdded- currentIndex = " + mCurrentIndex);
        } else {
            fragmentTransaction.hide(currentFragment).add(R.id.layout_container, mFragments.get(mCurrentIndex), mCurrentIndex + "");
            Log.d(mLogTag, "showFragment: ---not Add  currentIndex = " + mCurrentIndex);
        }

        // Updated before the commit, so the next switch hides this fragment.
        currentFragment = mFragments.get(mCurrentIndex);
        // Buttons are re-enabled 800 ms after the switch rather than at once, so a new check
        // cannot start another switch straight away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enableRadioGroup(mLayoutRadiogroup);
            }
        }, 800);

        // commitAllowingStateLoss does not throw if this runs after the state was saved, which a
        // plain commit would.
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * 禁用RadioGroup
     */
    private void disableRadioGroup(RadioGroup layoutRadiogroup) {
        Log.e(mLogTag, "disableRadioGroup: ------");
        // Disabling every child prevents a second check while a switch is waiting for the preview
        // to stop.
        for (int i = 0; i < layoutRadiogroup.getChildCount(); i++) {
            layoutRadiogroup.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * 启用RadioGroup
     */
    private void enableRadioGroup(RadioGroup mLayoutRadiogroup) {
        Log.e(mLogTag, "enableRadioGroup: -------");
        for (int i = 0; i < mLayoutRadiogroup.getChildCount(); i++) {
            mLayoutRadiogroup.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * 停止预览后的回调
     */
    public void onStopPreviewCallBack() {
        // mCurrentIndex was already set in onCheckedChanged, so this only closes the dialog and
        // shows that fragment.
        Log.d(mLogTag, "onStopPreviewCallBack: ----- currentIndex = " + mCurrentIndex);
        hideProgressDialog();
        showFragment();
    }

    @Override
    public void onBackPressed() {
        // 提示
        DialogHelper.createGeneralDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 否
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 是
                deleteSourceVideo();
                finish();
            }
        }, "", "是否将当前作品舍弃？", "否", "是");
    }

    /**
     * One dialog is created on first use and reused afterwards, with only its message changed; a
     * new dialog is shown before its message is set.
     */
    public void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = LoadingDialog2.create(this);
            mProgressDialog.show();
            mProgressDialog.setMessage(msg);
        } else {
            mProgressDialog.setMessage(msg);
            if (mProgressDialog.isShowing() == false) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    private void deleteSourceVideo() {
        // Source files opened from drafts are kept, since the drafts entry still refers to them.
        if (SDKFileUtils.fileExist(mSrcVideoPath) && mFromDrafts == false) {
            SDKFileUtils.deleteFile(mSrcVideoPath);
        }
    }

    @OnClick({R.id.tv_back, R.id.tv_finish})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_finish:
                LogUtils.log(mLogTag, "onClick: ---- 开始合成！ isShowCoverFrament = " + isCoverShowing());
                // Finishing needs the cover tab to have been opened at least once; otherwise the
                // cover tab is selected and the tip shown.
                if (isCoverShowing()) {

                    ((OnStopPreviewListener) currentFragment).onStopPreview(OnStopPreviewListener.Signal.STOP);

                    //点击完成时，
                    //1.先判断特效是否被使用，如果有，先执行特效合成；
                    //2.再判断装扮是否正在合成或与当前特效不一致，如果是，重新合成装扮;
                    //3.最后判断音效是否存在，如果存在，则将前面合成的视频再合成一次音效；
                    if (mCurSortEffects.size() > 0) {
                        //需要合成特效
                        mEffectFragment.exportEffects();
                        // The rest of the chain continues from onEffectFinish.
                        return;
                    } else if (mStateFilter.equals(STATE_DOING) || (mStateFilter.equals(STATE_DONE) && !equalEffectLists(mFilterFragment.getEffectList(), mCurSortEffects))) {
                        //装扮正在合成或者与当前特效不一致,需要重新合成
                        mFilterFragment.composeVideo(TinyVideoEditorActivity.FLAG_CHANGE_VIEW, mSrcVideoPath);
                        // The filter result arrives in onComposeResult with FLAG_CHANGE_VIEW,
                        // which goes on to mixing or to finishEditing.
                        LogUtils.log(mLogTag, "onClick: -----  装扮正在合成中....");
                        return;
                    }

                    // 合成音效
                    if (mMusicFragment != null) {
                        // The mixed result arrives in onMusicFinish, which calls finishEditing on
                        // success.
                        mMusicFragment.processMusic(TinyVideoEditorActivity.this, mSrcVideoPath);
                    } else {
                        finishEditing();
                    }
                } else {
                    // Checking the cover button fires the change listener, which performs the
                    // usual stop-then-switch.
                    mLayoutRadiogroup.check(R.id.radio_cover);
                    startTipsAnim();
                }
                break;
        }
    }

    /**
     * 点击完成
     */
    private void finishEditing() {
        // The cover is saved first so its path and size can go into both the drafts result and the
        // send bundle.
        String icoPath = mCoverFragment.saveCover();
        int width = mCoverFragment.getCoverWidth();
        int height = mCoverFragment.getCoverHeight();
        // Stays empty unless effects, a nonzero effect id or music made a composed output; for
        // example, no effects, id "0" and no music send "".
        String videoPath = "";
        
        if (mCurSortEffects != null && mCurSortEffects.size() > 0) {
            videoPath = mDstVideoPath;
        }
        
        if (!TextUtils.isEmpty(mEffectId) && !"0".equals(mEffectId)) { // 存在特效
            videoPath = mDstVideoPath;
        }
        
        if (mMusicFragment != null) { // 存在音效
            videoPath = mDstVideoPath;
        }

        // The funnel event is recorded only while the stored "tiny_video_funnel_flag" equals "0".
        if ("0".equals(PreferenceUtils.getValue(activity, "tiny_video_funnel_flag"))) {
            StatisticsUtils.onEvent(getApplicationContext(), "EVENT_TINY_VIDEO_FUNNEL_EDIT");
        }

        // Drafts callers get the edit as an activity result; new recordings go on to the send
        // screen.
        if (mFromDrafts) { // 草稿箱重跑
            Intent intent = new Intent();
            intent.putExtra("srccoverpath", icoPath);
            intent.putExtra("srccoverpathwidth", width + "");
            intent.putExtra("srccoverpathheigh", height + "");
            intent.putExtra("videopath", videoPath);
            intent.putExtra("effectId", mEffectId);
            intent.putExtra("musicId", mMp3Id);
            intent.putExtra("type", mType);
            // Only the distinct effect types 1 and 2 are sent, 2 first; for example, types [1, 1,
            // 2] give counts 2 and 1 and the list [2, 1]; the key is absent when there are no
            // effects.
            if (mCurSortEffects.size() > 0) {
                int count1 = 0;
                int count2 = 0;
                for (int i = 0; i < mCurSortEffects.size(); i++) {
                    if (mCurSortEffects.get(i).getType() == 1) {
                        ++count1;
                    } else if (mCurSortEffects.get(i).getType() == 2) {
                        ++count2;
                    }
                }
                ArrayList<Integer> effects = new ArrayList<Integer>();
                if (count2 != 0) {
                    effects.add(2);
                }

                if (count1 != 0) {
                    effects.add(1);
                }
                intent.putIntegerArrayListExtra("effects", effects);
            }

            setResult(RESULT_OK, intent);
            finish();
        } else {
            // 本地拍摄
            Bundle bundle = new Bundle();
            bundle.putString("srcvideopath", mSrcVideoPath);
            bundle.putString("videopath", videoPath);
            bundle.putString("srccoverpath", icoPath);
            bundle.putString("srccoverpathwidth", width + "");
            bundle.putString("srccoverpathheigh", height + "");
            bundle.putString("mp3id", mMp3Id);
            bundle.putString("mp3name", mMp3Name);
            bundle.putString("effectId", mEffectId);
            bundle.putString("defaulteffect", mDefaultEffect);
            bundle.putBoolean("fromdrafts", mFromDrafts);
            bundle.putString("type", mType);
            bundle.putLong("time", mTimeUs);
            bundle.putSerializable("active", mActive);
            bundle.putString("fromAct", "1");
            bundle.putString("createactive", "0");
            bundle.putString("activeid", "");

            // Builds the same type list as the drafts branch, here for the send screen.
            if (mCurSortEffects.size() > 0) {
                int count1 = 0;
                int count2 = 0;
                for (int i = 0; i < mCurSortEffects.size(); i++) {
                    if (mCurSortEffects.get(i).getType() == 1) {
                        ++count1;
                    } else if (mCurSortEffects.get(i).getType() == 2) {
                        ++count2;
                    }
                }
                ArrayList<Integer> effects = new ArrayList<Integer>();
                if (count2 != 0) {
                    effects.add(2);
                }

                if (count1 != 0) {
                    effects.add(1);
                }
                bundle.putIntegerArrayList("effects", effects);
            }
            IntentUtils.openTinyVideoSend(this, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除图片缓存
        ImageCacheManager.getInstance().clear();
        // A newer editor instance may already have replaced the static reference, and it must not
        // be cleared.
        if (mTinyVideoEditorActivity == this) {
            mTinyVideoEditorActivity = null;
        }
    }

    /**
     * Fragments are hidden, never removed, when switching, so this stays true once the cover tab
     * has been visited.
     */
    private boolean isCoverShowing() {
        boolean result = false;
        if (mCoverFragment != null && mCoverFragment.isAdded()) {
            result = true;
        }
        return result;
    }

    public boolean isGenre() {
        // Needs the accompaniment-with-lyrics genre, a music model and a non-empty accompaniment
        // path whose file exists.
        return mGenre == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC && mMp3ItemModel != null && !TextUtils.isEmpty(mMp3ItemModel.getPathBanzou()) && new File(mMp3ItemModel.getPathBanzou()).exists();
    }

    private int mTipsOffset;

    public void startTipsAnim() {
        // Slides the tip down from mTipsOffset above its place over 300 ms; after 3000 ms it
        // slides back up and is hidden.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -mTipsOffset, 0);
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
                TranslateAnimation animationup = new TranslateAnimation(0, 0, 0, -mTipsOffset);
                animationup.setDuration(300);
                animationup.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The tip is not hidden if the activity is already finishing.
                        if (!isFinishing()) {
                            mTvEditTips.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mTvEditTips.startAnimation(animationup);
            }
        }, 3000);
    }

    /**
     * Compares the lists by position, using only start time and type; for example, [(0,1),(500,2)]
     * and [(0,1),(500,2)] are equal, a different order is not, and two empty lists are equal.
     */
    public boolean equalEffectLists(List<EffectItemModel> leftList, List<EffectItemModel> rightList) {
        boolean result = false;
        if (leftList.size() == rightList.size()) {
            for (int i = 0; i < leftList.size(); ++i) {
                if (leftList.get(i).getStartTime() != rightList.get(i).getStartTime() || leftList.get(i).getType() != rightList.get(i).getType()) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

}
