/*
 * Previews a recorded video with an optional overlay effect and produces the edited file that is
 * passed on when the user taps next. The source is decoded by ijkPlayer into a DrawPadView, which
 * both shows the preview and records it to editTempPath. When playback completes, finishEditing
 * adds the source audio into dstPath and loops the result on a separate SurfaceView through
 * mediaPlayer. A filter choice (from EventBus or the default selection) flows through
 * onFilterChange, changeFilter, startPlayVideo, initDrawPad and startDrawPad, and each pass
 * rebuilds the pad with the new layers. The shared flags isEditFinished and filterListPending,
 * together with the path fields, decide whether next exports directly, composes off-screen, or
 * restarts the preview.
 */
package com.bokecc.tinyvideo.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.VideoUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.ObjectFileUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.adapter.TinyVideoFilterAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.MVLayer;
import com.lansosdk.box.MVLayerENDMode;
import com.lansosdk.box.TwoVideoLayer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.lansosdk.videoeditor.VideoEditor;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Three players cooperate here: ijkPlayer feeds the main DrawPad layer, secondMediaPlayer feeds
 * the second texture of a TwoVideoLayer for compose type "2", and mediaPlayer loops the finished
 * file on repeatSurfaceView. All three are created in onResume and released in onPause or
 * releasePlayers.
 */
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TinyVideoFilterActivity extends BaseActivity {
    RecyclerView recyclerView;
    LinearLayout llRecyclerLayout;
    TinyVideoFilterAdapter adapter;
    DrawPadView drawPadView;
    SurfaceView repeatSurfaceView;
    LinearLayout parentLayout;
    TextView tvBack;
    TextView tvFinish;
    RelativeLayout filterLayout;
    ImageView ivFinishBottom;
    String logTag = "TinyVideoFilterActivity";

    private IMediaPlayer ijkPlayer = null;//用来播放VideoPath视频的
    private MediaPlayer mediaPlayer = null;//用于循环重复播放的player
    /**
     * Used only for compose types other than "2"; mvLayer is the foreground layer built from
     * colorMvPath and maskMvPath.
     */
    private VideoLayer mainVideoLayer = null;
    private MVLayer mvLayer = null;
    private MediaPlayer secondMediaPlayer = null;
    /**
     * Used only when composeType is "2": the main video goes into its first texture and the mask
     * video into its second.
     */
    private TwoVideoLayer twoVideoLayer = null;

    private String videoPath;//传递过来的VideoPath
    private String extraValueE;
    private String extraValueF;
    private String effectId;
    /**
     * Only changeFilter writes colorMvPath, maskMvPath and composeType; startDrawPad reads them to
     * pick layers, and composeVideo passes them on for off-screen composition.
     */
    private String colorMvPath = null;
    private String maskMvPath = null;
    private String composeType = null;
    private String defaultEffect;
    private int previewWidth, previewHeight;//预览界面的尺寸

    /**
     * The DrawPad records the preview here. If adding the audio fails, this file becomes dstPath
     * and a fresh temp path is allocated.
     */
    private String editTempPath = null;//编辑过程中生成的中间视频, 临时文件，删除时注意
    private String dstPath = null;//最终编辑生成的视频

    /**
     * Whenever this list is filled, index 0 holds the "no effect" entry with id "0", added by
     * loadCachedFilters or by the server response.
     */
    private List<TinyVideoFilterModel> filterList = new ArrayList<>();
    private TinyVideoFilterModel currentFilter;
    /**
     * finishEditing sets this to true and startDrawPad resets it to false. onResume and the next
     * button read it to choose between replaying or exporting the result and redoing the preview
     * or the composition.
     */
    private boolean isEditFinished = false;//标记是否编辑完成
    /**
     * Stays true until onResume's delayed task finds the list empty and plays the raw video. After
     * that, a late server response applies the default filter itself.
     */
    private boolean filterListPending = true;
    private boolean surfaceDestroyed = false;

    private ProgressDialog progressDialog;//视频导出时显示
    /**
     * Mirrors the adapter's LoadingListener; while true, the next button refuses to compose.
     */
    private boolean effectLoading = false;
    /**
     * When true, back leaves without the confirm dialog and without deleting any files.
     */
    private boolean fromDrafts = false;//是否从草稿箱进入

    /**
     * Passed to getCoverBitmapList in exportVideo.
     */
    ArrayList<String> composePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiny_video_filter);
        //编辑过程中的临时文件path
        editTempPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(), "");
        // Each run gets fresh paths in the temp directory and the final directory. dstPath may
        // later be redirected to editTempPath or videoPath.
        dstPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoFinalDir(), "");
        Log.d(logTag,"onCreate:  -- edtTempPath = " + editTempPath + "    dstPath = " + dstPath);
        // The "videopath" and "effectId" extras must be present: new File(videoPath) and
        // effectId.equals both throw on null.
        videoPath = getIntent().getStringExtra("videopath");
        extraValueE = getIntent().getStringExtra("");
        extraValueF = getIntent().getStringExtra("");
        effectId = getIntent().getStringExtra("effectId");
        defaultEffect = getIntent().getStringExtra("defaulteffect");
        fromDrafts = getIntent().getBooleanExtra("fromdrafts",false);
        File file = new File(videoPath);
        Log.d(logTag,"initDatas: -- " + file.exists() + "   mEffectId = " + effectId);
        initViews();
        // A non-"0" effectId means the effect is fixed. The picker is hidden, finishing moves to
        // the bottom icon, and no list is loaded, so onResume plays the raw video and next exports
        // videoPath unchanged.
        if (!effectId.equals("0")) {
            currentFilter = new TinyVideoFilterModel();
            currentFilter.setId(effectId);
            llRecyclerLayout.setVisibility(View.GONE);
            ivFinishBottom.setVisibility(View.VISIBLE);
            tvFinish.setVisibility(View.GONE);
        } else {
            // The cache is loaded first so the picker shows something at once; requestFilters
            // replaces the list when the server answers.
            loadCachedFilters();
            requestFilters();
        }
    }

    /**
     * 从缓存中加载已下载的滤镜信息
     */
    private void loadCachedFilters() {
        // Runs only while the list is empty. It prepends the no-effect entry, then restores
        // entries from the JSON that requestFilters saved.
        if (filterList != null && filterList.size() == 0) {
            TinyVideoFilterModel noFilterModel = new TinyVideoFilterModel();
            noFilterModel.setId("0");
            noFilterModel.setTitle("");
            noFilterModel.setProgress(100);
            noFilterModel.setVideo("");
            noFilterModel.setMask("");
            filterList.add(0, noFilterModel);
            //缓存数据展示
            String responseJson = ObjectFileUtils.loadString("CACHE_KEY_TINDY_FILTER");
            LogUtils.log(logTag,"responseJson : " + responseJson);
            if (!TextUtils.isEmpty(responseJson)) {
                List<TinyVideoFilterModel> list = new Gson().fromJson(responseJson, new TypeToken<List<TinyVideoFilterModel>>() {
                }.getType());
                ArrayList<TinyVideoFilterModel> data = (ArrayList<TinyVideoFilterModel>) list;
                String saveDir = FileUtils2.getTinyVideoEffectDir();
                for (int i = 0; i < data.size(); i++) {
                    TinyVideoFilterModel model = data.get(i);
                    if (TextUtils.isEmpty(model.getTheme_url())) {
                        continue;
                    }
                    // Derives the local archive name from the id and the last URL segment. For
                    // example, id "12" with a theme_url ending "/abc.zip" gives "12_abc.zip", and
                    // the unzipped directory is "12_abc" under saveDir.
                    String[] split = model.getTheme_url().split("/");
                    String fileName = model.getId() + "_" + split[split.length - 1];
                    if (!TextUtils.isEmpty(fileName) && fileName.contains(".zip")) {
                        String filepath = saveDir + fileName;
                        if (FileUtils2.isFileExists(filepath)) {
                            String filePathUnzip = saveDir + fileName.replace(".zip", "");
                            // Continues only when createDirectory returns true; the directory is
                            // expected to hold video.mp4 and mask.mp4.
                            boolean result = FileUtils2.createDirectory(filePathUnzip);
                            if (result) {
                                String video = filePathUnzip + "/video.mp4";
                                String mask = filePathUnzip + "/mask.mp4";
                                //如果是转场叠加播放
                                if (!TextUtils.isEmpty(model.getCompose_type()) && "2".equals(model.getCompose_type())) {
                                    if (FileUtils2.isFileExists(mask)) {
                                        model.setMask(mask);
                                    }
                                } else {
                                    if (FileUtils2.isFileExists(video) && FileUtils2.isFileExists(mask)) {
                                        model.setVideo(video);
                                        model.setMask(mask);
                                    }
                                }
                                // Entries whose local files are missing keep an empty mask and are
                                // dropped, so only effects playable from disk are listed.
                                if (!TextUtils.isEmpty(model.getMask())) {
                                    filterList.add(model);
                                }
                            }
                        }
                    }
                }
            }
        }
        Log.d(logTag,"initCacheData: --- " + filterList.size());
    }


    /**
     * 从服务端获取特效列表信息，这里只取第一页
     */
    private void requestFilters() {
        // Skipped entirely when offline, leaving the cached list in place; only page 1 is
        // requested.
        if (NetWorkHelper.isConnected(getApplicationContext())) {
            ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getTinyVideoEffectNew(1, "1", "","0","0")
                    .enqueue(new DnsFallbackCallBack<List<TinyVideoFilterModel>>() {
                        @Override
                        public void onCResponse(Call<BaseModel<List<TinyVideoFilterModel>>> call, BaseModel<List<TinyVideoFilterModel>> response) {
                            if (response == null || response.getDatas() == null) return;
                            // The response replaces the whole list, including any cached entries,
                            // before the no-effect entry is prepended again.
                            filterList.clear();
                            Log.d(logTag,"onCResponse: -- the size of effect = " + response.getDatas().size() + "  " + response.getDatas().toString());
                            filterList.addAll(response.getDatas());

                            Log.d(logTag,"onCResponse: --- response =   " + new Gson().toJson(filterList));
                            for (int i = 0; i < filterList.size(); i++) {
                                Log.d(logTag,"onCResponse: --" + i + "  " + filterList.get(i).getTitle() + "  " + filterList.get(i).getPic());
                            }
                            TinyVideoFilterModel noFilterModel = new TinyVideoFilterModel();
                            noFilterModel.setId("0");
                            noFilterModel.setTitle("");
                            noFilterModel.setProgress(100);
                            noFilterModel.setVideo("");
                            noFilterModel.setMask("");
                            filterList.add(0, noFilterModel);
                            Log.d(logTag,"onCResponse: ---  " + filterList.size() + "    " + new Gson().toJson(filterList));
                            // The saved JSON includes the no-effect entry; loadCachedFilters reads
                            // it back under the same key.
                            ObjectFileUtils.saveString(new Gson().toJson(filterList), "CACHE_KEY_TINDY_FILTER");
                            // If onResume's delayed task already ran on an empty list, nothing
                            // else will start the filtered preview, so the response selects the
                            // default and applies it here. Otherwise the delayed task does this.
                            if (!filterListPending) {
                                selectDefaultFilter();
                                onFilterChange(currentFilter);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCFailure(Call<BaseModel<List<TinyVideoFilterModel>>> call, Throwable t) {
                            ToastUtils.getInstance().showToastWithDuration(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onErrorMessage(String errormessage) {
                            super.onErrorMessage(errormessage);
                            ToastUtils.getInstance().showToast(TinyVideoFilterActivity.this.activity, errormessage);
                        }
                    });
        }
    }


    private void initViews() {
        filterLayout = (RelativeLayout) findViewById(R.id.tiny_video_filter_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        llRecyclerLayout = (LinearLayout) findViewById(R.id.ll_recycler_layout);
        drawPadView = (DrawPadView) findViewById(R.id.drawpad_view);
        repeatSurfaceView = (SurfaceView) findViewById(R.id.repeat_surfaceview);
        parentLayout = (LinearLayout) findViewById(R.id.parentlayout);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvFinish = (TextView) findViewById(R.id.tv_finish);
        ivFinishBottom = (ImageView) findViewById(R.id.iv_finish_bottom);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //需要弹出框
                onBackPressed();
            }
        });
        // Both finish controls share one listener, so debouncing and the export path are identical
        // whichever one is shown.
        tvFinish.setOnClickListener(nextClickListener);
        ivFinishBottom.setOnClickListener(nextClickListener);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TinyVideoFilterAdapter(this, filterList);
        adapter.setLoadingListener(new TinyVideoFilterAdapter.LoadingListener() {
            @Override
            public void onLoadingChanged(boolean loading) {
                effectLoading = loading;
            }
        });
        recyclerView.setAdapter(adapter);

        // SurfaceCallback keeps surfaceDestroyed current and attaches mediaPlayer whenever the
        // result surface is created.
        repeatSurfaceView.getHolder().addCallback(new SurfaceCallback());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling settles, the ids of the visible items are joined with commas and
                // handed to saveBufferToFile. For example, positions 2 to 4 give "id2,id3,id4".
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取第一条可见
                    int firstVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    Log.i(logTag, "onScrollStateChanged:firstVisibleItems  start--" + firstVisibleItems);
                    //获取最后一条可见
                    int lastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    Log.i(logTag, "onScrollStateChanged:lastVisibleItems  last--" + lastVisibleItems);
                    //遍历出所有可见的item
                    StringBuffer stringBuffer = new StringBuffer();
                    // The catch absorbs index errors, for example when no item is visible and both
                    // positions are -1; the buffer then stays empty or partial.
                    try {
                        for (int i = firstVisibleItems; i < lastVisibleItems + 1; i++) {
                            if (i == lastVisibleItems) {
                                stringBuffer.append(filterList.get(i).getId());
                            } else {
                                stringBuffer.append(filterList.get(i).getId() + ",");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TinyVideoFilterUtils.saveBufferToFile(stringBuffer, "");
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        //预览界面平台的尺寸
        initPreviewSize();
    }

    /**
     * 开始播放视频
     */
    private void startPlayVideo() {
        Log.d(logTag,"startPlayVideo:    -----   ");
        // Called for every filter change and on export failure. Reusing one ijkPlayer with reset
        // lets each call re-prepare the same source.
        if (videoPath != null) {    //如果视频播放器之前没有Play完成，就停止之前的视频播放器
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (ijkPlayer == null)
                ijkPlayer = new IjkMediaPlayer();
            try {
                ijkPlayer.reset();
                ijkPlayer.setDataSource(videoPath);
                ijkPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        initDrawPad();
                    }
                });
                // Completion of the source triggers finishEditing, so one full playback produces
                // the recorded file.
                ijkPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer mp) {
                        finishEditing();
                    }
                });
                ijkPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer mp, int what, int extra) {
                        Log.d(logTag,"onError: ----- ");
                        return false;
                    }
                });
                // Asynchronous preparation; initDrawPad runs from onPrepared once the source is
                // ready.
                ijkPlayer.prepareAsync();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.e(logTag, "Null Data Source\n");
            finish();
        }
    }


    /**
     * 播放第二个视频，主视频要先start
     *
     * @param videoPath 第二个视频的路径
     */
    private void playSecondVideo(String videoPath) {
        // An empty path leaves any existing second player untouched.
        if (TextUtils.isEmpty(videoPath)) return;
        try {
            if (secondMediaPlayer != null) {
                secondMediaPlayer.reset();
            } else {
                secondMediaPlayer = new MediaPlayer();
            }
            secondMediaPlayer.setDataSource(videoPath);
            // prepare is synchronous and blocks the calling thread until the mask video is ready.
            secondMediaPlayer.prepare();
            // A loop_type of "1" plays the second video once; any other value, including null,
            // loops it.
            if ("1".equals(currentFilter.getLoop_type())) {
                secondMediaPlayer.setLooping(false);
            } else {
                secondMediaPlayer.setLooping(true);
            }
            // Without a TwoVideoLayer the player is prepared but never given a surface or started.
            if (twoVideoLayer != null) {
                secondMediaPlayer.setSurface(new Surface(twoVideoLayer.getVideoTexture2()));
                secondMediaPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化创建DrawPad
     */
    private void initDrawPad() {
        // If MediaInfo cannot read the source, nothing further happens and the preview never
        // starts.
        MediaInfo mediaInfo = new MediaInfo(videoPath, false);
        if (mediaInfo.prepare()) {
            Log.d(logTag,"initDrawPad: -   video = " + mediaInfo.vWidth + " * " + mediaInfo.vHeight);
            Log.d(logTag,"initDrawPad: -- frameLayout = " + parentLayout.getLayoutParams().width + " * " + parentLayout.getLayoutParams().height);
            // Stopping a running pad first lets each filter change restart recording from the
            // beginning.
            if (drawPadView != null && drawPadView.isRunning()) {
                drawPadView.stopDrawPad();
            }
            // The preview is recorded at the source's width, height, bit rate and frame rate into
            // editTempPath; finishEditing later reads that file.
            drawPadView.setRealEncodeEnable(mediaInfo.vWidth, mediaInfo.vHeight, mediaInfo.vBitRate, (int) mediaInfo.vFrameRate, editTempPath);
            drawPadView.setUpdateMode(DrawPadUpdateMode.ALL_VIDEO_READY, (int) mediaInfo.vFrameRate);
            //监听当前录制位置
            drawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {
                @Override
                public void onProgress(DrawPad v, long currentTimeUs) {
                }
            });
            Log.d(logTag,"initDrawPad: -- previewSize = " + previewWidth + " * " + previewHeight);
            //设置DrawPadView显示的尺寸
            drawPadView.setDrawPadSize(previewWidth, previewHeight, new onDrawPadSizeChangedListener() {
                @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                @Override
                public void onSizeChanged(int viewWidthVal, final int viewHeightVal) {
                }
            });
            // new Handler() binds to the calling thread's Looper; startDrawPad runs 100 ms later
            // on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDrawPad();
                }
            }, 100);
        }
    }


    /**
     * 停止播放和停止DrawPad
     */
    private void releasePlayers() {
        //停止drawPadView
        if (drawPadView != null && drawPadView.isRunning()) {
            drawPadView.stopDrawPad();
            Log.d(logTag,"executeDrawPad: --    DrawPadView is Stop !!");
        }
        if (ijkPlayer != null) {
            ijkPlayer.stop();
            ijkPlayer.release();
            ijkPlayer = null;
            Log.d(logTag,"executeDrawPad: --  MainPlayer is stop  !!!");
        }
        if (secondMediaPlayer != null) {
            secondMediaPlayer.stop();
            secondMediaPlayer.release();
            secondMediaPlayer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    //异步调用TinyVideoFilterUtils合成方法
    private void composeVideo() {
        // Composes off-screen with the current layer paths. The callback mirrors finishEditing: on
        // failure the temp file becomes dstPath and a new temp path is made; on success the temp
        // file is deleted.
        TinyVideoFilterUtils.executeDrawPad(TinyVideoFilterActivity.this,
                videoPath,
                composeType,
                maskMvPath,
                colorMvPath,
                editTempPath,
                dstPath, currentFilter, new TinyVideoFilterUtils.ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (!result) {
                            //合并失败，直接使用临时文件
                            dstPath = editTempPath;
                            editTempPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(), "");
                        } else {
                            SDKFileUtils.deleteFile(editTempPath);//删除临时文件
                        }

                        // Exports only while a filter is set; the next button sets one before
                        // composing.
                        if (currentFilter != null) {
                            exportVideo();
                        }
                    }
                }, null);
    }

    /**
     * 显示"视频正在合成..."
     */
    private void showComposingDialog() {
        // Created once and reused; it can be cancelled with back but not by touching outside.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(TinyVideoFilterActivity.this,
                    0);
            progressDialog.setMessage("视频正在加紧合成中...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * 预览界面的平台尺寸
     */
    private void initPreviewSize() {
        // Fits the video into the screen minus 170 dp reserved for controls. The dimension tied to
        // the screen edge is rounded down to a multiple of 4, and the other is scaled to keep the
        // aspect ratio.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidthVal = dm.widthPixels;
        int screenHeightVal = dm.heightPixels - (int) (170 * dm.density);
        //因为视频需要解码到这个区域来显示,所以需要4位对齐
        MediaInfo vi = new MediaInfo(videoPath, false);
        previewWidth = 0;
        previewHeight = 0;
        if (vi.prepare()) {
            Log.d(logTag,"initPreviewSize: -- mInfo = " + vi.toString());
            // Unrotated landscape video fills the width. For example, a screen width of 1082
            // rounds to 1080; a 1920x1080 video gives scale 0.5625 and height 607.
            if (((vi.vRotateAngle == 0 || vi.vRotateAngle == 180)) && (vi.vWidth > vi.vHeight)) {
                int calcWidth = screenWidthVal - screenWidthVal % 4;
                float scale = calcWidth * 1.0f / vi.vWidth;
                int calcHeight = (int) (vi.vHeight * scale);
                previewWidth = calcWidth;
                previewHeight = calcHeight;
            } else if (((vi.vRotateAngle == 0 || vi.vRotateAngle == 180)) && (vi.vWidth < vi.vHeight)) {
                int calcHeight = screenHeightVal - screenHeightVal % 4;
                float scale = calcHeight * 1.0f / vi.vHeight;
                int calcWidth = (int) (vi.vWidth * scale);
                previewHeight = calcHeight;
                previewWidth = calcWidth;
            } else if (((vi.vRotateAngle == 90 || vi.vRotateAngle == 270)) && (vi.vWidth > vi.vHeight)) {
                int calcHeight = screenHeightVal - screenHeightVal % 4;
                float scale = calcHeight * 1.0f / vi.vWidth;
                int calcWidth = (int) (vi.vHeight * scale);
                previewHeight = calcHeight;
                previewWidth = calcWidth;
            } else if (((vi.vRotateAngle == 90 || vi.vRotateAngle == 270)) && (vi.vWidth < vi.vHeight)) {
                int calcWidth = screenWidthVal - screenWidthVal % 4;
                float scale = calcWidth * 1.0f / vi.vHeight;
                int calcHeight = (int) (vi.vWidth * scale);
                previewHeight = calcHeight;
                previewWidth = calcWidth;
            }
        } else {
            Log.d(logTag,"initPreviewSize: ------ERROR!!!-------------");
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
        params.width = previewWidth;
        params.height = previewHeight;
        // An argument of -1 equals RelativeLayout.TRUE and centres the preview container.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        parentLayout.setLayoutParams(params);

        LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) repeatSurfaceView.getLayoutParams();
        par.width = previewWidth;
        par.height = previewHeight;
        par.gravity = Gravity.CENTER;
        repeatSurfaceView.setLayoutParams(par);
        Log.d(logTag,"initPreviewSize: -- " + screenWidthVal + " * " + screenHeightVal + "  " + previewWidth + " * " + previewHeight);
    }

    /**
     * 开始绘制DrawPad
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void startDrawPad() {
        //正常预览，隐藏repeat布局
        if (repeatSurfaceView.getVisibility() != View.GONE) {
            repeatSurfaceView.setVisibility(View.GONE);
        }
        if (drawPadView.getVisibility() == View.GONE) {
            drawPadView.setVisibility(View.VISIBLE);
        }
        // Starting and then pausing the pad lets the layers be attached before frames flow.
        // lastTimeMills uses thread CPU time, not wall-clock time.
        drawPadView.startDrawPad();
        long lastTimeMills = SystemClock.currentThreadTimeMillis();
        //加载和开始合成之前暂停，提高合成时的优先级
        drawPadView.pauseDrawPad();
        isEditFinished = false;
        // In compose type "2", the main player is started before the mask video, as
        // playSecondVideo requires, and the pad resumes after both are running.
        if (!TextUtils.isEmpty(composeType) && "2".equals(composeType)) {
            if (ijkPlayer != null) {
                twoVideoLayer = drawPadView.addTwoVideoLayer(ijkPlayer.getVideoWidth(), ijkPlayer.getVideoHeight());
                if (twoVideoLayer != null) {
                    ijkPlayer.setSurface(new Surface(twoVideoLayer.getVideoTexture()));
                }
                ijkPlayer.start();
                if (!TextUtils.isEmpty(maskMvPath)) {
                    playSecondVideo(maskMvPath);
                }
                drawPadView.resumeDrawPad();
            }
        } else {
            if (ijkPlayer != null) {
                // The main layer is sized from the decoder's reported dimensions. An MV layer is
                // added only when both the colour and mask paths are set, and the pad resumes
                // before the player starts.
                mainVideoLayer = drawPadView.addMainVideoLayer(ijkPlayer.getVideoWidth(), ijkPlayer
                        .getVideoHeight(), null);
                if (mainVideoLayer != null) {
                    ijkPlayer.setSurface(new Surface(mainVideoLayer.getVideoTexture()));
                }
                if (!TextUtils.isEmpty(colorMvPath) && !TextUtils.isEmpty(maskMvPath)) {
                    addMvLayer();
                }
                Log.d(logTag,"startDrawPad:   - startDrawpad time = " + (SystemClock.currentThreadTimeMillis() - lastTimeMills));
                drawPadView.resumeDrawPad();
                ijkPlayer.start();
            }
        }
    }


    /**
     * 添加MVLayer
     */
    private void addMvLayer() {
        Log.d(logTag,"addMVLayer:  ------ ---" + (mvLayer != null));
        // Removing the previous MV layer keeps at most one foreground layer on the pad.
        if (mvLayer != null) {
            drawPadView.removeLayer(mvLayer);
            mvLayer = null;
        }
        mvLayer = drawPadView.addMVLayer(colorMvPath, maskMvPath);//添加前景，即mv层。
        if (mvLayer != null) {
            Log.d(logTag,"addMVLayer:   - MVLayer pad  "+mvLayer.getPadWidth() + " * " + mvLayer.getPadHeight());
            // Scales the MV layer to cover the whole pad. currentFilter must be non-null here,
            // since its loop_type is read.
            mvLayer.setScaledValue(mvLayer.getPadWidth(), mvLayer.getPadHeight());
            // Loop type "1" hides the layer after one run; other values repeat it for the whole
            // video.
            if ("1".equals(currentFilter.getLoop_type())) {
                mvLayer.setEndMode(MVLayerENDMode.INVISIBLE);
            } else {
                mvLayer.setEndMode(MVLayerENDMode.LOOP);
            }
        }

        Log.d(logTag,"addMVLayer:   -   " + (mvLayer == null) + "   isRecording = " + drawPadView.isRecording()  + "   isRunning = " + drawPadView.isRunning()+ "   isShown=  " + drawPadView.isShown());
    }


    /**
     * 结束编辑
     */
    private void finishEditing() {
        // Only a running pad is finished, so a second completion or an already-stopped pad does
        // nothing.
        if (drawPadView != null && drawPadView.isRunning()) {
            drawPadView.stopDrawPad();
            isEditFinished = true;
            if (SDKFileUtils.fileExist(editTempPath)) {
                MediaInfo mInfo = new MediaInfo(editTempPath);
                if (mInfo.prepare()){
                    Log.d(logTag,"stopDrawPad:  -  edtTempPath = " + mInfo.toString());
                }
                // Adds the source's audio to the recorded editTempPath and writes the result to
                // dstPath.
                boolean procResult = VideoEditor.encoderAddAudio(videoPath, editTempPath, "/sdcard/lansongBox/", dstPath);
                // On failure, the recorded file without the added audio is used as the result, and
                // a fresh temp path keeps it from being deleted or overwritten.
                if (!procResult) {
                    dstPath = editTempPath;
                    editTempPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(), "");
                }else {
                    SDKFileUtils.deleteFile(editTempPath);//删除临时文件
                }
            }
            MediaInfo dstInfo = new MediaInfo(dstPath);
            dstInfo.prepare();
            Log.d(logTag,"stopDrawPad: ---   edtTempPath  = " + editTempPath + "    infoDst = " + dstInfo.toString());
            // playResultVideo then loops dstPath on the result surface.
            playResultVideo();
        }
    }


    /**
     * 切换过滤器
     *
     * @param model
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterChange(TinyVideoFilterModel model) {
        // Called by EventBus on the main thread when the adapter posts a model, and directly from
        // onResume and requestFilters.
        Log.d(logTag,"onFilterChange: -- onFilterChange = " + model.getVideo() + "   " + model.getMask());
        TinyVideoFilterUtils.executeFileTask(model.getId(), "");
        currentFilter = model;
        // currentFilter is set before changeFilter because addMvLayer and playSecondVideo read its
        // loop_type.
        changeFilter(model.getVideo(), model.getMask(), model.getCompose_type());
    }

    /**
     * 更改filter，主要针对mvLayer和TwoVideoLayer
     *
     * @param video
     * @param mask
     * @param type
     */
    private void changeFilter(String video, String mask, String type) {
        //没有过滤器，移除复合视频Layer,转场特效videoPath
        if (!TextUtils.isEmpty(type) && "2".equals(composeType)) {
            // This runs before the fields are overwritten, so composeType is the previous filter's
            // type. The layer removed is the one the previous filter added, and only when the new
            // filter lacks the files that layer needs.
            if (TextUtils.isEmpty(mask) && twoVideoLayer != null) {
                drawPadView.removeLayer(twoVideoLayer);
            }
        } else {
            if ((TextUtils.isEmpty(video) || TextUtils.isEmpty(mask)) && mvLayer != null) {
                drawPadView.removeLayer(mvLayer);
            }
        }
        //设置过滤器的MVPath
        composeType = type;
        colorMvPath = video;
        maskMvPath = mask;
        Log.d(logTag,"changeFilter:  --  mColorMVPath = " + colorMvPath + "  mMaskMVPath = " + maskMvPath);
        // Re-preparing the source leads through onPrepared and initDrawPad to startDrawPad, which
        // builds the layers for the new paths.
        startPlayVideo();
    }

    /**
     * 初始化选中默认的Filter
     */
    private void selectDefaultFilter() {
        // Returns when the list is empty or effectId is empty; otherwise it selects index 0, the
        // no-effect entry.
        if (filterList.size() == 0 || TextUtils.isEmpty(effectId)) return;
        filterList.get(0).setCurrent(true);
        currentFilter = filterList.get(0);
        // findViewHolderForAdapterPosition returns null when position 0 is not laid out, so the
        // adapter receives null in that case.
        adapter.changeFilter(0, (TinyVideoFilterAdapter.FilterViewHolder) recyclerView.findViewHolderForAdapterPosition(0));
        adapter.notifyDataSetChanged();
    }


    /**
     * 播放处理完成后的最终视频
     */
    private void playResultVideo() {
        try {
            //停止播放drawPadView
            if (drawPadView.getVisibility() != View.GONE) {
                drawPadView.setVisibility(View.GONE);
            }
            // Making a hidden surface visible creates it, and SurfaceCallback then attaches the
            // display. If it is already visible and alive, the display is attached here.
            if (repeatSurfaceView.getVisibility() == View.GONE) {
                repeatSurfaceView.setVisibility(View.VISIBLE);
            } else if(!surfaceDestroyed) {
                //setDisplay函数只能是在执行prepare()或者prepareAsync()调用前准备
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(repeatSurfaceView.getHolder());
                }
            }

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            if (mediaPlayer != null) {
                // reset returns the player to idle so that a new data source can be set on every
                // call.
                mediaPlayer.reset();
                try {
                    // If setDataSource fails, the player stays idle; prepareAsync then throws
                    // IllegalStateException, which the outer catch absorbs.
                    mediaPlayer.setDataSource(dstPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.d(logTag, "");
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.d(logTag,"onError: ----- ");
                        return false;
                    }
                });
                mediaPlayer.prepareAsync();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        Log.d(logTag,"startPre: ---");
        super.onResume();
        // Registering here and unregistering in onPause limits filter events to the foreground
        // period.
        EventBus.getDefault().register(this);
        if (ijkPlayer == null) {
            ijkPlayer = new IjkMediaPlayer();
        }
        if (secondMediaPlayer == null) {
            secondMediaPlayer = new MediaPlayer();
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Until a result exists, preview restarts 500 ms after each resume. With a filled list,
        // each resume sets currentFilter to the entry at index 0 and reapplies it.
        if (!isEditFinished) {
            //延时500ms后再开始预览
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (filterList.size() == 0) {
                        startPlayVideo();
                        filterListPending = false;
                    } else {
                        selectDefaultFilter();
                        onFilterChange(currentFilter);
                    }
                }
            },500);
        } else {
            playResultVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing every player and stopping the pad cuts any recording in progress; onResume
        // restarts the preview from the start.
        EventBus.getDefault().unregister(this);
        if (ijkPlayer != null) {
            ijkPlayer.stop();
            ijkPlayer.release();
            ijkPlayer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (secondMediaPlayer != null) {
            secondMediaPlayer.stop();
            secondMediaPlayer.release();
            secondMediaPlayer = null;
        }
        //停止DrawPadView
        if (drawPadView != null) {
            drawPadView.stopDrawPad();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Outside drafts, a confirm dialog is shown. Its negative button does nothing; its
        // positive button finishes the activity and deletes the source, result and temp files.
        if (!fromDrafts) {
            DialogHelper.createGeneralDialogByRes(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    deleteTempFiles();
                }
            }, 0, R.string.tinyvideo_abandon, R.string.no, R.string.yes);
        } else {
            finish();
        }
    }

    /**
     * Deletes the source video too; when dstPath equals videoPath, the same file is checked twice.
     */
    private void deleteTempFiles() {
        if (SDKFileUtils.fileExist(videoPath)) {
            SDKFileUtils.deleteFile(videoPath);
        }
        if (SDKFileUtils.fileExist(dstPath)) {
            SDKFileUtils.deleteFile(dstPath);
        }
        if (SDKFileUtils.fileExist(editTempPath)) {
            SDKFileUtils.deleteFile(editTempPath);
        }
    }

    /**
     * Tracks the lifetime of the result surface so playResultVideo attaches mediaPlayer only while
     * a surface exists.
     */
    class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceDestroyed = false;//支持多次播放
            if (mediaPlayer != null && repeatSurfaceView != null) {
                mediaPlayer.setDisplay(repeatSurfaceView.getHolder());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(logTag,"surfaceChanged: -------------");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceDestroyed = true;
            Log.d(logTag,"surfaceDestroyed: --------------");
        }
    }

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The clicked view is disabled for 500 ms to absorb repeated taps.
            v.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 500);

            if (effectLoading){
                ToastUtils.getInstance().showToast(TinyVideoFilterActivity.this,"特效还没准备好，无法合成视频哦~");
                return;
            }
            // tvFinish is re-enabled only by the delayed task when it is itself the clicked view.
            tvFinish.setEnabled(false);
            //统计用户单击下一步的来源
            if ("0".equals(PreferenceUtils.getTinyFrom(TinyVideoFilterActivity.this.activity))) {
                StatisticsUtils.onEvent(getApplicationContext(), "EVENT_TINY_VIDEO_FILTER_NEXT_0");
            } else if ("1".equals(PreferenceUtils.getTinyFrom(TinyVideoFilterActivity.this.activity))) {
                StatisticsUtils.onEvent(getApplicationContext(), "EVENT_TINY_VIDEO_FILTER_NEXT_1");
            }
            if (PreferenceUtils.isTinyFromMp3(getApplicationContext())) {
                StatisticsUtils.onEvent(getApplicationContext(), "EVENT_TINY_VIDEO_FILTER_NEXT_2");
            }

            // Players are released before exporting so the preview recording and playback stop
            // first.
            releasePlayers();
            showComposingDialog();
            if (currentFilter != null) {
                String id = currentFilter.getId();
                // && binds tighter than ||, so the source is exported unchanged either for the
                // no-effect entry or whenever the activity was opened with a fixed effect.
                if (!TextUtils.isEmpty(id) && id.equals("0") || !effectId.equals("0")) {
                    dstPath = videoPath;
                    exportVideo();
                    return;
                }
                //解析完成才合成，否则直接导出
                if (isEditFinished) {
                    exportVideo();
                } else {
                    composeVideo();
                }
            } else {
                // With no filter selected, the source is treated as the no-effect choice.
                currentFilter = new TinyVideoFilterModel();
                currentFilter.setId("0");
                dstPath = videoPath;
                exportVideo();
            }
        }
    };


    private void exportVideo() {
        // An invalid result dismisses the dialog and restarts the preview, so the user can press
        // next again.
        if (VideoUtil.isInvalidVideo(dstPath)) {
            ToastUtils.getInstance().showToastLong(this, "文件太小或合成失败，请重新点击下一步！");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            //重新开始预览
            startPlayVideo();
        } else {
            // Covers are extracted from the source videoPath into composePaths, and the activity
            // finishes only once extraction reports it is done.
            TinyVideoFilterUtils.getCoverBitmapList(TinyVideoFilterActivity.this, videoPath, composePaths, new TinyVideoFilterUtils.CoverCallback() {
                @Override
                public void onFinished() {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    finish();
                }

                @Override
                public void onBitmap(Bitmap bitmap) {
                }
            });
        }
    }

}
