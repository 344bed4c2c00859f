/*
 * Wraps an ijkplayer ListIjkVideoView in a ratio-keeping frame and adds a cover screen, overlay
 * controls, a seek bar, buffering spinners, a like animation and an end screen. A cover tap runs
 * playWithNetworkCheck, then getPlayUrl, which stops any other holder-registered player and
 * fetches a URL list; setPlayUrls then hands the first URL to playUrl. When the player reports
 * prepared, onVideoPrepared stores it as mediaPlayer, reads the duration, seeks past the head
 * time, starts playback, takes a wake lock and sends watch reports. A PlayerHandler drives
 * progress polling, auto-hiding of controls and deferred seeks through messages 101, 102 and 103.
 * A Timer counts played seconds into playTime for the play-speed reports, and release or destroy
 * tear this state down.
 */
package com.bokecc.dance.player.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.TimeFormatUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.analytics.VideoHitsLogger;
import com.bokecc.dance.player.interfaces.VideoOperation.PlayerActionCallback;
import com.bokecc.dance.player.media.MediaWrapperHolder;
import com.bokecc.dance.task.PlaySpeedTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.bokecc.live.view.PeriscopeLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.GoodVideoModel;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.VideoHitsModel;
import com.ixdatia.libijk.core.ListIjkVideoView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

import retrofit2.Call;
import retrofit2.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Description: 统一播放器控件
 */
public class MediaWrapperView extends RatioFrameLayout {

