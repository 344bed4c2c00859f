/*
 * Previews the editor's source video with timed effects and lets the user place, undo and export
 * them. onResume waits 500 ms and calls preparePlayer, whose onPrepared leads to initDrawPad,
 * whose size callback runs startDrawPad, which adds a layer fed by the player's surface and calls
 * startPlayer. While playing, progressRunnable polls every 50 ms, moves the timeline and hands the
 * effect at or just ahead of the position to the player through setEffectValue. Effects sit in
 * selectedEffects, in the order added and shared with the timeline, and in the activity's
 * mCurSortEffects, sorted by start time and used for playback and export.
 */
package com.bokecc.tinyvideo.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.AudioConverter;
import com.bokecc.basic.utils.VideoAudioUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.views.DrawableCenterTextView;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.activity.TinyVideoEditorActivity;
import com.bokecc.tinyvideo.interfacelistener.OnStopPreviewListener;
import com.bokecc.tinyvideo.interfacelistener.EffectComposeListener;
import com.bokecc.tinyvideo.model.EffectItemModel;
import com.bokecc.tinyvideo.model.ImageEffectParams;
import com.bokecc.tinyvideo.utils.NdkUtils;
import com.bokecc.tinyvideo.widget.EffectTimeLineSeekBar;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.MVLayer;
import com.lansosdk.box.MVLayerENDMode;
import com.lansosdk.box.TwoVideoLayer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadCompletedListener;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A simple {@link Fragment} subclass.
 */
