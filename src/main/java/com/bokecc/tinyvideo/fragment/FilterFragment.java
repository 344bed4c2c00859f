/*
 * Lets the user pick a video filter from a horizontal list, previews it live and hands the
 * composed file back through composeVideo. The list starts from a disk cache and is replaced by a
 * network response. A selection, from an adapter tap or an EventBus event, flows through
 * onFilterChange and changeFilter to startPlayVideo, whose prepared player builds a DrawPadView
 * that records into tempPath with an optional MV or two-video layer. When playback completes,
 * finishDrawPad adds the source audio into dstPath and a second player loops that file on a
 * SurfaceView. Paths, filter choice and state are shared through fields of the host
 * TinyVideoEditorActivity, and onResume and onPause start and stop the chain.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ObjectFileUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.activity.TinyVideoEditorActivity;
import com.bokecc.tinyvideo.activity.TinyVideoFilterUtils;
import com.bokecc.tinyvideo.adapter.TinyVideoFilterAdapter;
import com.bokecc.tinyvideo.interfacelistener.OnStopPreviewListener;
import com.bokecc.tinyvideo.interfacelistener.FilterComposeListener;
import com.bokecc.tinyvideo.model.EffectItemModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.lansosdk.videoeditor.VideoEditor;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * tinyvideo滤镜列表页
 */
