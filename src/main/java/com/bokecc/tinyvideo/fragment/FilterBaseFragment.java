/*
 * Lets the user pick a video effect inside the video editor, previews it live over the source
 * video, and produces the composed output file. onCreateView reads the source path and effect id
 * from the host editor activity, sizes the preview box to the video, and fills a horizontal effect
 * list, first from a JSON cache and then from the network. A chosen effect flows through
 * onFilterChange and changeFilter into playSourceVideo; the prepared player triggers initDrawPad,
 * which starts startDrawPad 100 ms later to attach layers and record into tempPath while the
 * source plays. When playback ends, finishDrawPad muxes audio into dstPath, sets encodeDone and
 * loops the result on a plain SurfaceView. composeVideo reports that file or runs an offline
 * compose; all players are shared fields released in onPause.
 */
package com.bokecc.tinyvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.ObjectFileUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.activity.TinyVideoFilterUtils;
import com.bokecc.tinyvideo.activity.VideoEditorBaseActivity;
import com.bokecc.tinyvideo.adapter.TinyVideoFilterAdapter;
import com.bokecc.tinyvideo.interfacelistener.OnStopPreviewListener;
import com.bokecc.tinyvideo.interfacelistener.FilterComposeListener;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * 选择滤镜
 */
public class FilterBaseFragment extends BaseFragment implements OnStopPreviewListener {
    /**
     * Live rendering surface that draws the video layers and records them to tempPath; it is
     * visible while recording and hidden while the finished file replays.
     */
    @BindView(R.id.drawpad_view)
    DrawPadView mDrawPadView;
    /**
     * Plain surface used only to loop the finished dstPath file; playSourceVideo and
     * playRepeatVideo swap its visibility with mDrawPadView.
     */
    @BindView(R.id.repeat_surfaceview)
    SurfaceView mRepeatSurfaceView;

    /**
     * Container resized by showFilterPlaceholder; its layout params are cast to
     * RelativeLayout.LayoutParams, so its parent in the layout must be a RelativeLayout.
     */
    @BindView(R.id.parentlayout)
    LinearLayout mParentLayout;
    /**
     * Horizontal list of effects backed directly by filterList, so changes to that list appear
     * after notifyDataSetChanged.
     */
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Toggle for the beauty filter; a click flips beautyFilter between null and a new instance and
     * restarts the preview.
     */
    @BindView(R.id.tv_beauty)
    TextView mTvBeauty;
    @BindView(R.id.ll_recycler_layout)
    LinearLayout mRecyclerViewLayout;

    private String logTag = "";

    /**
     * Output file of the live recording; when muxing audio fails the file is kept as dstPath and
     * this path is replaced with a fresh one.
     */
    private String tempPath = null;
    /**
     * Final composed file that is reported to filterListener and the host activity; it may be
     * reassigned to the former tempPath.
     */
    private String dstPath = null;
    /**
     * Source video copied from the host activity in loadEditorParams; when it is null,
     * playSourceVideo finishes the activity.
     */
    private String srcVideoPath;
    /**
     * Effect id read from the host activity; selectDefaultFilter only picks a default when this is
     * non-empty.
     */
    private String effectId;
    private TinyVideoFilterAdapter filterAdapter;
    private List<TinyVideoFilterModel> filterList = new ArrayList<>();
    /**
     * True once finishDrawPad has finished a recording for the current selection; startDrawPad
     * resets it, composeVideo uses it to skip the offline compose, and onResume uses it to replay
     * instead of re-recording.
     */
    private boolean encodeDone = false;
    /**
     * Plays the source video into the draw pad layer texture; its completion ends the recording.
     */
    private MediaPlayer srcPlayer = null;
    /**
     * Loops the finished dstPath on mRepeatSurfaceView.
     */
    private MediaPlayer repeatPlayer = null;
    /**
     * Layer used for single-MV effects; created in startDrawPad when composeType is not "2".
     */
    private VideoLayer mainLayer = null;
    /**
     * MV overlay layer built from colorMvPath and maskMvPath; addMvLayer removes the previous one
     * before adding a new one.
     */
    private MVLayer mvLayer = null;
    /**
     * Plays the mask video into the second texture of twoVideoLayer for compose type "2".
     */
    private MediaPlayer overlayPlayer = null;
    /**
     * Layer that combines the source and the mask video for compose type "2".
     */
    private TwoVideoLayer twoVideoLayer = null;

    /**
     * colorMvPath, maskMvPath and composeType describe the current effect; changeFilter sets them
     * and startDrawPad and composeVideo read them.
     */
    private String colorMvPath = null;
    private String maskMvPath = null;
    private String composeType = null;

    /**
     * Set to false only by onResume when the list is empty at that point; after that, a network
     * response re-selects and re-applies the default effect.
     */
    private boolean initialLoad = true;
    /**
     * Tracks whether the replay surface is gone, so playRepeatVideo does not attach a dead holder;
     * RepeatSurfaceCallback maintains it.
     */
    private boolean surfaceDestroyed = false;
    /**
     * Set by the adapter loading listener while an effect is loading; composeVideo refuses to run
     * while it is true.
     */
    private boolean filterBusy = false;
    /**
     * Background music from the activity's mMp3Path; it loops, and while a path is set the video
     * players are muted.
     */
    private MediaPlayer bgmPlayer;

