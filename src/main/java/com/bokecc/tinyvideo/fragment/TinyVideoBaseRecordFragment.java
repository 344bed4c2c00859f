package com.bokecc.tinyvideo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.common.utils.FileUtils;
import com.bokecc.basic.dialog.BeautyAdjustNewDialog;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.VideoAudioUtils;
import com.bokecc.danceshow.widget.VerticalSeekBar;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.activity.TinyVideoFilterUtils;
import com.bokecc.tinyvideo.adapter.TinyVideoFilterAdapter2;
import com.bokecc.tinyvideo.lrcview.LrcView;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.bokecc.tinyvideo.model.QuadFloatParams;
import com.bokecc.tinyvideo.utils.Mp3DownloadHelper;
import com.google.gson.Gson;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoStickerModel;
import com.ixdatia.recorder.MyGlSurfaceView;
import com.ixdatia.recorder.RecordTimelineView;
import com.ixdatia.recorder.TDRecorderImpl;
import com.ixdatia.recorder.entry.RecordCallback;
import com.ixdatia.recorder.entry.TDIRender;
import com.ixdatia.recorder.struct.CameraType;
import com.ixdatia.recorder.struct.FlashType;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import retrofit2.Call;

/**
 * The record tab of TinyVideoActivity: a camera preview recorded in segments to the chosen song,
 * with its lyrics, a countdown, flash, camera switch, exposure, beauty and stickers. "Next" joins
 * the segments, lays the song under them and opens the editor.
 */
public abstract class TinyVideoBaseRecordFragment extends Fragment implements RecordCallback {
    private static final String TAG = "TinyVideoRecord";
    public static final int MIN_RECORD_TIME = 3000;
    private static final int REQUEST_SONG = 228;

    MyGlSurfaceView mGlSurfaceView;
    RecordTimelineView mRecordTimelineView;
    TextView mTvSongTitle;
    TextView mTextViewCountdownTips;
    ImageView mThinBodyBtn;
    ImageView mSwitchBeautyBtn;
    ImageView mRecordBtn;
    ImageView mMusicBtn;
    ImageView mCompleteBtn;
    ImageView mBackBtn;
    ImageView mSwitchLightBtn;
    ImageView mSwitchCountTime;
    ImageView mSwitchCameraBtn;
    RelativeLayout mLayoutOption;
    ImageView mDeleteBtn;
    LinearLayout mDelLayout;
    VerticalSeekBar mExposureSeekBar;
    LrcView mLrcview;
    LinearLayout mLrclayout;
    TextView mTvAlert;
    ImageView mIvFilter;
    RecyclerView mRecyclerView;
    LinearLayout mLlFilterLayout;
    TextView mFilterClose;
    RelativeLayout mTipsLayout;
    TextView mTipsTextView;
    ImageView mTipsImageView;
    RelativeLayout mRlPropTips;
    SeekBar mThinBodySeekbar;
    LinearLayout mActionBar;

    public boolean isFromSplash;
    public boolean isFromViewIntent;
    public ActiveModel.Active active;
    public String source;
    public String mp3Id = "0";
    public String type;

    protected TDRecorderImpl recorder;
    private Unbinder unbinder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMusicPlayer;
    private TinyMp3ItemModel mMp3Item;
    private boolean mRecordMic = true;
    private boolean mRecording;
    private boolean mCountingDown;
    private boolean mPaused = true;
    private boolean mFlashOn;
    private int mMaxDuration;
    private String mOutputPath;
    private String mSticker;
    private QuadFloatParams mBeautyParams;
    private final List<TinyVideoStickerModel> mStickers = new ArrayList<>();

