/*
 * Lets the user pick a clip of at most maxCutDuration milliseconds from a local video, previews
 * that clip in a loop, and cuts it to a new, size-capped MP4 before opening the video editor.
 * onCreate reads the limits and media facts, builds the views, then sizes a strip of thumbnails
 * and a RangeSeekBar so the seek bar spans one maxCutDuration window while the strip scrolls under
 * it. Scrolling the strip and dragging the seek bar thumbs both rewrite leftProgress and
 * rightProgress, which the looping preview and the cut share. Tapping finish runs the cut on a
 * worker thread; progress comes back through the AudioConverter listener, and navigateToNext
 * either opens the editor or restores the controls.
 */
package com.bokecc.dance.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.AudioConverter;
import com.bokecc.basic.utils.VideoUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.danceshow.widget.FanProgressBar;
import com.bokecc.danceshow.widget.RangeSeekBar;
import com.bokecc.danceshow.widget.ThumbnailGenerator;
import com.bokecc.danceshow.widget.ThumbnailSpacingDecoration;
import com.bokecc.danceshow.widget.VideoEditAdapter;
import com.bokecc.danceshow.widget.VideoEditInfo;
import com.bokecc.danceshow.widget.VideoInfoReader;
import com.bokecc.tinyvideo.activity.TinyVideoFilterUtils;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.ixdatia.datasdk.model.FirstTakeTinyVideoSrcModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class VideoCropActivityNew extends BaseActivity {
    private static final String TAG = VideoCropActivityNew.class.getSimpleName();
    /**
     * Default clip limit in milliseconds; initData replaces it with the stored preference when
     * that parses as an integer.
     */
    public static long MAX_CUT_DURATION_DEFAULT = 15 * 1000;// 默认最长15s
    /**
     * Output caps: startCrop scales the frame so its longer side fits these bounds, keeping the
     * aspect ratio.
     */
    private static int maxVideoWidth = 720;// 最大宽度720
    private static int maxVideoHeight = 960;// 最大高度960
    private RelativeLayout progressContainer;
    private TextView durationText;
    private ImageView durationArrow;
    private FanProgressBar cropProgressBar;
    private FrameLayout cropProgressBg;
    private int progressStrokeWidth;
    private boolean isCropping;
    /**
     * Longest clip the seek bar allows, in milliseconds; it also sets how many thumbnails make one
     * screen-wide window.
     */
    private long maxCutDuration = MAX_CUT_DURATION_DEFAULT;//毫秒
    private int videoWidth;
    private int videoHeight;
    private float rotateAngle;// 旋转角度
    private int outVideoWidth;// 实际输出宽度
    private int outVideoHeight;// 实际输出高度
    private String videoPath;
    private String outputPath;
    /**
     * Video length in ms; it stays at the 15 s default if the reader's duration string does not
     * parse as a long.
     */
    private long videoDuration = MAX_CUT_DURATION_DEFAULT;
    /**
     * Milliseconds by which the thumbnail strip is scrolled past its start; it is added to both
     * seek bar values to get absolute clip times.
     */
    private long scrollOffsetMs = 0L;
    private int sideMarginDp = 15;
    private int thumbInsetDp = 15;
    /**
     * With integer division this is 15 + 7 = 22 dp, the leading gap before the first thumbnail and
     * the strip's unscrolled scroll offset.
     */
    private int leadingOffsetDp = sideMarginDp + thumbInsetDp / 2;
    private LinearLayout seekBarLayout;
    private RangeSeekBar rangeSeekBar;
    /**
     * Two scales: msPerPx maps strip scroll pixels to video time and pxPerMs maps seek bar pixels
     * to time; both come from initSeekBar.
     */
    private float msPerPx;
    private float pxPerMs;
    /**
     * Absolute clip start and end in ms; the preview loop, the cut and the duration given to the
     * editor all read these.
     */
    private long leftProgress;
    private long rightProgress;
    private int rangeWidth;
    private RecyclerView thumbRecyclerView;
    private ImageView positionIcon;
    private VideoEditAdapter thumbAdapter;
    private VideoInfoReader videoInfo;
    private int touchSlop;
    /**
     * Last strip scroll position that was acted on, so moves smaller than touchSlop are ignored.
     */
    private int lastScrollX;
    private MediaScannerConnection mediaScanner;
    /**
     * True while the user scrolls or drags; onSeekComplete only resumes playback when it is false.
     */
    private boolean isSeeking;
    private boolean isScrollMoved;
    private VideoView videoView;
    private ValueAnimator durationAnimator;
    private String thumbDirPath;
    private ThumbnailGenerator thumbTask;
    private AudioConverter videoCutter = null;
    private Thread cutThread = null;
    /**
     * Wall-clock start of the cut, used only to log how long it took.
     */
    private long cutStartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData may call finish when the file is missing; initViews still runs, then the
        // isFinishing check skips the setup that needs video data.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        initData();
        initViews();
        if (isFinishing()) {
            return;
        }
        initSeekBar();
        initPlayer();
        setSwipeEnable(false);
        initVideoCutter();
    }

    //初始化回话
    protected void initVideoCutter() {
        // The progress listener is set once here and cleared by cancelCrop, so a cancelled cut
        // cannot reach the completion branch below.
        videoCutter = new AudioConverter();
        videoCutter.setOnProgessListener(new onVideoEditorProgressListener() {
            @Override
            public void onProgress(VideoEditor v, int percent) {
                LogUtils.i(TAG, " video editor percent " + percent);
                // The editor may report progress off the main thread, so the view update is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows one point less than reported so the bar reads 99 at completion,
                        // with the finish steps that follow taking over.
                        cropProgressBar.setProgress(percent - 1);
                    }
                });
                // Reaching 100 is the only success path: it scans the new file, sets RESULT_OK and
                // moves on. isCropping turns false afterwards, so the worker's own follow-up check
                // does nothing.
                if (percent == 100) {
                    LogUtils.i(TAG, " crop cost time " + (System.currentTimeMillis() - cutStartTime));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            scanOutputFile();
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            navigateToNext(outputPath);
                            isCropping = false;
                        }
                    });

                }
            }
        });
    }

    private void initData() {
        // A value that does not parse is caught and logged, leaving maxCutDuration at its previous
        // value.
        String mVideoMaxLength = PreferenceUtils.getLitteVideoCropMax(this);
        try {
            maxCutDuration = Integer.parseInt(mVideoMaxLength);
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoPath = this.getIntent().getStringExtra("path");
        if (!new File(videoPath).exists()) {
            Toast.makeText(this, "视频文件不存在", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        videoInfo = new VideoInfoReader(videoPath);
        try {
            videoDuration = Long.valueOf(videoInfo.getDurationString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        videoWidth = videoInfo.getVideoWidth();
        videoHeight = videoInfo.getVideoHeight();

        // Width of one seek window: screen minus both side margins and the thumb inset. On a 1080
        // px screen at 3x density this is 1080 - 90 - 45 = 945 px.
        rangeWidth = ScreenUtils.getScreenWidth(VideoCropActivityNew.this)
                - ScreenUtils.dip2px(VideoCropActivityNew.this, sideMarginDp * 2)
                - ScreenUtils.dip2px(VideoCropActivityNew.this, thumbInsetDp);
        // Scroll moves shorter than the platform touch slop are treated as no movement in
        // onScrolled.
        touchSlop = ViewConfiguration.get(VideoCropActivityNew.this).getScaledTouchSlop();
        // Connected here so scanOutputFile can register output files; onDestroy disconnects it.
        mediaScanner = new MediaScannerConnection(this, null);
        mediaScanner.connect();
    }

    private void initViews() {
        findViewById(com.bokecc.tinyvideo.R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A back tap during a cut first cancels the worker and deletes the partial output.
                if (isCropping) {
                    cancelCrop();
                    isCropping = false;
                }
                finish();
            }
        });

        // 完成
        findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so a second tap cannot start a parallel cut; navigateToNext
                // enables it again when the result is invalid.
                findViewById(R.id.tv_finish).setEnabled(false);
                VideoCropActivityNew.this.startCrop();
            }
        });

        progressContainer = (RelativeLayout) findViewById(R.id.rl_crop_progress_container);
        durationText = (TextView) findViewById(R.id.tv_crop_duration);
        durationArrow = (ImageView) findViewById(R.id.iv_crop_duration_arrow);

        progressStrokeWidth = AppUtils2.dpToPx(this, 5f);
        cropProgressBg = (FrameLayout) findViewById(R.id.aliyun_crop_progress_bg);
        cropProgressBg.setVisibility(View.GONE);
        cropProgressBar = (FanProgressBar) findViewById(R.id.aliyun_crop_progress);
        // Outer radius is half of a 40 dp circle minus half the 5 dp stroke, so the stroke stays
        // inside the view; the offset centres it the same way.
        cropProgressBar.setOutRadius(AppUtils2.dpToPx(this, 40f) / 2 - progressStrokeWidth / 2);
        cropProgressBar.setOffset(progressStrokeWidth / 2, progressStrokeWidth / 2);
        cropProgressBar.setOutStrokeWidth(progressStrokeWidth);

        seekBarLayout = (LinearLayout) findViewById(R.id.id_seekBarLayout);
        videoView = (VideoView) findViewById(R.id.uVideoView);
        positionIcon = (ImageView) findViewById(R.id.positionIcon);
        thumbRecyclerView = (RecyclerView) findViewById(R.id.id_rv_id);
        thumbRecyclerView.setLayoutManager(new LinearLayoutManager(VideoCropActivityNew.this, LinearLayoutManager.HORIZONTAL, false));
        // Each thumbnail is a tenth of the seek window, so ten thumbnails fill the screen. The
        // inset here is 3 dp less than in rangeWidth, making thumbs slightly wider.
        int thumbSize = (ScreenUtils.getScreenWidth(VideoCropActivityNew.this) - ScreenUtils.dip2px(this, sideMarginDp * 2)
                - ScreenUtils.dip2px(this, thumbInsetDp - 3)) / 10;
        thumbAdapter = new VideoEditAdapter(VideoCropActivityNew.this, thumbSize);
        thumbRecyclerView.setAdapter(thumbAdapter);
        thumbRecyclerView.addOnScrollListener(scrollListener);
    }

    private void initSeekBar() {
        final long rangeMs = videoDuration;
        boolean isOverflowed;
        int thumbnailsCount;
        final int rangeWidth;
        // Short videos fit in one window with ten thumbnails. Longer ones get ten per
        // maxCutDuration: a 45 s video with a 15 s limit gets 30 thumbnails and a strip three
        // windows wide.
        if (rangeMs <= maxCutDuration) {
            isOverflowed = false;
            thumbnailsCount = 10;
            rangeWidth = this.rangeWidth;
        } else {
            isOverflowed = true;
            thumbnailsCount = (int) (rangeMs * 1.0f / (maxCutDuration * 1.0f) * 10);
            // Integer division first, so with a 945 px window each thumbnail counts 94 px and the
            // 30-thumbnail strip is 2820 px.
            rangeWidth = this.rangeWidth / 10 * thumbnailsCount;
        }
        thumbRecyclerView.addItemDecoration(new ThumbnailSpacingDecoration(ScreenUtils.dip2px(this, leadingOffsetDp),
                thumbnailsCount));
        if (isOverflowed) {
            // For long videos the seek bar itself covers only one maxCutDuration window; scrolling
            // the strip shifts that window along the video.
            rangeSeekBar = new RangeSeekBar(this, 0L, maxCutDuration);
            rangeSeekBar.setSelectedMinValue(0L);
            rangeSeekBar.setSelectedMaxValue(maxCutDuration);
        } else {
            rangeSeekBar = new RangeSeekBar(this, 0L, rangeMs);
            rangeSeekBar.setSelectedMinValue(0L);
            rangeSeekBar.setSelectedMaxValue(rangeMs);
        }

        // The bar will not let the two thumbs come closer than 3 s.
        rangeSeekBar.setMin_cut_time(3000L);//设置最小裁剪时间
        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(rangeChangeListener);
        seekBarLayout.addView(rangeSeekBar);
        Log.d(TAG, "-------thumbnailsCount--->>>>" + thumbnailsCount);
        // Uses the full strip width: 45000 ms over 2820 px gives about 16 ms per scrolled pixel.
        msPerPx = videoDuration * 1.0f / rangeWidth * 1.0f;
        Log.d(TAG, "-------rangeWidth--->>>>" + rangeWidth);
        Log.d(TAG, "-------localMedia.getDuration()--->>>>" + videoDuration);
        Log.d(TAG, "-------averageMsPx--->>>>" + msPerPx);

        thumbDirPath = com.bokecc.danceshow.widget.FileUtils2.getEditVideoDir(VideoCropActivityNew.this);
        float screenWidth = (ScreenUtils.getScreenWidth(VideoCropActivityNew.this) - ScreenUtils.dip2px(this, sideMarginDp * 2)
                - ScreenUtils.dip2px(this, thumbInsetDp)) * 1.0f / 10.0f;
        int thumbHeight = ScreenUtils.dip2px(this, 55);
        // Thumbnails are produced in the background and delivered through progressHandler, which
        // adds each one to the adapter as it arrives.
        thumbTask = new ThumbnailGenerator(screenWidth, thumbHeight, progressHandler, videoPath,
                thumbDirPath, 0L, rangeMs, thumbnailsCount);
        thumbTask.start();
        leftProgress = 0;

        if (isOverflowed) {
            rightProgress = maxCutDuration;
        } else {
            rightProgress = rangeMs;
        }

        //pixel per millisecond
        pxPerMs = this.rangeWidth * 1.0f / (rightProgress - leftProgress);
        Log.d(TAG, "------averagePxMs----:>>>>>" + pxPerMs);
    }


    private void initPlayer() {
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A seek started by a scroll or drag only resumes playback after the user has let
                // go; otherwise each seek completion restarts playback.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        Log.d(TAG, "------ok----real---start-----");
                        Log.d(TAG, "------isSeeking-----" + isSeeking);

                        if (!isSeeking) {
                            startPlayback();
                        }
                    }
                });

            }
        });
        // Starts playback and the 1 s loop check right away, without waiting for prepare.
        startPlayback();
    }

    private void startCrop() {
        progressContainer.setVisibility(View.VISIBLE);
        cropProgressBg.setVisibility(View.VISIBLE);
        cropProgressBar.setVisibility(View.VISIBLE);

        // 获取旋转角度和分辨率
        MediaInfo mInfo = new MediaInfo(videoPath);
        if (mInfo.prepare()) {
            videoWidth = mInfo.vWidth;
            videoHeight = mInfo.vHeight;
            rotateAngle = mInfo.vRotateAngle;
            if (rotateAngle == 90 || rotateAngle == 270) {
                videoWidth = mInfo.vHeight;
                videoHeight = mInfo.vWidth;
            }
            outVideoHeight = videoHeight;
            outVideoWidth = videoWidth;
            LogUtils.d(TAG, "startCrop: -- dstPath  mInfo = " + mInfo.toString());
        }

        // At this point outputPath still holds the previous attempt's file, or nothing on the
        // first run, which the scan skips.
        scanOutputFile();
        // Two random numbers up to 999 are joined into one suffix, shared by the MP4 and the
        // hidden .txt draft config written next to it.
        String rd = String.valueOf(new Random().nextInt(1000)) + String.valueOf(new Random().nextInt(1000));
        outputPath = FileUtils2.getSmallVideoDir() + "smallvideo--" + rd + ".mp4";

        DraftsVideoConfig configs = new DraftsVideoConfig();
        configs.setMp3name("");
        configs.setMp3id("");
        configs.setFrom("");
        configs.setEffectid("");
        configs.setType("-1");
        configs.setDefaultEffect("");
        configs.setIsfrommp3("");
        configs.setFromType("");
        configs.setFromAct("0");
        String savePath = FileUtils2.getSmallVideoDir() + ".smallvideo--" + rd + ".txt";
        try {
            FileUtils2.writeString(new File(savePath), DraftsVideoConfig.toJsonString(configs));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 超过限制的视频设置最大限制
        if (videoWidth >= maxVideoWidth || videoHeight >= maxVideoHeight) {
            if (videoHeight > videoWidth) {
                outVideoHeight = maxVideoHeight;
                outVideoWidth = maxVideoHeight * videoWidth / videoHeight;
            } else {
                outVideoWidth = maxVideoWidth;
                outVideoHeight = maxVideoWidth * videoHeight / videoWidth;
            }
        }
        LogUtils.d(TAG, "mVideoWidth : " + videoWidth + "  mOutVideoWidth : " + outVideoWidth
                + " mVideoHeight :" + videoHeight + " mOutVideoHeight: " + outVideoHeight);
        isCropping = true;
        // The seek bar and strip are locked while cutting, and the listeners also return early on
        // isCropping, so the clip range cannot change mid-cut.
        rangeSeekBar.setEnabled(false);
        thumbRecyclerView.setEnabled(false);
        if (videoCutter != null) {
            cutThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Start and length are passed in seconds: leftProgress 12000 and rightProgress
                    // 27000 cut 15.0 s from 12.0 s. The final 2000 is passed as is.
                    videoCutter.executeVideoCutExact(videoPath, "h264", outputPath,
                            leftProgress / 1000f, (rightProgress - leftProgress) / 1000f, outVideoWidth,
                            outVideoHeight, 2000);
                    // A cut that failed, or ended without reporting 100 %, hides the progress and
                    // takes navigateToNext's failure branch, which gives the controls back.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isCropping) {
                                isCropping = false;
                                cropProgressBg.setVisibility(View.GONE);
                                navigateToNext(null);
                            }
                        }
                    });
                    // Cleared so a later cancelCrop does nothing once the worker has finished.
                    cutThread = null;
                }
            });
            cutStartTime = System.currentTimeMillis();
            cutThread.start();
        }
    }


    private void cancelCrop() {
        // Acts only while a worker thread is recorded, so a back tap after the cut has finished
        // does not delete the output.
        if (cutThread != null) {
            cutThread = null;
            videoCutter.cancel();
            videoCutter.setOnProgessListener(null);
            deleteTempFile();
            setResult(RESULT_CANCELED);
        }
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.d(TAG, "-------newState:>>>>>" + newState);
            // While cutting, scroll events are ignored so the range handed to the cutter stays
            // fixed.
            if (isCropping) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isSeeking = false;
            } else {
                isSeeking = true;
                // Playback is paused only for scrolls that onScrolled counted as real movement,
                // not for a touch that stays within the slop.
                if (isScrollMoved) {
                    if (videoView != null && videoView.isPlaying()) {
                        pausePlayback();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (isCropping) {
                return;
            }
            isSeeking = false;

            // Scroll events report only deltas, so the absolute position is rebuilt from the first
            // visible thumbnail each time.
            int scrollXDistance = computeScrollX();

            if (Math.abs(lastScrollX - scrollXDistance) < touchSlop) {
                isScrollMoved = false;
            } else {
                isScrollMoved = true;
                Log.d(TAG, "-------scrollX:>>>>>" + scrollXDistance);

                // This is the position the code treats as unscrolled: the leading gap makes the
                // first thumbnail's left edge sit at +22 dp, so the offset resets to zero.
                if (scrollXDistance == -ScreenUtils.dip2px(VideoCropActivityNew.this, leadingOffsetDp)) {
                    scrollOffsetMs = 0;
                    leftProgress = rangeSeekBar.getSelectedMinValue();
                    rightProgress = rangeSeekBar.getSelectedMaxValue();
                } else {
                    if (videoView != null && videoView.isPlaying()) {
                        // Paused before isSeeking is set, because pausePlayback clears that flag.
                        pausePlayback();
                    }
                    isSeeking = true;
                    // The leading gap is added back so the unscrolled position maps to 0 ms. With
                    // a 66 px gap, scrollX 234 gives 300 px × 16 = 4800 ms.
                    scrollOffsetMs = (long) (msPerPx * (ScreenUtils.dip2px(VideoCropActivityNew.this,
                            leadingOffsetDp) + scrollXDistance));
                    Log.d(TAG, "-------scrollPos:>>>>>" + scrollOffsetMs);
                    leftProgress = rangeSeekBar.getSelectedMinValue() + scrollOffsetMs;
                    rightProgress = rangeSeekBar.getSelectedMaxValue() + scrollOffsetMs;
                    Log.d(TAG, "-------leftProgress:>>>>>" + leftProgress);
                    // Seeks the preview to the new start; with isSeeking true the seek completion
                    // will not restart playback until scrolling stops.
                    videoView.seekTo((int) leftProgress);
                }
                lastScrollX = scrollXDistance;
            }
        }
    };


    private int computeScrollX() {
        // Assumes all thumbnails are the same width; e.g. item 3 of 94 px with left edge -20 gives
        // 3 × 94 + 20 = 302 px scrolled.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) thumbRecyclerView.getLayoutManager();
        int currentPosition = linearLayoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = linearLayoutManager.findViewByPosition(currentPosition);
        int itemWidth = firstVisibleChildView.getWidth();
        return currentPosition * itemWidth
                - firstVisibleChildView.getLeft();
    }


    /**
     * Static and holding the activity only weakly, so pending thumbnail messages do not keep a
     * destroyed activity alive; messages that arrive after that are dropped.
     */
    private static class CropProgressHandler extends Handler {

        private final WeakReference<VideoCropActivityNew> activityRef;

        CropProgressHandler(VideoCropActivityNew ref) {
            activityRef = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(final Message msg) {
            VideoCropActivityNew act = activityRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                // What 0 carries one ready thumbnail, appended to the strip in arrival order.
                case 0:
                    VideoEditInfo videoEditInfo = (VideoEditInfo) msg.obj;
                    if (act.thumbAdapter != null) {
                        act.thumbAdapter.addVideo(videoEditInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private final CropProgressHandler progressHandler = new CropProgressHandler(this);
    // 视频裁减的时间值在此
    private final RangeSeekBar.OnRangeSeekBarChangeListener rangeChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, long minValue, long maxValue, int action, boolean isMin,
                                   RangeSeekBar.Thumb pressedThumb) {
            Log.d(TAG, "-----minValue----->>>>>>" + minValue);
            Log.d(TAG, "-----maxValue----->>>>>>" + maxValue);
            if (isCropping) {
                return;
            }
            // Seek bar values are relative to the visible window, so the scroll offset is added:
            // window 2000..17000 with a 4800 offset gives 6800..21800.
            leftProgress = scrollOffsetMs + minValue;
            rightProgress = scrollOffsetMs + maxValue;
            Log.d(TAG, "-----leftProgress----->>>>>>" + leftProgress);
            Log.d(TAG, "-----rightProgress----->>>>>>" + rightProgress);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "-----ACTION_DOWN---->>>>>>");
                    isSeeking = false;
                    pausePlayback();
                    break;
                // After the drag the preview seeks to the new start; since isSeeking is now false,
                // the seek completion resumes playback.
                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "-----ACTION_UP--leftProgress--->>>>>>" + leftProgress);
                    isSeeking = false;
                    videoView.seekTo((int) leftProgress);
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d(TAG, "-----ACTION_MOVE---->>>>>>");
                    isSeeking = true;
                    durationArrow.setVisibility(View.GONE);
                    // The live label shows the selection length, e.g. 6800..21800 reads as 15.0 s.
                    float durationSec = (rightProgress - leftProgress) / 1000f;
                    durationText.setText(String.format("%.1f s", durationSec));
                    break;
                default:
                    break;
            }
        }
    };

    private Handler handler = new Handler();
    /**
     * Runs once a second while playing to loop the preview back to the clip start; startPlayback
     * schedules it and pausePlayback stops it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updatePlaybackProgress();
            handler.postDelayed(progressRunnable, 1000L);
        }
    };

    private void logAnimProgress() {
        Log.d(TAG, "--anim--onProgressUpdate---->>>>>>>" + videoView.getCurrentPosition());
    }

    private void startPlayback() {
        Log.d(TAG, "----videoStart----->>>>>>>");
        videoView.start();
        positionIcon.clearAnimation();
        if (durationAnimator != null && durationAnimator.isRunning()) {
            durationAnimator.cancel();
        }
        logAnimProgress();

        // Removed before posting so repeated starts from onResume and seek completions keep one
        // loop, not several.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    private void updatePlaybackProgress() {
        long currentPosition = videoView.getCurrentPosition();
        Log.d(TAG, "----onProgressUpdate-cp---->>>>>>>" + currentPosition);
        // Polling each second means playback can run up to a second past rightProgress before it
        // jumps back to leftProgress.
        if (currentPosition >= rightProgress) {
            videoView.seekTo((int) leftProgress);
            positionIcon.clearAnimation();

            if (durationAnimator != null && durationAnimator.isRunning()) {
                durationAnimator.cancel();
            }

            logAnimProgress();
        }
    }


    private void pausePlayback() {
        isSeeking = false;
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            // The loop is stopped only when the player was actually playing; otherwise it keeps
            // being rescheduled.
            handler.removeCallbacks(progressRunnable);
        }

        Log.d(TAG, "----videoPause----->>>>>>>");
        if (positionIcon.getVisibility() == View.VISIBLE) {
            positionIcon.setVisibility(View.GONE);
        }

        positionIcon.clearAnimation();
        if (durationAnimator != null && durationAnimator.isRunning()) {
            durationAnimator.cancel();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Playback restarts on every resume, including the first, right after initPlayer has
            // already started it.
            startPlayback();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (durationAnimator != null) {
            durationAnimator.cancel();
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (videoInfo != null) {
            videoInfo.release();
        }
        thumbRecyclerView.removeOnScrollListener(scrollListener);
        if (thumbTask != null) {
            // Stops thumbnail work and drops queued thumbnail messages and loop callbacks before
            // the thumbnail directory is deleted.
            thumbTask.stopGenerate();
        }
        progressHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        if (!TextUtils.isEmpty(thumbDirPath)) {
            com.bokecc.danceshow.widget.FileUtils2.deleteFile(new File(thumbDirPath));
        }
        if (mediaScanner != null) {
            mediaScanner.disconnect();
        }
    }


    private void scanOutputFile() {
        if (!TextUtils.isEmpty(outputPath)) {
            // Adds the MP4 to the media store so it shows up in other apps. It is called both
            // before a new cut and on success.
            mediaScanner.scanFile(outputPath, "video/mp4");
        }
    }

    private void deleteTempFile() {
        // Deletes the partial output on a pool thread so cancelling does not block the UI.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                FileUtils2.deleteFile(outputPath);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onBackPressed() {
        // Back during a cut cancels it and closes the screen without waiting for the worker.
        if (isCropping) {
            cancelCrop();
            isCropping = false;
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void navigateToNext(final String videoPath) {
        final ArrayList<String> gopPics = new ArrayList<>();
        // Failure path re-enables the finish button, seek bar and strip so the user can adjust the
        // range and retry.
        if (VideoUtil.isInvalidVideo(videoPath)) {
            ToastUtils.getInstance().show(this, "文件太小或合成失败，请重新点击下一步！");
            findViewById(R.id.tv_finish).setEnabled(true);
            rangeSeekBar.setEnabled(true);
            thumbRecyclerView.setEnabled(true);
        } else {
            // Cover frames are gathered into gopPics before the editor opens; the editor also gets
            // the clip length in ms, right minus left.
            TinyVideoFilterUtils.getCoverBitmapList(this, videoPath, gopPics, new TinyVideoFilterUtils.CoverCallback() {
                @Override
                public void onFinished() {
                    StatisticsUtils.onEvent(activity, "EVENT_ALBUM_VIDEO_FUNNEL_CUT_NEXT");
                    TinyMp3ItemModel mp3item = new TinyMp3ItemModel();
                    IntentUtils.openVideoEditorBase(VideoCropActivityNew.this, videoPath, mp3item, "0", gopPics, FirstTakeTinyVideoSrcModel.TYPE_DEFAULT_NO,
                            false, "-1", "0", null, (rightProgress - leftProgress));
                    // Closes the crop screen once the editor has been opened, so back from the
                    // editor skips it.
                    finish();
                }

                @Override
                public void onBitmap(Bitmap bitmap) {
                }
            });
        }
    }
}