    private boolean viewCreated = false;
    /**
     * Preview size in pixels computed by showFilterPlaceholder and passed to the draw pad in
     * initDrawPad; both stay 0 if the video cannot be probed.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * Effect currently applied; null until one is selected, and composeVideo substitutes an id "0"
     * model if it is still null.
     */
    public TinyVideoFilterModel currentFilter;
    /**
     * Beauty filter passed to switchFilterTo and executeDrawPad; null means beauty is off, and it
     * starts non-null.
     */
    public GPUImageFilter beautyFilter;
    /**
     * Compared by exact float equality in requestFilterList; it matches because the same constant
     * expressions produce the same float values.
     */
    public float aspectRatio = 4f / 3f;
    /**
     * Set to "0" for 4:3 and "1" for 16:9 by requestFilterList.
     */
    private String ratioCode = "0";
    private String ratioCodeSecond = "0";

    @Override
    public Activity getHostActivity() {
        // Returns the host cast to VideoEditorBaseActivity, so the host must be that type.
        return getEditorActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives onComposeStart before composing and onComposeResult with the caller's type and the
     * output path.
     */
    FilterComposeListener filterListener;

    public void setFilterListener(FilterComposeListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * 创建View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_base, container, false);
        // Binding must come first because every step below touches the bound views.
        ButterKnife.bind(this, view);
        // Output paths are generated fresh for each view creation in the tiny-video working and
        // final directories.
        tempPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(), "");
        dstPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoFinalDir(), "");
        // Must run before setupFilterViews, whose showFilterPlaceholder probes srcVideoPath to
        // size the preview.
        loadEditorParams();
        viewCreated = true;
        // Creates filterAdapter over the shared filterList; the cache load and the network
        // callback both rely on the adapter already existing.
        setupFilterViews();
        loadCachedFilters();
        requestFilterList();

        return view;
    }

    private void loadEditorParams() {
        // Reads host fields directly; this fails if the fragment is not attached to a
        // VideoEditorBaseActivity.
        srcVideoPath = getEditorActivity().mSrcVideoPath;
        effectId = getEditorActivity().mEffectId;
    }


    /**
     * 加载缓存的滤镜
     */
    private void loadCachedFilters() {
        // Runs only on an empty list; it first inserts the "none" entry with id "0" and empty
        // video and mask at position 0, so that entry always leads the list.
        if (filterList != null && filterList.size() == 0) {
            TinyVideoFilterModel tinyVideoFilterModel = new TinyVideoFilterModel();
            tinyVideoFilterModel.setId("0");
            tinyVideoFilterModel.setTitle("");
            tinyVideoFilterModel.setProgress(100);
            tinyVideoFilterModel.setVideo("");
            tinyVideoFilterModel.setMask("");
            filterList.add(0, tinyVideoFilterModel);
            // Reads the JSON list that requestFilterList saves under the same key.
            String responseJson = ObjectFileUtils.loadString("CACHE_KEY_TINDY_FILTER");
            LogUtils.d(logTag, "responseJson : " + responseJson);
            if (!TextUtils.isEmpty(responseJson)) {
                // Gson parses the cached text into model objects; malformed JSON throws from
                // fromJson.
                List<TinyVideoFilterModel> cachList = new Gson().fromJson(responseJson, new TypeToken<List<TinyVideoFilterModel>>() {
                }.getType());
                String filterDir = FileUtils2.getTinyVideoEffectDir();
                for (int i = 0; i < cachList.size(); i++) {
                    TinyVideoFilterModel cachedFilter = cachList.get(i);
                    if (!TextUtils.isEmpty(cachedFilter.getTheme_url())) {
                        // The local key is the id plus the last URL segment, e.g. id "12" and a
                        // URL ending in "rain.zip" give "12_rain.zip", unpacked into the folder
                        // "12_rain".
                        String[] split = cachedFilter.getTheme_url().split("/");
                        String key = cachedFilter.getId() + "_" + split[split.length - 1];
                        if (!TextUtils.isEmpty(key) && key.contains(".zip")) {
                            // A cached entry is usable only if its downloaded zip is still present
                            // in the effect directory.
                            boolean isFileExist = FileUtils2.isFileExists(filterDir + key);
                            if (isFileExist) {
                                String fileName = filterDir + key.replace(".zip", "");
                                // createDirectory must report the unpacked folder as present
                                // before the clip paths inside it are trusted.
                                boolean isFolderExist = FileUtils2.createDirectory(fileName);
                                if (isFolderExist) {
                                    String videoPath = fileName + "/video.mp4";
                                    String maskPath = fileName + "/mask.mp4";
                                    // Compose type "2" needs only mask.mp4 because the source
                                    // itself plays in the other slot; other types need both
                                    // video.mp4 and mask.mp4.
                                    if (!TextUtils.isEmpty(cachedFilter.getCompose_type()) && "2".equals(cachedFilter.getCompose_type())) {
                                        if (FileUtils2.isFileExists(maskPath)) {
                                            cachedFilter.setMask(maskPath);
                                        }
                                    } else if (FileUtils2.isFileExists(videoPath) && FileUtils2.isFileExists(maskPath)) {
                                        cachedFilter.setVideo(videoPath);
                                        cachedFilter.setMask(maskPath);
                                    }
                                    // Entries whose mask is still empty after these checks are
                                    // left out of the list.
                                    if (!TextUtils.isEmpty(cachedFilter.getMask())) {
                                        filterList.add(cachedFilter);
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
     * 下载滤镜列表
     */
    private void requestFilterList() {
        // Without a network the cached list stays as it is, with no message to the user.
        boolean netWorkAvailable = NetWorkHelper.isNetworkAvailable(getActivity());
        if (!netWorkAvailable) {
            return;
        }
        // Music id defaults to empty when the activity has no selected track.
        String musicId = "";
        if (getEditorActivity() != null && getEditorActivity().mMp3ItemModel != null) {
            musicId = getEditorActivity().mMp3ItemModel.getId();
        }
        if (aspectRatio == 4f / 3f) {
            ratioCode = "0";
            ratioCodeSecond = "0";
        } else if (aspectRatio == 16f / 9f) {
            ratioCode = "1";
            ratioCodeSecond = "1";
        }
        ApiClient.getInstance(RpcHelper.getBaseUrl())
                .getBasicService()
                .getTinyVideoEffectNew(1, "1", musicId, "1", "1")
                .enqueue(new DnsFallbackCallBack<List<TinyVideoFilterModel>>() {
                    @Override
                    public void onCResponse(Call<BaseModel<List<TinyVideoFilterModel>>> call, BaseModel<List<TinyVideoFilterModel>> response) {
                        // A successful response replaces the whole list with server data,
                        // re-inserts the id "0" entry at the front, and caches that full list for
                        // the next loadCachedFilters.
                        if (response != null && response.getDatas() != null) {
                            filterList.clear();
                            Log.d(logTag, "onCResponse: -- the size of effect = " + response.getDatas().size() + "  " + response.getDatas().toString());
                            filterList.addAll(response.getDatas());
                            Log.d(logTag, "onCResponse: --- response =   " + new Gson().toJson(filterList));
                            for (int i = 0; i < filterList.size(); i++) {
                                Log.d(logTag, "onCResponse: --" + i + "  " + filterList.get(i).getTitle() + "  " + filterList.get(i).getPic());
                            }

                            TinyVideoFilterModel tinyVideoFilterModel = new TinyVideoFilterModel();
                            tinyVideoFilterModel.setId("0");
                            tinyVideoFilterModel.setTitle("");
                            tinyVideoFilterModel.setProgress(100);
                            tinyVideoFilterModel.setVideo("");
                            tinyVideoFilterModel.setMask("");
                            filterList.add(0, tinyVideoFilterModel);
                            Log.d(logTag, "onCResponse: ---  " + filterList.size() + "    " + new Gson().toJson(filterList));
                            ObjectFileUtils.saveString(new Gson().toJson(filterList), "CACHE_KEY_TINDY_FILTER");
                            // onResume already ran against an empty list in this case, so the
                            // fresh default must be selected and applied here.
                            if (!initialLoad) {
                                selectDefaultFilter();
                                onFilterChange(currentFilter);
                            }
                            filterAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<List<TinyVideoFilterModel>>> call, Throwable t) {
                        // getString needs an attached fragment, so the toast is skipped once it is
                        // detached.
                        if (isAdded()) {
                            ToastUtils.getInstance().showToast(getString(R.string.load_fail), 0);
                        }
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        super.onErrorMessage(message);
                        ToastUtils.getInstance().showMessage(getActivity(), message);
                    }
                });
    }

    /**
     * 填充列表
     */
    private void setupFilterViews() {
        mRecyclerView.setHasFixedSize(true);
        //设置管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        filterAdapter = new TinyVideoFilterAdapter(getActivity(), filterList);
        filterAdapter.setLoadingListener(new TinyVideoFilterAdapter.LoadingListener() {
            // The busy flag mirrors the adapter's loading state; both branches also clear
            // mStateFilter on the host activity.
            @Override
            public void onLoadingChanged(boolean isLoading) {
                try {
                    if (getEditorActivity() != null) {
                        if (isLoading) {
                            filterBusy = true;
                            getEditorActivity().mStateFilter = "";
                        } else {
                            filterBusy = false;
                            getEditorActivity().mStateFilter = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        filterAdapter.setFilterSelectListener(new TinyVideoFilterAdapter.FilterSelectListener() {
            @Override
            public void onFilterSelected(TinyVideoFilterModel item) {
                onFilterChange(item);
            }
        });
        // Beauty starts enabled, so the first preview and any compose use this filter until the
        // toggle is pressed.
        beautyFilter = new jp.co.cyberagent.lansongsdk.gpuimage.c();
        getEditorActivity().mStateBeautyFilter = "";
        mTvBeauty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null beautyFilter means beauty is off; the click turns it on with the selected
                // icon and color, or off with the grey ones.
                if (beautyFilter == null) {
                    beautyFilter = new jp.co.cyberagent.lansongsdk.gpuimage.c();
                    getEditorActivity().mStateBeautyFilter = "";
                    Drawable top = getResources().getDrawable(R.drawable.icon_beauty_select);
                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                    mTvBeauty.setCompoundDrawables(null, top, null, null);
                    mTvBeauty.setTextColor(getResources().getColor(R.color.c_ff5374));
                } else {
                    beautyFilter = null;
                    getEditorActivity().mStateBeautyFilter = "";
                    Drawable top = getResources().getDrawable(R.drawable.icon_beauty_none);
                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                    mTvBeauty.setCompoundDrawables(null, top, null, null);
                    mTvBeauty.setTextColor(getResources().getColor(R.color.c_666666));
                }
                // Re-applying the current effect rebuilds the draw pad so switchFilterTo receives
                // the new beautyFilter value.
                onFilterChange(currentFilter);
            }
        });

        mRecyclerView.setAdapter(filterAdapter);
        // Registers the callback that keeps surfaceDestroyed in step with the replay surface.
        mRepeatSurfaceView.getHolder().addCallback(new RepeatSurfaceCallback());

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, the ids of the visible items are joined with commas, e.g.
                // positions 2 to 4 with ids 5, 7 and 9 give "5,7,9".
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    Log.i(logTag, "onScrollStateChanged:firstVisibleItems  start" + "--" + firstVisibleItems);
                    int lastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    Log.i(logTag, "onScrollStateChanged:lastVisibleItems  last" + "--" + lastVisibleItems);
                    StringBuffer buffer = new StringBuffer();
                    while (firstVisibleItems < lastVisibleItems + 1) {
                        try {
                            if (firstVisibleItems == lastVisibleItems) {
                                buffer.append(filterList.get(firstVisibleItems).getId());
                            } else {
                                buffer.append(filterList.get(firstVisibleItems).getId() + ",");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        firstVisibleItems++;
                    }
                    TinyVideoFilterUtils.saveBufferToFile(buffer, "");
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Sizes the preview container now that srcVideoPath is known.
        showFilterPlaceholder();
    }

    /**
     * 计算预览尺寸并设置布局
     */
    private void showFilterPlaceholder() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int smallScreenWidth = dm.widthPixels;
        // Available height is the screen height minus 200 dp kept for the controls, e.g. 1920 px
        // at density 3 leaves 1320 px.
        int smallScreenHeight = dm.heightPixels - (int) (200 * dm.density);
        MediaInfo mInfo = new MediaInfo(srcVideoPath, false);
        previewWidth = 0;
        previewHeight = 0;
        //此方法经过源文件分析后对宽高的处理：1.考虑旋转角（0，90，180，270），2.偶数，3.宽高比例不变
        if (mInfo.prepare()) {
            Log.d(logTag, "initPreviewSize: -- mInfo = " + mInfo.toString());
            // A wide unrotated video fills the width rounded down to a multiple of 4 and scales
            // its height, e.g. 1080 px across and 1280x720 give a rate of 0.84375 and a height of
            // 607.
            if ((mInfo.vRotateAngle == 0 || mInfo.vRotateAngle == 180) && mInfo.vWidth > mInfo.vHeight) {
                //横屏视频
                previewWidth = smallScreenWidth - smallScreenWidth % 4;
                float rate = previewWidth * 1.0f / mInfo.vWidth;
                previewHeight = (int) (rate * mInfo.vHeight);
            } else if ((mInfo.vRotateAngle == 0 || mInfo.vRotateAngle == 180) && mInfo.vWidth < mInfo.vHeight) {
                previewHeight = smallScreenHeight - smallScreenHeight % 4;
                float rate = previewHeight * 1.0f / mInfo.vHeight;
                previewWidth = (int) (rate * mInfo.vWidth);
            } else if ((mInfo.vRotateAngle == 90 || mInfo.vRotateAngle == 270) && mInfo.vWidth > mInfo.vHeight) {
                previewHeight = smallScreenHeight - smallScreenHeight % 4;
                float rate = previewHeight * 1.0f / mInfo.vWidth;
                previewWidth = (int) (rate * mInfo.vHeight);
            } else if ((mInfo.vRotateAngle == 90 || mInfo.vRotateAngle == 270) && mInfo.vWidth < mInfo.vHeight) {
                previewWidth = smallScreenWidth - smallScreenWidth % 4;
                float rate = previewWidth * 1.0f / mInfo.vHeight;
                previewHeight = (int) (rate * mInfo.vWidth);
            }
        } else {
            Log.d(logTag, "initPreviewSize: ------ERROR!!!-------------");
        }
        int topMargin = 0;
        // Only a preview that does not fill the available height is centred vertically, e.g. (1320
        // - 607) / 2 = 356 px from the top.
        if (previewHeight != smallScreenHeight - smallScreenHeight % 4) {
            topMargin = (smallScreenHeight - previewHeight) / 2;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mParentLayout.getLayoutParams();
        layoutParams.width = previewWidth;
        layoutParams.height = previewHeight;
        layoutParams.topMargin = topMargin;
        mParentLayout.setLayoutParams(layoutParams);
        Log.d(logTag, "initPreviewSize: -- " + smallScreenWidth + " * " + smallScreenHeight + "  " + previewWidth + " * " + previewHeight + " topMargin = " + topMargin);
    }

    /**
     * 播放原视频
     */
    private void playSourceVideo() {
        Log.d(logTag, "startPlayVideo:    -----   mSrcVideoPath = " + srcVideoPath);
        // Switches the display back to the live draw pad and restarts the source; preparation
        // completes asynchronously in onPrepared.
        if (srcVideoPath != null) {
            //检查repeatPlayer播放器
            if (repeatPlayer != null && repeatPlayer.isPlaying()) {
                repeatPlayer.stop();
            }
            //检查srcPlayer播放器
            if (srcPlayer == null) {
                srcPlayer = new MediaPlayer();
            }

            //切换视图
            if (mRepeatSurfaceView.getVisibility() != View.GONE) {
                mRepeatSurfaceView.setVisibility(View.GONE);
            }
            if (mDrawPadView.getVisibility() == View.GONE) {
                mDrawPadView.setVisibility(View.VISIBLE);
            }
            try {
                // reset makes an existing player reusable for setDataSource whatever state it was
                // in.
                srcPlayer.reset();
                srcPlayer.setDataSource(srcVideoPath);
                srcPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The draw pad can only be built once the player has been prepared, since
                        // startDrawPad sizes the layers from the player's video size.
                        initDrawPad();
                        if (!TextUtils.isEmpty(getEditorActivity().mMp3Path)) {
                            // Music that is already playing restarts from 0 so it lines up with
                            // the new recording.
                            if (bgmPlayer != null && bgmPlayer.isPlaying()) {
                                bgmPlayer.seekTo(0);
                                bgmPlayer.start();
                            } else {
                                controlBgmPlayback(1, getEditorActivity().mMp3Path);
                            }

                            // The source sound is muted while background music plays;
                            // finishDrawPad later muxes the source audio into the recording.
                            srcPlayer.setVolume(0f, 0f);
                        }
                    }
                });
                srcPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        //视频播放完毕
                        finishDrawPad();
                    }
                });
                srcPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.d(logTag, "onError: ----- ");
                        // Returning false makes MediaPlayer call the completion listener after an
                        // error, which also runs finishDrawPad.
                        return false;
                    }
                });
                srcPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(logTag, "Null Data Source\n");
            // Without a source there is nothing to edit, so the host activity is closed.
            getActivity().finish();
        }
    }

    private void playOverlayVideo(String path) {
        // An empty path does nothing; currentFilter must be non-null because its loop_type decides
        // looping.
        if (!TextUtils.isEmpty(path)) {
            try {
                if (overlayPlayer != null) {
                    overlayPlayer.reset();
                } else {
                    overlayPlayer = new MediaPlayer();
                }
                overlayPlayer.setDataSource(path);
                // prepare is synchronous here, so the mask is ready before it is attached and
                // started.
                overlayPlayer.prepare();
                // Loop type "1" plays the mask once; any other value loops it for the whole
                // source.
                if ("1".equals(currentFilter.getLoop_type())) {
                    overlayPlayer.setLooping(false);
                } else {
                    overlayPlayer.setLooping(true);
                }
                // The mask is only started when a two-video layer exists to receive it in its
                // second texture.
                if (twoVideoLayer != null) {
                    overlayPlayer.setSurface(new Surface(twoVideoLayer.getVideoTexture2()));
                    overlayPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 初始化drawpad并设置监听
     * 需要在srcPlayer初始化成功后才能调用！
     */
    private void initDrawPad() {
        // Returns without doing anything when the source cannot be probed, leaving the prepared
        // player idle.
        MediaInfo info = new MediaInfo(srcVideoPath, false);
        if (info.prepare()) {
            Log.d(logTag, "initDrawPad: -   video = " + info.vWidth + " * " + info.vHeight);
            Log.d(logTag, "initDrawPad: -- frameLayout = " + mParentLayout.getLayoutParams().width + " * " + mParentLayout.getLayoutParams().height);
            // A pad that is still running from an earlier effect is stopped before being
            // reconfigured.
            if (mDrawPadView != null && mDrawPadView.isRunning()) {
                mDrawPadView.stopDrawPad();
            }
            // Recording uses the source's own width, height, bit rate and frame rate and writes to
            // tempPath.
            mDrawPadView.setRealEncodeEnable(info.vWidth, info.vHeight, info.vBitRate, (int) info.vFrameRate, tempPath);
            // This update mode renders a frame only when all video layers have a new frame, at the
            // source frame rate.
            mDrawPadView.setUpdateMode(DrawPadUpdateMode.ALL_VIDEO_READY, (int) info.vFrameRate);
            mDrawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {
                @Override
                public void onProgress(DrawPad v, long currentTimeUs) {
                }
            });
            Log.d(logTag, "initDrawPad: -- previewSize = " + previewWidth + " * " + previewHeight);

            // The pad is drawn at the preview size computed by showFilterPlaceholder.
            mDrawPadView.setDrawPadSize(previewWidth, previewHeight, new onDrawPadSizeChangedListener() {
                @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                @Override
                public void onSizeChanged(int viewWidth, int viewHeight) {
                }
            });
            // The start is delayed 100 ms on the calling thread's looper after the size is set.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDrawPad();
                }
            }, 100);
        }
    }

    /**
     * 停止所有播放，释放所有播放器
     */
    public void stopAllPlayers() {
        // Stops the pad first so no more frames are pulled from the players being released.
        if (mDrawPadView != null && mDrawPadView.isRunning()) {
            mDrawPadView.stopDrawPad();
            Log.d(logTag, "stopMediaPlayer: --    DrawPadView is Stop !!");
        }
        // Only players that are currently playing are stopped and released; paused or idle players
        // stay allocated.
        if (srcPlayer != null && srcPlayer.isPlaying()) {
            srcPlayer.stop();
            srcPlayer.release();
            srcPlayer = null;
        }
        if (overlayPlayer != null && overlayPlayer.isPlaying()) {
            overlayPlayer.stop();
            overlayPlayer.release();
            overlayPlayer = null;
        }
        if (repeatPlayer != null && repeatPlayer.isPlaying()) {
            repeatPlayer.stop();
            repeatPlayer.release();
            repeatPlayer = null;
        }
        // Background music is released in every case.
        releaseBgmPlayer();
    }

    /**
     * 合成带滤镜的视频，完成后回调filterListener
     */
    public void composeVideo(int type) {
        // Composing is refused while an effect is still loading.
        if (filterBusy) {
            ToastUtils.getInstance().showMessage(getActivity(),
                    "\u7279\u6548\u8fd8\u6ca1\u51c6\u5907\u597d\uff0c\u65e0\u6cd5\u5408\u6210\u89c6\u9891\u54e6~");
        } else {
            if (filterListener != null) {
                filterListener.onComposeStart();
            }
            // Stops every preview player so the compose does not compete with playback.
            stopAllPlayers();
            // A missing selection is replaced by an id "0" model, so the utility always receives
            // an effect.
            if (currentFilter != null) {
                String id = currentFilter.getId();
                if (!TextUtils.isEmpty(id) && id.equals("0")) {
                }
            } else {
                currentFilter = new TinyVideoFilterModel();
                currentFilter.setId("0");
            }
            // A finished live recording already holds the effect for the current selection, so its
            // output is reported without composing again.
            if (encodeDone) {
                if (filterListener != null) {
                    filterListener.onComposeResult(type, dstPath);
                }
            } else {
                Log.e(logTag, "executeDrawPad:  --- mSrcVideoPath = " + srcVideoPath + "   edtTempPath = " + tempPath + "    dstPath = " + dstPath);
                // Offline compose from the source, using the current compose type, mask and color
                // clips, effect and beautyFilter.
                TinyVideoFilterUtils.executeDrawPad(getActivity(), srcVideoPath, composeType, maskMvPath, colorMvPath, tempPath, dstPath, currentFilter,
                        new TinyVideoFilterUtils.ResultCallback() {
                            @Override
                            public void onResult(boolean result) {
                                Log.d(logTag, "onDrawPadCompletedListener: --- result = " + result);
                                // On failure the temp file is reported as the result and a fresh
                                // temp path is made; on success the temp file is deleted.
                                if (!result) {
                                    dstPath = tempPath;
                                    tempPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(), "");
                                } else {
                                    SDKFileUtils.deleteFile(tempPath);
                                }
                                // The host activity keeps the output path, and the caller's type
                                // is passed back unchanged.
                                getEditorActivity().mDstVideoPath = dstPath;
                                getEditorActivity().mStateFilter = "";
                                getEditorActivity().mStateBeautyFilter = "";
                                if (filterListener != null) {
                                    filterListener.onComposeResult(type, dstPath);
                                }
                            }
                        }, beautyFilter);
            }
        }
    }

    /**
     * @param action -1:release playback   0:pause playback    1:start playback.
     */

    public void controlBgmPlayback(int action, String path) {
        try {
            // An empty path does nothing, even for release or pause.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // Any action other than -1 or 0 is treated as start.
            if (action == -1) { //release
                releaseBgmPlayer();
            } else if (action == 0) { // pause playback
                if (bgmPlayer != null) {
                    bgmPlayer.pause();
                }
            } else { // start playback.
                try {
                    if (!TextUtils.isEmpty(path)) {
                        // A reused player is reset and prepared again with looping on.
                        if (bgmPlayer != null) {
                            bgmPlayer.reset();
                            bgmPlayer.setDataSource(path);
                            bgmPlayer.setLooping(true);
                            bgmPlayer.prepareAsync();
                        } else {
                            // A new player gets the listener that starts it once asynchronous
                            // preparation completes.
                            bgmPlayer = new MediaPlayer();
                            bgmPlayer.setDataSource(path);
                            bgmPlayer.prepareAsync();
                            bgmPlayer.setLooping(true);
                            bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    bgmPlayer.start();
                                }
                            });
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseBgmPlayer() {
        // Stops, releases and clears the music player; it is safe to call when none exists.
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    /**
     * drawpad添加图层
     * 开始录制
     * 视频播放
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void startDrawPad() {
        // Starting and pausing at once lets the layers be added before any frame is recorded;
        // resumeDrawPad begins the capture.
        mDrawPadView.startDrawPad();
        long time = SystemClock.currentThreadTimeMillis();
        mDrawPadView.pauseDrawPad();
        // A new recording begins, so an earlier result no longer matches the selection.
        encodeDone = false;
        // Compose type "2" routes the source into the first texture of a two-video layer and the
        // mask into the second.
        if (!TextUtils.isEmpty(composeType) && "2".equals(composeType)) {
            //两个视频合成的模板
            if (srcPlayer != null) {
                twoVideoLayer = mDrawPadView.addTwoVideoLayer(srcPlayer.getVideoWidth(), srcPlayer.getVideoHeight());
                if (twoVideoLayer != null) {
                    srcPlayer.setSurface(new Surface(twoVideoLayer.getVideoTexture()));
                    mDrawPadView.switchFilterTo(twoVideoLayer, beautyFilter);
                }
                // In this mode the source and the mask start before the pad resumes.
                srcPlayer.start();
                if (!TextUtils.isEmpty(maskMvPath)) {
                    playOverlayVideo(maskMvPath);
                }
                mDrawPadView.resumeDrawPad();
            }
        } else {
            //正常单个MV的模板
            if (srcPlayer != null) {
                // Other types draw the source on the main layer at the player's video size, with
                // no layer filter.
                mainLayer = mDrawPadView.addMainVideoLayer(srcPlayer.getVideoWidth(), srcPlayer.getVideoHeight(), null);
                if (mainLayer != null) {
                    srcPlayer.setSurface(new Surface(mainLayer.getVideoTexture()));
                    mDrawPadView.switchFilterTo(mainLayer, beautyFilter);
                }
                // The MV layer is added only when both the color and the mask clips are known.
                if (!TextUtils.isEmpty(colorMvPath) && !TextUtils.isEmpty(maskMvPath)) {
                    addMvLayer();
                }
                Log.d(logTag, "startDrawPad:   - startDrawpad time = " + (SystemClock.currentThreadTimeMillis() - time));
                // Here the pad resumes before the source starts, so recording waits for the first
                // source frame.
                mDrawPadView.resumeDrawPad();
                srcPlayer.start();
            }
        }

    }

    /**
     * 向DrawPad添加一个MV图层
     */
    private void addMvLayer() {
        Log.d(logTag, "addMVLayer:  ------ ---" + (mvLayer != null));
        // Any previous MV layer is removed so only one overlay is drawn.
        if (mvLayer != null) {
            mDrawPadView.removeLayer(mvLayer);
            mvLayer = null;
        }
        mvLayer = mDrawPadView.addMVLayer(colorMvPath, maskMvPath);
        if (mvLayer != null) {
            Log.d(logTag, "addMVLayer:   - MVLayer pad  " + mvLayer.getPadWidth() + " * " + mvLayer.getPadHeight());
            // The overlay is scaled to the full pad size.
            mvLayer.setScaledValue(mvLayer.getPadWidth(), mvLayer.getPadHeight());
            // Loop type "1" hides the MV after one pass; other values loop it.
            if ("1".equals(currentFilter.getLoop_type())) {
                mvLayer.setEndMode(MVLayerENDMode.INVISIBLE);
            } else {
                mvLayer.setEndMode(MVLayerENDMode.LOOP);
            }
        }
        Log.d(logTag, "addMVLayer:   -   " + (mvLayer == null) + "   isRecording = " + mDrawPadView.isRecording() + "   isRunning = " + mDrawPadView.isRunning() + "   isShown=  " + mDrawPadView.isShown());
    }

    /**
     * 结束录制的视频
     * 重复播放
     */
    private void finishDrawPad() {
        // Does nothing unless the pad is running, so a second completion call is ignored.
        if (mDrawPadView != null && mDrawPadView.isRunning()) {
            //录制结束
            mDrawPadView.stopDrawPad();

            // Marks the recording done before muxing, so composeVideo and onResume reuse it.
            encodeDone = true;
            if (SDKFileUtils.fileExist(tempPath)) {
                MediaInfo info = new MediaInfo(tempPath);
                if (info.prepare()) {
                    Log.d(logTag, "stopDrawPad:  -  edtTempPath = " + info.toString());
                }
                // Combines the source audio with the silent recording into dstPath; on failure the
                // recording itself becomes the result and a fresh temp path is made.
                if (!VideoEditor.encoderAddAudio(srcVideoPath, tempPath, "/sdcard/lansongBox/", dstPath)) {
                    dstPath = tempPath;
                    tempPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoVideoDir(), "");
                } else {
                    SDKFileUtils.deleteFile(tempPath);
                }
            }
            // Publishes the result path to the host activity before looping it.
            getEditorActivity().mStateFilter = "";
            getEditorActivity().mStateBeautyFilter = "";
            getEditorActivity().mDstVideoPath = dstPath;
            MediaInfo infoDst = new MediaInfo(dstPath);
            infoDst.prepare();
            Log.d(logTag, "stopDrawPad: ---   edtTempPath  = " + tempPath + "    infoDst = " + infoDst.toString());
            playRepeatVideo();
        }
    }


    /**
     * 点击滤镜
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterChange(TinyVideoFilterModel item) {
        // Ignored once the fragment has no host; item must be non-null.
        if (getEditorActivity() == null) {
            return;
        }
        Log.d(logTag, "onFilterChange: -- onFilterChange = " + item.getVideo() + "   " + item.getMask());
        // EventBus delivers this on the main thread while registered between onResume and onPause;
        // the adapter listener and the beauty toggle also call it directly.
        TinyVideoFilterUtils.executeFileTask(item.getId(), "");
        currentFilter = item;
        if ("0".equals(currentFilter.getId())) {
            getEditorActivity().mStateFilter = "";
        } else {
            getEditorActivity().mStateFilter = "";
        }
        // Resets the activity's output to the source so a previous effect's result is not used for
        // the new selection.
        getEditorActivity().mDstVideoPath = srcVideoPath;
        getEditorActivity().mEffectId = item.getId();
        getEditorActivity().mCurrentFilterModel = currentFilter;
        // Id "0", the no-effect entry, sets mType to "-1"; every other effect sets "2".
        if ("0".equals(item.getId())) {
            getEditorActivity().mType = "-1";
        } else {
            getEditorActivity().mType = "2";
        }
        // Passes the effect's clip paths and compose type into the rendering setup.
        changeFilter(item.getVideo(), item.getMask(), item.getCompose_type());
    }

    /**
     * 切换滤镜
     */
    private void changeFilter(String colorMVPath, String maskMVPath, String compose_type) {
        // If the new type is non-empty and the stored type is "2", the two-video layer is removed
        // when the new mask is empty; otherwise the MV layer is removed when either new clip is
        // empty.
        if (!TextUtils.isEmpty(compose_type) && "2".equals(composeType)) {
            if (TextUtils.isEmpty(maskMVPath) && twoVideoLayer != null) {
                mDrawPadView.removeLayer(twoVideoLayer);
            }
        } else {
            if (TextUtils.isEmpty(colorMVPath) || TextUtils.isEmpty(maskMVPath)) {
                if (mvLayer != null) {
                    mDrawPadView.removeLayer(mvLayer);
                }
            }
        }
        // The new values must be stored before playSourceVideo, because startDrawPad reads these
        // fields.
        composeType = compose_type;
        colorMvPath = colorMVPath;
        maskMvPath = maskMVPath;
        Log.d(logTag, "changeFilter:  --  mColorMVPath = " + colorMvPath + "  mMaskMVPath = " + maskMvPath);
        playSourceVideo();
    }

    public void selectDefaultFilter() {
        // Selects only when the list has items, effectId is set and nothing is chosen yet;
        // position 0 is the no-effect entry.
        if (filterList.size() != 0 && !TextUtils.isEmpty(effectId) && currentFilter == null) {
            filterList.get(0).setCurrent(true);
            currentFilter = filterList.get(0);
            // The holder at position 0 may be null when that row is not laid out.
            filterAdapter.changeFilter(0, (TinyVideoFilterAdapter.FilterViewHolder) mRecyclerView.findViewHolderForAdapterPosition(0));
            filterAdapter.notifyDataSetChanged();
        }
    }

    public void playRepeatVideo() {
        try {
            //切换视图

            if (mDrawPadView.getVisibility() != View.GONE) {
                mDrawPadView.setVisibility(View.GONE);
            }
            if (mRepeatSurfaceView.getVisibility() == View.GONE) {
                mRepeatSurfaceView.setVisibility(View.VISIBLE);
            }
            //播放器初始化
            if (repeatPlayer == null) {
                repeatPlayer = new MediaPlayer();
            }
            if (repeatPlayer != null) {
                // reset lets the same player be reused on every loop.
                repeatPlayer.reset();

                try {
                    // An IOException is logged and preparation still proceeds, and any resulting
                    // exception is caught below.
                    repeatPlayer.setDataSource(dstPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                repeatPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        ///播放器开始播放
                        repeatPlayer.start();
                        // Music restarts with each replay pass and the video is muted while it
                        // plays.
                        if (!TextUtils.isEmpty(getEditorActivity().mMp3Path)) {
                            if (bgmPlayer != null && bgmPlayer.isPlaying()) {
                                bgmPlayer.seekTo(0);
                                bgmPlayer.start();
                            } else {
                                controlBgmPlayback(1, getEditorActivity().mMp3Path);
                            }

                            repeatPlayer.setVolume(0f, 0f);
                        }
                    }
                });
                repeatPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        //视频播放完毕
                        playRepeatVideo();
                    }
                });
                repeatPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.d(logTag, "onError: ----- ");
                        return false;
                    }
                });
                repeatPlayer.prepareAsync();
                // A destroyed surface is skipped here; surfaceCreated attaches the holder when it
                // comes back.
                if (!surfaceDestroyed) {
                    repeatPlayer.setDisplay(mRepeatSurfaceView.getHolder());
                }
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
     * 停止预览，隐藏视图并停止所有的播放
     */

    @Override
    public void onStopPreview(Signal signal) {
        // Hides both surfaces, then stops the playing players and the pad.
        if (mRepeatSurfaceView != null) {
            mRepeatSurfaceView.setVisibility(View.GONE);
        }
        if (mDrawPadView != null) {
            mDrawPadView.setVisibility(View.GONE);
        }
        stopAllPlayers();
    }

    public VideoEditorBaseActivity getEditorActivity() {
        // Returns null when the fragment is detached and throws ClassCastException if the host is
        // another activity type.
        return ((VideoEditorBaseActivity) getActivity());
    }

    /**
     * Keeps surfaceDestroyed in step with the replay surface and reattaches repeatPlayer when the
     * surface is recreated.
     */
    class RepeatSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            surfaceDestroyed = false;
            if (repeatPlayer != null && mRepeatSurfaceView != null) {
                repeatPlayer.setDisplay(mRepeatSurfaceView.getHolder());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            Log.d(logTag, "surfaceChanged: -------------");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            surfaceDestroyed = true;
            Log.d(logTag, "surfaceDestroyed: --------------");
        }
    }

    @Override
    protected void lazyLoad() {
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

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume: ---Xlong");
        // Registers for effect events; onPause unregisters, so each resume pairs with one pause.
        EventBus.getDefault().register(this);
        // Players are created only when this fragment is the activity's current page.
        if (getEditorActivity().currentFragment instanceof FilterBaseFragment) {
            if (srcPlayer == null) {
                srcPlayer = new MediaPlayer();
            }
            if (overlayPlayer == null) {
                overlayPlayer = new MediaPlayer();
            }
            if (repeatPlayer == null) {
                repeatPlayer = new MediaPlayer();
            }
            // Without a finished recording, the preview starts 500 ms later: an empty list plays
            // the plain source and clears initialLoad, otherwise the default effect is selected
            // and applied.
            if (!encodeDone) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (filterList.size() == 0) {
                            playSourceVideo();
                            initialLoad = false;
                        } else {
                            selectDefaultFilter();
                            onFilterChange(currentFilter);
                        }
                    }
                }, 500);
            } else {
                // A finished recording is looped again instead of recording anew.
                playRepeatVideo();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "onPause: -----Xlong ");
        // Unregisters so events are not delivered while paused.
        EventBus.getDefault().unregister(this);

        // Unlike stopAllPlayers, every existing player is stopped and released here whether or not
        // it is playing.
        if (srcPlayer != null) {
            srcPlayer.stop();
            srcPlayer.release();
            srcPlayer = null;
        }
        if (repeatPlayer != null) {
            repeatPlayer.stop();
            repeatPlayer.release();
            repeatPlayer = null;
        }
        if (overlayPlayer != null) {
            overlayPlayer.stop();
            overlayPlayer.release();
            overlayPlayer = null;
        }
        releaseBgmPlayer();
        // Stops the pad so recording does not continue while the fragment is paused.
        if (mDrawPadView != null) {
            mDrawPadView.stopDrawPad();
        }
    }
}
