/*
 * Lets the user choose a time window of a local video, crops that window into a new MP4 with the
 * Aliyun crop engine, and hands the result to the video editor. onCreate runs setup in a fixed
 * order: initData reads the source path, duration, frame size and length limit and wires the crop
 * callback; initViews binds the views; setupTimeline builds the thumbnail strip and range seek bar
 * and derives the ms-per-pixel scale; setupVideoPlayer starts the looping preview. The scroll
 * listener and the range listener both set leftProgress and rightProgress to the seek bar thumbs
 * plus scrollPos. Tapping finish runs startCrop, which sets isCropping and freezes the timeline
 * until a crop callback publishes the output or closes the screen.
 */
package com.bokecc.dance.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import com.aliyun.common.utils.DensityUtil;
import com.aliyun.common.utils.FileUtils;
import com.aliyun.common.utils.ToastUtil;
import com.aliyun.crop.AliyunCropCreator;
import com.aliyun.crop.struct.CropParam;
import com.aliyun.crop.supply.AliyunICrop;
import com.aliyun.crop.supply.CropCallback;
import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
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
import com.ixdatia.datasdk.model.FirstTakeTinyVideoSrcModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * 视频剪切，实现了预览、设定时长、剪切功能
 *
 */
public class VideoCropActivity extends BaseActivity {
    /**
     * The limit is in milliseconds. The default is 15 s, and initData overrides it
     * from preferences.
     */
    public static long MAX_CUT_DURATION_DEFAULT = 15 * 1000;// 最长多少秒
    /**
     * Length limit in ms for one cut. It caps the seek bar range and decides whether the thumbnail
     * strip is wider than the window and can scroll.
     */
    private long maxCutDuration = MAX_CUT_DURATION_DEFAULT;

    /**
     * Overlay and fan-shaped bar shown during a crop. onProgress fills the bar, and onError and
     * onCancelComplete hide the overlay again.
     */
    private FrameLayout cropProgressBg;
    private RelativeLayout cropProgressContainer;
    private FanProgressBar cropProgressBar;

    // 编辑/预览
    private static final String TAG = VideoCropActivity.class.getSimpleName();
    private VideoView videoView;
    /**
     * Supplies the duration and frame size in initData and is released in onDestroy.
     */
    private VideoInfoReader videoInfo;

    private String videoPath;

    // 裁剪
    private RecyclerView thumbnailList;
    private LinearLayout seekBarLayout;
    private RangeSeekBar rangeSeekBar;
    private TextView durationText;
    private ImageView durationArrow;
    /**
     * Scroll position at the last onScrolled that passed the touch slop. Smaller moves are
     * measured against it and are otherwise ignored.
     */
    private int lastScrollX;
    /**
     * Pixel width of the visible selection window. It is the screen width minus both edge paddings
     * and one item spacing, and setupTimeline scales the strip from it.
     */
    private int rangeWidth;
    /**
     * True while the user drags a thumb or scrolls the strip. onSeekComplete restarts playback
     * only when it is false, so seeks made during a drag leave the preview paused.
     */
    private boolean isSeeking;
    private int touchSlop;
    /**
     * Set when the last onScrolled moved at least touchSlop. onScrollStateChanged pauses playback
     * only in that case.
     */
    private boolean isScrollMoved;
    private VideoEditAdapter thumbnailAdapter;
    private ImageView positionIcon;
    /**
     * Window pixels per ms of the initial selection, computed at the end of setupTimeline.
     */
    private float pxPerMs;
    /**
     * Milliseconds of video per pixel of the full thumbnail strip. The scroll listener uses it to
     * turn scrolled pixels into scrollPos.
     */
    private float msPerPx;
    /**
     * End and start of the selected window, in ms of the source video. The preview loops between
     * them, and startCrop sends them to the engine in microseconds.
     */
    private long rightProgress;
    private long leftProgress;
    /**
     * Starts equal to the 15 s default and is replaced by the reader's duration. If that string
     * does not parse, the default stays.
     */
    private long videoDuration = MAX_CUT_DURATION_DEFAULT;
    /**
     * Time in ms at the left edge of the selection window, which comes from the strip's scroll. It
     * is 0 when the strip rests at its start.
     */
    private long scrollPos = 0;

