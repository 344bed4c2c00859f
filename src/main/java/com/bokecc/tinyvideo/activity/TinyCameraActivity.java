/*
 * Records short portrait clips with a KSYStreamer camera preview, an optional beauty filter, and
 * either microphone sound or a looping background track, then opens the next screen through
 * IntentUtils.openTinyVideoFilter. A tap on the record button starts a three-step beep countdown
 * that ends in startRecording. A 50 ms Timer tick, run on the UI thread, drives the progress ring
 * and calls stopRecording at maxTimeMs. stopRecording either hands the raw file straight to
 * handleRecordedVideo or, in music mode, runs VideoMergeTask to cut the track to the recorded
 * length and mux it in before the same hand-off. Lifecycle methods pause and resume the camera and
 * the tick, and the fields recording, progressMs, maxReached and the music fields are shared by
 * all these paths.
 */
package com.bokecc.tinyvideo.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.CameraUtils;
import com.bokecc.basic.utils.AudioConverter;
import com.bokecc.basic.utils.VideoAudioUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.model.ClearMusicEvent;
import com.bokecc.tinyvideo.widget.CameraHintView;
import com.bokecc.tinyvideo.widget.CircularProgressBar;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.streamer.capture.camera.CameraTouchHelper;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautySmoothFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.kit.OnAudioRawDataListener;
import com.ksyun.media.streamer.kit.OnPreviewFrameListener;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.lansosdk.box.LanSoEditorBox;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the permission-result callback so the request that checkPermissions sends with code 1
 * comes back to onRequestPermissionsResult in this activity.
 */