    /**
     * Called once the recorder exists, before its preview starts.
     */
    protected abstract void onRecorderCreated(TDRecorderImpl recorder);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tiny_video_record, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecorder();
        initViews();
        Intent intent = getActivity().getIntent();
        if (active == null) {
            active = (ActiveModel.Active) intent.getSerializableExtra("active");
        }
        if (source == null) {
            source = intent.getStringExtra("source");
        }
        TinyMp3ItemModel item = (TinyMp3ItemModel) intent.getSerializableExtra("tinymp3");
        if (item != null && !intent.getBooleanExtra("recordmic", false)) {
            setMusic(item);
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("start_stickerid"))) {
            setEffect(intent.getStringExtra("start_stickerid"));
        }
    }

    private void initRecorder() {
        recorder = new TDRecorderImpl(getActivity());
        recorder.setHandler(mHandler);
        recorder.setGlSurfaceView(mGlSurfaceView);
        recorder.setmCameraID(PreferenceUtils.getLastTinyCamera(getActivity()) == CameraType.BACK.getType()
                ? CameraType.BACK : CameraType.FRONT);
        recorder.setRecordCallback(this);
        recorder.getVideoPartsManager().deleteAllParts();
        onRecorderCreated(recorder);
        recorder.setRenderer(new TDIRender() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public int onDrawFrame(GL10 gl, int textureId) {
                return textureId;
            }
        });
        try {
            mMaxDuration = Integer.parseInt(PreferenceUtils.getLitteVideoRecordMax(getActivity()));
        } catch (NumberFormatException e) {
            mMaxDuration = TinyVideoRecordFragment.DEFAULT_MAX_RECORD_TIME;
        }
        applyMaxDuration(mMaxDuration);
        mBeautyParams = new Gson().fromJson(PreferenceUtils.getBeautyValue(getActivity()), QuadFloatParams.class);
        if (mBeautyParams == null) {
            mBeautyParams = new QuadFloatParams(0.5f, 0.5f, 0.5f, 0.5f);
        }
        applyBeauty(PreferenceUtils.getLastTinyBeauty(getActivity()));
    }

    private void applyMaxDuration(int maxDuration) {
        recorder.setMaxDuration(maxDuration);
        mRecordTimelineView.setMaxDuration(maxDuration);
        mRecordTimelineView.setMinDuration(MIN_RECORD_TIME);
    }

    private void initViews() {
        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecording) {
                    stopSegment();
                } else if (!mCountingDown) {
                    if (PreferenceUtils.isLastTinyCountTime(getActivity())) {
                        countDown(3);
                    } else {
                        startSegment();
                    }
                }
            }
        });
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRecording();
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLastSegment();
            }
        });
        mMusicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder.getVideoPartsManager().getPartCount() > 0) {
                    toast("已录制的视频不能更换音乐");
                } else {
                    IntentUtils.openTinySong(getActivity(), mp3Id);
                }
            }
        });
        mSwitchCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.setLastTinyCamera(getActivity(), recorder.switchCamera());
            }
        });
        mSwitchLightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFlashOn = !mFlashOn;
                recorder.setFlashType(mFlashOn ? FlashType.TORCH : FlashType.OFF);
                mSwitchLightBtn.setSelected(mFlashOn);
            }
        });
        mSwitchCountTime.setSelected(PreferenceUtils.isLastTinyCountTime(getActivity()));
        mSwitchCountTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean countTime = !PreferenceUtils.isLastTinyCountTime(getActivity());
                PreferenceUtils.setLastTinyCountTime(getActivity(), countTime);
                mSwitchCountTime.setSelected(countTime);
            }
        });
        mSwitchBeautyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyBeauty(true);
                BeautyAdjustNewDialog dialog = new BeautyAdjustNewDialog(getActivity(), recorder, mBeautyParams);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PreferenceUtils.setBeautyValue(getActivity(), new Gson().toJson(mBeautyParams));
                    }
                });
                dialog.show();
            }
        });
        mExposureSeekBar.setMax(100);
        mExposureSeekBar.setProgress(50);
        mExposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                recorder.setExposureCompensationRatio(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mIvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStickers(true);
            }
        });
        mFilterClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStickers(false);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mTipsLayout.setVisibility(View.GONE);
        mRlPropTips.setVisibility(View.GONE);
        mLlFilterLayout.setVisibility(View.GONE);
        mTextViewCountdownTips.setVisibility(View.GONE);
        mLrclayout.setVisibility(View.GONE);
        updateButtons();
    }

    /**
     * The beauty values are sent to the recorder only while beauty is on.
     */
    private void applyBeauty(boolean on) {
        PreferenceUtils.setLastTinyBeauty(getActivity(), on);
        mSwitchBeautyBtn.setSelected(on);
        recorder.setBeautyStatus(on);
        float whiten = on ? mBeautyParams.getX() : 0;
        recorder.setBeautyParam(0, whiten / 2f);
        recorder.setBeautyParam(1, whiten);
        recorder.setBeautyParam(2, whiten);
        recorder.setBeautyParam(3, on ? mBeautyParams.getY() / 2f : 0);
        recorder.setBeautyParam(4, on ? mBeautyParams.getWidth() / 2f : 0);
        recorder.setBeautyParam(5, on ? mBeautyParams.getHeight() / 2f : 0);
    }

    private void showStickers(boolean show) {
        mLlFilterLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        mLayoutOption.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show && mStickers.isEmpty()) {
            ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getTinyVideoSticker()
                    .enqueue(new DnsFallbackCallBack<List<TinyVideoStickerModel>>() {
                        @Override
                        public void onCResponse(Call<BaseModel<List<TinyVideoStickerModel>>> call, BaseModel<List<TinyVideoStickerModel>> response) {
                            if (response == null || response.getDatas() == null || !isAdded()) {
                                return;
                            }
                            mStickers.addAll(response.getDatas());
                            TinyVideoFilterAdapter2 adapter = new TinyVideoFilterAdapter2(getActivity(), mStickers);
                            adapter.setFilterListener(new TinyVideoFilterAdapter2.FilterSelectListener() {
                                @Override
                                public void onFilterSelected(TinyVideoStickerModel sticker) {
                                    setEffect("0".equals(sticker.getId()) ? null : sticker.getEffect());
                                }
                            });
                            mRecyclerView.setAdapter(adapter);
                        }

                        @Override
                        public void onCFailure(Call<BaseModel<List<TinyVideoStickerModel>>> call, Throwable t) {
                        }
                    });
        }
    }

    /**
     * Shows the sticker (its local folder) on the preview; null or empty takes it off.
     */
    public void setEffect(String effect) {
        mSticker = effect;
        if (recorder != null) {
            recorder.enableSticker(!TextUtils.isEmpty(effect));
            if (!TextUtils.isEmpty(effect)) {
                recorder.setShowSticker(effect, 0);
            }
        }
    }

    /**
     * Loads the song named by mp3Id (set from an app link) and downloads it for recording.
     */
    public void initFromScheme() {
        if (TextUtils.isEmpty(mp3Id) || "0".equals(mp3Id)) {
            return;
        }
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().lite_mp3_info(mp3Id, "")
                .enqueue(new DnsFallbackCallBack<TinyMp3ItemModel>() {
                    @Override
                    public void onCResponse(Call<BaseModel<TinyMp3ItemModel>> call, BaseModel<TinyMp3ItemModel> response) {
                        if (response == null || response.getDatas() == null || getActivity() == null) {
                            return;
                        }
                        Mp3DownloadHelper helper = new Mp3DownloadHelper(getActivity(), response.getDatas());
                        helper.setListener(new Mp3DownloadHelper.DownloadListener() {
                            @Override
                            public void onDownloaded(TinyMp3ItemModel item) {
                                if (isAdded()) {
                                    if (item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                                        TinyVideoFilterUtils.prepareMp3Paths(item);
                                    }
                                    setMusic(item);
                                }
                            }
                        });
                        helper.download(response.getDatas(), true);
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<TinyMp3ItemModel>> call, Throwable t) {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SONG && data != null) {
            if (data.getBooleanExtra("recordmic", false)) {
                setMusic(null);
            } else {
                setMusic((TinyMp3ItemModel) data.getSerializableExtra("tinymp3"));
            }
        }
    }

    /**
     * Plays the song (its accompaniment for a lyric song) while recording; null records the
     * microphone only. The song's length caps the recording.
     */
    private void setMusic(TinyMp3ItemModel item) {
        releaseMusic();
        mMp3Item = item;
        mRecordMic = item == null;
        mp3Id = item == null ? "0" : item.getId();
        mTvSongTitle.setText(item == null ? "" : item.getName());
        mLrclayout.setVisibility(View.GONE);
        int maxDuration = mMaxDuration;
        if (item != null) {
            boolean lyricSong = item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC;
            String path = lyricSong ? item.getPathBanzou() : item.getPath();
            try {
                mMusicPlayer = new MediaPlayer();
                mMusicPlayer.setDataSource(path);
                mMusicPlayer.prepare();
                maxDuration = Math.min(maxDuration, mMusicPlayer.getDuration());
            } catch (Exception e) {
                e.printStackTrace();
                releaseMusic();
                mRecordMic = true;
                toast("音乐文件读取失败");
            }
            if (lyricSong && mLrcview.loadLrc(item.getPathLyric())) {
                mLrclayout.setVisibility(View.VISIBLE);
            }
        }
        applyMaxDuration(Math.max(maxDuration, MIN_RECORD_TIME));
    }

    private void releaseMusic() {
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
    }

    private void countDown(final int seconds) {
        mCountingDown = seconds > 0;
        if (seconds == 0) {
            mTextViewCountdownTips.setVisibility(View.GONE);
            startSegment();
            return;
        }
        mTextViewCountdownTips.setVisibility(View.VISIBLE);
        mTextViewCountdownTips.setText(String.valueOf(seconds));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCountingDown) {
                    countDown(seconds - 1);
                }
            }
        }, 1000);
    }

    private void startSegment() {
        if (recorder.getVideoPartsManager().getDuration() >= recorder.getDuration()) {
            toast("已达到最大录制时长");
            return;
        }
        recorder.startRecording();
        mRecording = true;
        if (mMusicPlayer != null) {
            mMusicPlayer.seekTo((int) recorder.getVideoPartsManager().getDuration());
            mMusicPlayer.start();
        }
        updateButtons();
    }

    private void stopSegment() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        recorder.stopRecording();
        if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
            mMusicPlayer.pause();
        }
        updateButtons();
    }

    @Override
    public void onComplete(boolean validClip, final long clipDuration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecordTimelineView != null) {
                    mRecordTimelineView.setDuration((int) clipDuration);
                    mRecordTimelineView.clipComplete();
                    updateButtons();
                }
            }
        });
    }

    @Override
    public void onProgress(final long duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecordTimelineView != null && mRecording) {
                    mRecordTimelineView.setDuration((int) duration);
                    if (mMusicPlayer != null) {
                        mLrcview.updateTime(mMusicPlayer.getCurrentPosition());
                    }
                }
            }
        });
    }

    @Override
    public void onMaxDuration() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecordTimelineView != null) {
                    stopSegment();
                    finishRecording();
                }
            }
        });
    }

    private void finishRecording() {
        if (mRecording) {
            stopSegment();
        }
        if (recorder.getVideoPartsManager().getDuration() < MIN_RECORD_TIME) {
            mTvAlert.setVisibility(View.VISIBLE);
            mTvAlert.setText("至少录制" + MIN_RECORD_TIME / 1000 + "秒");
            return;
        }
        mTvAlert.setVisibility(View.GONE);
        mOutputPath = FileUtils2.getTinyVideoVideoDir() + System.currentTimeMillis() + ".mp4";
        recorder.setOutputPath(mOutputPath);
        recorder.finishRecording();
    }

    /**
     * The joined recording is ready: a plain song replaces its sound (a lyric song keeps the
     * voice for the editor to mix), then cover frames are taken and the editor opens.
     */
    @Override
    public void onFinish(final String outputPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String videoPath = outputPath;
                if (!mRecordMic && mMp3Item != null && mMp3Item.getGenre() != TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                    String merged = FileUtils2.getTinyVideoFinalDir() + System.currentTimeMillis() + ".mp4";
                    if (VideoAudioUtils.mergeVideoAudio(getActivity(), new VideoEditor(), outputPath, mMp3Item.getPath(), merged) >= 0) {
                        videoPath = merged;
                    }
                }
                final String finalPath = FileUtils2.getDraftsDir() + "smallvideo--" + System.currentTimeMillis() + ".mp4";
                FileUtils2.copyFile(videoPath, finalPath);
                DraftsVideoConfig config = new DraftsVideoConfig();
                config.setFromAct("1");
                FileUtils.writeStringToFile(new File(finalPath.replace("smallvideo", ".smallvideo").replace(".mp4", ".txt")),
                        DraftsVideoConfig.toJsonString(config));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        openEditor(finalPath);
                    }
                });
            }
        }).start();
    }

    private void openEditor(final String videoPath) {
        if (getActivity() == null) {
            return;
        }
        final ArrayList<String> covers = new ArrayList<>();
        TinyVideoFilterUtils.getCoverBitmapList(getActivity(), videoPath, covers, new TinyVideoFilterUtils.CoverCallback() {
            @Override
            public void onFinished() {
                if (getActivity() == null) {
                    return;
                }
                TinyMp3ItemModel item = mMp3Item;
                if (item == null || mRecordMic) {
                    item = new TinyMp3ItemModel();
                    item.setId("0");
                    item.setName("null");
                }
                IntentUtils.openTinyVideoEditor(getActivity(), videoPath, item, TextUtils.isEmpty(mSticker) ? "0" : mSticker,
                        covers, "0", false, TextUtils.isEmpty(mSticker) ? "0" : "1", mRecordMic ? "0" : "1", active);
                clearSource();
            }

            @Override
            public void onBitmap(Bitmap bitmap) {
            }
        });
    }

    private void deleteLastSegment() {
        if (mRecording || recorder.getVideoPartsManager().getPartCount() == 0) {
            return;
        }
        recorder.getVideoPartsManager().deleteLastPart();
        mRecordTimelineView.deleteLast();
        if (mMusicPlayer != null) {
            mMusicPlayer.seekTo((int) recorder.getVideoPartsManager().getDuration());
        }
        updateButtons();
    }

    private void updateButtons() {
        boolean hasParts = recorder.getVideoPartsManager().getPartCount() > 0;
        mRecordBtn.setSelected(mRecording);
        mDelLayout.setVisibility(hasParts && !mRecording ? View.VISIBLE : View.GONE);
        mCompleteBtn.setVisibility(hasParts && !mRecording ? View.VISIBLE : View.GONE);
        mLayoutOption.setVisibility(mRecording ? View.GONE : View.VISIBLE);
        mActionBar.setVisibility(mRecording ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Drops every recorded segment and rewinds the song.
     */
    public void clearSource() {
        if (recorder == null) {
            return;
        }
        stopSegment();
        recorder.getVideoPartsManager().deleteAllParts();
        if (mRecordTimelineView != null) {
            mRecordTimelineView.clear();
            updateButtons();
        }
        if (mMusicPlayer != null) {
            mMusicPlayer.seekTo(0);
        }
    }

    public void handleBack() {
        if (recorder != null && recorder.getVideoPartsManager().getPartCount() > 0) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("确定放弃已录制的视频吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearSource();
                            leave();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            leave();
        }
    }

    private void leave() {
        if (isFromSplash || (isFromViewIntent && "0".equals(type))) {
            IntentUtils.openMainActivityForScheme(getActivity(), isFromViewIntent);
        }
        getActivity().finish();
    }

    public void pauseRecording() {
        mCountingDown = false;
        mTextViewCountdownTips.setVisibility(View.GONE);
        stopSegment();
    }

    public void releaseCamera() {
        if (recorder != null && !mPaused) {
            recorder.onPause();
            mPaused = true;
        }
    }

    public void resumeRecording() {
        if (recorder != null && mPaused && isAdded()) {
            recorder.onResume();
            mPaused = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            resumeRecording();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseRecording();
        releaseCamera();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
        releaseMusic();
        if (recorder != null) {
            recorder.destroy();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    private void toast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