    private void logProgress() {
        android.util.Log.d(TAG, "--anim--onProgressUpdate---->>>>>>>" + videoView.getCurrentPosition());
    }

    // 动画
    private ValueAnimator positionAnimator;

    //-------------------------------------VideoEditer-----------------------------------------------
    private MediaScannerConnection mediaScanner;

    private int videoWidth, videoHeight;
    private String cropPath;
    /*****************裁剪********************/
    private String tempDir;
    private ThumbnailGenerator thumbnailGenerator;
    /**
     * Dp sizes for the strip layout. With integer division, scrollOffsetDp is 15 + 7 = 22 dp. That
     * value is passed to the spacing decoration, and the negated pixel value is treated as the
     * strip's resting scrollX.
     */
    private int itemSpacingDp = 15;
    private int edgePaddingDp = 15;
    private int scrollOffsetDp = edgePaddingDp + itemSpacingDp / 2;

    /**
     * Shifts the selected window in time as the thumbnail strip scrolls, and pauses the preview
     * while the strip is moving.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            android.util.Log.d(TAG, "-------newState:>>>>>" + newState);
            // The timeline is frozen while a crop runs, so scroll events change nothing then.
            if (isCropping) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isSeeking = false;
            } else {
                isSeeking = true;
                // Pauses only if the last onScrolled passed the touch slop, so a tiny jitter does
                // not stop playback.
                if (isScrollMoved) {
                    if (videoView != null && videoView.isPlaying()) {
                        pauseVideo();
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
            int scrollX = computeScrollX();
            // Moves below the slop leave lastScrollX unchanged, so several small moves add up
            // until together they pass the slop.
            if (Math.abs(lastScrollX - scrollX) < touchSlop) {
                isScrollMoved = false;
                return;
            }
            isScrollMoved = true;
            android.util.Log.d(TAG, "-------scrollX:>>>>>" + scrollX);
            // At the resting position the window starts at the start of the video, so the thumb
            // values alone are the selected times.
            if (scrollX == -ScreenUtils.dip2px(VideoCropActivity.this, scrollOffsetDp)) {
                scrollPos = 0;
                leftProgress = rangeSeekBar.getSelectedMinValue();
                rightProgress = rangeSeekBar.getSelectedMaxValue();
            } else {

                if (videoView != null && videoView.isPlaying()) {
                    pauseVideo();
                }
                isSeeking = true;
                // The window's start time is its pixel scroll times msPerPx, where scrollX is
                // counted from the resting position -scrollOffset. For example, a 60000 ms video
                // with a 15000 ms limit and a 1000 px window gives a 4000 px strip and 15 ms/px,
                // so 200 px of scroll gives scrollPos = 3000 ms.
                scrollPos = (long) (msPerPx * (ScreenUtils.dip2px(VideoCropActivity.this, scrollOffsetDp) + scrollX));
                android.util.Log.d(TAG, "-------scrollPos:>>>>>" + (scrollPos));

                leftProgress = rangeSeekBar.getSelectedMinValue() + scrollPos;
                rightProgress = rangeSeekBar.getSelectedMaxValue() + scrollPos;
                android.util.Log.d(TAG, "-------leftProgress:>>>>>" + (leftProgress));
                // isSeeking was set just above, so this seek does not restart playback when it
                // completes.
                videoView.seekTo((int) leftProgress);
            }
            // Updated only after a move that passed the slop, which keeps the slop check relative
            // to the last accepted position.
            lastScrollX = scrollX;
        }

    };

    private static final int MESSAGE_POSITION = 0;

    /**
     * Delivers generated thumbnails to the adapter. A message with what equal to MESSAGE_POSITION
     * carries a VideoEditInfo, which is appended to the strip. The weak reference lets a finished
     * activity be collected while messages are still queued, and handleMessage drops a message
     * whose activity is gone.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<VideoCropActivity> activityRef;

        ActivityHandler(VideoCropActivity activity) {
            activityRef = new WeakReference<VideoCropActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final VideoCropActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (msg.what == MESSAGE_POSITION) {
                if (activity.thumbnailAdapter != null) {
                    VideoEditInfo videoEditInfo = (VideoEditInfo) msg.obj;

                    activity.thumbnailAdapter.addVideo(videoEditInfo);
                }
            }
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there. setupTimeline
     * passes it to ThumbnailGenerator, and onDestroy clears its queue.
     */
    private final ActivityHandler messageHandler = new ActivityHandler(this);