    /**
     * Touches reach this detector only while touchEnabled is set. onDown returns true so the
     * detector keeps receiving the rest of the gesture, which it needs to tell a double tap from a
     * single tap.
     */
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap plays the like animation, and may send a like request, unless an ad is
            // playing.
            if (!playAd) {
                playLikeAnimation(0, 0);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the double-tap timeout has passed without a second tap, so a double
            // tap never also toggles the controls.
            toggleControls();
            return true;
        }
    };
    /**
     * Progress values are in milliseconds, because updateDuration sets the seek bar's max to the
     * player duration.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            if (mediaPlayer != null) {
                if (fromUser) {

                    // A drag to the very end is pulled back 100 ms, so the later seek lands just
                    // before the end and not on it. For example, a duration of 60000 gives
                    // seekPosition 59900.
                    if (progress == mediaPlayer.getDuration()) {
                        progress -= 100;
                    }
                    // The drag only records the target here; the real seek happens when message
                    // 103 is handled after the finger lifts.
                    seekPosition = progress;

                    positionText
                            .setText(TimeFormatUtils.formatDuration(seekPosition));
                }
                // Runs for user drags and also for the setProgress calls in updateProgress, so
                // playPercent follows both normal playback and seeking.
                updatePlayPercent(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops progress polling (101) so it cannot move the thumb under the finger, and
            // cancels auto-hide (102) so the controls stay up while dragging.
            if (mediaPlayer != null) {
                if (handler != null) {
                    handler.removeMessages(101);
                    handler.removeMessages(102);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mediaPlayer != null) {
                if (handler != null) {
                    // Both messages carry the same 50 ms delay, so the handler delivers them in
                    // the order sent: the seek (103) runs before polling (101) resumes.
                    // showControls then re-arms auto-hide.
                    handler.sendEmptyMessageDelayed(103, 50);
                    handler.sendEmptyMessageDelayed(101, 50);
                }
                showControls();
            }
        }
    };

    /**
     * Null until onVideoPrepared assigns the video view, and cleared again by release. The null
     * checks on it throughout decide whether play, pause, seek and progress calls do anything.
     */
    private MediaController.MediaPlayerControl mediaPlayer;

    /**
     * Holds the video, controls, bottom bar, like layer and buffer spinner. On full screen this
     * whole container moves between this view and the activity's content root.
     */
    private FrameLayout playerContainer;
    private ListIjkVideoView videoView;
    private View controlLayout;
    private ImageView screenSizeButton;
    private ImageView prePlayButton;
    private ImageView playButton;
    private SeekBar progressSeekBar;
    private TextView controlTitle;
    private TextView durationText;
    private TextView positionText;

    /**
     * Inflated straight into this view after playerContainer, so it draws on top of the video
     * until playback is prepared.
     */
    private FrameLayout coverLayout;
    private ImageView coverPlay;
    private ImageView coverImg;
    private FrameLayout coverPlayLayout;
    private TextView coverTitle;
    private TextView coverTag;
    private TextView coverDuration;

    private ProgressBar loadingProgress;
    private ProgressBar bufferProgress;
    private ProgressBar bottomProgress;
    private PeriscopeLayout periscopeLayout;
    private View finishView;

    /**
     * Watched percent derived from seek bar progress in updatePlayPercent, and passed as the rate
     * in play-speed reports.
     */
    public int playPercent = 0;
    private PowerManager.WakeLock wakeLock;

    /**
     * Server-supplied URL list. urlIndex picks the entry whose cdn_source and define are reported;
     * in this class it is only ever set to 0.
     */
    private ArrayList<PlayUrl> playUrls;
    private int urlIndex;
    private Videoinfo videoInfo;
    private String videoId;
    /**
     * In seconds; seekToHeadTime multiplies it by 1000 for the player.
     */
    private int headTime;
    private int currentPos;
    private int duration;
    /**
     * Rebuilt on each play request from the current time plus this view's hash code.
     */
    private String uniqueId;
    /**
     * Counts delayed duration polls in updateDuration; onVideoPrepared resets it to 0.
     */
    private int retryCount = 0;
    /**
     * Set on every full-screen toggle; release ignores calls made within 300 ms of it.
     */
    private long lastToggleTime = 0;

    private GestureDetector gestureDetector;
    private Context context;
    private boolean fullScreen = false;
    /**
     * Cleared by release so taps do nothing on a torn-down player, and set again on prepare.
     */
    private boolean touchEnabled = true;
    /**
     * Reflects only this class's own start and pause calls, not the player's real state.
     * PlaybackTimerTask reads it from the Timer thread.
     */
    private boolean playing;
    private boolean liked = false;
    private boolean shouldRelease = true;
    private boolean continuePlay = false;

    private View.OnClickListener shareListener;
    private View.OnClickListener coverClickListener;
    private View.OnClickListener releaseListener;
    private io.reactivex.disposables.Disposable disposable;

    /**
     * When set, onVideoCompleted shows the caller-supplied finishView instead of inflating the
     * default end screen.
     */
    private boolean layoutFinished = false;
    private int seekPosition;

    /**
     * playTimer ticks once per second and adds to playTime, in seconds, while playing. startTime
     * marks the play request so bufferTime can be measured, and playId tags the reports.
     */
    private Timer playTimer;
    private PlaybackTimerTask playTimeTask;
    private String playId;
    private long startTime, playTime;
    private long bufferTime;
    private long lastCompleteTime;
    private String source;
    private String clientModule;

    private PlayerActionCallback operationListener;
    private IMediaPlayer.OnPreparedListener preparedListener;
    /**
     * Created lazily in playUrl and set to null in release and destroy, so every use checks it for
     * null.
     */
    private Handler handler;
    private boolean playAd = false;

    /**
     * Chains to the two-argument constructor, which runs init.
     */
    public MediaWrapperView(@NonNull Context context) {
        this(context, null);
    }

    public MediaWrapperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaWrapperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The order matters. The container must exist before the video view is added to it, the
     * controls are inflated into the container, and the cover is inflated into this view
     * afterwards so it draws above. Listeners come last because they point at all of these views.
     */
    private void init(Context context) {
        this.context = context;
        setClickable(true);

        initPlayerContainer();
        initVideoView();
        initControlLayout();
        initCoverLayout();
        initListeners();

        // Starts with nothing showing. This hides the bottom bar that hideControls has just made
        // visible.
        hideControls();
        setBottomProgressVisibility(View.GONE);
    }

    private void initPlayerContainer() {
        playerContainer = new FrameLayout(getContext());
        playerContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        playerContainer.setClickable(true);

        // The container fills this view and becomes its first child.
        FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        super.addView(playerContainer, ps);
    }

    private void initVideoView() {
        FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        videoView = new ListIjkVideoView(getContext());
        videoView.setClickable(true);
        // Index 0 keeps the video surface below every overlay added to the container later.
        playerContainer.addView(videoView, 0, ps);
    }

    private void initControlLayout() {
        // Inflates into playerContainer, which is a child of this view, so the findViewById calls
        // on this view find the inflated children.
        View.inflate(context, R.layout.layout_media_control, playerContainer);
        controlLayout = findViewById(R.id.fl_control);
        screenSizeButton = (ImageView) findViewById(R.id.playScreenSizeBtn);
        playButton = (ImageView) findViewById(R.id.btnPlay);
        prePlayButton = (ImageView) findViewById(R.id.pre_play_btn);
        progressSeekBar = (SeekBar) findViewById(R.id.skbProgress);
        // Disabled until updateDuration knows the duration and sets the max.
        progressSeekBar.setEnabled(false);
        controlTitle = (TextView) findViewById(R.id.tv_title_control);
        durationText = (TextView) findViewById(R.id.videoDuration);
        positionText = (TextView) findViewById(R.id.currentPosition);
        positionText.setText(TimeFormatUtils.formatDuration(0));
        durationText.setText(TimeFormatUtils.formatDuration(0));

        bottomProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A 2 dp strip pinned to the bottom. It shows only while the full controls are hidden.
        FrameLayout.LayoutParams largs = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppUtils2.dipToPx(context, 2), Gravity.BOTTOM);
        bottomProgress.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_bar_play));
        playerContainer.addView(bottomProgress, largs);

        //添加点赞的布局
        periscopeLayout = new PeriscopeLayout(context);
        FrameLayout.LayoutParams periscopeLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        playerContainer.addView(periscopeLayout, periscopeLayoutParams);
        // 添加loading层布局
        View.inflate(context, R.layout.progress_list_player, playerContainer);
        // The same spinner layout is inflated again into coverLayout with the same id. Looking up
        // within playerContainer makes sure this field holds the buffering spinner and not the
        // loading one.
        bufferProgress = (ProgressBar) playerContainer.findViewById(R.id.progressBar);
        setBufferProgressVisibility(View.GONE);
    }

    private void initCoverLayout() {
        View.inflate(context, R.layout.layout_media_cover, this);
        coverLayout = (FrameLayout) findViewById(R.id.fl_cover);
        coverPlayLayout = (FrameLayout) findViewById(R.id.fl_cover_play);
        coverPlay = (ImageView) findViewById(R.id.iv_cover_play);
        coverImg = (ImageView) findViewById(R.id.iv_cover);
        coverTitle = (TextView) findViewById(R.id.tv_cover_title);
        coverTag = (TextView) findViewById(R.id.tv_video_tag);
        coverDuration = (TextView) findViewById(R.id.tv_cover_duration);

        // 添加loading层布局
        View.inflate(context, R.layout.progress_list_player, coverLayout);
        // Looked up within coverLayout for the same reason: the buffering copy lives in
        // playerContainer.
        loadingProgress = (ProgressBar) coverLayout.findViewById(R.id.progressBar);
        setLoadingVisibility(View.GONE);
    }

    private void initListeners() {
        gestureDetector = new GestureDetector(context, gestureListener);
        // Always returns true, so touches on the container are consumed even while gestures are
        // disabled.
        playerContainer.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (touchEnabled) {
                    gestureDetector.onTouchEvent(ev);
                }
                return true;
            }
        });
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
        prePlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice follows the playing flag. Both calls do nothing until mediaPlayer is
                // prepared.
                if (playing) {
                    pausePlay();
                } else {
                    startPlay();
                }
            }
        });
        screenSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });
        coverPlayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the Wi-Fi check rather than straight to getPlayUrl.
                playWithNetworkCheck();
            }
        });
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Internal setup (mediaPlayer, duration, start) runs before the caller's listener,
                // so that listener sees a playing view.
                onVideoPrepared();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Counts as a real end only if both duration and position are positive and the
                // position is within 3 s of the end. For example, duration 120000 at position
                // 118500 leaves 1500 ms, so the end screen is shown. A completion reported at
                // position 0 only pauses.
                if (mp.getDuration() - mp.getCurrentPosition() <= 3000 && mp.getDuration() > 0 && mp.getCurrentPosition() > 0) {
                    onVideoCompleted();
                } else {
                    pausePlay();
                }
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Shows the buffering spinner between the player's buffering start and end events;
                // other info codes are ignored.
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        setBufferProgressVisibility(View.VISIBLE);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        setBufferProgressVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
                // Tears everything down and returns to the cover. Returning true marks the error
                // as handled by this listener.
                release();
                ToastUtils.getInstance().showLong("播放出错，请重试播放！");
                return true;
            }
        });
    }

    public void playWithNetworkCheck() {
        // Plays straight away on Wi-Fi, or once the user has accepted mobile data. That acceptance
        // is a flag kept on the shared MediaWrapperHolder, so after one confirmation later plays
        // skip the dialog.
        if (NetWorkHelper.isWifi(context) || MediaWrapperHolder.getInstance().isMediaPending()) {
            getPlayUrl();
        } else {
            DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //继续播放流量播放中
                    MediaWrapperHolder.getInstance().setMediaPending(true);
                    getPlayUrl();
                }
            };
            // Cancelling leaves the cover as it is.
            DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };

            DialogHelper.createGeneralDialogByRes(AppUtils2.getActivity(context), listener1, listener2,
                    R.string.only_wifi_title, R.string.only_wifi_body, R.string.only_wifi_ok,
                    R.string.only_wifi_cancel);
        }
    }

    private void getPlayUrl() {
        // Ads skip the video id check. No URL request is made for them, so an ad starts only when
        // playUrl is called separately.
        if (!playAd && TextUtils.isEmpty(videoId)) {//videoId为空的时候
            return;
        }
        if (NetWorkHelper.isNetworkAvailable(context)) {
            // 释放正在播放的视频
            MediaWrapperHolder.releaseMedia();
            // 更新持有者
            MediaWrapperHolder.getInstance().setMediaView(this);
            // 更新Unique id
            uniqueId = "" + (System.currentTimeMillis() + hashCode());
            // 更新控件状态
            coverPlayLayout.setVisibility(GONE);
            // 显示加载动画
            setLoadingVisibility(View.VISIBLE);
            // 触发点击事件
            if (coverClickListener != null) {
                // The cover listener receives the cover play layout as its clicked view.
                coverClickListener.onClick(coverPlayLayout);
            }
            if (!playAd) {
                // The timer starts before the URL request, so bufferTime covers both the network
                // fetch and player preparation.
                prepareTimer();
                RpcClient2.getInstance().request(null,
                        RpcClient2.getBasicService2().getPlayUrlList(videoId), new SimpleResultCallback<ArrayList<PlayUrl>>() {
                            @Override
                            public void onFailure(String error, int errorCode) throws Exception {
                                // Restores the cover and play button so the user can try again.
                                resetCover();
                                ToastUtils.getInstance().show("播放地址出错");
                            }

                            @Override
                            public void onSuccess(ArrayList<PlayUrl> playUrls, ResultCallback.PageInfo pageInfo) throws Exception {
                                setPlayUrls(playUrls);
                            }
                        });
            }
        } else {
            ToastUtils.getInstance().show("请检查网络后再试");
        }
    }

    private void prepareTimer() {
        // Each play request gets a fresh playId and startTime. An existing Timer is reused, and
        // startPlayTimer replaces its task.
        playId = "" + System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        if (playTimer == null) {
            playTimer = new Timer();
        }
        startPlayTimer();
    }

    /**
     * 全屏/竖屏切换
     */
    private void toggleFullScreen() {
        // 更新上次全屏/竖屏切换的时间
        lastToggleTime = System.currentTimeMillis();
        // The branch depends on the activity's requested orientation, not on the fullScreen field.
        // Any portrait request means "go full screen"; anything else means "leave".
        if (AppUtils2.getActivity(context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                AppUtils2.getActivity(context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) { // portrait
            fullScreen = true;
            swipFullScreen();
        } else { // landscape
            fullScreen = false;
            cancelFullScreen();
        }
    }

    private void swipFullScreen() {
        AppUtils2.setOrientation(context, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        ScreenUtils.enterFullScreen(AppUtils2.getActivity(context));
        AppUtils2.getActivity(context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Content root of the activity window. The container is attached here so it covers the
        // whole window.
        ViewGroup group = (ViewGroup) AppUtils2.getActivity(context).findViewById(android.R.id.content);

        //从小屏幕换到全屏幕要先清空小屏幕的View
        removeView(playerContainer);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        group.addView(playerContainer, params);
        screenSizeButton.setImageResource(R.drawable.icon_minimize);
        // Resumes playback if it was paused. Before prepare this does nothing, because startPlay
        // checks mediaPlayer.
        if (!playing) {
            startPlay();
        }
    }

    private void cancelFullScreen() {
        AppUtils2.setOrientation(context, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ScreenUtils.exitFullScreen(AppUtils2.getActivity(context));
        AppUtils2.getActivity(context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = AppUtils2.getActivity(context).getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            // setSystemUiVisibility replaces all current system UI flags with just this one.
            decorView.setSystemUiVisibility(option);
        }

        ViewGroup group = (ViewGroup) AppUtils2.getActivity(context).findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Detach from the content root first so the container can be re-parented.
        group.removeView(playerContainer);

        // Index 0 puts the container back below the cover and end-screen views, which sit later in
        // this view's child order.
        addView(playerContainer, 0, params);
        screenSizeButton.setImageResource(R.drawable.icon_maximize);
        if (!playing) {
            startPlay();
        }
    }

    private void setPlayUrls(ArrayList<PlayUrl> playUrls) {
        this.playUrls = playUrls;
        // Only the first entry is tried. A null or empty list, a null first entry or an empty URL
        // shows an error toast and starts nothing.
        if (playUrls != null && playUrls.size() > 0) {
            PlayUrl playUrl = playUrls.get(0);
            if (playUrl != null && !TextUtils.isEmpty(playUrl.url)) {
                playUrl(playUrl.url);
                urlIndex = 0;
                return;
            }
        }
        ToastUtils.getInstance().show("播放地址出错");
    }

    /**
     * 设置是否是广告
     *
     * @param playAd
     */
    public void setPlayAd(boolean playAd) {
        this.playAd = playAd;
    }

    // 播放
    public void playUrl(String url) {
        // The handler must exist before preparation finishes, because updateDuration posts the
        // first progress message (101) to it.
        if (handler == null) {
            handler = new PlayerHandler(this);
        }
        // Preparation is asynchronous; playback continues in the prepared listener set in
        // initListeners.
        videoView.setVideoPath(url);
    }

    // 获取唯一标识
    public String getUniqueId() {
        return uniqueId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoInfo(Videoinfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setHeadT(int headT) {
        this.headTime = headT;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLayoutFinish(View view) {
        this.layoutFinished = true;
        this.finishView = view;
    }

    public ImageView getCoverImg() {
        return coverImg;
    }

    public ImageView getCoverPlay() {
        return coverPlay;
    }

    public TextView getCoverTitle() {
        return coverTitle;
    }

    public TextView getCoverTag() {
        return coverTag;
    }

    public TextView getControlTitle() {
        return controlTitle;
    }

    public TextView getCoverDuration() {
        return coverDuration;
    }

    public int getCurrentPosition() {
        // Returns 0 before preparation and after release.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void setShouldRelease(boolean shouldRelease) {
        this.shouldRelease = shouldRelease;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 设置继续播放
     *
     * @param continuePlay
     */
    public void setContinuePlay(boolean continuePlay) {
        this.continuePlay = continuePlay;
    }

    public void setOnVideoOperationInterface(PlayerActionCallback listener) {
        this.operationListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnShareListener(View.OnClickListener listener) {
        this.shareListener = listener;
    }

    public void setOnCoverListener(View.OnClickListener listener) {
        this.coverClickListener = listener;
    }

    public void setOnReleaseListener(View.OnClickListener listener) {
        this.releaseListener = listener;
    }

    public void release() {
        // Returns without doing anything within 300 ms of a full-screen toggle. For example, a
        // toggle at time t followed by release at t + 200 is ignored.
        if (System.currentTimeMillis() - lastToggleTime < 300) {
            // 在处理横竖屏切换，不释放
            return;
        }
        LogUtils.log("MediaWrapperView", "release: ");

        // Leaves full screen first so the container is back inside this view before the cover is
        // shown.
        if (fullScreen) {
            toggleFullScreen();
        }
        releaseWakeLock();
        resetCover();
        // A video view with children is taken as a sign that playback was set up; only then is it
        // paused, released and reported as "exit". The play timer is always stopped.
        if (videoView != null && videoView.getChildCount() > 0) {
            pausePlay();
            videoView.release(true);
            videoView.removeAllViews();

            reportPlaySpeed("exit", playPercent);
        }
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (finishView != null) {
            removeView(finishView);
        }
        if (handler != null) {
            // Drops any pending progress, auto-hide or seek messages before the handler is
            // discarded.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer = null;
        }

        // Taps on the container are ignored until the next prepare.
        touchEnabled = false;

        if (releaseListener != null) {
            // The release listener receives this view as its clicked view.
            releaseListener.onClick(this);
        }
    }

    /**
     * Unlike release, this takes playerContainer out of the view and disables clicks on the cover
     * and this view, so the player cannot be started again from here.
     */
    public void destroy() {
        if (playerContainer != null) {
            super.removeView(playerContainer);
        }
        resetCover();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        coverPlayLayout.setClickable(false);
        setClickable(false);
    }

    private void onVideoPrepared() {
        // Must come first: the later steps check mediaPlayer for null and would do nothing without
        // it.
        mediaPlayer = videoView;
        touchEnabled = true;

        // bufferTime is the time from prepareTimer's startTime to now.
        updateBufferTime();

        setCoverVisibility(GONE);
        retryCount = 0;
        updateDuration();
        // Seeks past the head time before starting, so playback begins after the skipped opening.
        seekToHeadTime();
        startPlay();

        hideControls();

        acquireWakeLock();
        // scheduleWatchReport, recordWatch and the delayed history save each return early for ads,
        // and the first two also return when videoInfo is null.
        scheduleWatchReport();
        recordWatch();
        scheduleWatchReportDelayed();
    }

    private void onVideoCompleted() {
        // Leaves full screen so the end screen appears inside this view.
        if (fullScreen) {
            toggleFullScreen();
        }
        pausePlay();
        hideControls();

        // Hides the bottom strip that hideControls just made visible, leaving no progress bar on
        // the end screen.
        setBottomProgressVisibility(GONE);

        releaseWakeLock();

        // Removes any earlier end view before adding one, so repeated completions do not stack
        // copies.
        if (finishView != null) {
            removeView(finishView);
        }
        if (layoutFinished) {
            // A caller-supplied end view is added as the top child of this view.
            addView(finishView);
            finishView.setVisibility(View.VISIBLE);
        } else {
            showFinishView();
        }
    }

    /**
     * Inflates the default end screen on top of this view. "More" forwards to shareListener.
     * "Repeat" restarts the player from its current position, removes the screen and zeroes
     * playTime, so the next report counts only the replay.
     */
    private void showFinishView() {
        View.inflate(context, R.layout.layout_player_finish, this);
        finishView = findViewById(R.id.rl_video_finish);
        finishView.setVisibility(View.VISIBLE);
        finishView.setClickable(true);

        finishView.findViewById(R.id.rl_video_more).setVisibility(View.VISIBLE);

        finishView.findViewById(R.id.rl_video_more).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shareListener != null) {
                            shareListener.onClick(v);
                        }
                    }
                });
        finishView.findViewById(R.id.rl_video_repeat).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPlay();
                        finishView.setVisibility(GONE);
                        removeView(finishView);
                        playTime = 0;
                    }
                });
    }

    private void acquireWakeLock() {
        try {
            // The lock is created and acquired only when none is held. It stays until
            // releaseWakeLock, which also clears the video view's keep-screen-on flag.
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                | PowerManager.ON_AFTER_RELEASE, getClass()
                                .getCanonicalName());
                wakeLock.acquire();
            }
            if (videoView != null) {
                videoView.setKeepScreenOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseWakeLock() {
        try {
            // Releases only a lock that is still held, then drops it so the next acquire creates a
            // new one. Exceptions are printed and ignored.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
            if (videoView != null) {
                videoView.setKeepScreenOn(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCoverVisibility(int visibility) {
        coverLayout.setVisibility(visibility);
    }

    private void setLoadingVisibility(int visibility) {
        loadingProgress.setVisibility(visibility);
    }

    private void setBufferProgressVisibility(int visibility) {
        bufferProgress.setVisibility(visibility);
    }

    private void setBottomProgressVisibility(int visibility) {
        bottomProgress.setVisibility(visibility);
    }

    /**
     * Returns to the pre-play state: cover and play button visible, loading spinner hidden.
     */
    private void resetCover() {
        coverLayout.setVisibility(VISIBLE);
        coverPlayLayout.setVisibility(VISIBLE);
        loadingProgress.setVisibility(GONE);
    }

    /**
     * start playing
     */
    public void startPlay() {
        // Does nothing before preparation or after release, because mediaPlayer is null then.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playing = true;
            updatePlayButton();

            // Because playing is now true, showControls schedules the 5 s auto-hide.
            showControls();
        }
    }

    /**
     * pause playing
     */
    public void pausePlay() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playing = false;
            updatePlayButton();

            // With playing false, showControls schedules no auto-hide, so the controls stay up
            // while paused.
            showControls();
        }
    }

    private void toggleControls() {
        if (controlLayout.getVisibility() == VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    public void showControls() {
        if (handler != null) {
            // Clears any earlier auto-hide, so each call restarts the 5 s countdown; nothing is
            // scheduled while paused.
            handler.removeMessages(102);
            if (playing) {
                handler.sendEmptyMessageDelayed(102, 5 * 1000);
            }
        }
        controlLayout.setVisibility(VISIBLE);
        // The full controls and the bottom strip are never shown at the same time.
        setBottomProgressVisibility(GONE);
    }

    public void hideControls() {
        controlLayout.setVisibility(GONE);
        setBottomProgressVisibility(VISIBLE);
    }

    private void seekToHeadTime() {
        if (headTime > 0) {
            // Converts seconds to milliseconds; for example, headTime 15 seeks to 15000.
            mediaPlayer.seekTo(headTime * 1000);
        }
    }

    private void updateBufferTime() {
        bufferTime = System.currentTimeMillis() - startTime;
    }

    private void updateDuration() {
        if (mediaPlayer == null) {
            return;
        }
        // Retries every 300 ms while the duration is not positive. The counter is incremented
        // after the nested call, so the checks see 0, 0, 1, 2 and then 3. That allows up to four
        // delayed retries, about 1.2 s, before a non-positive duration is accepted.
        if (mediaPlayer != null
                && (mediaPlayer.getDuration() <= 0 && retryCount < 3)) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDuration();
                    retryCount++;
                }
            }, 300);
        } else {
            // Both bars take the duration as their max, so their progress values are player
            // positions in milliseconds. Message 101 starts the once-per-second polling.
            duration = mediaPlayer.getDuration();
            durationText.setText(TimeFormatUtils.formatDuration(duration));
            progressSeekBar.setEnabled(true);
            progressSeekBar.setMax(duration);
            bottomProgress.setMax(duration);
            if (handler != null) {
                handler.sendEmptyMessage(101);
            }

            hideControls();
        }
    }

    /**
     * update progress check
     */
    private void updateProgress() {
        // Runs only from message 101 and needs mediaPlayer to be set. Each run queues the next one
        // after 1000 ms for as long as the handler exists.
        currentPos = mediaPlayer.getCurrentPosition();
        progressSeekBar.setProgress(currentPos);
        bottomProgress.setProgress(currentPos);

        // Maps the buffer percentage onto the bar's millisecond range. For example, a max of
        // 200000 with 50% buffered gives a secondary progress of 100000.
        int percent = (progressSeekBar.getMax() * mediaPlayer
                .getBufferPercentage()) / 100;
        progressSeekBar.setSecondaryProgress(percent);
        bottomProgress.setSecondaryProgress(percent);
        positionText.setText(TimeFormatUtils.formatDuration(currentPos));
        if (handler != null) {
            handler.sendEmptyMessageDelayed(101, 1000);
        }
    }

    /**
     * seek to some ponit
     */
    private void seekToSavedPosition() {
        // Uses the position stored by the last user drag, already pulled back 100 ms if the drag
        // reached the end.
        mediaPlayer.seekTo(seekPosition);
    }

    private void updatePlayButton() {
        if (playing) {
            playButton.setImageResource(R.drawable.icon_pause);
            prePlayButton.setImageResource(R.drawable.icon_daping_pause);
        } else {
            playButton.setImageResource(R.drawable.icon_play);
            prePlayButton.setImageResource(R.drawable.icon_daping_play);
        }
    }

    private void startPlayTimer() {
        // Each play request restarts the count at 0. The previous task is cancelled so two tasks
        // never tick at once. The new task runs immediately and then every 1000 ms on the Timer
        // thread.
        playTime = 0;
        if (playTimeTask != null) {
            playTimeTask.cancel();
        }
        playTimeTask = new PlaybackTimerTask(this);
        playTimer.schedule(playTimeTask, 0, 1000);
    }

    private void updatePlayPercent(int progress) {
        if (playAd || videoInfo == null) {
            return;
        }
        // For example, progress 59400 of a duration of 60000 gives 99. Only a computed value of
        // exactly 99 is raised to 100 and reported as "complete".
        playPercent = (int) (progress * 100.0f / duration);

        if (playPercent == 99) {
            playPercent = 100;

            long currentTimeMillis = System.currentTimeMillis();
            // Throttles "complete" reports to one per 5 s, since progress stays near 99% across
            // several one-second updates.
            if (currentTimeMillis - lastCompleteTime > 5 * 1000) {
                reportPlaySpeed("complete", playPercent);
                lastCompleteTime = currentTimeMillis;
            }
        }
    }

    private void reportPlaySpeed(String action, int rate) {
        if (playAd || videoInfo == null) {
            return;
        }
        int percent = 0;
        if (duration <= 0) {
            percent = 0;
        } else {
            // Percent of the video actually watched, from playTime in seconds. For example, 30 s
            // of a 60000 ms video gives 30*1000*100/60000 = 50. The result is capped at 100 below.
            percent = (int) Math.ceil(playTime * 1000 * 100 / duration);
        }
        if (percent > 100) {
            percent = 100;
        }
        // The type is "0" when teach equals "1" and "1" otherwise.
        String vt = "1".equals(videoInfo.teach) ? "0" : "1";
        String cdnsource = get_cdn_sourse();
        String ishigh = "0";
        // ishigh is "1" unless the selected URL's define is "2". It stays "0" when there is no
        // usable entry at urlIndex.
        if (playUrls != null && playUrls.size() > 0 && urlIndex < playUrls.size()
                && playUrls.get(urlIndex) != null) {
            PlayUrl playUrl = playUrls.get(urlIndex);
            if (!TextUtils.isEmpty(playUrl.define)
                    && playUrl.define.equals("2")) {
                ishigh = "0";
            } else {
                ishigh = "1";
            }
        }
        //旧版统计
        VideoPlaySpeedModel playspeed = new VideoPlaySpeedModel();
        playspeed.vid = videoInfo.vid;
        playspeed.rate = rate + "";
        playspeed.action = action;
        playspeed.online = "0";
        playspeed.percent = String.valueOf(percent);
        playspeed.isdownload = "";
        playspeed.videotype = vt;
        playspeed.old_ac = IntentUtils.getPageTitle(null, "MainActivity");
        playspeed.new_ac = IntentUtils.getPageTitle(null, "MainActivity");
        playspeed.isnew = "";
        playspeed.buffertime = bufferTime + "";
        playspeed.cdn_source = cdnsource;
        playspeed.ishigh = ishigh;
        playspeed.playtime = playTime + "";

        playspeed.playid = playId;
        playspeed.source = source;
        playspeed.client_module = clientModule;
        playspeed.lite = "1";
        // The report is sent through TaskExecutor as a PlaySpeedTask using the application
        // context, not this view's context.
        TaskExecutor.execute(new PlaySpeedTask(context.getApplicationContext(), playspeed), "");
    }


    /**
     * Builds one hit record from videoInfo's ranking and placement fields plus this view's source
     * and client module. Any exception is printed and ignored.
     */
    private void scheduleWatchReport() {
        if (playAd || videoInfo == null) {
            return;
        }
        try {

            String cdnsource = get_cdn_sourse();
            VideoHitsModel videohits = new VideoHitsModel();
            videohits.id = videoInfo.vid;
            videohits.cdn_source = cdnsource;
            videohits.source = source;
            videohits.client_module = clientModule;
            videohits.page = videoInfo.page;
            videohits.position = videoInfo.position;
            videohits.rsource = videoInfo.rsource;
            videohits.ruuid = videoInfo.ruuid;
            videohits.rank = videoInfo.rank;
            videohits.rmodelid = videoInfo.rmodelid;
            videohits.strategyid = videoInfo.strategyid;
            videohits.lite = "1";
            videohits.frank = videoInfo.frank;
            LogUtils.log("MediaWrapperView", "VideoHitsModel:" + videohits.source + ",client_module:" + videohits.client_module);
            VideoHitsLogger videoHitsLogger = new VideoHitsLogger();
            videoHitsLogger.reportWatch(null, videohits);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private String get_cdn_sourse() {
        String cdnsource = "";
        // Reads the entry at urlIndex only when the index is inside the list and the entry exists.
        if (playUrls != null && playUrls.size() > 0 && urlIndex < playUrls.size()) {
            PlayUrl playUrl = playUrls.get(urlIndex);
            if (playUrl != null) {
                cdnsource = playUrl.cdn_source;
            }
        }
        if (TextUtils.isEmpty(cdnsource)) {
            // Empty or missing values are reported as the fixed placeholder text.
            cdnsource = "UNKONW";
        }
        return cdnsource;
    }

    private void recordWatch() {
        if (playAd || videoInfo == null) {
            return;
        }
        try {
            String record = PreferenceUtils.getWatchVid(context.getApplicationContext());
            // Skips the request when the stored record string already contains this vid. A
            // successful request appends the vid, so the count is requested once per stored vid.
            if (!TextUtils.isEmpty(record) && record.contains(videoInfo.vid)) {
                return;
            }
            RpcClient2.getInstance().request(null,
                    RpcClient2.getBasicService2().watchPersonNum(videoInfo.vid), new SimpleResultCallback<Object>() {
                        @Override
                        public void onFailure(String error, int errorCode) throws Exception {

                        }

                        @Override
                        public void onSuccess(Object model, ResultCallback.PageInfo pageInfo) throws Exception {
                            PreferenceUtils.appendWatchVid(context.getApplicationContext(), videoInfo.vid);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleWatchReportDelayed() {
        if (playAd) {
            return;
        }
        // View.postDelayed runs the save on the UI thread's queue 3 s after preparation, through a
        // weakly held runnable.
        postDelayed(new DelayedWatchRunnable(this), 3000);
    }

    private void saveVideoInfo() {
        // Runs on the RxJava io scheduler. It stamps watchtime on the shared videoInfo and appends
        // it to the stored history as JSON, then emits once so the subscriber can dispose.
        disposable = Observable.create(new io.reactivex.ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                if (videoInfo != null) {
                    videoInfo.watchtime = DateUtils.getNow();
                    PreferenceUtils.addVideoHistory(Videoinfo
                            .tojsonString(videoInfo));
                    e.onNext(new Object());
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<Object>() {
            @Override
            public void accept(Object aBoolean) throws Exception {
                // Disposes on the first item, ending the subscription after the single save.
                if (disposable != null) {
                    disposable.dispose();
                    disposable = null;
                }
            }
        }, new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object throwable) throws Exception {
                handleError((Throwable) throwable);
            }

            public void handleError(Throwable t) throws Exception {
                if (disposable != null) {
                    disposable.dispose();
                    disposable = null;
                }
            }
        });
    }

    private void playLikeAnimation(int... r_xy) {
        if (AccountUtil.isLoggedIn()) {
            // 设置释放出来动画的坐标
            if (fullScreen) {
                periscopeLayout.startBeizerAnimation(
                        periscopeLayout.getWidth() / 2 - periscopeLayout.getdWidth() / 2,
                        periscopeLayout.getHeight() / 2 - periscopeLayout.getdHeight() / 2,
                        false);
            } else {
                periscopeLayout.startBeizerAnimation(
                        (int) (periscopeLayout.getWidth() / 2 - periscopeLayout.getdWidth() * 0.7f / 2),
                        (int) (periscopeLayout.getHeight() / 2 - periscopeLayout.getdHeight() * 0.7f / 2),
                        false);
            }
            // 如果没有赞 请求服务器 赞该视频
            if (!liked) {
                likeVideo(videoId, "0");
            }
        } else {
            // Logged-out users get a toast and the login screen instead.
            ToastUtils.getInstance().show(context, R.string.txt_love_login);
            IntentUtils.showLogin((Context) AppUtils2.getActivity(context));
        }
    }

    public void likeVideo(String video_id, final String likeflag) {
        StatisticsUtils.onEvent(context, "EVENT_HOME_VIDEO_LIKE");
        // "0" sends a like; any other flag sends an unlike.
        if (likeflag.equals("0")) {
            ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                    .getGood(video_id, "1")
                    .enqueue(new retrofit2.Callback<BaseModel<GoodVideoModel>>() {

                        @Override
                        public void onResponse(Call<BaseModel<GoodVideoModel>> call, Response<BaseModel<GoodVideoModel>> response) {
                            // On data, the listener gets the new like total and liked is set.
                            // Without data, a response with code 1 shows the server message.
                            if (operationListener != null && response != null
                                    && response.body() != null
                                    && response.body().getDatas() != null) {
                                operationListener.onLikeSuccess(response.body().getDatas().getGood_total());
                                setLiked(true);
                            } else if (response != null
                                    && response.body() != null
                                    && response.body().getCode() == 1) {
                                ToastUtils.getInstance().show(context,
                                        response.body().getMsg());
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseModel<GoodVideoModel>> call, Throwable t) {
                            ToastUtils.getInstance().show(context, "操作失败，请检查网络");
                        }
                    });
        } else {
            ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                    .getCancelGood(video_id)
                    .enqueue(new retrofit2.Callback<BaseModel<GoodVideoModel>>() {

                        @Override
                        public void onResponse(Call<BaseModel<GoodVideoModel>> call, Response<BaseModel<GoodVideoModel>> response) {
                            // Only a response with data updates the listener and clears liked;
                            // other responses are silently ignored.
                            if (operationListener != null && response != null
                                    && response.body() != null
                                    && response.body().getDatas() != null) {
                                operationListener.onUnlikeSuccess(response.body().getDatas().getGood_total());
                                setLiked(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseModel<GoodVideoModel>> call, Throwable t) {
                            ToastUtils.getInstance().show(context, "操作失败，请检查网络");
                        }
                    });
        }
    }

    /**
     * Handler safely.
     */
    static class PlayerHandler extends Handler {
        WeakReference viewRef;

        PlayerHandler(FrameLayout view) {
            viewRef = new WeakReference<FrameLayout>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef.get() != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 101 polls the player position; updateProgress re-posts 101 itself.
                    case 101:// update progress
                        ((MediaWrapperView) viewRef.get()).updateProgress();
                        break;
                    // 102 is the auto-hide that showControls schedules while playing.
                    case 102:
                        ((MediaWrapperView) viewRef.get()).hideControls();
                        break;
                    // 103 applies the seek recorded by the seek bar drag.
                    case 103:
                        ((MediaWrapperView) viewRef.get()).seekToSavedPosition();
                        break;
                }
            }
        }
    }

    /**
     * Play time.
     */
    static class PlaybackTimerTask extends TimerTask {
        WeakReference<MediaWrapperView> viewRef;

        public PlaybackTimerTask(MediaWrapperView view) {
            viewRef = new WeakReference<MediaWrapperView>(view);
        }

        @Override
        public void run() {
            MediaWrapperView view = viewRef.get();
            if (view != null) {
                boolean isNotPlaying = false;
                try {
                    isNotPlaying = !view.isPlaying();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!isNotPlaying) {
                    LogUtils.log("MediaWrapperView", "runTime : " + view.playTime);
                    view.playTime++;
                }
            }
        }
    }

    /**
     * Calls saveVideoInfo on the view only if the view has not been garbage-collected in the 3 s
     * wait.
     */
    static class DelayedWatchRunnable implements Runnable {
        WeakReference viewRef;

        DelayedWatchRunnable(FrameLayout view) {
            viewRef = new WeakReference<FrameLayout>(view);
        }

        @Override
        public void run() {
            if (viewRef.get() != null) {
                ((MediaWrapperView) viewRef.get()).saveVideoInfo();
            }
        }
    }

}