public class FilterFragment extends Fragment implements OnStopPreviewListener {
    private String logTag = "";
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.repeat_surfaceview)
    SurfaceView mRepeatSurfaceView;
    @BindView(R.id.drawpad_view)
    DrawPadView mDrawPadView;
    @BindView(R.id.parentlayout)
    LinearLayout mParentLayout;
    @BindView(R.id.ll_recycler_layout)
    LinearLayout mRecyclerViewLayout;
    /**
     * Receives onComposeStart and onComposeResult from composeVideo; it is set through
     * setFilterCallback and null-checked before each use, so composing still runs when none is
     * set.
     */
    FilterComposeListener filterCallback;
    private TinyVideoFilterAdapter filterAdapter;
    // 依附activity传递过来的参数
    private String srcVideoPath, effectId;
    // 临时合成文件地址，最终合成文件地址
    private String tempPath = null, dstPath = null;
    // 特效文件list
    private List<TinyVideoFilterModel> filterList = new ArrayList<>();
    /**
     * Cleared when startDrawPad begins a preview and set by finishDrawPad once the recording
     * stops. onResume reads it to choose between rebuilding the DrawPad preview and replaying the
     * finished file, and composeVideo skips re-composition when it is set and effectList is empty.
     */
    public boolean previewFinished = false;
    // 原视频播放器
    private IjkMediaPlayer mainPlayer = null;
    // 合成后视频的循环播放器
    private IjkMediaPlayer accompanyPlayer = null;
    // 主图层
    private VideoLayer mainLayer = null;
    // mv图层
    private MVLayer mvLayer = null;
    // 第二视频层的播放器
    private MediaPlayer audioPlayer = null;
    // 双视频图层
    private TwoVideoLayer twoVideoLayer = null;
    // mv素材路径及合成类型
    private String colorMVPath = null, maskMVPath = null, composeType = null;
    /**
     * Filter in use, null until selectDefaultFilter or onFilterChange sets it. playAudio and
     * addMVLayer read its loop type without a null check, so it must be set before the preview
     * starts; composeVideo substitutes an id "0" model when it is still null.
     */
    public TinyVideoFilterModel currentFilter;
    // 特效是否没下载好
    private boolean filterLoaded = true;
    // 预览surface是否已销毁
    private boolean surfaceDestroyed = false;
    // 特效是否没准备好
    private boolean effectNotReady = false;
    // 是否已创建完成
    private boolean viewCreated = false;
    // 特效动画参数
    private List<EffectItemModel> effectList = new ArrayList<>();
    /**
     * Preview size computed by initPreviewSize from the screen and the source video; it sizes the
     * container, the repeat SurfaceView and the DrawPad through setDrawPadSize.
     */
    private int previewWidth;
    private int previewHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be called before composeVideo for the caller to learn of compose start and result.
     */
    public void setFilterCallback(FilterComposeListener filterCallback) {
        this.filterCallback = filterCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters here: activity parameters are read before initRecyclerView because it ends
        // in initPreviewSize, which probes srcVideoPath, and the cache is loaded before the
        // network request so the list has content until the response replaces it.
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        ButterKnife.bind(this, view);
        // tempPath receives the DrawPad recording and dstPath the audio-muxed result;
        // finishDrawPad and composeVideo may turn tempPath into dstPath and request a new tempPath
        // with this same call.
        this.tempPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(), "");
        this.dstPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoFinalDir(), "");
        readActivityParams();
        viewCreated = true;
        initRecyclerView();

        initCacheData();

        fetchFilterList();

        return view;
    }

    /**
     * Copies the source video path and effect id from the host activity; getEditorActivity casts,
     * so the host must be a TinyVideoEditorActivity.
     */
    private void readActivityParams() {

        // 从getActivity读取初始化数据
        this.srcVideoPath = getEditorActivity().mSrcVideoPath;
        this.effectId = getEditorActivity().mEffectId;
    }

    /**
     * Builds the list only when it is empty. Position 0 is a placeholder with id "0", empty video
     * and mask paths and progress 100, which selectDefaultFilter picks and onFilterChange treats
     * as no filter. Cached server items follow, each kept only when its unzipped files are present
     * locally.
     */
    private void initCacheData() {
        if (filterList != null && filterList.size() == 0) {
            TinyVideoFilterModel temp = new TinyVideoFilterModel();
            temp.setId("0");
            temp.setTitle("");
            temp.setProgress(100);
            temp.setVideo("");
            temp.setMask("");
            filterList.add(0, temp);

            // Reads the JSON that fetchFilterList saves under the same key; an empty result leaves
            // just the placeholder.
            String responseJson = ObjectFileUtils.loadString("CACHE_KEY_TINDY_FILTER");
            LogUtils.d(logTag, "responseJson : " + responseJson);

            if (!TextUtils.isEmpty(responseJson)) {
                List<TinyVideoFilterModel> list = new Gson().fromJson(responseJson, new TypeToken<List<TinyVideoFilterModel>>() {
                }.getType());
                String jPath = FileUtils2.getTinyVideoEffectDir();
                for (int i = 0; i < list.size(); i++) {
                    TinyVideoFilterModel itemModel = list.get(i);
                    if (!TextUtils.isEmpty(itemModel.getTheme_url())) {
                        // The local zip name is the item id, an underscore and the last URL
                        // segment; for example id 12 with a URL ending in /rain.zip gives
                        // 12_rain.zip, and its folder is the effect directory plus 12_rain.
                        String[] urls = itemModel.getTheme_url().split("/");
                        String zipFile = itemModel.getId() + "_" + urls[urls.length - 1];
                        if (!TextUtils.isEmpty(zipFile) && zipFile.contains(".zip")) {
                            // Only a downloaded zip counts, and its folder is used only when
                            // FileUtils2.createDirectory reports success.
                            if (FileUtils2.isFileExists(jPath + zipFile)) {
                                String unzipPath = jPath + zipFile.replace(".zip", "");
                                if (FileUtils2.createDirectory(unzipPath)) {
                                    String videoPath = unzipPath + "/video.mp4";
                                    String maskPath = unzipPath + "/mask.mp4";
                                    // Compose type "2" needs only mask.mp4, which later plays on
                                    // the second texture of a TwoVideoLayer; any other type needs
                                    // both video.mp4 and mask.mp4 for the MV layer.
                                    if (!TextUtils.isEmpty(itemModel.getCompose_type()) && "2".equals(itemModel.getCompose_type())) {
                                        if (FileUtils2.isFileExists(maskPath)) {
                                            itemModel.setMask(maskPath);
                                        }
                                    } else {
                                        if (FileUtils2.isFileExists(videoPath) && FileUtils2.isFileExists(maskPath)) {
                                            itemModel.setVideo(videoPath);
                                            itemModel.setMask(maskPath);
                                        }
                                    }
                                    // Items whose mask path is still empty at this point are left
                                    // out of the list.
                                    if (!TextUtils.isEmpty(itemModel.getMask())) {
                                        filterList.add(itemModel);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Log.d(logTag, "initCacheData: --- " + filterList.size());
    }

    /**
     * 加载特效
     */
    private void fetchFilterList() {
        // Does nothing without a network connection, leaving the cached list in place. The request
        // carries the current music id, or an empty string when the activity has no music model.
        if (NetWorkHelper.isNetworkAvailable(getActivity())) {
            String mp3Id = (getEditorActivity() != null && getEditorActivity().mMp3ItemModel != null) ? getEditorActivity().mMp3ItemModel.getId() : "";
            ApiClient.getInstance(RpcHelper.getBaseUrl())
                    .getBasicService().getTinyVideoEffectNew(1, "1", mp3Id, "0", "0")
                    .enqueue(new DnsFallbackCallBack<List<TinyVideoFilterModel>>() {
                        @Override
                        public void onCResponse(Call<BaseModel<List<TinyVideoFilterModel>>> call, BaseModel<List<TinyVideoFilterModel>> response) {
                            if (response != null && response.getDatas() != null) {

                                // The response replaces the whole list, cached entries included,
                                // and the id "0" placeholder is re-inserted at position 0 below.
                                filterList.clear();

                                Log.d(logTag, "onCResponse: -- the size of effect = " + response.getDatas().size() + "  " + response.getDatas().toString());
                                filterList.addAll(response.getDatas());
                                Log.d(logTag, "onCResponse: --- response =   " + new Gson().toJson(filterList));
                                for (int i = 0; i < filterList.size(); i++) {
                                    Log.d(logTag, "onCResponse: --" + i + "  " + filterList.get(i).getTitle() + "  " + filterList.get(i).getPic());
                                }
                                TinyVideoFilterModel temp = new TinyVideoFilterModel();
                                temp.setId("0");
                                temp.setTitle("");
                                temp.setProgress(100);
                                temp.setVideo("");
                                temp.setMask("");
                                filterList.add(0, temp);
                                Log.d(logTag, "onCResponse: ---  " + filterList.size() + "    " + new Gson().toJson(filterList));
                                // Saved before any local file check, so initCacheData repeats that
                                // check on the next start.
                                ObjectFileUtils.saveString(new Gson().toJson(filterList), "CACHE_KEY_TINDY_FILTER");

                                // filterLoaded is false only when onResume found no filters; in
                                // that case this response is where a default filter is chosen and
                                // the preview restarted with it.
                                if (!filterLoaded) {
                                    selectDefaultFilter();
                                    onFilterChange(currentFilter);
                                }
                                // One notification covers both the cleared and the refilled list.
                                filterAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCFailure(Call<BaseModel<List<TinyVideoFilterModel>>> call, Throwable t) {
                            // isAdded guards getString and the toast, since the response may
                            // arrive after the fragment has left its activity.
                            if (isAdded()) {
                                ToastUtils.getInstance().show(getString(R.string.load_fail), 0);
                            }
                        }

                        @Override
                        public void onErrorMessage(String message) {
                            super.onErrorMessage(message);
                            if (isAdded()) {
                                ToastUtils.getInstance().show(getActivity(), message);
                            }
                        }
                    });
        }
    }

    private void initRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        // Horizontal list backed by filterList itself, so later changes to the list show after
        // notifyDataSetChanged.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // 设置横向显示
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        filterAdapter = new TinyVideoFilterAdapter(getActivity(), filterList);
        filterAdapter.setLoadingListener(new TinyVideoFilterAdapter.LoadingListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                try {
                    if (getEditorActivity() != null) {
                        // effectNotReady follows the adapter's loading state; exceptions from the
                        // activity lookup are only printed.
                        effectNotReady = isLoading;
                        getEditorActivity().mStateFilter = "";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A tap in the adapter takes the same path as an EventBus-posted filter, through
        // onFilterChange.
        filterAdapter.setFilterSelectListener(new TinyVideoFilterAdapter.FilterSelectListener() {
            @Override
            public void onFilterSelected(TinyVideoFilterModel tinyVideoFilterModel) {
                // 选择特效
                onFilterChange(tinyVideoFilterModel);
            }
        });
        mRecyclerView.setAdapter(filterAdapter);

        // Tracks the repeat SurfaceView's surface so the looping player is attached only to a live
        // surface.
        mRepeatSurfaceView.getHolder().addCallback(new PreviewSurfaceCallback());

        // When scrolling stops (state 0, idle) the ids of the visible items are joined with commas
        // and passed to TinyVideoFilterUtils.saveBufferToFile; visible positions 2 to 4 with ids
        // 5, 8 and 9 give "5,8,9".
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // 停止滚动时，拼接当前所有可见item的id
                if (newState == 0) {
                    // 找到当前显示的最后一个item、第一个item的 position
                    int firstVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    Log.i(logTag, "onScrollStateChanged:firstVisibleItems  start--" + firstVisibleItems);

                    int lastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                    Log.i(logTag, "onScrollStateChanged:lastVisibleItems  last--" + lastVisibleItems);

                    StringBuffer sb = new StringBuffer();

                    // 找到对应的position
                    for (int i = firstVisibleItems; i < lastVisibleItems + 1; i++) {

                        // An index outside filterList, such as -1 when nothing is visible, throws,
                        // and the loop stops with what has been joined so far.
                        try {
                            // 拼接上一个  xx,
                            if (i == lastVisibleItems) {
                                sb.append(filterList.get(i).getId());
                            } else {
                                sb.append(filterList.get(i).getId() + ",");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }

                    }

                    TinyVideoFilterUtils.saveBufferToFile(sb, "");
                }

                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        // 初始化预览区域的大小
        initPreviewSize();
    }

    /**
     * Starts the live preview: stops the looping player, shows the DrawPadView instead of the
     * repeat surface and prepares mainPlayer asynchronously. Preparation leads to initDrawPad,
     * whose size callback runs startDrawPad, and playback completion leads to finishDrawPad. A
     * null source path finishes the activity.
     */
    private void startPlayVideo() {
        Log.d(logTag, "startPlayVideo:    -----   ");
        if (srcVideoPath != null) {
            if (accompanyPlayer != null && accompanyPlayer.isPlaying()) {
                accompanyPlayer.stop();
            }
            // stopMediaPlayer and changeFilter release and null mainPlayer, so it is recreated
            // here when needed; reset below clears any earlier source.
            if (mainPlayer == null) {
                mainPlayer = new IjkMediaPlayer();
            }

            if (mainPlayer != null && mainPlayer.isPlaying()) {
                mainPlayer.stop();
            }
            if (mRepeatSurfaceView.getVisibility() != View.GONE) {
                mRepeatSurfaceView.setVisibility(View.GONE);
            }
            if (mDrawPadView.getVisibility() == View.GONE) {
                mDrawPadView.setVisibility(View.VISIBLE);
            }
            try {
                mainPlayer.reset();
                mainPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "");
                // For the accompaniment-lyric genre with a non-empty getPathBanzou path, the
                // player gets the video plus that audio track, the music type and both volumes;
                // otherwise only the video.
                if (getEditorActivity().mGenre == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC
                        && !TextUtils.isEmpty(getEditorActivity().mMp3ItemModel.getPathBanzou())) {
                    mainPlayer.setDataSource(srcVideoPath, getEditorActivity().mMp3ItemModel.getPathBanzou(), getEditorActivity().mCurMusicType, getEditorActivity().mCurVideoVolume, getEditorActivity().mCurMusicVolume);
                } else {
                    mainPlayer.setDataSource(srcVideoPath);
                }
                mainPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        initDrawPad();
                    }
                });
                mainPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer mp) {
                        finishDrawPad();
                    }
                });
                // Errors are only logged; returning false reports them as unhandled, unlike the
                // accompanyPlayer handler, which returns true.
                mainPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer mp, int what, int extra) {
                        Log.d(logTag, "onError: ----- ");

                        return false;
                    }
                });
                mainPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(logTag, "Null Data Source\n");
            getActivity().finish();
        }
    }

    /**
     * Plays a file onto the second texture of twoVideoLayer with a MediaPlayer, reusing the
     * existing one after reset. Preparation is synchronous, loop type "1" plays once and any other
     * value loops, and playback starts only when twoVideoLayer exists. An empty path does nothing,
     * and an IOException is only printed.
     */
    private void playAudio(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                if (audioPlayer != null) {
                    audioPlayer.reset();
                } else {
                    audioPlayer = new MediaPlayer();
                }
                audioPlayer.setDataSource(path);
                audioPlayer.prepare();
                if ("1".equals(currentFilter.getLoop_type())) {
                    audioPlayer.setLooping(false);
                } else {
                    audioPlayer.setLooping(true);
                }
                if (twoVideoLayer != null) {
                    audioPlayer.setSurface(new Surface(twoVideoLayer.getVideoTexture2()));//第二个surface绑定到第二视频层
                    audioPlayer.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Probes the source with MediaInfo and sets the DrawPadView to record at the source width,
     * height, bitrate and frame rate into tempPath, with update mode ALL_VIDEO_READY at that frame
     * rate. The pad then gets the preview size, and its size callback starts drawing, as
     * startDrawPad requires. If the probe fails nothing is set up and the preview does not start.
     */
    private void initDrawPad() {

        // 原始图
        MediaInfo info = new MediaInfo(srcVideoPath, false);
        if (info.prepare()) {

            Log.d(logTag, "initDrawPad: -   video = " + info.vWidth + " * " + info.vHeight);
            Log.d(logTag, "initDrawPad: -- frameLayout = " + mParentLayout.getLayoutParams().width + " * " + mParentLayout.getLayoutParams().height);

            // A pad still running from an earlier preview is stopped before it is set up again.
            if (mDrawPadView != null && mDrawPadView.isRunning()) {
                mDrawPadView.stopDrawPad();
            }

            // 1.设置录制参数
            mDrawPadView.setRealEncodeEnable(info.vWidth, info.vHeight, info.vBitRate, (int) info.vFrameRate, tempPath);
            // 2.设置同步模式
            mDrawPadView.setUpdateMode(DrawPadUpdateMode.ALL_VIDEO_READY, (int) info.vFrameRate);

            mDrawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {
                @Override
                public void onProgress(DrawPad v, long currentTimeUs) {
                }
            });

            Log.d(logTag, "initDrawPad: -- previewSize = " + previewWidth + " * " + previewHeight);

            mDrawPadView.setDrawPadSize(previewWidth, previewHeight, new onDrawPadSizeChangedListener() {
                @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                @Override
                public void onSizeChanged(int viewWidth, int viewHeight) {
                    Log.d(logTag, "setDrawPadSize  --  onSizeChanged: viewWidth = " + viewWidth + "   viewHeight = " + viewHeight + "   mDrawPadView = " + mDrawPadView.getDrawPadWidth() + "*" + mDrawPadView.getDrawPadHeight());
                    startDrawPad();
                }
            });
        }
    }

    /**
     * Stops whatever preview is active. Signal.STOP_AND_NEXT calls the activity's
     * onStopPreviewCallBack: at once when the pad is idle and an existing looping player is not
     * playing, from the pad's completion listener when the pad was running, or right after
     * releasing a playing looping player. Signal.STOP never calls back. Players are released and
     * nulled only if they are playing.
     */
    public void stopMediaPlayer(final Signal signal) {
        Log.d(logTag, "stopMediaPlayer: --------- " + signal);
        Log.d(logTag, "stopMediaPlayer: --1-- " + (mDrawPadView != null && mDrawPadView.isRunning()));
        if (mDrawPadView != null && !mDrawPadView.isRunning() && accompanyPlayer != null && !accompanyPlayer.isPlaying()) {
            if (Signal.STOP_AND_NEXT == signal) {
                getEditorActivity().onStopPreviewCallBack();
            }
        }
        if (mDrawPadView != null && mDrawPadView.isRunning()) {
            // One-shot listener: it removes itself before calling back, so a later stopDrawPad
            // does not call back again.
            mDrawPadView.setOnDrawPadCompletedListener(new onDrawPadCompletedListener() {
                @Override
                public void onCompleted(DrawPad v) {
                    Log.e(logTag, "setOnDrawPadCompletedListener - onCompleted: --- ");
                    mDrawPadView.setOnDrawPadCompletedListener(null);
                    if (Signal.STOP_AND_NEXT == signal) {
                        getEditorActivity().onStopPreviewCallBack();
                    }
                }
            });
            mDrawPadView.stopDrawPad();
            Log.d(logTag, "stopMediaPlayer: --    DrawPadView is Stop !!");
        }

        Log.d(logTag, "stopMediaPlayer: ---2-- " + (mainPlayer != null && mainPlayer.isPlaying()));
        // mainPlayer is nulled so startPlayVideo and onResume create a new one.
        if (mainPlayer != null && mainPlayer.isPlaying()) {
            mainPlayer.pause();
            mainPlayer.stop();
            mainPlayer.release();
            mainPlayer = null;
            Log.d(logTag, "stopMediaPlayer: ----- stop mMainP ");
        }
        Log.d(logTag, "stopMediaPlayer: ---3-- " + (audioPlayer != null && audioPlayer.isPlaying()));
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        Log.e(logTag, "stopMediaPlayer: -4- " + (accompanyPlayer != null && accompanyPlayer.isPlaying()));
        if (accompanyPlayer != null && accompanyPlayer.isPlaying()) {
            accompanyPlayer.stop();
            accompanyPlayer.release();
            accompanyPlayer = null;
            if (Signal.STOP_AND_NEXT == signal) {
                getEditorActivity().onStopPreviewCallBack();
            }
        }
    }

    /**
     * Produces the final file for requestCode and reports it through filterCallback. With no
     * filter (id "0" or none chosen) dstPath becomes inVideoPath; if the preview already finished
     * and no effects are set, dstPath is returned as is, for example inVideoPath for the
     * placeholder. Otherwise TinyVideoFilterUtils.executeDrawPad renders inVideoPath with the
     * current MV paths and compose type. Nothing happens while effectNotReady is true.
     */
    public void composeVideo(final int requestCode, final String inVideoPath) {
        if (effectNotReady) {
            ToastUtils.getInstance().show(getActivity(),
                    "特效还没准备好，无法合成视频哦~");
        } else {
            if (filterCallback != null) {
                filterCallback.onComposeStart();
            }

            // Stops the preview with Signal.STOP so the activity's next-step callback is not
            // triggered.
            stopMediaPlayer(Signal.STOP);
            if (currentFilter != null) {
                String filterId = currentFilter.getId();
                if (!TextUtils.isEmpty(filterId) && filterId.equals("0")) {
                    dstPath = inVideoPath;
                }
            } else {
                currentFilter = new TinyVideoFilterModel();
                currentFilter.setId("0");
                dstPath = inVideoPath;
            }
            // 原始，无特效
            if (previewFinished && effectList.size() == 0) {
                if (filterCallback != null) {
                    filterCallback.onComposeResult(requestCode, dstPath);
                }
            } else {
                TinyVideoFilterUtils.executeDrawPad(getActivity(), inVideoPath, composeType, maskMVPath, colorMVPath, tempPath, dstPath, currentFilter, new TinyVideoFilterUtils.ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        Log.d(logTag, "onDrawPadCompletedListener: --- result = " + result + "   dstPath = " + dstPath + "   inVideoPath = " + inVideoPath);
                        // Same fallback as finishDrawPad: on failure tempPath's file becomes the
                        // result and a new tempPath is requested; on success the temporary file is
                        // deleted.
                        if (!result) {
                            dstPath = tempPath;
                            tempPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(), "");
                        } else {
                            SDKFileUtils.deleteFile(tempPath);
                        }
                        // The activity's result path and state are updated before the listener
                        // hears of the result.
                        getEditorActivity().mDstVideoPath = dstPath;
                        getEditorActivity().mStateFilter = "";
                        if (filterCallback != null) {
                            filterCallback.onComposeResult(requestCode, dstPath);
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * 初始化预览区域的大小
     */
    private void initPreviewSize() {
        // 1.获取可用空间的大小
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int maxPreviewWidth = dm.widthPixels;
        // Usable area is the full screen width by the screen height minus 200 dp; a 1080×1920
        // screen at density 3 gives 1080×1320.
        int maxPreviewHeight = dm.heightPixels - (int) (dm.density * 200);

        // 2.获取原视频的宽和高
        MediaInfo info = new MediaInfo(srcVideoPath, false);
        // Stays 0×0 when the probe fails or no case matches, such as a square video or a rotation
        // other than 0, 90, 180 or 270.
        previewWidth = 0;
        previewHeight = 0;
        if (info.prepare()) {
            Log.d(logTag, "initPreviewSize: -- mInfo = " + info.toString());

            // 根据旋转角度和宽高比例选择按可用宽度或可用高度计算
            if ((info.vRotateAngle == 0 || info.vRotateAngle == 180) && info.vWidth > info.vHeight) {
                // 横向视频，按宽度来
                previewWidth = maxPreviewWidth - maxPreviewWidth % 4;
                // Landscape case: width fills the usable width rounded down to a multiple of 4 and
                // height scales by the same factor; a 1280×720 video on a 1080-wide screen gives
                // scale 0.84375 and 1080×607.
                float scale = previewWidth * 1.0f / info.vWidth;
                previewHeight = (int) (info.vHeight * scale);

            } else if ((info.vRotateAngle == 0 || info.vRotateAngle == 180) && info.vWidth < info.vHeight) {
                // 纵向视频，按高度来
                previewHeight = maxPreviewHeight - maxPreviewHeight % 4;
                // Portrait case: height is the bounded side; a 720×1280 video with 1320 usable
                // height gives scale 1.03125 and 742×1320.
                float scale = previewHeight * 1.0f / info.vHeight;
                previewWidth = (int) (info.vWidth * scale);

            } else if ((info.vRotateAngle == 90 || info.vRotateAngle == 270) && info.vWidth > info.vHeight) {
                // 旋转后为纵向，按高度来
                previewHeight = maxPreviewHeight - maxPreviewHeight % 4;
                // Rotated by 90 or 270, the stored width becomes the displayed height, so a stored
                // 1280×720 video gives the same 742×1320 as the portrait case.
                float scale = previewHeight * 1.0f / info.vWidth;
                previewWidth = (int) (info.vHeight * scale);
            } else if ((info.vRotateAngle == 90 || info.vRotateAngle == 270) && info.vWidth < info.vHeight) {
                // 旋转后为横向，按宽度来
                previewWidth = maxPreviewWidth - maxPreviewWidth % 4;
                // Rotated and stored as portrait, the stored height becomes the displayed width,
                // giving a landscape preview.
                float scale = previewWidth * 1.0f / info.vHeight;
                previewHeight = (int) (info.vWidth * scale);
            }

        } else {
            Log.d(logTag, "initPreviewSize: ------ERROR!!!-------------");
        }

        // 3.获取父容器的layoutParams，并且修改父容器大小
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mParentLayout.getLayoutParams();
        // The container's parent must be a RelativeLayout for this cast; -1 is
        // RelativeLayout.TRUE, so the preview is centred.
        params.width = previewWidth;
        params.height = previewHeight;
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        mParentLayout.setLayoutParams(params);

        // The repeat SurfaceView gets the same size so the looping result covers the same area as
        // the DrawPad preview.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mRepeatSurfaceView.getLayoutParams();
        params1.width = previewWidth;
        params1.height = previewHeight;
        params1.gravity = Gravity.CENTER;
        mRepeatSurfaceView.setLayoutParams(params1);


        Log.d(logTag, "initPreviewSize: -- " + maxPreviewWidth + " * " + maxPreviewHeight + "  " + previewWidth + " * " + previewHeight);
    }

    /**
     * 必须在onDrawPadSizeChangedListener.onSizeChanged中开始,并调整好drawPad的大小的前提下.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void startDrawPad() {
        // The pad is started and immediately paused so layers can be added before frames are
        // drawn; each branch resumes it after wiring the players. Compose type "2" builds a
        // TwoVideoLayer with mainPlayer on the first texture and the mask MV on the second; other
        // types build a main video layer plus an MV layer when both MV paths are set. A null
        // mainPlayer returns early, leaving the pad paused and no effect applied.
        Log.d(logTag, "startDrawPad: -----------");
        mDrawPadView.startDrawPad();
        // Used only to log how long layer setup took.
        long start = SystemClock.currentThreadTimeMillis();
        mDrawPadView.pauseDrawPad();
        previewFinished = false;

        if (!TextUtils.isEmpty(composeType) && "2".equals(composeType)) {
            if (mainPlayer == null) {
                return;
            }

            // Layer size follows the prepared main player's video size.
            twoVideoLayer = mDrawPadView.addTwoVideoLayer(mainPlayer.getVideoWidth(), mainPlayer.getVideoHeight());
            if (twoVideoLayer != null) {
                mainPlayer.setSurface(new Surface(twoVideoLayer.getVideoTexture()));//第一个surface绑定到视频层
            }
            mainPlayer.start();

            if (!TextUtils.isEmpty(maskMVPath)) {
                playAudio(maskMVPath);
            }
            mDrawPadView.resumeDrawPad();
        } else {
            if (mainPlayer == null) {
                return;
            }
            mainLayer = mDrawPadView.addMainVideoLayer(mainPlayer.getVideoWidth(), mainPlayer.getVideoHeight(), null);
            Log.d(logTag, "startDrawPad: -----  setSurface  - mLayerMain != null  = " + (mainLayer != null) + "  mMainPlayer =   " + mainPlayer.getVideoWidth() + "*" + mainPlayer.getVideoHeight() + "   isRunning = " + mDrawPadView.isRunning());

            if (mainLayer != null) {
                mainPlayer.setSurface(new Surface(mainLayer.getVideoTexture()));
            }

            // 增加彩色化mv
            if (!TextUtils.isEmpty(colorMVPath) && !TextUtils.isEmpty(maskMVPath)) {
                addMVLayer();
            }
            Log.d(logTag, "startDrawPad:   - startDrawpad time = " + (SystemClock.currentThreadTimeMillis() - start));
            // In this branch the pad resumes before the player starts, the reverse of the
            // two-video branch.
            mDrawPadView.resumeDrawPad();
            mainPlayer.start();
        }
        // Applies the first sorted effect once the player is running.
        setEffectValue();
    }

    /**
     * Replaces effectList with the activity's current sorted effects and applies only the first to
     * mainPlayer, with start time times 1000 and duration divided by 1000. Type 1 first has its
     * duration set to 3000, so a type 1 effect starting at 2 is sent as (2000, 1, 3). The list
     * holds the same objects as the activity's list, so that duration change is visible there too.
     */
    private void setEffectValue() {
        Log.e(logTag, "setEffectValue: ----  " + mainPlayer.getCurrentPosition() + "   " + getEditorActivity().mCurSortEffects.toString());

        effectList.clear();
        effectList.addAll(getEditorActivity().mCurSortEffects);

        if (getEditorActivity().mCurSortEffects.size() > 0) {

            EffectItemModel effectItemModel = getEditorActivity().mCurSortEffects.get(0);
            if (effectItemModel.getType() == 1) {
                effectItemModel.setDuration(3000);
            }
            mainPlayer.updateVideoParams(effectItemModel.getStartTime() * 1000, effectItemModel.getType(), effectItemModel.getDuration() / 1000);
        }
    }

    // 增加彩色化mv图层
    private void addMVLayer() {
        // Replaces any earlier MV layer with one built from colorMVPath and maskMVPath, scaled to
        // the full pad size. Loop type "1" hides the layer when its clip ends; any other value
        // loops it.
        Log.d(logTag, "addMVLayer:  ------ ---" + (mvLayer != null));
        if (mvLayer != null) {
            mDrawPadView.removeLayer(mvLayer);
            mvLayer = null;
        }
        mvLayer = mDrawPadView.addMVLayer(colorMVPath, maskMVPath);
        if (mvLayer != null) {
            Log.d(logTag, "addMVLayer:   - MVLayer pad  " + mvLayer.getPadWidth() + " * " + mvLayer.getPadHeight());
            mvLayer.setScaledValue(mvLayer.getPadWidth(), mvLayer.getPadHeight());
            if ("1".equals(currentFilter.getLoop_type())) {
                mvLayer.setEndMode(MVLayerENDMode.INVISIBLE);
            } else {
                mvLayer.setEndMode(MVLayerENDMode.LOOP);
            }

        }
        Log.d(logTag, "addMVLayer:   -   " + (mvLayer == null) + "   isRecording = " + mDrawPadView.isRecording() + "   isRunning = " + mDrawPadView.isRunning() + "   isShown=  " + mDrawPadView.isShown());
    }

    /**
     * Runs when mainPlayer completes and acts only while the pad runs. It stops recording, marks
     * the preview finished, then has VideoEditor.encoderAddAudio combine the source audio with the
     * recorded tempPath into dstPath. On failure the recording itself becomes dstPath and a new
     * tempPath is requested so the next recording cannot overwrite it; on success the recording is
     * deleted. The result goes to the activity and the looping player starts.
     */
    private void finishDrawPad() {
        if (mDrawPadView != null && mDrawPadView.isRunning()) {
            mDrawPadView.stopDrawPad();
            previewFinished = true;
            if (SDKFileUtils.fileExist(tempPath)) {
                MediaInfo infoTemp = new MediaInfo(tempPath);
                if (infoTemp.prepare()) {
                    Log.d(logTag, "stopDrawPad:  -  edtTempPath = " + infoTemp.toString());
                }
                //增加音频到合成文件里
                if (!VideoEditor.encoderAddAudio(srcVideoPath, tempPath, "/sdcard/lansongBox/", dstPath)) {
                    dstPath = tempPath;
                    tempPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(), "");
                } else {
                    SDKFileUtils.deleteFile(tempPath);
                }
            }
            getEditorActivity().mStateFilter = "";
            getEditorActivity().mDstVideoPath = dstPath;

            // Probed only for the log line below.
            MediaInfo infoDst = new MediaInfo(dstPath);
            infoDst.prepare();
            Log.d(logTag, "stopDrawPad: ---   edtTempPath  = " + tempPath + "    infoDst = " + infoDst.toString());
            startAccompanyPlayer();
        }
    }

    /**
     * 选择滤镜，更新activity中的滤镜参数并重新预览
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterChange(TinyVideoFilterModel model) {

        // Reached from adapter taps, from EventBus-posted models on the main thread while
        // registered between onResume and onPause, and from default selection; the model must be
        // non-null. The activity's result path is reset to the source until a new preview
        // finishes, its effect id and filter model are updated, and mType is "-1" for the id "0"
        // placeholder and "2" otherwise; changeFilter then restarts the preview with the model's
        // MV paths.
        if (getEditorActivity() != null) {
            Log.d(logTag, "onFilterChange: -- onFilterChange = " + model.getVideo() + "   " + model.getMask());
            TinyVideoFilterUtils.executeFileTask(model.getId(), "");
            currentFilter = model;
            if ("0".equals(currentFilter.getId())) {
                getEditorActivity().mStateFilter = "";
            } else {
                getEditorActivity().mStateFilter = "";
            }
            getEditorActivity().mDstVideoPath = srcVideoPath;
            getEditorActivity().mEffectId = model.getId();
            getEditorActivity().mCurrentFilterModel = currentFilter;
            if ("0".equals(model.getId())) {
                getEditorActivity().mType = "-1";
            } else {
                getEditorActivity().mType = "2";
            }
            changeFilter(model.getVideo(), model.getMask(), model.getCompose_type());
        }
    }

    /**
     * Removes a layer whose new assets are missing, stores the new paths and compose type, then
     * restarts the preview. The check reads this.composeType before it is overwritten: when the
     * new type is non-empty and the previous one was "2", the TwoVideoLayer goes if the new mask
     * path is empty; otherwise the MV layer goes if either new path is empty. With effects present
     * and mainPlayer playing, the restart waits for the player's stop-processing callback, which
     * releases the player first.
     */
    private void changeFilter(final String colorMVPath, final String maskMVPath, final String composeType) {
        if (!TextUtils.isEmpty(composeType) && "2".equals(this.composeType)) {
            if (TextUtils.isEmpty(maskMVPath) && twoVideoLayer != null) {
                mDrawPadView.removeLayer(twoVideoLayer);
            }
        } else {
            if ((TextUtils.isEmpty(colorMVPath) || TextUtils.isEmpty(maskMVPath)) && mvLayer != null) {
                mDrawPadView.removeLayer(mvLayer);
            }
        }
        // Stored before startPlayVideo so startDrawPad and addMVLayer build layers for the new
        // filter.
        this.composeType = composeType;
        this.colorMVPath = colorMVPath;
        this.maskMVPath = maskMVPath;
        Log.d(logTag, "changeFilter:  --  mColorMVPath = " + this.colorMVPath + "  mMaskMVPath = " + this.maskMVPath);

        if (effectList.size() > 0 && mainPlayer != null && mainPlayer.isPlaying()) {
            mainPlayer.setOnStopVideoProcessingListener(new IMediaPlayer.OnStopVideoProcessingListener() {
                @Override
                public void onCompletion(int code) {
                    Log.d(logTag, "onCompletion: -------changeFilter-------");
                    mainPlayer.stop();
                    mainPlayer.release();
                    mainPlayer = null;
                    startPlayVideo();
                }
            });
            mainPlayer.stopVideoProcessing();
        } else {
            startPlayVideo();
        }
    }

    /**
     * Does nothing when the list is empty or a filter is already chosen, so a returning user keeps
     * the selection. Otherwise it selects position 0, which both list builders fill with the id
     * "0" placeholder; findViewHolderForAdapterPosition returns null when that item is not laid
     * out.
     */
    public void selectDefaultFilter() {
        if (filterList.size() == 0 || currentFilter != null) {
            return;
        }
        // 默认选中第0项
        filterList.get(0).setCurrent(true);
        currentFilter = filterList.get(0);
        filterAdapter.changeFilter(0, (TinyVideoFilterAdapter.FilterViewHolder) mRecyclerView.findViewHolderForAdapterPosition(0));
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Loops the finished file at dstPath on the repeat SurfaceView: the DrawPadView is hidden, the
     * player is reset and given dstPath, plus the accompaniment track, music type and volumes when
     * the activity's isGenre is true. It starts when prepared and calls this method again on
     * completion to replay. Errors are reported as handled, exceptions are only printed, and an
     * IOException from setDataSource still lets preparation be attempted.
     */
    public void startAccompanyPlayer() {
        try {
            if (mDrawPadView.getVisibility() != View.GONE) {
                mDrawPadView.setVisibility(View.GONE);
            }
            if (mRepeatSurfaceView.getVisibility() == View.GONE) {
                mRepeatSurfaceView.setVisibility(View.VISIBLE);
            }
            if (accompanyPlayer == null) {
                accompanyPlayer = new IjkMediaPlayer();
            }
            if (accompanyPlayer != null) {
                accompanyPlayer.reset();
                try {
                    accompanyPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "");
                    if (getEditorActivity().isGenre()) {
                        accompanyPlayer.setDataSource(dstPath, getEditorActivity().mMp3ItemModel.getPathBanzou(), getEditorActivity().mCurMusicType, getEditorActivity().mCurVideoVolume, getEditorActivity().mCurMusicVolume);
                    } else {
                        accompanyPlayer.setDataSource(dstPath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                accompanyPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        accompanyPlayer.start();
                    }
                });
                accompanyPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer mp) {
                        Log.d(logTag, "");
                        startAccompanyPlayer();
                    }
                });
                accompanyPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer mp, int what, int extra) {
                        Log.d(logTag, "onError: ----- ");
                        return true;
                    }
                });
                accompanyPlayer.prepareAsync();
                // The display is attached only to a live surface; otherwise
                // PreviewSurfaceCallback.surfaceCreated attaches it once the now visible
                // SurfaceView has its surface.
                if (!surfaceDestroyed)
                    accompanyPlayer.setDisplay(mRepeatSurfaceView.getHolder());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the activity and by onPause. While mainPlayer is playing, stopVideoProcessing runs
     * first and stopMediaPlayer waits for its completion callback; otherwise stopMediaPlayer runs
     * at once with the same signal.
     */
    @Override
    public void onStopPreview(final Signal signal) {
        Log.d(logTag, "onStopPreview: ------------ signal = " + signal);
        if (getEditorActivity().mCurSortEffects.size() >= 0 && mainPlayer != null && mainPlayer.isPlaying()) {
            Log.e(logTag, "onStopPreview: ---  isPlaying = " + mainPlayer.isPlaying());
            mainPlayer.setOnStopVideoProcessingListener(new IMediaPlayer.OnStopVideoProcessingListener() {
                @Override
                public void onCompletion(int code) {
                    Log.d(logTag, "onCompletion: -------onStopPreview-------");
                    stopMediaPlayer(signal);
                }
            });
            mainPlayer.stopVideoProcessing();
        } else {
            stopMediaPlayer(signal);
        }
    }

    /**
     * Casts the host activity, so the fragment must live in a TinyVideoEditorActivity; the result
     * is null while the fragment is detached.
     */
    private TinyVideoEditorActivity getEditorActivity() {
        return (TinyVideoEditorActivity) getActivity();
    }

    /**
     * Returns the live list, not a copy; setEffectValue refills it at every preview start.
     */
    public List<EffectItemModel> getEffectList() {
        return effectList;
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
    public void onStart() {
        super.onStart();
    }

    /**
     * Registers for EventBus filter events, paired with unregister in onPause, and acts only when
     * the activity's current fragment is a FilterFragment. Missing players are created. An
     * unfinished preview restarts after 500 ms on this thread's Handler: with no filters the raw
     * video plays and filterLoaded is cleared for the network response, otherwise the default
     * filter is chosen and applied. A finished preview only restarts the looping player.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume: ---Xlong");
        EventBus.getDefault().register(this);
        if (getEditorActivity().currentFragment instanceof FilterFragment) {
            if (mainPlayer == null) {
                mainPlayer = new IjkMediaPlayer();
            }
            if (audioPlayer == null) {
                audioPlayer = new MediaPlayer();
            }
            if (accompanyPlayer == null) {
                accompanyPlayer = new IjkMediaPlayer();
            }
            if (!previewFinished) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (filterList.size() == 0) {
                            startPlayVideo();
                            filterLoaded = false;
                        } else {
                            selectDefaultFilter();
                            onFilterChange(currentFilter);
                        }
                    }
                }, 500);
            } else {
                startAccompanyPlayer();
            }


        }
    }

    /**
     * Unregisters before stopping so no filter event restarts the preview, and uses Signal.STOP so
     * the activity does not move to its next step.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "onPause: -----Xlong ");
        EventBus.getDefault().unregister(this);
        onStopPreview(Signal.STOP);
    }

    /**
     * Keeps surfaceDestroyed in step with the repeat SurfaceView's surface, which is destroyed and
     * recreated as startPlayVideo and startAccompanyPlayer hide and show the view.
     */
    class PreviewSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new surface gets the looping player's display, covering the case where
            // startAccompanyPlayer ran before the surface existed.
            surfaceDestroyed = false;
            if (accompanyPlayer != null && mRepeatSurfaceView != null) {
                accompanyPlayer.setDisplay(mRepeatSurfaceView.getHolder());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(logTag, "surfaceChanged: -------------");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceDestroyed = true;

            Log.d(logTag, "surfaceDestroyed: --------------");
        }
    }

}