    /**
     * Maps thumb drags on the range seek bar to times in the video, pausing the preview during the
     * drag and seeking when the thumb is released.
     */
    private final RangeSeekBar.OnRangeSeekBarChangeListener rangeChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin,
                      RangeSeekBar.Thumb pressedThumb) {

            android.util.Log.d(TAG, "-----minValue----->>>>>>" + minValue);
            android.util.Log.d(TAG, "-----maxValue----->>>>>>" + maxValue);

            if (isCropping) {
                return;
            }
            // The selected range is the seek bar thumbs plus the scroll offset, so scrollPos must
            // stay current for both listeners to agree on the same times.
            leftProgress = (scrollPos + minValue);
            rightProgress = (scrollPos + maxValue);
            android.util.Log.d(TAG, "-----leftProgress----->>>>>>" + (leftProgress));
            android.util.Log.d(TAG, "-----rightProgress----->>>>>>" + (rightProgress));
            // ACTION_DOWN pauses the preview. ACTION_MOVE shows the live length: with left 3000
            // and right 10500 the label reads "7.5 s". ACTION_UP seeks with isSeeking false, so
            // onSeekComplete resumes playback at the new start.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    android.util.Log.d(TAG, "-----ACTION_DOWN---->>>>>>");
                    isSeeking = false;

                    pauseVideo();
                    break;
                case MotionEvent.ACTION_MOVE:
                    android.util.Log.d(TAG, "-----ACTION_MOVE---->>>>>>");
                    isSeeking = true;
                    durationArrow.setVisibility(View.GONE);
                    float durationSec = (rightProgress - leftProgress) / 1000.0f;
                    durationText.setText(String.format("%.1f s", durationSec));
                    break;
                case MotionEvent.ACTION_UP:
                    android.util.Log.d(TAG, "-----ACTION_UP--leftProgress--->>>>>>" + (leftProgress));
                    isSeeking = false;
                    videoView.seekTo((int) leftProgress);

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Rotation read in startCrop. At 90 or 270 degrees, width and height are swapped.
     */
    private float rotateAngle;
    /**
     * Set true only after the engine accepts startCrop, and reset in every crop callback. While it
     * is true, both timeline listeners ignore input, and back or the back button cancels the crop.
     */
    private boolean isCropping;


    private int outVideoWidth;
    private int outVideoHeight;
    /**
     * Output size cap: a frame reaching 720 wide or 960 high is scaled down in startCrop, keeping
     * its aspect ratio.
     */
    private static int MAX_OUT_WIDTH = 720;
    private static int MAX_OUT_HEIGHT = 960;
    /**
     * 音频格式不支持
     */
    private final static int ERROR_CROP_AUDIO_ID = -100003;
    /**
     * 裁切失败
     */
    private final static int ERROR_CROP_FAILED_ID = -100002;
    /**
     * Obtained in initData and released by AliyunCropCreator.destroyCropInstance in onDestroy.
     */
    private AliyunICrop cropper;
    /**
     * Stroke width of the progress ring, 5 dp. Half of it is removed from the ring radius and used
     * as the drawing offset so the stroke stays inside the 40 dp view.
     */
    private int strokeWidth;
    //-------------------------------------VideoEditer-----------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);

        // initData may finish the activity when the file is missing. The isFinishing check then
        // skips setupTimeline and setupVideoPlayer, which need the duration from initData and the
        // views from initViews.
        initData();
        initViews();
        if (isFinishing())
            return;
        setupTimeline();
        setupVideoPlayer();
        setSwipeEnable(false);
    }

    /**
     * Loads the limit, path and video metadata, connects the media scanner, and registers the crop
     * callbacks, which touch views that initViews binds later.
     */
    private void initData() {
        // 获取配置
        String crop_limit = PreferenceUtils.getLitteVideoCropMax(this);

        // A preference value that is not a number keeps the default limit. The value is used in
        // milliseconds, like the default.
        try {
            maxCutDuration = Integer.parseInt(crop_limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoPath = getIntent().getStringExtra("path");
        if (!new File(videoPath).exists()) {
            Toast.makeText(this, "视频文件不存在", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        videoInfo = new VideoInfoReader(videoPath);

        // The duration string is parsed as milliseconds. If parsing fails, the 15 s default is
        // kept.
        try {
            videoDuration = Long.valueOf(videoInfo.getDurationString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        videoWidth = videoInfo.getVideoWidth();
        videoHeight = videoInfo.getVideoHeight();

        // 初始化宽度
        rangeWidth = ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, edgePaddingDp * 2)
                - ScreenUtils.dip2px(this, itemSpacingDp);

        // touch内滚动的最小距离
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();// 下方的RecylcerView

        // Connected here so that scanOutputFile can register the cropped file later. It is
        // disconnected in onDestroy.
        mediaScanner = new MediaScannerConnection(this, null);
        mediaScanner.connect();

        cropper = AliyunCropCreator.getCropInstance(this);
        cropper.setCropCallback(new CropCallback() {
            @Override
            public void onProgress(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // runOnUiThread runs the view update on the UI thread, whatever thread the
                        // engine calls back on.
                        cropProgressBar.setProgress(progress - 1);
                    }
                });
            }

            /**
             * @param errorCode 错误码
             */
    @Override
            public void onError(final int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the overlay and shows a specific toast for the two known codes,
                        // then a general failure toast. It then returns RESULT_CANCELED and closes
                        // the screen.
                        cropProgressBg.setVisibility(View.GONE);
                        switch (errorCode) {
                            case ERROR_CROP_AUDIO_ID:
                                ToastUtil.showToast(VideoCropActivity.this, "音频不支持");
                                break;
                            case ERROR_CROP_FAILED_ID:
                                ToastUtil.showToast(VideoCropActivity.this, "裁切失败");
                                break;
                        }
                        setResult(RESULT_CANCELED, getIntent());
                        ToastUtils.getInstance().showToast(VideoCropActivity.this, "裁剪失败");
                        finish();
                    }
                });
                // Reset on the calling thread, possibly before the posted Runnable has run.
                isCropping = false;
            }

            @Override
            public void onComplete(final long outputFileSize) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Registers the new file with the media scanner and returns it with its
                        // length in ms. For example, 2000 to 12000 gives a duration of 10000. It
                        // then moves on to publishVideo.
                        scanOutputFile();
                        Intent intent = getIntent();
                        intent.putExtra("crop_path", cropPath);
                        intent.putExtra("duration", rightProgress - leftProgress);
                        setResult(RESULT_OK, intent);
                        publishVideo(cropPath);
                    }
                });
                isCropping = false;
            }

            @Override
            public void onCancelComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cropProgressBg.setVisibility(View.GONE);
                    }
                });
                // Deletes the partly written output on a background thread and closes with
                // RESULT_CANCELED.
                deleteCroppedFile();
                setResult(RESULT_CANCELED);
                finish();
                isCropping = false;
            }
        });
    }

    private void initViews() {
        // Cancels a running crop first, so the engine stops before the screen closes.
        findViewById(com.bokecc.tinyvideo.R.id.tv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isCropping) {
                    cropper.cancel();
                }
                finish();
            }
        });
        findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks a second startCrop. publishVideo enables it again
                // when the output is invalid.
                findViewById(R.id.tv_finish).setEnabled(false);
                startCrop();
            }
        });

        cropProgressContainer = (RelativeLayout) findViewById(R.id.rl_crop_progress_container);
        durationText = (TextView) findViewById(R.id.tv_crop_duration);
        durationArrow = (ImageView) findViewById(R.id.iv_crop_duration_arrow);
        strokeWidth = DensityUtil.dip2px(this, 5);
        cropProgressBg = (FrameLayout) findViewById(R.id.aliyun_crop_progress_bg);
        cropProgressBg.setVisibility(View.GONE);
        cropProgressBar = (FanProgressBar) findViewById(R.id.aliyun_crop_progress);
        cropProgressBar.setOutRadius(DensityUtil.dip2px(this, 40) / 2 - strokeWidth / 2);
        cropProgressBar.setOffset(strokeWidth / 2, strokeWidth / 2);
        cropProgressBar.setOutStrokeWidth(strokeWidth);


        seekBarLayout = (LinearLayout) findViewById(R.id.id_seekBarLayout);

        videoView = (VideoView) findViewById(R.id.uVideoView);
        positionIcon = (ImageView) findViewById(R.id.positionIcon);

        thumbnailList = (RecyclerView) findViewById(R.id.id_rv_id);
        thumbnailList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Thumbnail item width is a tenth of the screen width minus 30 dp and 12 dp. On a 1080 px
        // screen at density 3 that is (1080 - 90 - 36) / 10 = 95 px.
        thumbnailAdapter = new VideoEditAdapter(this,
                (ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, edgePaddingDp * 2) - ScreenUtils.dip2px(this, itemSpacingDp - 3)) / 10);
        thumbnailList.setAdapter(thumbnailAdapter);
        thumbnailList.addOnScrollListener(scrollListener);

    }

    /**
     * The local rangeWidth is the width of the whole strip, while this.rangeWidth stays the width
     * of the visible window.
     */
    private void setupTimeline() {
        int rangeWidth;
        int realWidth = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, edgePaddingDp * 2) - ScreenUtils
                .dip2px(this, itemSpacingDp));
        long duration = videoDuration;
        int height = ScreenUtils.dip2px(this, 55);
        boolean longVideo;
        int thumbnailCount, maxThumbnailCount = 10;
        // A video within the limit fits the window as 10 thumbnails. A longer one gets 10
        // thumbnails per limit length: 60000 ms against 15000 ms gives 40 thumbnails, and a 1000
        // px window gives a 4000 px strip.
        if (duration <= maxCutDuration) {
            longVideo = false;
            rangeWidth = this.rangeWidth;
            thumbnailCount = 10;
        } else {

            thumbnailCount = (int) (duration * 1.0f / (maxCutDuration * 1.0f) * 10);
            rangeWidth = (this.rangeWidth / maxThumbnailCount) * thumbnailCount;

            longVideo = true;
        }
        thumbnailList.addItemDecoration(new ThumbnailSpacingDecoration(ScreenUtils.dip2px(this, scrollOffsetDp),
                thumbnailCount));
        if (longVideo) {
            // The seek bar always spans at most one limit length. Later parts of a long video are
            // reached by scrolling the strip, not by the thumbs.
            rangeSeekBar = new RangeSeekBar(this, 0L, maxCutDuration);
            rangeSeekBar.setSelectedMinValue(0L);
            rangeSeekBar.setSelectedMaxValue(maxCutDuration);
        } else {
            rangeSeekBar = new RangeSeekBar(this, 0L, duration);
            rangeSeekBar.setSelectedMinValue(0L);
            rangeSeekBar.setSelectedMaxValue(duration);
        }

        // The thumbs cannot select less than 3000 ms.
        rangeSeekBar.setMin_cut_time(3000);// 设置最小值
        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(rangeChangeListener);
        seekBarLayout.addView(rangeSeekBar);


        android.util.Log.d(TAG, "-------thumbnailsCount--->>>>" + thumbnailCount);

        // Duration over strip width. For 60000 ms over 4000 px this is 15 ms/px. For a short video
        // the strip equals the window, so 10000 ms over 1000 px is 10 ms/px.
        msPerPx = (videoDuration * 1.0f / (rangeWidth * 1.0f));

        android.util.Log.d(TAG, "-------rangeWidth--->>>>" + rangeWidth);
        android.util.Log.d(TAG, "-------localMedia.getDuration()--->>>>" + (videoDuration));
        android.util.Log.d(TAG, "-------averageMsPx--->>>>" + msPerPx);

        tempDir = com.bokecc.danceshow.widget.FileUtils2.getEditVideoDir(this);
        // Each thumbnail is a tenth of the window width, whether the video is short or long, so
        // the window always shows ten of them.
        float thumbWidth = (realWidth * 1.0f) / (maxThumbnailCount * 1.0f);
        // Generates thumbnailCount frames over 0 to duration and posts each one through
        // messageHandler. onDestroy stops it.
        thumbnailGenerator = new ThumbnailGenerator(thumbWidth, height, messageHandler, videoPath, tempDir, 0L, duration,
                thumbnailCount);
        thumbnailGenerator.start();

        // The initial selection is the first limit length of a long video, or the whole of a short
        // one.
        leftProgress = 0;

        if (longVideo) {
            rightProgress = (maxCutDuration);
        } else {
            rightProgress = (duration);
        }

        pxPerMs = this.rangeWidth * 1.0f / (rightProgress - leftProgress);
        android.util.Log.d(TAG, "------averagePxMs----:>>>>>" + pxPerMs);
    }

    /**
     * The seek-complete listener is what keeps the preview looping: after updateProgress or
     * ACTION_UP seeks back with isSeeking false, playback restarts. start is called before the
     * video is prepared, and VideoView starts playback once preparation ends.
     */
    private void setupVideoPlayer() {
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        android.util.Log.d(TAG, "------ok----real---start-----");
                        android.util.Log.d(TAG, "------isSeeking-----" + isSeeking);
                        if (!isSeeking) {
                            playVideo();
                        }
                    }
                });
            }
        });
        playVideo();
    }

    /**
     * Measures the source, builds the output path and its draft record, sets up the crop, and
     * starts the engine. If MediaInfo cannot prepare, the size read in initData is used.
     */
    private void startCrop() {
        cropProgressContainer.setVisibility(View.VISIBLE);
        cropProgressBg.setVisibility(View.VISIBLE);
        cropProgressBar.setVisibility(View.VISIBLE);
        MediaInfo mInfo = new MediaInfo(videoPath);
        if (mInfo.prepare()) {
            videoWidth = mInfo.vWidth;
            videoHeight = mInfo.vHeight;
            rotateAngle = mInfo.vRotateAngle;
            if((rotateAngle == 90.0f) || (rotateAngle == 270.0f)){
                videoWidth = mInfo.vHeight;
                videoHeight = mInfo.vWidth;
            }
            outVideoHeight = videoHeight;
            outVideoWidth = videoWidth;
            LogUtils.debug(TAG, "startCrop: -- dstPath "+ " mInfo = " + mInfo.toString());
        }
        scanOutputFile();
        // The video and a dot-prefixed .txt draft record share one name stem, built from two
        // random numbers in 0 to 999.
        String nowT1 =String.valueOf(new Random().nextInt(1000));
        String nowT2 =String.valueOf(new Random().nextInt(1000));
        cropPath = FileUtils2.getSmallVideoDir() + "smallvideo-" + "-" + nowT1+ nowT2 + ".mp4";

        //-------------------------------数据保存------------------------------------------------------------------------
        DraftsVideoConfig localData = new DraftsVideoConfig();
        // The draft has empty music and effect fields, type -1 and fromAct 0. It is written with
        // toJsonString next to the output video.
        localData.setMp3name("");
        localData.setMp3id("");
        localData.setFrom("");
        localData.setEffectid("");
        localData.setType("-1");
        localData.setDefaultEffect("");
        localData.setIsfrommp3("");
        localData.setFromType("");
        localData.setFromAct("0");
        String path = FileUtils2.getSmallVideoDir() + "." + "smallvideo-" + "-" + nowT1+ nowT2 + ".txt";

        FileUtils.writeStringToFile(new File(path), localData.toJsonString(localData));

        //-------------------------------数据保存------------------------------------------------------------------------
        ScaleMode scaleMode = ScaleMode.LB;
        VideoQuality quality = VideoQuality.SD;
        CropParam cropParam = new CropParam();

        cropParam.setOutputPath(cropPath);
        cropParam.setInputPath(videoPath);

        // A 1080x1920 portrait frame becomes 540x960 (960 * 1080 / 1920). A 1920x1080 landscape
        // frame becomes 720x405. Smaller frames keep their size.
        if (videoWidth >= MAX_OUT_WIDTH || videoHeight >= MAX_OUT_HEIGHT) {

            if (videoHeight > videoWidth) {
                outVideoHeight = MAX_OUT_HEIGHT;
                outVideoWidth = outVideoHeight * videoWidth / videoHeight;
            } else {
                outVideoWidth = MAX_OUT_WIDTH;
                outVideoHeight = outVideoWidth * videoHeight / videoWidth;
            }
        }
        LogUtils.debug(TAG, "mVideoWidth : " + videoWidth + "  mOutVideoWidth : "
                + outVideoWidth + " mVideoHeight :" + videoHeight + " mOutVideoHeight: " + outVideoHeight);
        cropParam.setOutputWidth(outVideoWidth);
        cropParam.setOutputHeight(outVideoHeight);
        cropParam.setStartTime(leftProgress * 1000);// 毫秒转成微秒
        cropParam.setEndTime(rightProgress * 1000);
        cropParam.setScaleMode(scaleMode);
        cropParam.setFrameRate(25);
        cropParam.setGop(5);
        //其余参数使用默认值
        cropParam.setVideoBitrate(0);
        cropParam.setQuality(quality);
        cropParam.setFillColor(Color.BLACK);
        cropper.setCropParam(cropParam);


        // A negative result means the engine refused to start. The code is shown and the screen
        // closes. Otherwise the timeline is frozen until a callback arrives.
        int ret = cropper.startCrop();
        if (ret < 0) {
            ToastUtil.showToast(this, "裁剪失败错误码 ：" + ret);
            if (isCropping) {

                cropper.cancel();
            }
            finish();
        } else {
            isCropping = true;
            rangeSeekBar.setEnabled(false);
            thumbnailList.setEnabled(false);
        }
    }

    /**
     * Returns the horizontal scroll in pixels, assuming every item is as wide as the first visible
     * one. For example, item 3 at 95 px with left -20 gives 285 + 20 = 305. At rest, item 0 sits
     * at the decoration offset, so the result is minus that offset.
     */
    private int computeScrollX() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) thumbnailList.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();

        View firstVisibleChildView = layoutManager.findViewByPosition(position);

        int itemWidth = firstVisibleChildView.getWidth();

        return (position) * itemWidth - firstVisibleChildView.getLeft();
    }

    /**
     * Starts playback and restarts the once-per-second range check. Removing the callback before
     * posting keeps only one polling chain, even when onCreate and onResume both call this.
     */
    private void playVideo() {
        android.util.Log.d(TAG, "----videoStart----->>>>>>>");
        videoView.start();
        positionIcon.clearAnimation();
        if (positionAnimator != null && positionAnimator.isRunning()) {
            positionAnimator.cancel();
        }
        logProgress();
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.post(progressRunnable);
    }

    /**
     * Loops the preview by seeking back to leftProgress once the position reaches rightProgress.
     * Since this check runs every 1000 ms, playback may pass the end by up to about a second.
     */
    private void updateProgress() {
        long cp = videoView.getCurrentPosition();
        android.util.Log.d(TAG, "----onProgressUpdate-cp---->>>>>>>" + (cp));
        if (cp >= rightProgress) {
            videoView.seekTo((int) leftProgress);

            positionIcon.clearAnimation();
            if (positionAnimator != null && positionAnimator.isRunning()) {
                positionAnimator.cancel();
            }
            logProgress();
        }
    }

    private Handler progressHandler = new Handler();

    /**
     * Re-posts itself every 1000 ms until pauseVideo or onDestroy removes it.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            updateProgress();
            progressHandler.postDelayed(progressRunnable, 1000);
        }
    };

    /**
     * Also clears isSeeking, hides the position icon and cancels its animation. Polling stops only
     * if the video was actually playing.
     */
    private void pauseVideo() {
        isSeeking = false;
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            progressHandler.removeCallbacks(progressRunnable);
        }
        android.util.Log.d(TAG, "----videoPause----->>>>>>>");
        if (positionIcon.getVisibility() == View.VISIBLE) {
            positionIcon.setVisibility(View.GONE);
        }
        positionIcon.clearAnimation();
        if (positionAnimator != null && positionAnimator.isRunning()) {
            positionAnimator.cancel();
        }

    }

    /**
     * The preview resumes whenever the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            playVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            pauseVideo();
        }
    }

    /**
     * Stops thumbnail generation and clears both handler queues, so no message or poll reaches the
     * torn-down views. It then deletes the thumbnail directory.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (positionAnimator != null) {
            positionAnimator.cancel();
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (videoInfo != null)
            videoInfo.release();

        thumbnailList.removeOnScrollListener(scrollListener);
        if (thumbnailGenerator != null) {
            thumbnailGenerator.stopGenerate();
        }
        messageHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        if (!TextUtils.isEmpty(tempDir)) {
            com.bokecc.danceshow.widget.FileUtils2.deleteFile(new File(tempDir));
        }

        if (mediaScanner != null)
            mediaScanner.disconnect();
        // This releases the crop instance obtained in initData.
        AliyunCropCreator.destroyCropInstance();
    }

    /**
     * Does nothing until cropPath has been set.
     */
    private void scanOutputFile() {
        if (!TextUtils.isEmpty(cropPath)) {

            mediaScanner.scanFile(cropPath, "video/mp4");
        }
    }


    /**
     * File deletion runs on the AsyncTask thread pool, off the UI thread.
     */
    private void deleteCroppedFile() {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {

                FileUtils.deleteFile(cropPath);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * During a crop, back cancels the engine before closing. Otherwise the default back handling
     * applies.
     */
    @Override
    public void onBackPressed() {
        if (isCropping) {
            // 裁剪时 点击返回的处理
            cropper.cancel();
            finish();
        } else {
            super.onBackPressed();

        }
    }

    /**
     * If the output is judged invalid, shows a tip and enables the controls again so the user can
     * retry. Otherwise it builds cover images and then opens the editor with the cut file, an
     * empty music model, the same effect_params list and the cut length in ms, and closes this
     * screen. Bitmaps passed to onBitmap are ignored.
     */
    private void publishVideo(String video_path) {
        ArrayList<String> effect_params = new ArrayList<>();
        if (VideoUtil.isInvalidVideo(video_path)) {
            ToastUtils.getInstance().showTip(this, "文件太小或合成失败，请重新点击下一步！");
            findViewById(R.id.tv_finish).setEnabled(true);
            rangeSeekBar.setEnabled(true);
            thumbnailList.setEnabled(true);
        } else {
            TinyVideoFilterUtils.getCoverBitmapList(this, video_path, effect_params, new TinyVideoFilterUtils.CoverCallback() {
                        @Override
                        public void onFinished() {
                            StatisticsUtils.onEvent(activity, "EVENT_ALBUM_VIDEO_FUNNEL_CUT_NEXT");
                            TinyMp3ItemModel mp3Model = new TinyMp3ItemModel();

                            IntentUtils.openVideoEditorBase(VideoCropActivity.this, video_path, mp3Model, "0", effect_params, FirstTakeTinyVideoSrcModel.TYPE_DEFAULT_NO,
                                    false, "-1", "0", null, rightProgress - leftProgress);
                            finish();
                        }

                        @Override
                        public void onBitmap(Bitmap bitmap) {

                        }
                    }
            );
        }
    }
}