public class TinyCameraActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "TinyCameraActivity";
    /**
     * Tick period of the progress timer; each tick adds this many ms to progressMs, so the default
     * 15000 ms cap takes 300 ticks.
     */
    public static final long PROGRESS_STEP_IN_MS = 50L;
    private SoundPool soundPool;
    private int beepSoundId;
    private GLSurfaceView previewView;
    private KSYStreamer streamer;
    private Handler handler;
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Milliseconds counted by the tick; only changed on the UI thread because each tick posts
     * through runOnUiThread, and zeroed by startProgressTimer and resetProgress.
     */
    private int progressMs;
    /**
     * Recording cap; loadMusicFile replaces it with the chosen track's duration in ms, so with
     * music the clip stops where the track ends.
     */
    private int maxTimeMs = 15000; // 默认最长15秒
    /**
     * True records microphone sound; false is music mode, where musicPath plays as looping
     * background during recording and is merged into the file afterwards.
     */
    private boolean recordMic = true;
    private boolean beautyEnabled = true; //初始打开美颜
    private boolean recording = false; // 是否正在录制
    private boolean torchOn = false; // 是否打开闪光灯
    /**
     * Sticky flags set by handleEncoderError once an encode method has failed; together they pick
     * the next method to try.
     */
    private boolean hwEncoderError; // 硬编错误
    private boolean swEncoderError; // 软编错误
    /**
     * Replaced in initData with a new .mp4 in the tiny video directory; every recording in this
     * activity instance writes to that path.
     */
    private String outputPath = "/sdcard/CCDownload/rec_test.mp4"; // 录制的文件存放到的路径
    private int videoBitrateKbps = 2048; // 视频初始码率
    /**
     * Holds -1 until initCameraConfig reads the saved facing; switchCamera refreshes it and
     * handleRecordedVideo reports it in a statistics event.
     */
    private int cameraFacing = -1;
    // view cache
    private TextView recordTimeText;
    private TextView songTitleText;
    private TextView recordButton;
    private ImageView backButton;
    private ImageView switchCameraButton;
    private ImageView flashButton;
    private ImageView selectMusicButton;
    private ImageView beautyButton;
    private CircularProgressBar progressBar;
    private CameraHintView cameraHintView;
    private TextView countdownText;
    private ClickHandler clickListener;
    /**
     * Whole seconds recorded, the floor of progressMs / 1000, shown while recording. stopRecording
     * does not clear it. Only onResume resets it.
     */
    private int elapsedSeconds = 0;
    /**
     * Milliseconds recorded, kept by stopRecording for the merge to cut the music.
     */
    private int recordedMs = 0;
    /**
     * Set by the tick when progressMs reaches maxTimeMs and cleared when a new tick starts;
     * VideoMergeTask reads it to decide whether the music must be cut.
     */
    private boolean maxReached = false;

    /**
     * Streamer 信息回调
     */
    private KSYStreamer.OnInfoListener infoListener = new KSYStreamer.OnInfoListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public void onInfo(int what, int msg1, int msg2) {
            // Only the camera-init-done code acts, applying 50 Hz antibanding once the camera
            // exists; the slow-frame code also shows a toast, and every other code is only logged.
            switch (what) {
                case 1000:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                    setAntibanding();
                    break;
                case 0:
                    Log.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                    break;
                case 3001:
                    Log.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    Toast.makeText(TinyCameraActivity.this,
                            "Network not good!", Toast.LENGTH_SHORT).show();
                    break;
                case 3002:
                    Log.d(TAG, "BW raise to " + msg1 / 1000 + "kbps");
                    break;
                case 3003:
                    Log.d(TAG, "BW drop to " + msg1 / 1000 + "kpbs");
                    break;
                default:
                    Log.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };

    private KSYStreamer.OnErrorListener errorListener = new KSYStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            // This first switch only logs the code; the second switch below decides what to do, so
            // one code can appear in both.
            switch (what) {
                case -2001:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                    break;
                case -2002:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                    break;
                case -2006:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                    break;
                case -2005:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;
                case -2003:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;
                case -1009:
                    Log.d(TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                    break;
                case -1006:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
                    break;
                case -1010:
                    Log.d(TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                    break;
                case -1007:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                    break;
                case -1008:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1004:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1003:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1011:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -2004:
                    Log.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;
                default:
                    Log.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                    break;
            }
            // Encoder failures switch the encode method, codes -4000 to -4003 end the recording
            // through the normal stop path, and -2006 stops the preview and reruns
            // checkPermissions after 5 s on handler, whose pending posts onDestroy removes.
            switch (what) {
                case -1004:
                case -1003:
                    handleEncoderError();
                    break;
                case -4003:
                case -4002:
                case -4001:
                case -4000:
                    stopRecording();
                    break;
                case -2006:
                    streamer.stopCameraPreview();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPermissions();
                        }
                    }, 5000);
                    break;
                default:
                    break;
            }
        }
    };

    private StatsLogReport.OnLogEventListener logEventListener =
            new StatsLogReport.OnLogEventListener() {
                @Override
                public void onLogEvent(StringBuilder singleLogContent) {
                    Log.i(TAG, "***onLogEvent : " + singleLogContent.toString());
                }
            };

    /**
     * 录音结果回调
     */
    private OnAudioRawDataListener audioRawListener = new OnAudioRawDataListener() {
        // Returns the buffer it received unchanged, so apart from the log line the audio passes
        // through untouched.
        @Override
        public short[] OnAudioRawData(short[] data, int size) {
            Log.d(TAG, "OnAudioRawData data.length=" + data.length + " count=" + size);
            return data;
        }
    };

    /**
     * 预览帧监听
     */
    private OnPreviewFrameListener previewFrameListener = new OnPreviewFrameListener() {
        @Override
        public void onPreviewFrame(byte[] data, int width, int height, boolean isRecording) {
            // Only logs the size of each preview frame and the recording flag; the frame data is
            // not used.
            Log.d(TAG, "onPreviewFrame data.length=" + data.length
                    + " " + width + "x" + height
                    + " mRecording=" + isRecording);
        }
    };

    /**
     * Set from the picked track in onActivityResult; used both as the background track during
     * recording and as the audio input of the merge.
     */
    private String musicPath; // 音乐路径
    /**
     * Checked by the record button: in music mode a null or missing file blocks the countdown with
     * a toast.
     */
    protected File musicFile; // 选中的音乐文件
    private ProgressDialog progressDialog;
    /**
     * Placeholder values passed on to the song picker and the next screen while no track is
     * chosen; ClearMusicEvent restores them.
     */
    private String musicId = "-1";
    private String musicName = "null";
    private String musicEffect = "null";
    /**
     * True from VideoMergeTask.onPreExecute until onMergeFinished; mergeAudioVideo starts no new
     * merge while it is set.
     */
    private boolean merging = false;
    /**
     * One editor shared by every VideoMergeTask; its progress listener, set in initVideoEditor,
     * updates the progress dialog text.
     */
    private AudioConverter videoEditor = null;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views must exist before initCameraConfig hands previewView and
        // cameraHintView to the streamer, and the streamer must exist before initData installs
        // filters. clearCache queues a background wipe of the tiny video directory before initData
        // picks an output path in it.
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; the platform rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogUtils.debug("TinyCameraActivity", "---start---2");
        setContentView(R.layout.activity_tiny_camera);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        parseLaunchIntent();
        initCameraConfig();
        clearCache();
        initData();
    }

    /**
     * Caches the views and routes every control's click to one ClickHandler; the preview view gets
     * its touch handling later, in initCameraConfig.
     */
    private void initViews() {
        cameraHintView = findViewById(R.id.camera_hint);
        previewView = findViewById(R.id.camera_preview);
        recordTimeText = findViewById(R.id.tv_record_time);
        countdownText = findViewById(R.id.tv_countdown_time);
        clickListener = new ClickHandler();
        songTitleText = findViewById(R.id.tv_song_title);
        recordButton = findViewById(R.id.tv_carmera_play);
        recordButton.setOnClickListener(clickListener);
        backButton = findViewById(R.id.iv_carmera_back);
        backButton.setOnClickListener(clickListener);
        selectMusicButton = findViewById(R.id.iv_select_music);
        selectMusicButton.setOnClickListener(clickListener);
        switchCameraButton = findViewById(R.id.iv_camera_switch);
        switchCameraButton.setOnClickListener(clickListener);
        flashButton = findViewById(R.id.iv_splash);
        flashButton.setOnClickListener(clickListener);
        beautyButton = findViewById(R.id.iv_disenable_beautfu);
        beautyButton.setOnClickListener(clickListener);
        progressBar = findViewById(R.id.circularProgressbar);
    }

    /**
     * Builds and configures the streamer without starting the preview; the preview starts in
     * checkPermissions, which onResume calls.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initCameraConfig() {
        // 创建 KSYStreamer
        streamer = new KSYStreamer(this);
        // 设置预览及输出帧率
        streamer.setPreviewFps(25);
        streamer.setTargetFps(25);
        // 设置视频初始码率
        streamer.setVideoKBitrate(videoBitrateKbps);

        streamer.setAudioKBitrate(48);
        streamer.setAudioSampleRate(44100);

        // 根据屏幕宽度设置采集分辨率及输出分辨率
        int mScreenW = ScreenUtils.getScreenWidth(GlobalApplication.getAppContext());
        Log.i(TAG, "initCameratConfig: width --" + mScreenW);
        // Resolution ladder by screen width: a 1080 px wide screen takes the first branch and
        // outputs 720x1280, a 600 px one 544x960, a 500 px one 450x800, and a 320 px one 360x640.
        if (mScreenW >= 720) {
            streamer.setPreviewResolution(3);
            streamer.setTargetResolution(720, 1280);
        } else if (mScreenW >= 540) {
            streamer.setPreviewResolution(2);
            streamer.setTargetResolution(544, 960);
        } else if (mScreenW >= 480) {
            streamer.setPreviewResolution(1);
            streamer.setTargetResolution(450, 800);
        } else {
            streamer.setPreviewResolution(0);
            streamer.setTargetResolution(360, 640);
        }

        streamer.setVideoCodecId(1);
        // 初始使用软编
        streamer.setEncodeMethod(3);
        streamer.setVideoEncodeScene(0);
        //设置视频编码规格
        streamer.setVideoEncodeProfile(3);
        // 此处强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        streamer.setRotateDegrees(0);
        // 使用上次保存的摄像头朝向
        streamer.setCameraFacing(PreferenceUtils.getLastTinyCamera(getApplicationContext()));
        // Same saved facing that was just given to the streamer; kept here for the statistics
        // event in handleRecordedVideo.
        cameraFacing = PreferenceUtils.getLastTinyCamera(getApplicationContext());
        // 设置预览view
        streamer.setDisplayPreview(previewView);
        // 设置回调监听
        streamer.setOnInfoListener(infoListener);
        streamer.setOnErrorListener(errorListener);
        streamer.setOnLogEventListener(logEventListener);
        // 滤镜出错时关闭滤镜
        streamer.getImgTexFilterMgt().setOnErrorListener(new ImgFilterBase.OnErrorListener() {
            @Override
            public void onError(ImgTexFilterBase filter, int what) {
                Toast.makeText(TinyCameraActivity.this, "当前机型不支持该滤镜", Toast.LENGTH_SHORT).show();
                // Replaces the failing filter with the same setFilter(glRender, 0) call that
                // initFilters uses when beauty is off.
                streamer.getImgTexFilterMgt()
                        .setFilter(streamer.getGLRender(), 0);
            }
        });
        // Touches on the preview go to CameraTouchHelper, which works on the camera capture and
        // draws its hint in cameraHintView; onResume and switchCamera reset that hint.
        CameraTouchHelper cameraTouchHelper = new CameraTouchHelper();
        cameraTouchHelper.setCameraCapture(streamer.getCameraCapture());
        previewView.setOnTouchListener(cameraTouchHelper);
        // 设置对焦提示view
        cameraTouchHelper.setCameraHintView(cameraHintView);
    }

    /**
     * 设置滤镜
     */
    public void initFilters(boolean isBeautyFilter) {
        // Installs either the smoothing beauty filter or the no-beauty setFilter call, then tunes
        // the first installed filter. Called once from initData with beautyEnabled and again on
        // each beauty-button tap.
        if (isBeautyFilter) {
            streamer.getImgTexFilterMgt()
                    .setFilter(new ImgBeautySmoothFilter(streamer.getGLRender(), activity));
        }
        else {
            streamer.getImgTexFilterMgt()
                    .setFilter(streamer.getGLRender(), 0);
        }

        // Enabled on both branches, whichever filter was chosen above.
        streamer.setEnableImgBufBeauty(true);
        // 滤镜参数
        List<ImgFilterBase> mFilterList = streamer.getImgTexFilterMgt().getFilter();
        // Each ratio is set only when the first filter reports support for it, so a filter without
        // these knobs is left as is: 0.5 smoothing, 0.3 whitening, 0.2 ruddiness.
        if (mFilterList != null && mFilterList.size() != 0) {
            ImgFilterBase filterBase = mFilterList.get(0);
            // 磨皮
            if (filterBase.isGrindRatioSupported()) {
                filterBase.setGrindRatio(0.5f);
            }
            // 美白
            if (filterBase.isWhitenRatioSupported()) {
                filterBase.setWhitenRatio(0.3f);
            }
            //红润
            if (filterBase.isRuddyRatioSupported()) {
                filterBase.setRuddyRatio(0.2f);
            }
            LogUtils.debug(TAG, "--GrindRatio--" + filterBase.getGrindRatio() + "--RuddyRatio--" + filterBase.getRuddyRatio() + "--WhitenRatio--" + filterBase.getWhitenRatio());
        }
    }

    /**
     * Needs the streamer from initCameraConfig for initFilters; the EventBus registration made
     * here is undone in onDestroy.
     */
    private void initData() {
        EventBus.getDefault().register(this);
        // 设置输出文件路径
        outputPath = SDKFileUtils.createFile(FileUtils2.getTinyVideoDir(), ".mp4");
        // 进度条
        progressTimer = new Timer("rec_count_down");
        handler = new Handler();
        // 设置滤镜
        initFilters(beautyEnabled);
        initVideoEditor();
        //soundPool加载音效
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            beepSoundId = soundPool.load(this, com.bokecc.tinyvideo.R.raw.beep_once1, 1);
        }
    }

    @Override
    public void onResume() {
        // checkPermissions restarts the camera preview that onPause stopped, provided the camera
        // permission is held.
        super.onResume();
        elapsedSeconds = 0;
        checkPermissions();
        streamer.onResume();
        cameraHintView.reset();
        if (recording) {
            // The tick stopped in onPause carries on from the recorded time.
            int resumedMs = progressMs;
            // startProgressTimer zeroes progressMs, so the saved value is written back. The first
            // tick is posted to this UI thread and runs after onResume returns, so it continues
            // from the saved time, e.g. 6200 ms goes on to 6250 ms.
            startProgressTimer();
            progressMs = resumedMs;
        }
        LogUtils.debug(TAG, "--start--3");
    }

    @Override
    public void onPause() {
        // The recording itself is not stopped here; only the tick is cancelled, and onResume
        // restarts it while recording is still true.
        super.onPause();
        streamer.onPause();
        // In music mode the background track is stopped so it does not keep playing while the
        // activity is hidden.
        if (!recordMic) {
            streamer.stopBgm();
        }
        streamer.stopCameraPreview();
        if (progressTask != null) {
            progressTask.cancel();
        }
    }

    /**
     * Saves the current facing so the next initCameraConfig opens the same camera.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //更新cameraFacing
        PreferenceUtils.setLastTinyCamera(getApplicationContext(), streamer.getCameraFacing());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending posts, such as the delayed checkPermissions retry from the error
            // listener, so none of them runs after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Ends the Timer's thread; a running TimerTask stops with it.
        progressTimer.cancel();
        if (soundPool != null) {
            soundPool.release();
        }
        streamer.setOnLogEventListener(null);
        // 释放 KSYStreamer 实例
        streamer.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sent when the chosen track is cleared: returns to microphone mode with the placeholder music
     * values, while musicFile, musicPath and maxTimeMs keep their last values.
     */
    @Subscribe
    public void onEventMainThread(ClearMusicEvent event) {
        recordMic = true;
        songTitleText.setText("");
        musicId = "-1";
        musicName = "null";
        musicEffect = "null";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through goBack, so the key and the on-screen back
        // button share the launch check in onBackPressed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 录像相关
    private void startRecording() {
        // Reached only from the end of the countdown. In music mode the background track starts
        // together with the recording, so the clip and the track begin at the same moment.
        streamer.startRecord(outputPath);
        if (!recordMic) {
            toggleBgm(true);
        }
        recordButton.postInvalidate();
        recording = true;
        startProgressTimer();
    }

    /**
     * Called by the record button, by the tick at maxTimeMs and by streamer errors -4000 to -4003.
     * recordedMs has to be read before resetProgress zeroes progressMs.
     */
    private void stopRecording() {
        streamer.stopRecord();
        animateRecordButton(false);
        recordButton.postInvalidate();
        showControls();
        recording = false;
        // Keeps the recorded length for the merge below, then cancels the tick.
        recordedMs = progressMs;
        resetProgress();
        // Microphone mode hands the raw file on at once; music mode stops the track and merges it,
        // and the hand-off then happens in onMergeFinished.
        if (recordMic) {
            handleRecordedVideo(outputPath);
        } else {
            toggleBgm(false);
            mergeAudioVideo(musicPath, outputPath);
        }
    }

    /**
     * Zeroes the counter and cancels any previous task before scheduling a new one, so two tasks
     * never tick at the same time.
     */
    private void startProgressTimer() {
        progressMs = 0;
        resetProgress();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // Hops to the UI thread, so progressMs, the views and stopRecording are touched
                // only there and never on the Timer's thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressMs += PROGRESS_STEP_IN_MS;
                        // Reaching the cap stops the recording from inside the tick; the
                        // resetProgress call inside stopRecording cancels this very task.
                        if (progressMs >= maxTimeMs) {
                            maxReached = true;
                            recordTimeText.setVisibility(View.GONE);
                            updateProgress(0);
                            LogUtils.info(TAG, "progress >= MAX_TIME_IN_MS, toggle capture");
                            stopRecording();
                        } else if (progressMs != 0) {
                            recordTimeText.setVisibility(View.VISIBLE);
                            // Example with the 15000 ms cap: at 7550 ms this shows 7 and sets the
                            // ring to 7550 * 100 / 15000 = 50 percent, using integer division.
                            elapsedSeconds = (int) Math.floor(progressMs / 1000);
                            recordTimeText.setText(elapsedSeconds + "");
                            updateProgress((progressMs * 100) / maxTimeMs);
                        } else if (progressMs == 0) {
                            recordTimeText.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        maxReached = false;
        // The first run is immediate, then one every 50 ms at a fixed rate.
        progressTimer.scheduleAtFixedRate(progressTask, 0, PROGRESS_STEP_IN_MS);
    }

    /**
     * Cancels the task but keeps the Timer, empties the ring and hides the time text;
     * startProgressTimer and stopRecording both rely on it.
     */
    private void resetProgress() {
        progressMs = 0;
        if (progressTask != null) {
            progressTask.cancel();
        }
        updateProgress(0);
        recordTimeText.setVisibility(View.GONE);
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Runs from the info listener after camera init; if camera parameters cannot be read, nothing
     * is changed.
     */
    private void setAntibanding() {
        Camera.Parameters camParams = streamer.getCameraCapture().getCameraParameters();
        if (camParams != null) {
            camParams.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
            streamer.getCameraCapture().setCameraParameters(camParams);
        }
    }

    // hw/sw encoder switch automatically
    private void handleEncoderError() {
        // Trace from the software start: a failure on method 3 sets swEncoderError and moves to 2;
        // a later failure on 2 finds swEncoderError set and moves to 1. A failure while on 1
        // matches neither branch and changes nothing.
        int encoderMethod = streamer.getVideoEncodeMethod();
        if (encoderMethod == 2) {
            hwEncoderError = true;
            if (swEncoderError) {
                streamer.setEncodeMethod(1);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                streamer.setEncodeMethod(3);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE mode");
            }
        } else if (encoderMethod == 3) {
            swEncoderError = true;
            if (hwEncoderError) {
                streamer.setEncodeMethod(1);
                Log.e(TAG, "Got SW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                streamer.setEncodeMethod(2);
                Log.e(TAG, "Got SW encoder error, switch to HARDWARE mode");
            }
        }
    }

    /**
     * One listener for every control, dispatched on the view id.
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_carmera_play:
                    recordButton.setEnabled(false);//防止重复点击，800毫秒之后才恢复点击状态
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recordButton.setEnabled(true);
                        }
                    }, 800);
                    // In music mode a tap needs a picked track whose file exists; otherwise a
                    // toast is shown and nothing starts, though the 800 ms disable above has
                    // already begun.
                    if (musicFile == null && recordMic == false) {
                        Toast.makeText(TinyCameraActivity.this, "请先选择音乐", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (musicFile != null && !musicFile.exists() && recordMic == false) {
                        ToastUtils.getInstance().showToast(TinyCameraActivity.this, "文件出错，请重新选择音乐！");
                        return;
                    }
                    // While the countdown runs countdownIdle is false and the tap does nothing. A
                    // tap while recording stops it; otherwise the launch-source preference picks
                    // the statistics events, the countdown starts from 3, and recording begins
                    // when it ends.
                    if (countdownIdle) {
                        if (recording) {
                            countdownRemaining = countdownStart;
                            stopRecording();
                        } else {
                            String from = PreferenceUtils.getTinyFrom(activity);
                            if (!TextUtils.isEmpty(from) && "0".equals(from)) {
                                StatisticsUtils.onEvent(getApplicationContext(), "EVENT_TINY_VIDEO_BUTN_START_0");
                                StatisticsUtils.onEvent(getApplicationContext(), "EVENT_TINY_VIDEO_FUNNEL_START");
                            } else if (!TextUtils.isEmpty(from) && "1".equals(from)) {
                                StatisticsUtils.onEvent(getApplicationContext(), "EVENT_TINY_VIDEO_BUTN_START_1");
                            }

                            countdownRemaining = countdownStart;
                            startCountdown();
                            animateRecordButton(true);
                        }
                    }
                    break;
                case R.id.iv_carmera_back:
                    goBack();
                    break;
                case R.id.iv_select_music:
                    IntentUtils.openTinySong(TinyCameraActivity.this, musicId);
                    break;
                case R.id.iv_disenable_beautfu:
                    // Each toggle rebuilds the filter through initFilters and swaps the icon to
                    // match the new state.
                    beautyEnabled = !beautyEnabled;
                    initFilters(beautyEnabled);
                    if (beautyEnabled) {
                        beautyButton.setImageResource(R.drawable.icon_small_beautiful_select);
                    } else {
                        beautyButton.setImageResource(R.drawable.icon_small_beautiful);
                    }
                    break;
                case R.id.iv_camera_switch:
                    switchCamera();
                    break;
                case R.id.iv_splash:
                    // The torch is ignored on the front camera; torchOn only flips while the back
                    // camera is active.
                    if (streamer.isFrontCamera()) {
                        return;
                    }
                    torchOn = !torchOn;
                    toggleFlash(torchOn);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * After the switch, the focus hint is reset and the torch and its icon are set off;
     * cameraFacing follows the new facing.
     */
    private void switchCamera() {
        streamer.switchCamera();
        cameraHintView.reset();
        toggleFlash(false);
        cameraFacing = streamer.getCameraFacing();
    }

    private void toggleFlash(boolean torchOn) {
        streamer.toggleTorch(torchOn);
        if (torchOn) {
            flashButton.setImageResource(R.drawable.icon_small_light);
        } else {
            flashButton.setImageResource(R.drawable.icon_small_lightoff);
        }
    }

    /**
     * Both the back key and the back button end up here.
     */
    private void goBack() {
        onBackPressed();
    }

    /**
     * Starting enables the streamer's media player, attaches listeners that only log, turns audio
     * mixing off and plays musicPath looping at half volume, so a track shorter than the recording
     * repeats. Stopping only calls stopBgm.
     */
    private void toggleBgm(final boolean isStartBgm) {
        if (isStartBgm) {
            streamer.getAudioPlayerCapture().setEnableMediaPlayer(true);
            streamer.getAudioPlayerCapture().getMediaPlayer()
                    .setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            Log.d(TAG, "End of the currently playing music");
                        }
                    });
            streamer.getAudioPlayerCapture().getMediaPlayer()
                    .setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer mp, int what, int extra) {
                            Log.e(TAG, "OnErrorListener, Error:" + what + ", extra:" + extra);
                            return false;
                        }
                    });
            streamer.setEnableAudioMix(false);
            streamer.startBgm(musicPath, true/*loop_play*/);
            streamer.getAudioPlayerCapture().getMediaPlayer().setVolume(0.5f, 0.5f);
        } else {
            streamer.stopBgm();
        }
    }

    /**
     * Only the camera grant decides. Without it, below Android 6 a toast is shown, and from
     * Android 6 up camera, audio and storage are requested with code 1. With it, the camera is
     * prepared and the preview starts. Called from onResume and from the retry in the error
     * listener.
     */
    private void checkPermissions() {
        //检查权限是否全部开启
        int cameraPerm =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioPerm =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        LogUtils.debug(TAG, "--audioperm--" + audioPerm + "--cameraPerm--" + cameraPerm);
        if (cameraPerm != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.e(TAG, "No CAMERA or AudioRecord permission, please check");
                Toast.makeText(this, "No CAMERA or AudioRecord permission, please check",
                        Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        } else {
            CameraUtils.prepareCamera();
            streamer.startCameraPreview();
        }
    }

    /**
     * 请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first result, the camera grant, decides whether the preview starts; the
                // audio and storage results are not checked.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    streamer.startCameraPreview();
                } else {
                    Log.e(TAG, "No CAMERA or AudioRecord permission");
                    Toast.makeText(this, "No CAMERA or AudioRecord permission",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 228 with RESULT_OK is handled. recordmic defaults to true, so a result
        // without that extra returns to microphone mode.
        if (requestCode == 228 && resultCode == RESULT_OK) {
            TinyMp3ItemModel selectedFiles = (TinyMp3ItemModel) data.getSerializableExtra("tinymp3");
            recordMic = data.getBooleanExtra("recordmic", true);
            musicId = data.getStringExtra("mp3id");
            songTitleText.setText("");
            // An empty path keeps the previous musicPath, musicFile and maxTimeMs, and an empty
            // effect keeps the previous musicEffect. A null item only clears the title and resets
            // the icon.
            if (selectedFiles != null) {
                if (!TextUtils.isEmpty(selectedFiles.getPath())) {
                    musicPath = selectedFiles.getPath();
                    loadMusicFile(musicPath);
                }
                musicName = selectedFiles.getName();
                if (!TextUtils.isEmpty(musicName)) {
                    songTitleText.setText(musicName);
                }
                if (!TextUtils.isEmpty(selectedFiles.getEffect_android())) {
                    musicEffect = selectedFiles.getEffect_android();
                }
                selectMusicButton.setImageResource(R.drawable.icon_small_music_select);
            } else {
                selectMusicButton.setImageResource(R.drawable.icon_small_music);
            }
        }
    }

    /**
     * Points musicFile at path and sets maxTimeMs to the duration read from the file's metadata,
     * e.g. a 12480 ms track caps the recording at 12480 ms. If the file cannot be read or has no
     * duration, a toast is shown and maxTimeMs keeps its previous value.
     */
    protected void loadMusicFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        musicFile = new File(path);
        if (musicFile == null) {
            Toast.makeText(TinyCameraActivity.this, "音乐文件不存在，请重新下载", Toast.LENGTH_SHORT).show();
        }
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(musicFile.getAbsolutePath());
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            maxTimeMs = Integer.parseInt(duration);
            Log.d(TAG, "setMusicFile: MAX_TIME_IN_MS " + maxTimeMs);
        } catch (Exception e) {
            Toast.makeText(TinyCameraActivity.this, "音乐文件播放出错，请重新下载", Toast.LENGTH_SHORT).show();
        }
        try {
            // The retriever is released whether or not reading the duration succeeded.
            retr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 清除缓存
    class CacheClearTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return clearCacheDir((String[]) params);
        }

        public CacheClearTask() {
        }

        /**
         * Runs off the UI thread as CacheClearTask's work. The path argument is not read: it
         * always clears getTinyVideoDir, swallows any exception and returns true.
         */
        protected Boolean clearCacheDir(String... path) {
            try {
                FileUtils2.clearDir(FileUtils2.getTinyVideoDir());
            } catch (Exception e) {
            }
            return true;
        }
    }

    /**
     * Queues the wipe on TaskExecutor with a one-element dummy argument; called once from
     * onCreate.
     */
    private void clearCache() {
        TaskExecutor.execute(new CacheClearTask(), new String[]{""});
    }

    // 合并音频视频
    private void mergeAudioVideo(String audioPath, String videoPath) {
        // Checks the recording first and then the track, with a matching toast when either file is
        // missing; with both present a merge starts unless one is already running, in which case
        // the call does nothing.
        if (!FileUtils2.isFileExists(videoPath)) {
            Toast.makeText(getApplicationContext(), R.string.megre_video_error, Toast.LENGTH_SHORT).show();
        } else if (!FileUtils2.isFileExists(audioPath)) {
            Toast.makeText(getApplicationContext(), R.string.megre_audio_error, Toast.LENGTH_SHORT).show();
        } else if (!merging) {
            new VideoMergeTask(audioPath, videoPath).execute();
        }
    }

    /**
     * Cuts the track to the recorded length and muxes it with the recording in the background,
     * then deletes the raw recording and hands the merged file on. The second constructor
     * argument, stored as outputPath, is the raw recording; videoPath is the new merged file.
     */
    public class VideoMergeTask extends AsyncTask {

        private String outputPath;
        private String videoPath;
        private String audioPath;
        private String randomSuffix;
        private String aacPath = null;

        @Override
        protected Object doInBackground(Object[] url) {
            return mergeMedia(url);
        }

        @Override
        protected void onPostExecute(Object o) {
            onMergeFinished((Integer) o);
        }

        public VideoMergeTask(String audioPath, String outputPath) {
            // Doubled separators are collapsed, e.g. a//b.mp3 becomes a/b.mp3.
            this.audioPath = audioPath.replace("//", "/");
            this.outputPath = outputPath.replace("//", "/");
            // The suffix is two random numbers below 1000 joined as text, e.g. 42 and 7 give 427;
            // it names both the merged .mp4 and the temporary .aac in the tiny video directory.
            randomSuffix = String.valueOf(new Random().nextInt(1000)) + String.valueOf(new Random().nextInt(1000));
            videoPath = FileUtils2.getTinyVideoDir() + randomSuffix + ".mp4";
            aacPath = FileUtils2.getTinyVideoDir() + randomSuffix + ".aac";
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute: 开始合成音视频");
            // merging is set on the UI thread before the background work starts, so another stop
            // cannot launch a second merge meanwhile.
            merging = true;
            showProgressDialog("合成视频");
            super.onPreExecute();
        }

        /**
         * Runs on the background thread; its Integer result reaches onMergeFinished through
         * onPostExecute, with 0 meaning success for both cutAudio and mergeVideoAudio.
         */
        protected synchronized Integer mergeMedia(Object... params) {
            int result = -1;
            // When stopped at the cap, the track length matched maxTimeMs, so it is merged whole.
            // Otherwise the track is cut from 0 s to the recorded length, e.g. stopping at 7.9 s cuts
            // 7.9 s.
            if (maxReached) {
                result =
                        VideoAudioUtils.mergeVideoAudio(getApplication(), videoEditor, outputPath, audioPath, videoPath);
            } else {
                /*
                 * 裁剪音频长度与视频一致
                 */
                result = VideoAudioUtils.cutAudio(getApplication(), videoEditor, audioPath, aacPath, 0.0f, recordedMs / 1000f);
                // 裁剪是否成功
                if (result == 0) {
                    LogUtils.debug(TAG, "tempaacpath---" + aacPath);
                    LogUtils.debug(TAG, "audioPath---" + audioPath);
                    // If the cut reported success but left no .aac file, the uncut track is merged
                    // instead.
                    if (FileUtils2.isFileExists(aacPath))
                        // 音视频合成
                        result = VideoAudioUtils.mergeVideoAudio(getApplication(), videoEditor, outputPath, aacPath,
                                videoPath);
                    else
                        result = VideoAudioUtils.mergeVideoAudio(getApplication(), videoEditor, outputPath, audioPath,
                                videoPath);
                } else {
                    // A failed cut skips the merge call entirely.
                    result = -1;
                }
            }
            return result;
        }

        /**
         * Runs on the UI thread; it closes the dialog and clears merging whether or not the merge
         * worked.
         */
        protected void onMergeFinished(Integer result) {
            super.onPostExecute(result);
            Log.i(TAG, "onPreExecute: 合成音视频文件结束" + result);
            hideProgressDialog();
            merging = false;
            // A failed cut or merge keeps the raw recording and tells the user.
            if (result != 0) {
                Toast.makeText(getApplicationContext(), R.string.megre_video_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // 删除录制的原始文件
            FileUtils2.deleteFile(outputPath);
            // The merged file goes through the same hand-off as a microphone recording.
            handleRecordedVideo(videoPath);
        }
    }

    // 处理录制好的视频
    protected void handleRecordedVideo(String videoPath) {
        // A missing file does nothing at all. An existing file is sent to the media scanner, and
        // only a non-empty one logs the camera facing and opens the next screen with the music
        // metadata; an empty one shows a failure toast.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        File tempFile = new File(videoPath);
        if (tempFile.exists()) {
            scanVideo(videoPath);// 加入视频搜索
            if (tempFile.exists() && tempFile.length() > 0) {
                StatisticsUtils.onEventValue(getApplicationContext(),
                        "EVENT_TINY_VIDEO_RECORD_CAMERAINDEX", cameraFacing + "");
                IntentUtils.openTinyVideoFilter(TinyCameraActivity.this, videoPath, musicId,
                        musicName, musicEffect, "");
                if (recordTimeText.getVisibility() == View.VISIBLE) {
                    recordTimeText.setVisibility(View.GONE);
                }
            } else {
                ToastUtils.getInstance().showFailureToast(TinyCameraActivity.this, "录制视频失败，请重新录制");
            }
        }
    }

    /**
     * Keeps a single dialog: the first call creates it, later calls only change its message and
     * show it again. The merge progress listener calls it repeatedly with the percent.
     */
    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", message);
        } else {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sets the editor's temporary file directory to the tiny video directory, the same one
     * clearCache empties, and creates the AudioConverter that every merge shares.
     */
    private void initVideoEditor() {
        LanSoEditorBox.setTempFileDir(FileUtils2.getTinyVideoDir());
        videoEditor = new AudioConverter();
        videoEditor.setOnProgessListener(new onVideoEditorProgressListener() {
            @Override
            public void onProgress(VideoEditor v, int percent) {
                LogUtils.log("正在合成视频..." + String.valueOf(percent) + "%");
                showProgressDialog("正在合成视频..." + String.valueOf(percent) + "%");
            }
        });
    }

    /**
     * 视频扫描
     */
    private void scanVideo(String videoPath) {
        // A final one-element array lets the anonymous client reach the connection, which is built
        // only after the client object, so onScanCompleted can disconnect it.
        final VideoScanConnection[] videoScanConnection = new VideoScanConnection[1];
        videoScanConnection[0] = new VideoScanConnection(getApplicationContext(),
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        videoScanConnection[0].disconnect();
                    }
                }, videoPath);
        // Scanning starts once the service connects; the connection is closed when the scan
        // completes.
        videoScanConnection[0].connect();
    }

    /**
     * Starts the scan of scanPath as soon as the scanner service connects, with video/avc as the
     * MIME type.
     */
    class VideoScanConnection extends MediaScannerConnection {

        private final String scanPath;

        VideoScanConnection(Context context, MediaScannerConnection.MediaScannerConnectionClient client,
                            String videoPath) {
            super(context, client);
            this.scanPath = videoPath;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            super.onServiceConnected(className, service);
            scanFile(scanPath, "video/avc");
        }

    }

    /**
     * 相机录制倒计时
     */
    private final int countdownStart = 3; // 开始从3倒计时到1
    /**
     * Current countdown step; the record tap resets it to countdownStart before each run.
     */
    private int countdownRemaining = countdownStart;
    /**
     * False while the countdown animates; the record button ignores taps until it is true again.
     */
    private boolean countdownIdle = true;

    /**
     * One scale-up step per call, chained by onAnimationEnd: from 3 the text shows 3, 2, 1 with a
     * beep and hidden controls on each step, and when the counter reaches 0 it resets to 3, hides
     * the text and calls startRecording. Only the x animator has the listener, so each step fires
     * once.
     */
    private void startCountdown() {
        ObjectAnimator scaleAnimatorx = ObjectAnimator.ofFloat(countdownText, "scaleX", 1F, 1.3F);
        scaleAnimatorx.setDuration(800);
        ObjectAnimator scaleAnimatory = ObjectAnimator.ofFloat(countdownText, "scaleY", 1F, 1.3F);
        scaleAnimatory.setDuration(800);
        scaleAnimatorx.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                countdownIdle = false;
                countdownText.setVisibility(View.VISIBLE);
                hideControls();
                soundPool.play(beepSoundId, 1, 1, 0, 0, 1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                countdownRemaining--;
                if (countdownRemaining >= 1) {
                    countdownText.setText(countdownRemaining + "");
                    startCountdown();
                } else {
                    countdownIdle = true;
                    countdownRemaining = countdownStart;
                    countdownText.setVisibility(View.GONE);
                    countdownText.setText(countdownRemaining + "");
                    startRecording();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // The set's duration is applied to both child animators, replacing the 800 ms set on each
        // above.
        animatorSet.setDuration(2400);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(scaleAnimatorx, scaleAnimatory);
        animatorSet.start();
    }

    /**
     * Plays camera_butn_scale when the countdown starts and camera_butn_scale_big when recording
     * stops; the parameter shadows the recording field.
     */
    private void animateRecordButton(boolean recording) {
        if (recording) {
            Animation scaleAndBackAnimation =
                    AnimationUtils.loadAnimation(this, R.anim.camera_butn_scale);
            recordButton.startAnimation(scaleAndBackAnimation);
        } else {
            Animation scaleAndBackAnimation =
                    AnimationUtils.loadAnimation(this, R.anim.camera_butn_scale_big);
            recordButton.startAnimation(scaleAndBackAnimation);
        }
    }

    /**
     * Hides every control during the countdown; showControls brings them back in stopRecording but
     * leaves recordTimeText to the tick.
     */
    private void hideControls() {
        selectMusicButton.setVisibility(View.GONE);
        beautyButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        songTitleText.setVisibility(View.GONE);
        recordTimeText.setVisibility(View.GONE);
    }

    private void showControls() {
        selectMusicButton.setVisibility(View.VISIBLE);
        beautyButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        songTitleText.setVisibility(View.VISIBLE);
    }

    /**
     * Set from the launch URI's type parameter; stays "0" when the activity is not opened through
     * the app scheme.
     */
    private String launchType = "0";
    private boolean fromViewIntent = false;

    /**
     * Only an intent whose scheme equals the tangdouscheme string and that carries data sets
     * launchType, and fromViewIntent also needs ACTION_VIEW. Any exception is printed and the
     * defaults stay.
     */
    private void parseLaunchIntent() {
        try {

            String ixdaTiaScheme = getResources().getString(R.string.tangdouscheme);
            String intentScheme = this.getIntent().getScheme();

            if (!TextUtils.isEmpty(intentScheme) && intentScheme.equals(ixdaTiaScheme)) {
                Uri launchUri = this.getIntent().getData();
                if (launchUri != null) {
                    launchType = launchUri.getQueryParameter("type");
                    if (Intent.ACTION_VIEW.equals(this.getIntent().getAction())) {
                        fromViewIntent = true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {

        // For a scheme VIEW launch with type 0 the main screen is opened first; every back press
        // then finishes this activity.
        if (fromViewIntent && !TextUtils.isEmpty(launchType) && launchType.equals("0")) {
            IntentUtils.openMainActivityForScheme(activity, fromViewIntent);
        }
        finish();
    }
}