public class EffectFragment extends Fragment implements OnStopPreviewListener {
    @BindView(R.id.drawpadview)
    DrawPadView mDrawPadView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.seekbar_timeline)
    EffectTimeLineSeekBar mSeekbarTimeline;
    @BindView(R.id.tv_left)
    TextView mTvLeft;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.tv_preview)
    DrawableCenterTextView mTvPreview;
    @BindView(R.id.parentlayout)
    LinearLayout mParentlayout;

    private MyAdapter adapter;
    private Handler handler;
    String tag = "TinyVideoEffectFragment";
    private String srcVideoPath;
    /**
     * Replaced in initVideoInfo by the activity's list and read nowhere else in this class.
     */
    ArrayList<String> keys = new ArrayList<>();
    /**
     * Stays 0 when MediaInfo cannot prepare the source; it is the timeline's maximum and the upper
     * limit checked in addEffectItem.
     */
    private long videoDurationMs = 0;
    /**
     * True only while the user drags the timeline thumb, so that progress changes made by
     * progressRunnable's setProgress do not trigger pausing or seeking.
     */
    private boolean seeking = false;
    /**
     * Only the non-overlay branch of startDrawPad creates this layer; the player's output surface
     * is built from its texture.
     */
    private VideoLayer mainVideoLayer = null;
    /**
     * addMvLayer removes any earlier layer held here before adding a new one, so at most one such
     * layer is kept.
     */
    private MVLayer mvLayer = null;
    EffectComposeListener listener;
    /**
     * Created in onResume or preparePlayer and set to null by stopPlayer after release, so most
     * methods depend on it being non-null when called.
     */
    private IjkMediaPlayer mediaPlayer;
    /**
     * Renders into the second texture of twoVideoLayer; stopPlayer releases it before anything
     * else.
     */
    private MediaPlayer overlayPlayer = null;
    private TinyVideoFilterModel filterModel;
    private TwoVideoLayer twoVideoLayer = null;
    ArrayList<EffectItemModel> effectItems = new ArrayList<>();
    /**
     * The same list object is given to the timeline in initContainer, so adding or removing here
     * followed by invalidate() redraws the marks; undo always removes its last element.
     */
    private List<EffectItemModel> selectedEffects = new ArrayList<>();
    private int playState = 0; // 0-暂停   1-播放中    2-拖动中
    /**
     * End time, in ms, of an effect just added while paused; in state 2 progressRunnable pauses
     * once the position passes it.
     */
    private long seekTargetMs  = 0;
    /**
     * Index into the activity's mCurSortEffects, not into selectedEffects; -1 means no effect has
     * been chosen for playback.
     */
    private int currentEffectIndex = -1; //当前正在渲染的特效编号
    /**
     * Together with updateCount and maxEffectUpdates, limits how often setEffectValue pushes
     * parameters to the player; clearing it restarts the count.
     */
    private boolean effectSet = false;
    private int maxEffectUpdates = 5;
    /**
     * Set by startPlayer when it issues a seek before an effect; the seek-complete listener then
     * starts playback and reapplies the effect.
     */
    private boolean updateAfterSeek = false; //是否在seekcomplete之后更新特效


    public EffectFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_effect, container, false);
        // Views must be bound before the init methods below, which all use the bound fields.
        ButterKnife.bind(this, view);
        initVideoInfo();
        initRecyclerView();
        initSurfaceView();
        initContainer();
        return view;
    }

    public void setListener(EffectComposeListener l) {
        listener = l;
    }

    /**
     * 初始化播放信息
     */
    private void initVideoInfo() {
        // Requires the host to be TinyVideoEditorActivity with the source path already set.
        srcVideoPath = getEditorActivity().mSrcVideoPath;
        keys = getEditorActivity().mKeys;
        MediaInfo mediaInfo = new MediaInfo(srcVideoPath, false);
        if (mediaInfo.prepare()) { // init MediaInfo class.
            // vDuration is in seconds, so 12.5 s becomes 12500 ms; the cast drops any fraction of
            // a millisecond.
            videoDurationMs = (long) (mediaInfo.vDuration * 1000); // ms.
        }
    }

    /**
     * 初始化特效列表
     */
    private void initRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getEditorActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        int space = getResources()
                .getDimensionPixelSize(R.dimen.tinyvideo_music_item_margin_2);
        mRecyclerView.addItemDecoration(new com.bokecc.tinyvideo.widget.SpaceItemDecoration(space));
        // Position 0 must stay the cancel item: MyViewHolder.onClick treats position 0 as undo and
        // every other position as an effect to add.
        EffectItemModel item = new EffectItemModel();
        item.setType(-1);
        item.setImg(R.drawable.icon_effect_cancel);
        item.setColor(R.color.green);
        item.setTitle(getResources().getString(R.string.tinyvideo_editor_effect_cancel));
        effectItems.add(item);
        item = new EffectItemModel();
        // Types 1 and 2 are passed unchanged to the player and to the native export; both start
        // with a 6000 ms duration.
        item.setType(1);
        item.setImg(R.drawable.icon_effect_soul_out);
        item.setColor(R.color.c_F44336);
        item.setDuration(6000);
        item.setTitle(getResources().getString(R.string.tinyvideo_editor_effect_soul_out));
        effectItems.add(item);
        item = new EffectItemModel();
        item.setType(2);
        item.setImg(R.drawable.icon_effect_close_up);
        item.setColor(R.color.c_ff9800);
        item.setDuration(6000);
        item.setTitle(getResources().getString(R.string.tinyvideo_editor_effect_close_up));
        effectItems.add(item);
        adapter = new MyAdapter(getEditorActivity(), effectItems);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 初始化SurfaceView
     */
    private void initSurfaceView() {
        ViewGroup.LayoutParams params = mParentlayout.getLayoutParams();
        //按16:9计算超出屏幕的高度，并等比缩放预览区域
        int overflowHeight = (int) (AppUtils2.getScreenWidth((Context) getActivity()) * 1.7777778f - AppUtils2.getScreenHeight((Context) getActivity()));
        // This factor scales both dimensions. A 1920 px layout height with overflowHeight = 120 gives
        // 0.9375, so 1800 px. The layout must give mParentlayout fixed pixel sizes; the negative
        // MATCH_PARENT or WRAP_CONTENT values would produce meaningless results.
        float dWidth = (params.height - overflowHeight) * 1.0f / params.height;
        params.height = (int) (params.height * dWidth);
        params.width = (int) (params.width * dWidth);
        mParentlayout.setLayoutParams(params);
        Log.d(tag, "initSurfaceView: ---- mParentlayout  " + params.width + "*" + params.height);
        // Only the preview button's width is scaled; its height keeps the layout value.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mTvPreview.getLayoutParams();
        params1.width = (int) (params1.width * dWidth);
        mTvPreview.setLayoutParams(params1);

        LogUtils.debug(tag,
                "initSurfaceView: --- screen size =      " + AppUtils2.getScreenWidth((Context) getActivity()) + "*" +
                        AppUtils2.getScreenHeight((Context) getActivity()));

    }

    /**
     * 初始化容器
     */
    private void initContainer() {
        long start = System.currentTimeMillis();
        // Progress values are therefore milliseconds and are passed straight to seekTo.
        mSeekbarTimeline.setMax((int) videoDurationMs);
        mTvLeft.setText(formatTime(0));
        mTvRight.setText(formatTime(videoDurationMs));
        mSeekbarTimeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While the user drags, playback is paused; a seek is issued only once the player
                // reports it is not playing, since pausePlayer may pause asynchronously after
                // video processing stops.
                if (seeking) {
                    pausePlayer();
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(progress);
                    }
                }
                mTvLeft.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }
        });

        // Must be the same list object that addEffectItem and undoLastEffect change, so the
        // timeline draws without copies.
        mSeekbarTimeline.setEffectItemList(selectedEffects);
        mSeekbarTimeline.setDuration(videoDurationMs);
        handler = new Handler();

        Log.d(tag, "initContainer:  --- " + (System.currentTimeMillis() - start));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the fragment that the activity currently shows creates and prepares a player.
        if (getEditorActivity().currentFragment instanceof EffectFragment) {
            if (mediaPlayer == null) {
                mediaPlayer = new IjkMediaPlayer();
            }
            // The delayed prepare checks mediaPlayer again because onPause may have released it
            // and set it to null within the 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        preparePlayer();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onStopPreview(Signal.STOP);
    }

    /**
     * activity调用
     *
     * @param signal
     */
    @Override
    public void onStopPreview(final OnStopPreviewListener.Signal signal) {
        // Called by onPause with STOP and by the activity, whose STOP_AND_NEXT signal is forwarded
        // back only once stopping finishes.
        Log.e(tag, "onStopPreview: ------------ signal " + signal + "   " + (mediaPlayer != null) + "  " +
                "mCurSortEffects = " + getEditorActivity().mCurSortEffects.toString());
        if (mediaPlayer != null) {
            // With effects present and playback running, the player's video processing is stopped
            // first and stopPlayer runs from its completion callback; in every other case
            // stopPlayer runs at once. With no player at all, nothing runs, so the activity gets
            // no callback.
            if (getEditorActivity().mCurSortEffects.size() > 0) {
                Log.d(tag, "onStopPreview: -----  mMusicMediaPlayer.isPlaying() = " + mediaPlayer.isPlaying());
                if (mediaPlayer.isPlaying()) {
                    handler.removeCallbacks(progressRunnable);
                    mediaPlayer.setOnStopVideoProcessingListener(new IMediaPlayer.OnStopVideoProcessingListener() {
                        @Override
                        public void onCompletion(int result) {
                            Log.d(tag, "  setOnStopVideoProcessingListener.onCompletion: --1-  result = " + result);
                            stopPlayer(signal);
                        }
                    });
                    mediaPlayer.stopVideoProcessing();
                } else {
                    stopPlayer(signal);
                }
            } else {
                stopPlayer(signal);
            }

        }
    }

    /**
     * Resets effect tracking and decides where playback starts, using a zero-length window so only
     * an effect containing the current position counts.
     */
    private void startPlayer() {
        Log.d(tag, "startPlayer: --1-- " + mediaPlayer.getCurrentPosition());
        currentEffectIndex = -1;
        effectSet = false;
        int effectResult = findEffectIndex(getEditorActivity().mCurSortEffects, mediaPlayer.getCurrentPosition(), 0);
        Log.d(tag, "startPlayer: ----- " + ((effectResult & 0x10000) == 0x10000) + "    " + (effectResult & 0xffff) + " " +
                "type = " + effectResult);
        if ((effectResult & 0x10000) == 0x10000) {
            int index = (effectResult & 0xffff);
            // Effect starts earlier than 1200 ms would make the seek target below negative, so the
            // first effect falls back to position 0 instead.
            if (index == 0 && getEditorActivity().mCurSortEffects.get(index).getStartTime() < 1200) {
                if (mediaPlayer.getCurrentPosition() > 0) {
                    mediaPlayer.seekTo(0);
                }
            } else {
                // Backs up 1200 ms before the effect, for example to 3800 for an effect starting
                // at 5000, so it is reached during playback; playback itself then starts in the
                // seek-complete listener through updateAfterSeek.
                mediaPlayer.seekTo(getEditorActivity().mCurSortEffects.get(index).getStartTime() - 1000 - 200);
            }
            currentEffectIndex = index;
            updateAfterSeek = true;
        } else {
            if (mediaPlayer != null) {
                // No effect contains the position, so playback and the 50 ms polling start
                // immediately.
                mediaPlayer.start();
                handler.postDelayed(progressRunnable, 50);
            }
        }
        Log.d(tag, "startPlayer: --2-- " + mediaPlayer.getCurrentPosition());

    }

    /**
     * 暂停
     */
    private void pausePlayer() {
        // State is reset even when the player is not playing; only a playing player needs its
        // video processing stopped before the pause.
        playState = 0;
        seekTargetMs = 0;
        currentEffectIndex = -1;
        Log.d(tag, "pausePlayer: ---1--- getCurrentPosition = " + mediaPlayer.getCurrentPosition() + "  isPlaying = " + mediaPlayer.isPlaying());
        if (mediaPlayer.isPlaying()) {
            handler.removeCallbacks(progressRunnable);
            mediaPlayer.setOnStopVideoProcessingListener(new IMediaPlayer.OnStopVideoProcessingListener() {
                @Override
                public void onCompletion(int result) {
                    Log.d(tag, "  setOnStopVideoProcessingListener.onCompletion: --1-  result = " + result);
                    // The actual pause happens here, after the player reports that video
                    // processing has stopped; polling is removed again in case it was re-posted
                    // meanwhile.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    Log.d(tag, "pausePlayer: ---2---" + mediaPlayer.getCurrentPosition());
                    handler.removeCallbacks(progressRunnable);
                }
            });
            mediaPlayer.stopVideoProcessing();
        }
    }

    /**
     * 停止播放
     *
     * @param signal
     */
    private void stopPlayer(final OnStopPreviewListener.Signal signal) {
        Log.d(tag, "stopPlayer: --------signal = " + signal + "    " + (mDrawPadView != null && mDrawPadView.isRunning()));
        // The overlay player is released right away, even when releasing the main player waits for
        // the DrawPad.
        if (overlayPlayer != null) {
            overlayPlayer.release();
            overlayPlayer = null;
        }
        // The player is released, and STOP_AND_NEXT forwarded to the activity, only after the
        // DrawPad reports completion. When the DrawPad is not running, both happen directly.
        if (mDrawPadView != null && mDrawPadView.isRunning()) {
            mDrawPadView.setOnDrawPadCompletedListener(new onDrawPadCompletedListener() {
                @Override
                public void onCompleted(DrawPad v) {
                    Log.d(tag, "setOnDrawPadCompletedListener - onCompleted: ");
                    // The listener is cleared so a later stopDrawPad, for example in initDrawPad,
                    // does not run this release again.
                    mDrawPadView.setOnDrawPadCompletedListener(null);
                    mediaPlayer.pause();
                    mediaPlayer.stop();
                    handler.removeCallbacks(progressRunnable);
                    mediaPlayer.release();
                    mediaPlayer = null;
                    if (signal == Signal.STOP_AND_NEXT) {
                        getEditorActivity().onStopPreviewCallBack();
                    }
                }
            });
            mDrawPadView.stopDrawPad();
            Log.d(tag, "stopPlayer: ---- mDrawPadView.stopDrawPad()");
        } else if (mediaPlayer != null) {
            handler.removeCallbacks(progressRunnable);
            mediaPlayer.release();
            mediaPlayer = null;
            if (signal == Signal.STOP_AND_NEXT) {
                getEditorActivity().onStopPreviewCallBack();
            }
        }

    }

    /**
     * 播放前准备
     */
    public void preparePlayer() {
        // Called from onResume's delayed runnable; reuses an existing player, which reset() below
        // returns to its idle state before a new data source is set.
        if (mediaPlayer == null) {
            mediaPlayer = new IjkMediaPlayer();
        }
        if (mDrawPadView.getVisibility() == View.GONE) {
            mDrawPadView.setVisibility(View.VISIBLE);
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",
                    "fcc-_es2");
            // For this case the player gets the accompaniment path, music type and both volumes
            // through its extended setDataSource; otherwise only the video is played, at 0.7
            // volume on both channels.
            if (getEditorActivity().isGenre()) {
                mediaPlayer.setDataSource(
                        srcVideoPath, getEditorActivity().mMp3ItemModel.getPathBanzou(),
                        getEditorActivity().mCurMusicType, getEditorActivity().mCurVideoVolume, getEditorActivity().mCurMusicVolume);
            } else {
                mediaPlayer.setDataSource(srcVideoPath);
                mediaPlayer.setVolume(0.7f, 0.7f);
            }
            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // Preparation continues with the DrawPad only after the player knows the video
                    // size, which startDrawPad reads for its layer.
                    initDrawPad();
                }
            });
            mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    LogUtils.debug(tag, "onCompletion: ----- 视频播放结束");
                    // At the end of the video, playback pauses and rewinds to 0 with the timeline
                    // reset, ready to play again.
                    pausePlayer();
                    mediaPlayer.seekTo(0);
                    mSeekbarTimeline.setProgress(0);
                }
            });
            mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                    ToastUtils.getInstance().showToast(getEditorActivity(), "视频播放出错！");
                    // Returning false leaves the player's default error handling in place after
                    // the toast.
                    return false;
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                    Log.d(tag, "onSeekComplete: ------------ isUpdateEffectAfterSeek = " + updateAfterSeek);
                    // Seeks from the timeline or onClick are ignored here; only the seek started
                    // by startPlayer resumes playback.
                    if (updateAfterSeek) {
                        Log.d(tag, "onSeekComplete: ---  设置特效 ！");
                        mediaPlayer.start();
                        handler.postDelayed(progressRunnable, 50);
                        // A one-time listener: when the player reports a cancel, the current
                        // effect is reapplied with effectSet cleared so the update count starts
                        // over, and the listener removes itself.
                        mediaPlayer.setOnCancelVideoProcessingListener(new IMediaPlayer.OnCancelVideoProcessingListener() {
                            @Override
                            public void onCompletion(int result) {
                                Log.d(tag, "onCompletion: ---- setOnCancelVideoProcessingListener  result = " + result);
                                effectSet = false;
                                setEffectValue(currentEffectIndex);
                                mediaPlayer.setOnCancelVideoProcessingListener(null);
                            }
                        });
                        updateAfterSeek = false;
                    }
                }
            });
            // Asynchronous, so everything else in the chain happens in the listeners above.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.getInstance().showToast(getEditorActivity(), "视频播放出错！");
        }
    }

    /**
     * Nothing happens when MediaInfo cannot prepare the source, so playback never starts in that
     * case.
     */
    private void initDrawPad() {
        MediaInfo mediaInfo = new MediaInfo(srcVideoPath, false);
        if (mediaInfo.prepare()) {
            Log.d(tag, "initDrawPad: -   info = " + mediaInfo.toString());
            Log.d(tag, "initDrawPad: -- frameLayout = " + mParentlayout.getLayoutParams().width + " * " + mParentlayout.getLayoutParams().height);

            // A DrawPad still running from an earlier prepare is stopped before being set up
            // again.
            if (mDrawPadView != null && mDrawPadView.isRunning()) {
                mDrawPadView.stopDrawPad();
            }
            // The frame rate is truncated to an int, so 29.97 fps becomes 29.
            mDrawPadView.setUpdateMode(DrawPadUpdateMode.ALL_VIDEO_READY, (int) mediaInfo.vFrameRate);
            mDrawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {
                @Override
                public void onProgress(DrawPad v, long currentTimeUs) {

                }
            });

            Log.d(tag, "initDrawPad: -- previewSize = " + mParentlayout.getLayoutParams().width + " * " + mParentlayout.getLayoutParams().height);
            // Uses the sizes that initSurfaceView scaled; layers are added only after the size
            // change is reported, in startDrawPad.
            mDrawPadView.setDrawPadSize(mParentlayout.getLayoutParams().width,
                    mParentlayout.getLayoutParams().height, new onDrawPadSizeChangedListener() {
                        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        @Override
                        public void onSizeChanged(int viewWidth, int viewHeight) {
                            Log.d(tag, "setDrawPadSize  --  onSizeChanged: viewWidth = " + viewWidth + "   viewHeight = " + viewHeight + "   mDrawPadView = " +
                                    mDrawPadView.getDrawPadWidth() + "*" + mDrawPadView.getDrawPadHeight());
                            startDrawPad();
                        }
                    });
        }
    }

    /**
     * 开始预览
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void startDrawPad() {
        Log.d(tag, "startDrawPad: -----------");
        // The pad is paused right after starting so layers can be added and the player wired
        // before frames are drawn; each branch below resumes it.
        mDrawPadView.startDrawPad();
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        mDrawPadView.pauseDrawPad();
        // With no filter chosen yet, a default model with id "0" is stored on the activity, so the
        // filter model is never null below.
        if (getEditorActivity().mCurrentFilterModel == null) {
            getEditorActivity().mCurrentFilterModel = new TinyVideoFilterModel();
            getEditorActivity().mCurrentFilterModel.setId("0");
        }

        filterModel = getEditorActivity().mCurrentFilterModel;
        String composeType = filterModel.getCompose_type();
        // Compose type "2" uses a two-input layer: the main player draws into its first texture
        // and the overlay player, fed from the mask path, into its second.
        if (!TextUtils.isEmpty(composeType) && "2".equals(composeType)) {
            //如果叠层
            if (mediaPlayer != null) {
                twoVideoLayer = mDrawPadView.addTwoVideoLayer(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                if (twoVideoLayer != null) {
                    Surface surface = new Surface(twoVideoLayer.getVideoTexture());
                    mediaPlayer.setSurface(surface);
                }
                startPlayer();
                playState = 1;
                String mask = filterModel.getMask();
                if (!TextUtils.isEmpty(mask)) {
                    playOverlayAudio(filterModel.getMask());
                }
                mDrawPadView.resumeDrawPad();
            }


        } else {
            if (mediaPlayer != null) {
                mainVideoLayer = mDrawPadView.addMainVideoLayer(mediaPlayer.getVideoWidth(),
                        mediaPlayer.getVideoHeight(), null);
                Log.d(tag, "startDrawPad: -----  setSurface  - mLayerMain != null  = " + (mainVideoLayer != null)
                        + "  mMainPlayer =   " + mediaPlayer.getVideoWidth() + "*" + mediaPlayer.getVideoHeight() + "   isRunning = " + mDrawPadView.isRunning());

                if (mainVideoLayer != null) {
                    Surface surface = new Surface(mainVideoLayer.getVideoTexture());
                    mediaPlayer.setSurface(surface);
                }
                // The MV layer is added only when both the video and the mask path are non-empty.
                if (!TextUtils.isEmpty(filterModel.getVideo()) && !TextUtils.isEmpty(filterModel.getMask())) {
                    addMvLayer();
                }
                Log.d(tag, "startDrawPad:   - startDrawpad time = " + (SystemClock.currentThreadTimeMillis() - currentThreadTimeMillis));
                mDrawPadView.resumeDrawPad();
                // In this branch the pad is resumed before playback starts; in the other branch
                // startPlayer runs first.
                startPlayer();
                playState = 1;
            }
        }
    }

    private void addMvLayer() {
        Log.d(tag, "addMVLayer:  ------ ---" + (mvLayer != null));
        if (mvLayer != null) {
            mDrawPadView.removeLayer(mvLayer);
            mvLayer = null;
        }
        mvLayer = mDrawPadView.addMVLayer(filterModel.getVideo(), filterModel.getMask());
        if (mvLayer != null) {
            Log.d(tag, "addMVLayer:   - MVLayer pad  " + mvLayer.getPadWidth() + " * " + mvLayer.getPadHeight());
            // The layer is scaled to the full pad size, so it covers the whole preview.
            mvLayer.setScaledValue(mvLayer.getPadWidth(), mvLayer.getPadHeight());
            // Loop type "1" hides the layer when its video ends; any other value, including null,
            // loops it.
            if ("1".equals(filterModel.getLoop_type())) {
                mvLayer.setEndMode(MVLayerENDMode.INVISIBLE);
            } else {
                mvLayer.setEndMode(MVLayerENDMode.LOOP);
            }
        }
        Log.d(tag, "addMVLayer:   -   " + (mvLayer == null) + "   isRecording = " + mDrawPadView.isRecording() + "   isRunning = " + mDrawPadView.isRunning() +
                "   isShown=  " + mDrawPadView.isShown());

    }

    /**
     * Plays the given file with a platform MediaPlayer into the second texture of twoVideoLayer;
     * the model's loop type chooses looping as in addMvLayer.
     */
    private void playOverlayAudio(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                // An existing overlay player is reset and reused, so at most one exists at a time.
                if (overlayPlayer != null) {
                    overlayPlayer.reset();
                } else {
                    overlayPlayer = new MediaPlayer();
                }
                overlayPlayer.setDataSource(path);
                // Synchronous prepare, so this call blocks until the file is ready.
                overlayPlayer.prepare();
                if ("1".equals(filterModel.getLoop_type())) {
                    //不循环
                    overlayPlayer.setLooping(false);
                } else {
                    //循环
                    overlayPlayer.setLooping(true);
                }
                // Without a two-input layer there is no surface to draw into, so the player is
                // prepared but never started.
                if (twoVideoLayer != null) {
                    Surface surface = new Surface(twoVideoLayer.getVideoTexture2());
                    overlayPlayer.setSurface(surface);
                    overlayPlayer.start();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private TinyVideoEditorActivity getEditorActivity() {
        // getActivity() returns null when the fragment is not attached, so callers running after
        // detach receive null.
        return (TinyVideoEditorActivity) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reschedules itself every 50 ms in every state; only removeCallbacks stops it. In state 1 or
     * 2 it looks 1000 ms ahead: with an effect from 5000 to 11000 ms, position 4200 gives 4200 +
     * 1000 = 5200 inside the effect, so findEffectIndex returns 0x1000 | index and the effect is
     * pushed before it begins.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            long currentPosition = mediaPlayer.getCurrentPosition();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mSeekbarTimeline.setProgress((int) currentPosition);
            }
            if (playState == 1) {
                int result = findEffectIndex(getEditorActivity().mCurSortEffects, mediaPlayer.getCurrentPosition(), MIN_EFFECT_DURATHION);
                // Inside an effect, parameters are pushed only when the index changes; in the
                // look-ahead case they are pushed on every tick, limited by setEffectValue's
                // counter.
                if ((result & 0x10000) == 0x10000) {
                    if (currentEffectIndex != (result & 0xffff)) {
                        currentEffectIndex = (result & 0xffff);
                        setEffectValue(currentEffectIndex);
                    }
                } else if ((result & 0x1000) == 0x1000) {
                    currentEffectIndex = (result & 0xfff);
                    setEffectValue(currentEffectIndex);
                }
            } else if (playState == 2) {
                // State 2 plays only until the end of the effect just added, then pauses.
                if ((currentPosition - seekTargetMs) > 0) {
                    pausePlayer();
                }
                int result = findEffectIndex(getEditorActivity().mCurSortEffects, mediaPlayer.getCurrentPosition(), MIN_EFFECT_DURATHION);
                if ((result & 0x10000) == 0x10000) {
                    if (currentEffectIndex != (result & 0xffff)) {
                        currentEffectIndex = (result & 0xffff);
                        setEffectValue(currentEffectIndex);
                    }
                } else if ((result & 0x1000) == 0x1000) {
                    currentEffectIndex = (result & 0xfff);
                    setEffectValue(currentEffectIndex);
                }
            }
            handler.postDelayed(progressRunnable, 50);
        }
    };

    /**
     * Toggles playback; only this path and onClick's add branch set state 1 or 2 around
     * startPlayer.
     */
    @OnClick(R.id.tv_preview)
    public void onViewClicked() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pausePlayer();
            } else {
                startPlayer();
                playState = 1;
            }
        }
    }

    /**
     * 添加特效
     *
     * @param pos
     */
    private boolean addEffectItem(int pos) {
        //判断当前时间，是否存在特效
        int result = findEffectIndex(selectedEffects, mediaPlayer.getCurrentPosition(), effectItems.get(pos).getDuration());
        // findEffectIndex returns 0 only for an empty list, so a new effect is accepted only while
        // selectedEffects is empty; any other result, including 0x100 for no overlap, shows the
        // toast.
        if (result == 0) {
            Log.d(tag, "addEffectItem: ----  getCurrentPosition = " + mediaPlayer.getCurrentPosition() + "  vDuration = " + videoDurationMs + "  " +
                    (mediaPlayer.getCurrentPosition() + effectItems.get(pos).getDuration() + 1000));
            //对前后预留1s空白
            if ((mediaPlayer.getCurrentPosition() + effectItems.get(pos).getDuration() + 1000) > videoDurationMs) {
                ToastUtils.getInstance().showShortToast(getEditorActivity(), "剩余时间太短无法添加特效哦~");
                return false;
            }
            EffectItemModel model = new EffectItemModel();
            model.setType(effectItems.get(pos).getType());
            model.setColor(effectItems.get(pos).getColor());
            model.setStartTime((int) mediaPlayer.getCurrentPosition() + 1000);
            model.setDuration(effectItems.get(pos).getDuration());
            model.setEndTime((int) (mediaPlayer.getCurrentPosition() + effectItems.get(pos).getDuration() + 1000));
            selectedEffects.add(model);
            // The same model object goes into both lists, so undo can remove it from each by
            // identity; only the activity's list is re-sorted.
            getEditorActivity().mCurSortEffects.add(model);
            sortEffects(getEditorActivity().mCurSortEffects);
            mSeekbarTimeline.invalidate();
            Log.e(tag, "addEffectItem: ---  " + selectedEffects.toString());
            return true;
        } else {
            ToastUtils.getInstance().showShortToast(getEditorActivity(), "暂不支持添加多个特效");
            return false;
        }
    }

    /**
     * 撤销当前特效
     */
    private boolean undoLastEffect() {
        effectSet = false;
        //判断当前时间，是否需要撤销顶层特效
        if (selectedEffects.size() > 0) {
            EffectItemModel model = selectedEffects.get(selectedEffects.size() - 1);
            selectedEffects.remove(model);
            getEditorActivity().mCurSortEffects.remove(model);
            mSeekbarTimeline.invalidate();
            // Units differ from the model: the start goes from ms to µs and the duration from ms
            // to whole seconds, so start 4000 and duration 6000 become 4000000 and 6.
            mediaPlayer.cancelVideoProcessing(model.getStartTime() * 1000, model.getType(), model.getDuration() / 1000);
            if (mediaPlayer.getCurrentPosition() > model.getStartTime() && mediaPlayer.getCurrentPosition() < model.getEndTime()) {
                return true;
            }
        }
        return false;
    }


    /**
     * 格式化时间
     *
     * @param time
     * @return
     */
    private String formatTime(long time) {
        // Fractions are truncated: 9999 ms is 9 s and shows as "00:09".
        int s = (int) (time * 1.0f / 1000);
        StringBuffer sb = new StringBuffer("");
        if (s < 10) {
            sb.append("00:0").append(s);
        } else if (s >= 10 && s < 60) {
            sb.append("00:").append(s);
        } else if (s >= 60) {
            // Minutes get a fixed leading zero: 75000 ms is 75 s and shows as "01:15".
            sb.append("0").append(s / 60).append(":");
            int second = s % 60;
            if (second < 10) {
                sb.append("0").append(s % 60);
            } else {
                sb.append(s % 60);
            }
        }
        return sb.toString();
    }

    /**
     * 根据时间获取当前的特效索引
     *
     * @param startTime
     * @return 返回值定义如下：
     * 0x10000|i: 该时间处于第i个特效内
     * 0x1000|i: 第i个特效与[startTime, startTime + duration]重叠
     * 0x100: 不存在重叠，但列表不为空
     * 0: 列表为空
     */
    private int findEffectIndex(List<EffectItemModel> effects, long startTime, long duration) {
        // Effects are checked in list order and the first match wins; the three cases are the
        // start inside the effect, the window end inside it, or the window covering it whole. With
        // duration 0 the second case adds nothing new.
        int index = 0;
        for (int i = 0; i < effects.size(); i++) {
            if (startTime >= effects.get(i).getStartTime() && startTime <= effects.get(i).getEndTime()) {
                index = 0x10000 | i;
                break;
            } else if ((startTime + duration) >= effects.get(i).getStartTime() && (startTime + duration) <= effects.get(i).getEndTime()) {
                index = 0x1000 | i;
                break;
            } else if (startTime <= effects.get(i).getStartTime() && (startTime + duration) >= effects.get(i).getEndTime()) {
                index = 0x1000 | i;
                break;
            }
        }
        // An index of 0 means no match, because a match at position 0 is still non-zero (0x10000
        // or 0x1000).
        if (index == 0 && effects != null && effects.size() > 0) {
            return 0x100;
        }
        return index;
    }

    /**
     * Shows the fixed effect list built in initRecyclerView; clicks are handled by each holder,
     * which keeps its bound position.
     */
    class MyAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<EffectItemModel> items;
        private LayoutInflater inflater;

        public MyAdapter(Context context, List<EffectItemModel> list) {
            this.context = context;
            this.items = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.item_tinyeditor_effect_recycler_view, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            MyViewHolder holder2 = (MyViewHolder) holder;
            // The stored position is what onClick reads to choose between undo and adding an
            // effect.
            holder2.position = position;
            final EffectItemModel model = items.get(position);
            // An image id of 0 or an empty title leaves the view as inflated.
            if (model.getImg() != 0) {
                holder2.mIvImg.setImageResource(model.getImg());
            }
            if (!TextUtils.isEmpty(model.getTitle())) {
                holder2.mTvTitle.setText(model.getTitle());
            }
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @BindView(R.id.iv_img)
            ImageView mIvImg;
            @BindView(R.id.tv_item_title)
            TextView mTvTitle;
            public int position;

            public MyViewHolder(View itemView) {
                super(itemView);
                // Binding goes through EffectFragment$MyAdapter$MyViewHolder_ViewBinding, which
                // fills mIvImg and mTvTitle.
                ButterKnife.bind(this, itemView);
                mIvImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Only the image is clickable, not the whole item.
                mIvImg.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Log.d(tag, "onClick: ------------  position = " + position);
                if (position == 0) {
                    //撤销特效  点击时判断
                    boolean result = undoLastEffect();
                    // During playback, if the removed effect covered the position, the tracked
                    // index is cleared so progressRunnable picks the next effect again.
                    if (playState == 1) {
                        //正在播放中的点击:
                        if (result) {
                            Log.e(tag, "onClick:  --- 撤销当前正在渲染的特效   " + mediaPlayer.getCurrentPosition() + "   " + getEditorActivity().mCurSortEffects.toString());
                            currentEffectIndex = -1;
                        } else {
                            Log.e(tag, "onClick: --- 渲染的不是当前特效，什么都不做");
                        }
                    } else if (playState == 2) {
                        //正在拖动中的点击:
                        if (result) {
                            // During the play-to-end run started after an add, removing the
                            // covering effect also pauses playback.
                            Log.e(tag, "onClick:  --- 撤销当前正在渲染的特效   " + mediaPlayer.getCurrentPosition() + "   " + getEditorActivity().mCurSortEffects.toString());
                            currentEffectIndex = -1;
                            //暂停
                            pausePlayer();
                        } else {
                            Log.e(tag, "onClick: --- 渲染的不是当前特效，什么都不做");
                        }
                    } else {
                        //拖动视频到最后一个特效的结束时间或开始 不播放
                        if (selectedEffects.size() > 0) {
                            mediaPlayer.seekTo(selectedEffects.get(selectedEffects.size() - 1).getEndTime());
                        } else {
                            if (mediaPlayer.getCurrentPosition() > 0) {
                                mediaPlayer.seekTo(0);
                            }
                        }
                        mSeekbarTimeline.setProgress((int) mediaPlayer.getCurrentPosition());
                        mSeekbarTimeline.invalidate();
                    }

                } else {
                    //添加特效
                    if (addEffectItem(position)) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                // While playing, the new effect's index in the sorted list is
                                // found by identity and its parameters are pushed at once.
                                currentEffectIndex = getEditorActivity().mCurSortEffects.indexOf(selectedEffects.get(selectedEffects.size() - 1));
                                setEffectValue(currentEffectIndex);
                            } else {
                                // While paused, playback starts at the current position, 1000 ms
                                // before the new effect, and state 2 makes progressRunnable pause
                                // once the effect's end is passed; for an effect from 4000 to
                                // 10000 ms that is after 10000.
                                startPlayer();
                                seekTargetMs = selectedEffects.get(selectedEffects.size() - 1).getEndTime();
                                playState = 2;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts in place by ascending start time; Collections.sort is stable, so equal start times
     * keep their order.
     */
    private void sortEffects(List<EffectItemModel> results) {
        Collections.sort(results, new Comparator<EffectItemModel>() {

            @Override
            public int compare(EffectItemModel one, EffectItemModel another) {
                return compareStartTime(one, another);
            }

            public int compareStartTime(EffectItemModel one, EffectItemModel another) {
                return one.getStartTime() > another.getStartTime() ? 1 : (one.getStartTime()
                        < another.getStartTime() ? -1 : 0);
            }
        });
    }

    /**
     * 将指定特效的参数设置到播放器
     */
    private void setEffectValue(int index) {
        Log.d(tag, "setEffectValue: ----  " + mediaPlayer.getCurrentPosition() + "   mCurEffectIndex  = " + currentEffectIndex + "   " + getEditorActivity().mCurSortEffects.toString() + "   isEffectSet = " + effectSet + "   count = " + updateCount);
        if (effectSet) {
            if (updateCount >= maxEffectUpdates) {
                return;
            } else {
                updateCount++;
            }
        } else {
            updateCount = 0;
        }
        EffectItemModel model = getEditorActivity().mCurSortEffects.get(index);
        if (model.getType() == 1) {
            // This changes the shared model, so a type-1 effect shown from then on, and exported
            // later, lasts 3000 ms instead of its 6000 ms.
            model.setDuration(3000);
        }
        effectSet = true;
        // Same units as the cancel call: start 4000 ms becomes 4000000 µs and 3000 ms becomes 3 s.
        mediaPlayer.updateVideoParams(model.getStartTime() * 1000, model.getType(), model.getDuration() / 1000);
    }

    /**
     * Look-ahead window, in ms, that progressRunnable passes to findEffectIndex.
     */
    private static final int MIN_EFFECT_DURATHION = 1000;
    int updateCount = 0;

    /**
     * Does nothing without effects; otherwise it stops the preview and renders the effects into a
     * new mp4 on a background thread, reporting start, success or failure to the listener.
     */
    public void exportEffects() {
        if (getEditorActivity().mCurSortEffects.size() == 0) {
            return;
        }
        if (listener != null) {
            listener.onEffectStart();
        }
        this.onStopPreview(Signal.STOP);
        // 开始合成特效视频
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageEffectParams[] params = toImageEffectParams(getEditorActivity().mCurSortEffects);
                NdkUtils ndkUtils = new NdkUtils();
                final String dstPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(),
                        ".mp4");
                String outFileNameV = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(), ".h264");
                String outFileNameA = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(), ".aac");

                long t1 = System.currentTimeMillis();
                // Native processing writes separate video and audio streams to the two new paths;
                // 0 means success.
                int ret = ndkUtils.filterProcessing(srcVideoPath, outFileNameV, outFileNameA, params, params.length);
                if (ret == 0) {
                    LogUtils.debug(tag, "run: ----executeEffect -- filterProcessing 使用时间  - " + (System
                            .currentTimeMillis() - t1) + " ndkUtils.filterProcessing SUCCESS !!!  " +
                            "outFileNameV = " + outFileNameV + "    outFileNameA = " + outFileNameA);
                    // The two streams are combined into dstPath; the intermediate files are then
                    // deleted whether or not this succeeds.
                    int res = VideoAudioUtils.applyAudioOp(new AudioConverter(), outFileNameA, outFileNameV, dstPath);
                    deleteFiles(outFileNameA, outFileNameV);
                    if (res == 0) {
                        LogUtils.debug(tag, "run: --   executeEffect  -- simpleMuxer 使用时间  - " + (System
                                .currentTimeMillis() - t1) + "  ndkUtils.simpleMuxer  SUCCESS!!!  dstPath = " + dstPath);
                        if (listener != null) {
                            // Listener callbacks are posted to the UI thread because this code
                            // runs on the background thread.
                            getEditorActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onEffectFinish(dstPath);
                                }
                            });
                        }

                    } else {
                        if (listener != null) {
                            getEditorActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onEffectFailed("execute_Merge_H264_AAC " + "ERROR!!!");
                                }
                            });
                        }
                        LogUtils.error(tag, "run: --   executeEffect  --  execute_Merge_H264_AAC   ERROR !!!  " +
                                " return = " + res);
                    }
                } else {
                    if (listener != null) {
                        getEditorActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onEffectFailed("filterProcessing  ERROR!!!");
                            }
                        });
                    }
                    LogUtils.error(tag, "run: --executeEffect  - ndkUtils.filterProcessing  ERROR " +
                            "!!!  return = " + ret);
                }
            }
        }).start();
    }

    /**
     * Builds one native parameter entry per effect in sorted order, converting start from ms to µs
     * and duration from ms to whole seconds, so 6500 ms becomes 6.
     */
    private ImageEffectParams[] toImageEffectParams(List<EffectItemModel> src) {
        int len = src.size();
        ImageEffectParams[] params = new ImageEffectParams[len];
        for (int i = 0; i < len; i++) {
            ImageEffectParams p = new ImageEffectParams();
            p.start_time = src.get(i).getStartTime() * 1000;
            p.type = src.get(i).getType();
            p.duration = src.get(i).getDuration() / 1000;
            params[i] = p;
        }
        return params;
    }

    /**
     * Only files that exist are deleted, so paths that were never written are skipped.
     */
    private void deleteFiles(String... files) {
        for (int i = 0; i < files.length; i++) {
            if (SDKFileUtils.fileExist(files[i])) {
                SDKFileUtils.deleteFile(files[i]);
            }
        }
    }
}
