/*
 * Plays one video in a resizable header, choosing among server-supplied CDN play URLs.
 * loadPlayUrls fetches the list, loadCdnCheck checks a URL with a FileSizeTask, and startPlayback
 * hands it to the IjkVideoView. onError asks RetryHandler for a same-URL retry or the next URL,
 * until 30 retries bring up ErrorDialogHandler's message. TimeoutTask ticks each second on a Timer
 * and switches URL when preparing, or (through ProgressHandler) buffering, runs past timeoutLimit,
 * while PlayTimeTask counts played seconds for the reports. Lifecycle and phone-call callbacks
 * share videoPrepared, pendingResume and playingBeforePause, and full-screen gestures set volume,
 * brightness and position.
 */
package com.bokecc.dance.player;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alimama.config.MMUAdInfo;
import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.dialog.ExitVideoDialog;
import com.bokecc.basic.permission.PermissionManager;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.MapUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.TimeFormatUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.xml.engin.Tracking;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.FeedAdLoader;
import com.bokecc.dance.analytics.VideoHitsLogger;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.entity.FollowRecord;
import com.bokecc.dance.fragment.AdFragment;
import com.bokecc.dance.greendao.helper.DatabaseInitializer;
import com.bokecc.dance.interfacepack.DoubleClickListener;
import com.bokecc.dance.interfacepack.TaskCallback;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TalentVideoinfo;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.bokecc.dance.player.comment.CommentPanel;
import com.bokecc.dance.player.comment.PlayerListHeaderWrapper;
import com.bokecc.dance.player.comment.PlayerUIController;
import com.bokecc.dance.task.AsyncRpcQuadTask;
import com.bokecc.dance.task.AsyncRpcTask;
import com.bokecc.dance.task.FileSizeTask;
import com.bokecc.dance.task.PlaySpeedTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.live.view.PeriscopeLayout;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.VideoHitsModel;
import com.ixdatia.libijk.core.IjkVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.Call;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Serves as the player's prepared, error and buffering-update listener and as the listener for the
 * two fade animations of the control bar; most fields below are read and written both by these
 * callbacks and by the timer tasks and handlers nested at the end of the class.
 */
public class DancePlayActivity extends BaseActivity implements Animation.AnimationListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener {
    public static final String TAG = "DancePlayActivity";
    /**
     * Static handle to the live instance, set in onCreate and cleared in onFinish.
     */
    public static DancePlayActivity mDancePlayActivity = null;
    /**
     * Static, so it is shared by every instance: counts failed or empty play-URL responses; only
     * the first one (value 1) schedules another request 800 ms later, later ones show a toast
     * instead. onDestroy resets it to 0.
     */
    private static int retryCount = 0;//视频链接请求重试的次数

    private static final String LOGOUT_OR_LOGIN = "com.bokecc.dance.logoutorlogin";
    private static final String PROFILE_FOLLOW = "com.bokecc.dance.profile.follow";
    private static final String PROFILE_UNFOLLOW = "com.bokecc.dance.profile.unfollow";

    private static final int MESSAGE_HIDE_OVERLAY_INFO = 4;
    private static final float SCREEN_BRIGHTNESS_STEP = 0.07f;
    private static final int SHOW_VOLUME_DURATION = 1000;
    private static final int SHOW_INFO_DURATION = 1000;

    /**
     * Gesture modes for one touch. ACTION_DOWN resets the mode to TOUCH_NONE and the first gesture
     * that matches claims it, so a drag that began as a seek cannot turn into a volume or
     * brightness change before the finger lifts.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
    private static final int TOUCH_SEEK = 3;

    /**
     * Boxed so that null can mean no state was ever recorded; onPause and the ringing phone state
     * store whether a prepared player was playing, and onResume, onPrepared and the idle phone
     * state act only on a non-null value.
     */
    private Boolean playingBeforePause;
    private int resumePosition;//手机切换后台后，播放位置
    private Dialog errorDialog;//错误提示框
    private Videoinfo videoInfo;//视频详情对象
    /**
     * 1 for the small embedded player, 2 for full screen; volume, brightness and seek gestures
     * work only when this is not 1, and the back key and back arrow return from 2 to 1 instead of
     * leaving.
     */
    private int screenMode;//横竖屏
    private IjkVideoView videoView;//视频
    private ProgressBar bufferProgress;//缓冲进度条
    private SeekBar seekBar;//进度条
    private ImageView playPauseButton;//播放按钮
    private TextView playedTimeView;//已播放时间
    private TextView durationView;//时间
    private AudioManager audioManager;
    private int currentVolume;
    private int maxVolume;
    private ImageView noWifiButton;//网络断开
    private ImageView coverImage;//视频封面图
    private ImageView screenSizeButton;//全屏切换按钮
    private ImageView prePlayButton;//封面上的播放按钮
    private RatioRelativeLayout headerWrapper;
    private ProgressBar playProgress;//进度条
    private TextView overlayInfoView;
    private LinearLayout sendLayout;//评论输入框
    private ViewStub progressStub;//画面上的控制条
    private View progressView;//画面上的控制条
    private ViewStub finishStub;//结束后的UI
    private View finishView;//结束后的UI
    private ImageView backButton;//播放页返回按钮
    /**
     * Set true by onCompletion only when playback stopped within 3000 ms of the end, cleared at
     * buffering start and set again at buffering end; infoPanelListener.onReset replays only while
     * it is true.
     */
    private boolean videoEnded;//是否播放结束
    private BufferCheckRunnable bufferCheckRunnable;
    private boolean exitFlag;//退出标志
    private String exitAction;
    private CommentPanel playerController;//评论列表
    private PlayerListHeaderWrapper actionHelper;//点赞下载收藏操作
    private PlayerUIController infoPanel;
    private boolean headSeekDone;
    private boolean allowMobileData;
    private Animation fadeOutAnim;//淡出
    private Animation fadeInAnim;//淡入
    private PeriscopeLayout heartLayout;
    private PeriscopeLayout.onHeartAnimEndCallback heartAnimCallback;
    private boolean bigScreen;
    private boolean followed;
    private boolean hasStartedOnce;
    private FeedAdLoader adLoader;
    private MMUAdInfo adInfo;
    private AdFragment adFragment;
    private boolean fromNotification;
    private boolean adFailed;
    private ExitVideoDialog followDialog;
    private PlayTimeTask playTimeTask;
    private FileSizeTask cdnCheckTask;//检测cdn可用性
    private ReportTask reportTask;
    private List<Tracking> trackings;
    private String adPlayId;
    private String adStatType;
    private String adStatExtra;
    private WatchRecordTask watchRecordTask;//播放记录
    private ActionReceiver actionReceiver;
    private PowerManager.WakeLock wakeLock;
    private PhoneCallListener phoneListener;//来电监听对象
    private VideoInfoTask videoInfoTask;//获取视频信息的task
    private int touchMode;
    private int screenSize;
    private float touchStartY;
    private float touchStartX;
    private float startVolume;
    public int playShareTime;//播放页分享时长
    long adRequestStartTime;
    private boolean videoPrepared;//是否准备好
    private boolean buffering;
    private TimerTask timeoutTask;//切cdn，定时器
    /**
     * Receives message 0 from TimeoutTask once a second after preparation, so progress drawing and
     * stall counting run on the handler's thread rather than on the Timer thread.
     */
    private ProgressHandler progressHandler = new ProgressHandler(this);//进度条
    /**
     * Runs TimeoutTask every 1000 ms from startTimers on; cancelled in onDestroy together with
     * playTimer.
     */
    private Timer timer = new Timer();//定时器，timeoutTask
    private long createTime = 0L;//创建时间
    private long playStartTime = 0L;
    private long bufferStartTime = 0L;
    private long bufferEndTime = 0L;
    private String bufferDuration = "";
    /**
     * Index into scaleOptions used by computeVideoLayout; initViews sets it to 1, the "100%"
     * entry.
     */
    private int ratioIndex = 0;//屏幕比例
    private boolean pendingResume = false;
    private boolean needRestoreScreen = false;
    /**
     * Number of one-second ticks that preparing or buffering may last before another URL is tried;
     * read from preferences in onCreate.
     */
    private int timeoutLimit = 0;//缓冲时间阈值
    /**
     * Shared by TimeoutTask on the Timer thread (while unprepared) and ProgressHandler (while
     * buffering); reset by onPrepared and whenever a switch is sent.
     */
    private int timeoutCounter = 0;//缓冲等待时间，是否切源
    private boolean fatalError = false;
    private boolean urlLoaded = false;
    /**
     * computeVideoLayout reads the number before "%" as a percentage of the fitted size; the first
     * entry has no "%", so it takes the header's own width and height instead.
     */
    private final String[] scaleOptions = {"满屏", "100%", "75%", "50%"};
    private int commentStyle = 0;
    private ArrayList<PlayUrl> playUrls = new ArrayList<>();
    private String currentUrl = null;//当前播放的cdn地址
    /**
     * Position in playUrls of the URL being checked or played. Reset to 0 when a new list arrives
     * and advanced only when a check fails or RetryHandler handles message 2; it never wraps back
     * to 0.
     */
    private int urlIndex = 0;
    private boolean liked = false;
    private String videoId = "0";
    private String childCategory = "";
    /**
     * Millisecond timestamp made per entry and sent with every play-progress report; onDestroy
     * empties it, and onRestart makes a new one only when it is empty.
     */
    private String playId = "";//每次进入播放页生成一个
    private boolean restarted = false;
    private String sourceModule = "";
    private String clientModule = "";
    private String sourcePage = "";
    private String sourcePosition = "";
    /**
     * True until the first brightness gesture copies the system brightness into the window
     * attributes; after that, gestures change the window value directly.
     */
    private boolean brightnessSaved = true;
    private boolean firstSeek = true;
    /**
     * Set once any reported frame is taller than wide; nothing in this class sets it back, and it
     * decides how the full and small screen layouts size the video.
     */
    private boolean portraitVideo = false;//竖屏视频
    Handler mainHandler = new Handler();
    private int bufferPercent = 0;
    /**
     * Shared click handler for the back, no-wifi, play/pause, cover play and screen-size buttons,
     * dispatched by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_player_back:
                    // In full screen the back arrow only returns to the small player; it leaves
                    // through onBackPressed only from the small player.
                    if (screenMode == 2) {
                        switchToSmallScreen();
                        break;
                    }
                    onBackPressed();
                    break;
                case R.id.play_btn_nowifi:
                    // Offline, an informational dialog with no action appears. Online (the button
                    // is shown on a mobile network), a confirm dialog's positive button sets
                    // allowMobileData, which loadCdnCheck requires before it starts playback off
                    // wifi.
                    if (!NetWorkHelper.isNetworkAvailable((Context) activity)) {
                        DialogHelper.createGeneralDialog(DancePlayActivity.this,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, null, "提示",
                                "请确认你的网络是否连接？",
                                "知道了", "");
                        break;
                    }
                    DialogHelper.createGeneralDialogByRes(DancePlayActivity.this,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    allowMobileData = true;
                                    startPlayVideo(videoInfo);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, R.string.only_wifi_title,
                            R.string.only_wifi_body,
                            R.string.only_wifi_ok,
                            R.string.only_wifi_cancel);
                    break;
                case R.id.btnPlay:
                    togglePlayPause();
                    break;
                case R.id.pre_play_btn://播放按钮
                    togglePlayPause();
                    break;
                case R.id.playScreenSizeBtn:
                    if (screenMode == 2) {
                        switchToSmallScreen();
                        break;
                    }
                    switchToBigScreen();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * SeekBar progress saved by onError when playback had advanced; the next onPrepared seeks back
     * to it and clears it. Example with a bar max of 100: rate 40 on a 200000 ms video seeks to
     * 80000 ms.
     */
    public int mlastRate = 0;
    /**
     * Last progress seen by the SeekBar listener, including the programmatic updates from
     * ProgressHandler, so it follows playback; 0 tells onPrepared this is the first preparation,
     * and the reports send it as the rate.
     */
    public int playvideoSpeed = 0;
    /**
     * Set when the user starts dragging the bar or a gesture seek is applied, and cleared at the
     * next buffering end, so buffering caused by a seek is neither timed nor reported as a stall.
     */
    public boolean isSlide = false;
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Target in milliseconds, recomputed on every progress change and applied only once, when
        // the finger lifts in onStopTrackingTouch.
        int seekTarget = 0;

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (videoView != null) {
                videoView.seekTo(seekTarget);
                LogUtils.logDebug(TAG, "滑动 onStopTrackingTouch");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            LogUtils.logDebug(TAG, "滑动 onStartTrackingTouch");
            isSlide = true;
            // PlayTimeTask overwrites timerPaused from isPlaying each second, so this only stops
            // the count until the next tick.
            timerPaused = true;
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (videoView != null) {
                // Example with a bar max of 100: progress 25 on a 200000 ms video gives a target
                // of 50000 ms.
                seekTarget = videoView.getDuration() * progress / bar.getMax();
                playvideoSpeed = progress;
                LogUtils.logInfo(TAG, "progress = " + seekTarget + " " + progress + " fromeUser " + fromUser);
                // Fires for programmatic progress too, so reaching 99 during normal playback sends
                // a "complete" report with rate 100 whether or not the user dragged; passing 99
                // again sends another one.
                if (progress == 99) {
                    playvideoSpeed = 100;
                    reportPlayStat("complete", playvideoSpeed);
                }
            }
        }
    };
    /**
     * True while the controls were shown with an auto-hide; a single tap then hides them,
     * otherwise a tap shows them with auto-hide.
     */
    private boolean controlsTimed = false;
    private ErrorDialogHandler errorHandler = new ErrorDialogHandler(this);//弹窗提示错误信息
    /**
     * Starts at 1 and allows retries while below 2, so with a single play URL exactly one error
     * replays the same URL before RetryHandler is asked for the next one.
     */
    private int singleRetries = 1;
    /**
     * Counts every error across all URLs; at 30, onError stops retrying and shows the error dialog
     * instead.
     */
    private int totalRetries = 0;
    private RetryHandler retryHandler = new RetryHandler(this);//切cdn
    private String videoTypeStat = "-1";
    private String oldActivity = "";//来源页
    private boolean pausedByUser = false;
    private boolean blockResume = false;
    /**
     * When true, vertical drags on the right half set the volume and on the left half the
     * brightness; when false, volume applies anywhere and brightness never changes.
     */
    private boolean splitGestures = true;
    int touchDownX = 0;
    int touchDownY = 0;
    int touchUpX = 0;
    int touchUpY = 0;
    boolean touching = false;
    boolean awaitingDoubleTap = false;
    /**
     * Posted 250 ms after ACTION_DOWN. Once it clears touching in the small player, the rest of
     * that touch goes to the superclass, so only quick presses count as taps there.
     */
    Runnable resetTouchRunnable = new Runnable() {
        @Override
        public void run() {
            if (touching) {
                touching = false;
            }
        }
    };
    /**
     * Posted 300 ms after a first tap; a second tap inside that window cancels it and becomes a
     * double tap, otherwise this toggles the control bar.
     */
    Runnable singleTapRunnable = new Runnable() {
        @Override
        public void run() {
            if (awaitingDoubleTap) {
                awaitingDoubleTap = false;
                if (controlsTimed) {
                    setControlsVisible(View.GONE, false);
                } else {
                    setControlsVisible(View.VISIBLE, true);
                }
            }
        }
    };
    /**
     * Handles message 4 (hide the overlay text) and message 5 (hide the control bar);
     * touchControlBar and togglePlayPause schedule or remove message 5.
     */
    private final PlayHandler playHandler = new PlayHandler(this);//隐藏底部播放控制控件
    private boolean schemeLaunch = false;//scheme分享链接
    private String schemeType = "0";//0主页，1播放页
    private long durationMs = 0L;//视频总时长
    private int percentWatched = 0;//视频统计，完成度
    private Timer playTimer = new Timer();//定时器，playTimeTask
    private long playedSeconds = 0L;//已经播放的时长，视频统计用
    /**
     * True while playedSeconds must not grow; PlayTimeTask sets it from isPlaying each tick, and
     * other code sets it at pauses, buffering and lifecycle changes.
     */
    private boolean timerPaused = true;
    /**
     * Set while a play-URL request is in flight, so repeated calls to loadPlayUrls before the
     * response are ignored.
     */
    private boolean urlRequesting = false;
    /**
     * Callbacks from the pre-roll AdFragment; each path that ends the ad leads on to starting the
     * main video.
     */
    AdFragment.AdListener adCallback = new AdFragment.AdListener() {
        @Override
        public void onViewCreate() {
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.pic)) {
                adFragment.loadCover(videoInfo.pic);
            }
            // On wifi the ad is requested at once; otherwise the fragment shows its no-wifi prompt
            // and onNoWifiClick requests the ad when it is tapped.
            if (!NetWorkHelper.isWifi(activity)) {
                adFragment.showNoWifi();
            } else {
                requestAd(activity);
            }
        }

        @Override
        public void onNoWifiClick() {
            requestAd(activity);
        }

        @Override
        public void onClose() {
            // Closing the ad on a mobile network counts as consent to mobile data, so playback
            // starts without the no-wifi prompt; the ad is then released and stat type "3" is
            // reported.
            if (!NetWorkHelper.isWifi(activity)) {
                allowMobileData = true;
                startPlayVideo(videoInfo);
            } else {
                checkNetWorkAndStartPlay();
            }
            if (adInfo != null) {
                adInfo.onDestroy();
            }
            adStatType = "3";
            reportAdStat();
        }

        @Override
        public void onOver() {
            // When the ad had failed, the normal network check decides; otherwise the same
            // mobile-data rule as in onClose applies.
            if (adFailed) {
                checkNetWorkAndStartPlay();
            } else if (!NetWorkHelper.isWifi(activity)) {
                allowMobileData = true;
                startPlayVideo(videoInfo);
            } else {
                checkNetWorkAndStartPlay();
            }
            if (adInfo != null) {
                adInfo.onDestroy();
            }
        }

        @Override
        public void onSeeMore() {
            if (adInfo != null) {
                adInfo.onClickAd();
                adStatType = "2";
                reportAdStat();
            }
        }

        @Override
        public void onProgress(int precent) {
            // Maps the fragment's countdown value to tracking events: 3 to firstQuartile, 2 to
            // midpoint, 1 to thirdQuartile and 0 to complete. Every tracking entry whose event
            // matches has its URL fetched in a WatchCountTask, and any exception in the loop is
            // only printed.
            try {
                if (trackings != null && trackings.size() > 0) {
                    for (int i = 0; i < trackings.size(); i++) {
                        if ("firstQuartile".equals(trackings.get(i).getEvent()) && precent == 3) { //1/4
                            LogUtils.logDebug("视频广告上报", "Tracking  firstQuartile ：" + trackings.get(i).getValue());
                            TaskExecutor.execute(new WatchCountTask(), trackings.get(i).getValue());
                        } else if ("midpoint".equals(trackings.get(i).getEvent()) && precent == 2) { //2/4
                            LogUtils.logDebug("视频广告上报", "Tracking  midpoint ：" + trackings.get(i).getValue());
                            TaskExecutor.execute(new WatchCountTask(), trackings.get(i).getValue());
                        } else if ("thirdQuartile".equals(trackings.get(i).getEvent()) && precent == 1) { //3/4
                            LogUtils.logDebug("视频广告上报", "Tracking  thirdQuartile ：" + trackings.get(i).getValue());
                            TaskExecutor.execute(new WatchCountTask(), trackings.get(i).getValue());
                        } else if ("complete".equals(trackings.get(i).getEvent()) && precent == 0) { //播放完成
                            LogUtils.logDebug("视频广告上报", "Tracking  complete ：" + trackings.get(i).getValue());
                            TaskExecutor.execute(new WatchCountTask(), trackings.get(i).getValue());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private String adStatStatus = "0";

    /**
     * Receives callbacks from the PlayerUIController built in initPlayerPanel and passes the
     * comment style, more-comments state and comment count on to the comment panel.
     */
    private PlayerUIController.PlayerUIListener infoPanelListener = new PlayerUIController.PlayerUIListener() {
        @Override
        public void onReset() {
            // Replay from the finish screen: resets the played-seconds count and the head-skip
            // flag so the intro skip applies again, then seeks to head_t or to 0. A head_t that is
            // not a number throws before any seek, and playback then restarts from wherever the
            // player stands.
            if (videoEnded) {
                timerPaused = false;
                playedSeconds = 0L;
                headSeekDone = false;
                try {
                    if (Integer.valueOf(videoInfo.head_t).intValue() != 0) {
                        seekToHeadTime();
                    } else {
                        videoView.seekTo(0);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                videoView.start();
                playPauseButton.setImageResource(R.drawable.icon_pause);
                if (infoPanel != null && infoPanel.getFinishLayout() != null) {
                    infoPanel.getFinishLayout().setVisibility(View.GONE);
                }
                if (!hasStartedOnce) {
                    hasStartedOnce = true;
                }
            }
        }

        @Override
        public void onUserIdChanged(int style) {
            commentStyle = style;
            if (playerController != null) {
                playerController.setStyle(commentStyle);
            }
        }

        @Override
        public void onCommentsAvailable(boolean hasMore) {
            playerController.setHasMore(hasMore);
        }

        @Override
        public void onInfosChanged(TalentVideoinfo.Infos infos) {
        }

        @Override
        public void onCommentCountChanged(String commentNum) {
            playerController.setCommentNum(commentNum);
        }
    };

    /**
     * Startup order matters: initViews must come before startTimers, which attaches the player
     * listeners to videoView, and the comment panel must exist before initPlayerPanel, which takes
     * its header view. Playback is requested before infoPanel exists, so the showAd step in
     * checkNetWorkAndStartPlay is skipped on this first call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dance_play);
        StatisticsUtils.onEvent(getApplicationContext(), "EVENT_DANCEPLAY_NUM_FOUR_FIVE");
        // A fresh play id per entry; every play-progress report carries it.
        playId = "" + System.currentTimeMillis();
        mDancePlayActivity = this;
        createTime = System.currentTimeMillis();
        screenMode = 1;
        timeoutLimit = PreferenceUtils.getPlayTimeoutTime(getApplicationContext());
        playShareTime = PreferenceUtils.getPlayShareTimeNew(getApplicationContext());
        readExtras();
        if (videoInfo != null) {
            videoId = videoInfo.vid;
            childCategory = videoInfo.child_category;
        }
        // The "id" extra wins over the serialized video's vid; the push parameters supply the vid
        // only when that extra is empty.
        String vidIntent = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(vidIntent) && pushParams.isPushEnabled()) {
            vidIntent = pushParams.getVid();
        }
        if (!TextUtils.isEmpty(vidIntent)) {
            videoId = vidIntent;
        }
        applyNotificationExtra(vidIntent);
        initViews();//初始化控件
        initTimeoutTask();//初始化定时器
        startTimers();//定时器，启动timeoutTask
        // The ad is attached only when the preference flag is "1" and the video's uid is not the
        // signed-in user's; otherwise playback begins directly.
        if (videoInfo != null) {
            if ("1".equals(PreferenceUtils.getValue(GlobalApplication.getAppContext(), "KEY_VIDEO_AD_SHOW"))) {
                if (!TextUtils.isEmpty(videoInfo.uid) && videoInfo.uid.equals(AccountUtil.getUserId())) {//我的视频不贴片
                    checkNetWorkAndStartPlay();
                } else {
                    loadAd();
                }
            } else {
                checkNetWorkAndStartPlay();
            }
        }
        // When a vid is known and the network is up, the full record is fetched; if no serialized
        // videoinfo was passed, playback, panel and title all start later from
        // VideoInfoTask.handleResult.
        loadVideoInfoIfNeeded(vidIntent);
        initPlayerController();
        initActionHelper();
        if (videoInfo != null) {
            initPlayerPanel();
            loadCoverAndTitle();
            checkToComment();
        }
        createPhoneListener();
        registerActionReceiver();
        startPlayTimer();
        // Cleared before handleSchemeLaunch so that only a VIEW intent carrying this app's scheme
        // and a vid sets it.
        schemeLaunch = false;
        handleSchemeLaunch();
        initAnimations();
        addChildSlideView(videoView);
    }

    /**
     * 读取启动参数
     */
    private void readExtras() {
        // The serialized Videoinfo may be absent, so callers check videoInfo for null; missing
        // source extras stay null and are passed on to the reports as they are.
        videoInfo = (Videoinfo) getIntent().getSerializableExtra("videoinfo");
        //来源页
        oldActivity = getIntent().getStringExtra("old_activity");
        //来源
        sourceModule = getIntent().getStringExtra("source");
        clientModule = getIntent().getStringExtra("clientmoudle");
        sourcePage = getIntent().getStringExtra("source_page");
        sourcePosition = getIntent().getStringExtra("source_position");
        //是否已点赞
        liked = getIntent().getBooleanExtra("islike", false);
    }

    /**
     * 从通知进入时，改写来源信息
     */
    private void applyNotificationExtra(String vidIntent) {
        // A launch from a notification overwrites the three source labels read in readExtras, so
        // the reports attribute the play to the push.
        fromNotification = getIntent().getBooleanExtra("notification", false);
        if (fromNotification) {
            sourceModule = "推送";
            clientModule = "播放页";
            oldActivity = "推送页";
        }
    }

    /**
     * Skipped offline; startVideoInfoTask repeats the check and also refuses while a fetch is
     * already running.
     */
    private void loadVideoInfoIfNeeded(String vidIntent) {
        if (!TextUtils.isEmpty(vidIntent) && NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            startVideoInfoTask(vidIntent);
        }
    }

    /**
     * 初始化评论列表
     */
    private void initPlayerController() {
        // The panel takes the vid and category worked out in onCreate; it is created without a
        // Videoinfo when only an id was passed, and setVideoInfo is called later in that case.
        playerController = new CommentPanel(this);
        playerController.setCurrentVid(videoId);
        playerController.setCategory(childCategory);
        playerController.setScrollMode(screenMode);
        if (videoInfo != null) {
            playerController.setVideoInfo(videoInfo);
        }
        playerController.init();
    }

    /**
     * 初始化动画
     */
    private void initAnimations() {
        // Both fade animations report back to onAnimationEnd, which sets the control bar's final
        // visibility when each fade finishes.
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.slow_fade_in);
        fadeInAnim.setAnimationListener(this);
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.slow_fade_out);
        fadeOutAnim.setAnimationListener(this);
        // After the double-tap heart animation ends, pulses the favourite icon through a 100 ms
        // scale sequence and switches it to the filled heart, or shows a network toast when
        // offline.
        heartAnimCallback = new PeriscopeLayout.onHeartAnimEndCallback() {
            @Override
            public void onAnimEnd(boolean isOnlyFav) {
                if (!NetWorkHelper.isNetworkAvailable((Context) DancePlayActivity.this)) {
                    ToastUtils.getInstance().show(activity, "操作失败，请检查网络");
                } else if (infoPanel != null) {
                    ImageView fav = infoPanel.getFavImageView();
                    AnimatorSet heartAnim = new AnimatorSet();
                    heartAnim.playTogether(
                            ObjectAnimator.ofFloat(fav, View.SCALE_X, 1.0F, 1.3F, 1.3F, 1.0F, 1.1F, 1.1F, 1.0F).setDuration(100L),
                            ObjectAnimator.ofFloat(fav, View.SCALE_Y, 1.0F, 1.3F, 1.3F, 1.0F, 1.1F, 1.1F, 1.0F).setDuration(100L)
                    );
                    //切换为红心
                    infoPanel.getFavImageView().setImageResource(R.drawable.btn_player_love_p);
                    heartAnim.start();
                }
            }
        };
        heartLayout.setOnHeartAnimEndCallback(heartAnimCallback);
    }

    /**
     * Both ViewStubs are inflated here, so progressView and finishView exist from startup; the
     * seek bar stays disabled until onPrepared enables it.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_player_back);
        finishStub = (ViewStub) findViewById(R.id.stub_player_finish);
        finishView = finishStub.inflate();
        heartLayout = (PeriscopeLayout) findViewById(R.id.periscopeHeart);
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoView.setAspectRatio(0);
        //底部发送布局
        sendLayout = (LinearLayout) findViewById(R.id.layoutsend);
        bufferProgress = (ProgressBar) findViewById(R.id.bufferProgressBar);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        noWifiButton = (ImageView) findViewById(R.id.play_btn_nowifi);
        progressStub = (ViewStub) findViewById(R.id.stub_player_progress);
        progressView = progressStub.inflate();
        screenSizeButton = (ImageView) progressView.findViewById(R.id.playScreenSizeBtn);
        playPauseButton = (ImageView) progressView.findViewById(R.id.btnPlay);
        seekBar = (SeekBar) progressView.findViewById(R.id.skbProgress);
        seekBar.setEnabled(false);
        durationView = (TextView) progressView.findViewById(R.id.videoDuration);
        playedTimeView = (TextView) progressView.findViewById(R.id.playDuration);
        playProgress = (ProgressBar) findViewById(R.id.play_progress);
        playedTimeView.setText(TimeFormatUtils.formatDuration(0));
        durationView.setText(TimeFormatUtils.formatDuration(0));
        // currentVolume is read once here; a zero music volume triggers a hint toast one second
        // later.
        if (currentVolume == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().show(getApplicationContext(), "调大音量才能听到声音哦~");
                }
            }, 1000L);
        }
        //拖动进度条回调
        seekBar.setOnSeekBarChangeListener(seekListener);
        //播放暂停
        playPauseButton.setOnClickListener(clickListener);
        //全屏切换按钮
        screenSizeButton.setOnClickListener(clickListener);
        //底部控制条消耗点击事件
        progressView.findViewById(R.id.playerBottomLayout).setOnClickListener(new View.OnClickListener() {
            // The empty listener on the bottom bar consumes taps so they do not reach the views or
            // the touch handling behind it.
            @Override
            public void onClick(View v) {
            }
        });
        ratioIndex = 1;
        coverImage = (ImageView) findViewById(R.id.ivdefult);
        prePlayButton = (ImageView) findViewById(R.id.pre_play_btn);
        headerWrapper = (RatioRelativeLayout) findViewById(R.id.header_wrapper);
        noWifiButton.setOnClickListener(clickListener);
        prePlayButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        overlayInfoView = (TextView) findViewById(R.id.player_overlay_info);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Visibility changes only when a fade ends: GONE after fading out, VISIBLE after fading
        // in.
        if (animation == fadeOutAnim) {
            progressView.setVisibility(View.GONE);
        } else if (animation == fadeInAnim) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Follows the uploader only when the panel knows a user id and the viewer is signed out or is
     * a different user; the flag passed in goes to setFollowEnabled first.
     */
    public void followUser(boolean refresh) {
        if (infoPanel != null && !TextUtils.isEmpty(infoPanel.getUserId())
                && (!AccountUtil.isLoggedIn() || !AccountUtil.getUserId().equals(infoPanel.getUserId()))) {
            infoPanel.setFollowEnabled(refresh);
            infoPanel.followUser("follow_user", infoPanel.getUserId());
        }
    }

    private void initTimeoutTask() {
        timeoutTask = new TimeoutTask(this);
    }

    /**
     * The player listeners are attached once, from startTimers; the callbacks below drive
     * preparation, layout, completion and buffering state.
     */
    private void initVideoListeners() {
        videoView.setOnErrorListener(this);
        videoView.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                Log.i(TAG, "onVideoSizeChangedwidth "
                        + width + " height " + height + " player.getDuration() " + videoView.isPlaying());
                // A frame taller than wide marks the video as portrait, which changes how full and
                // small screen lay it out from then on.
                if (height > width) {
                    portraitVideo = true;
                }
                if (videoInfo != null) {
                    seekToHeadTime();
                }
                // Only when the size changes during playback: re-lays out the view for a 16:9 box
                // the width of the screen, refreshes the duration text, restarts the player and
                // hides the spinner; a size report before playback skips this block.
                if (videoView.isPlaying()) {
                    RelativeLayout.LayoutParams layoutParams = computeVideoLayout(ratioIndex,
                            ScreenUtils.getScreenWidth(DancePlayActivity.this), ScreenUtils.getScreenWidth(DancePlayActivity.this) * 9 / 16);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    videoView.setLayoutParams(layoutParams);
                    durationView.setText(TimeFormatUtils.formatDuration(videoView.getDuration()));
                    try {
                        videoView.pause();
                        videoView.start();
                        bufferProgress.setVisibility(View.GONE);
                        buffering = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        videoView.setOnPreparedListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.i(TAG, "OnCompletionListener");
                //播放完成的处理
                if (!videoView.isPlaying()) {
                    // Stopped at completion: it counts as the end only within 3000 ms of the
                    // duration. Example: duration 180000 and position 178500 leave 1500, so the
                    // finish layout is shown and the panel paused.
                    timerPaused = true;
                    playPauseButton.setImageResource(R.drawable.icon_play);
                    if ((videoView.getDuration() - videoView.getCurrentPosition()) <= 3000 && videoView.getDuration() > 0 && videoView.getCurrentPosition() > 0) {
                        videoEnded = true;
                    }
                    if (videoEnded && infoPanel != null && infoPanel.getFinishLayout() != null) {
                        infoPanel.getFinishLayout().setVisibility(View.VISIBLE);
                        infoPanel.onPause();
                    }
                } else if (videoInfo != null) {
                    // The player reported completion while still playing; the prepared flag is
                    // dropped, so controls and TimeoutTask treat the player as not ready.
                    videoPrepared = false;
                    videoView.pause();
                    acquireWakeLock();
                }
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                Log.i(TAG, "onInfo: ============buffer: 1:" + what + " 2:" + extra);
                switch (what) {
                    // A stall not caused by a seek starts timing and a once-per-second
                    // BufferCheckRunnable; a seek-caused one only shows the spinner. In both cases
                    // playedSeconds stops counting.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Log.d(TAG, "滑动 MEDIA_INFO_BUFFERING_START");
                        timerPaused = true;
                        if (!isSlide) {
                            buffering = true;
                            bufferStartTime = System.currentTimeMillis();
                            bufferCheckRunnable = new BufferCheckRunnable();
                            mainHandler.post(bufferCheckRunnable);
                        }
                        bufferProgress.setVisibility(View.VISIBLE);
                        Log.i(TAG, "MediaPlayer.MEDIA_INFO_BUFFERING_START:701");
                        videoEnded = false;
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Log.d(TAG, "滑动 MEDIA_INFO_BUFFERING_END");
                        // Buffering ended while the player is not playing: the icon shows pause
                        // and the control bar is set to hide after 5 s.
                        if (videoView != null && !videoView.isPlaying()) {
                            playPauseButton.setImageResource(R.drawable.icon_pause);
                            playHandler.sendEmptyMessageDelayed(5, 5000L);
                            acquireWakeLock();
                        }
                        // Only a stall that was timed at its start is reported, with its length in
                        // ms; the isSlide reset below lets the next stall be timed.
                        if (!isSlide) {
                            buffering = false;
                            bufferEndTime = System.currentTimeMillis();
                            if (bufferStartTime > 0L) {
                                reportBufferAction("resume");
                            }
                        }
                        bufferProgress.setVisibility(View.GONE);
                        isSlide = false;
                        Log.i(TAG, "MediaPlayer.MEDIA_INFO_BUFFERING_END:702");
                        videoEnded = true;
                        break;
                    default:
                        break;
                }
                // Returning true marks every info event as handled by this listener.
                return true;
            }
        });
    }

    /**
     * 跳过片头
     */
    private void seekToHeadTime() {
        // Skips the intro once per play: head_t is in seconds, so "15" seeks to 15000 ms. It needs
        // a prepared player and a non-zero value, and headSeekDone blocks a second skip until
        // onReset clears it.
        if (!TextUtils.isEmpty(videoInfo.head_t)) {
            LogUtils.logInfo(TAG, "jumpVideoHivemVideoInfo.head_t : " + videoInfo.head_t);
            try {
                int headTime = Integer.valueOf(videoInfo.head_t);
                if (headTime != 0 && !headSeekDone && videoPrepared) {
                    videoView.seekTo(headTime * 1000);
                    headSeekDone = true;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Schedules TimeoutTask with no initial delay, marks the player unprepared, and only then
     * attaches the player listeners.
     */
    private void startTimers() {
        timer.schedule(timeoutTask, 0L, 1000L);
        videoPrepared = false;
        initVideoListeners();
    }

    /**
     * 封面，标题
     */
    private void loadCoverAndTitle() {
        try {
            if (!TextUtils.isEmpty(videoInfo.pic)) {
                // The "!s640" suffix is appended to the cover URL before it is normalized, and the
                // default picture stands in while loading or on failure.
                ImageLoader.display(UrlUtils.normalizeUrl(UrlUtils.appendSuffix(videoInfo.pic, "!s640")), coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic);
            }
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.title) && infoPanel != null && infoPanel.getNameView() != null) {
                // Three taps on the title show the cdn_source of the current URL and copy that
                // URL, but only when urlIndex points into a loaded list.
                infoPanel.getNameView().setText(UrlUtils.formatTitle(videoInfo.title));
                //点击标题三次，显示并复制当前cdn
                infoPanel.getNameView().setOnClickListener(new DoubleClickListener(3, new DoubleClickListener.OnDoubleClickListener() {
                    @Override
                    public void onDoubleClick() {
                        if (playUrls != null && playUrls.size() > 0 && urlIndex < playUrls.size()) {
                            ToastUtils.getInstance().show(getApplicationContext(), playUrls.get(urlIndex).cdn_source);
                            AppUtils2.copyText(getApplicationContext(), playUrls.get(urlIndex).url);
                        }
                    }
                }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否直接进入评论
     */
    private void checkToComment() {
        // Opens the comment input at once when the launching record asks for it.
        if (videoInfo.isToComment && playerController != null) {
            playerController.requestAutoSend();
        }
    }

    /**
     * 计算视频的显示尺寸
     */
    private RelativeLayout.LayoutParams computeVideoLayout(int position, int width, int height) {
        // Fits the view's current size into width×height while keeping its aspect, then applies
        // the chosen option; position is also stored as ratioIndex. Example: a 540×300 view in
        // 1080×608 scales by min(2.0, 2.03) = 2.0 to 1080×600, position 2 ("75%") gives 810×450,
        // and position 0 ignores this and uses the header's own size.
        Log.i(TAG, "position :" + position + " width :" + width + " height :" + height);
        ratioIndex = position;
        int videoWidth = videoView.getWidth();
        int videoHeight = videoView.getHeight();
        int displayW;
        int displayH;
        if (videoWidth <= width && videoHeight <= height) {
            //放大
            float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
            displayW = (int) Math.ceil(videoWidth * scale);
            displayH = (int) Math.ceil(videoHeight * scale);
        } else {
            //缩小
            float scale = Math.max((float) videoWidth / width, (float) videoHeight / height);
            displayW = (int) Math.ceil(videoWidth / scale);
            displayH = (int) Math.ceil(videoHeight / scale);
        }
        //尺寸百分比
        String st = scaleOptions[position];
        int layoutW;
        int layoutH;
        if (st.indexOf("%") > 0) {
            int numVal = TimeFormatUtils.parseIntSafe(st.substring(0, st.indexOf("%")));
            layoutW = displayW * numVal / 100;
            layoutH = displayH * numVal / 100;
        } else {
            layoutW = headerWrapper.getWidth();
            layoutH = headerWrapper.getHeight();
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layoutW, layoutH);
        //居中
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return lp;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        Log.i(TAG, "onPrepared: ");
        // Clears the timeout counter so a switch cannot fire for a URL that just prepared; the
        // seek bar becomes draggable from here.
        videoPrepared = true;
        timeoutCounter = 0;
        seekBar.setEnabled(true);
        if (videoInfo != null) {
            seekToHeadTime();
            resumePosition = videoInfo.currentPlayTime;
        }
        //唤醒cpu，防止休眠
        if (!pendingResume) {
            playPauseButton.setImageResource(R.drawable.icon_pause);
            acquireWakeLock();
        }
        // A recorded "not playing" from the last pause keeps the player paused after it prepares.
        if (playingBeforePause != null && !playingBeforePause) {
            videoView.pause();
        }
        // Up to three seeks can follow: the head skip, the saved currentPlayTime (only on the very
        // first preparation) and the position saved by onError; the last one issued is where
        // playback lands.
        if (resumePosition > 0 && firstSeek) {
            videoView.seekTo(resumePosition);
        }
        firstSeek = false;
        if (mlastRate > 0) {
            videoView.seekTo(mlastRate * videoView.getDuration() / seekBar.getMax());
            mlastRate = 0;
        }
        //获取视频总时长
        durationMs = videoView.getDuration();
        // The cover, the spinner and the controls are hidden 800 ms later rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bufferProgress.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
                //控制条隐藏
                setControlsVisible(View.GONE, false);
            }
        }, 800L);
        RelativeLayout.LayoutParams layoutParams = computeVideoLayout(ratioIndex, headerWrapper.getWidth(), headerWrapper.getHeight());
        videoView.setLayoutParams(layoutParams);
        durationView.setText(TimeFormatUtils.formatDuration(videoView.getDuration()));
        // Runs only while no progress has been seen, so a re-preparation after an error does not
        // count another hit; bufferDuration is the number of ms from onCreate to the first
        // preparation.
        if (playvideoSpeed == 0) {
            reportVideoHits(videoInfo, sourceModule, clientModule, sourcePage, sourcePosition);
            playStartTime = System.currentTimeMillis();
            bufferDuration = "" + (playStartTime - createTime);
        }
        reportWatchCount(videoInfo);
        // The history write happens 3 s after preparation and reads videoInfo at that moment, on a
        // background task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                watchRecordTask = new WatchRecordTask();
                TaskExecutor.execute(watchRecordTask, videoInfo);
            }
        }, 3000L);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        LogUtils.logInfo(TAG, "onBufferingUpdate: ");
        if (bufferPercent != 0 && bufferPercent != 100) {
            seekBar.setSecondaryProgress(percent);
            playProgress.setSecondaryProgress(percent);
        } else {
            bufferPercent = percent;
        }
    }

    /**
     * Acts only when videoView exists and either is not playing or reports a positive duration.
     */
    private void setControlsVisible(int visibility, boolean autoHide) {
        if (videoView != null && (videoView == null || !videoView.isPlaying() || videoView.getDuration() > 0)) {
            controlsTimed = autoHide;
            touchControlBar(visibility);
        }
    }

    /**
     * 底部播放进度条
     */
    public void touchControlBar(int visibility) {
        // Any pending auto-hide is removed first, so showing the bar again restarts the 5 s
        // countdown. Showing the bar hides the thin progress line, and hiding it brings the line
        // back.
        playHandler.removeMessages(5);
        if (progressView == null) {
            progressView = progressStub.inflate();
        }
        if (visibility == View.VISIBLE) {
            playProgress.setVisibility(View.GONE);
            progressView.startAnimation(fadeInAnim);
            playHandler.sendEmptyMessageDelayed(5, 5000L);
        } else {
            playProgress.setVisibility(View.VISIBLE);
            progressView.startAnimation(fadeOutAnim);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LogUtils.logDebug(TAG, "OnError - Error code: " + what + " Extra code: " + extra + "--get_cdn_sourse:" + currentCdnSource());
        try {
            // A play error is reported only after playback made progress, and that progress is
            // kept in mlastRate so the next preparation returns to it.
            if (playvideoSpeed > 0) {
                mlastRate = playvideoSpeed;
                if (playUrls != null && playUrls.size() > 0 && urlIndex < playUrls.size()) {
                    reportPlayError(videoInfo.vid, playUrls.get(urlIndex).define, playUrls.get(urlIndex).cdn_source, "" + playvideoSpeed, "" + what, "" + extra);
                }
            }
            // The player is reset before any retry is scheduled.
            mp.reset();
            // Each retry waits 1000 ms in RetryHandler. When no URL is left, RetryHandler calls
            // onError again, so with no working URL the loop runs up to 30 times, about a second
            // apart, before the dialog.
            if (totalRetries < 30) {
                totalRetries++;
                //只有一个地址时先重试同一地址，否则切源
                if (playUrls.size() == 1 && singleRetries < 2) {
                    retryHandler.sendEmptyMessageDelayed(1, 1000L);
                    singleRetries++;
                } else {
                    retryHandler.sendEmptyMessageDelayed(2, 1000L);
                }
            } else {
                // fatalError stops TimeoutTask from asking for further switches; the error code
                // goes to ErrorDialogHandler as message.what, and that handler is null after
                // onDestroy.
                fatalError = true;
                Message message = new Message();
                message.what = what;
                if (errorHandler != null) {
                    errorHandler.sendMessage(message);
                }
            }
        } catch (IllegalStateException e) {
            Log.e("mVideoView error", "" + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Resumes only what onPause or the phone listener stopped: a pending start if preparation has
     * finished meanwhile, or playback that was running before the pause.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "startPre");
        try {
            if (timerPaused && videoView != null && videoView.isPlaying()) {
                timerPaused = false;
            }
            if (needRestoreScreen) {
                switchToSmallScreen();
                if (!videoPrepared && videoView.isPlaying()) {
                    bufferProgress.setVisibility(View.VISIBLE);
                    coverImage.setVisibility(View.VISIBLE);
                }
            }
            if (pendingResume) {
                pendingResume = false;
                if (videoPrepared) {
                    videoView.start();
                    acquireWakeLock();
                    infoPanel.onResume();
                }
            } else {
                // This also requires a prepared player; a video the user paused stays paused
                // because playingBeforePause was recorded as false.
                if (playingBeforePause != null && playingBeforePause && videoPrepared) {
                    playPauseButton.setImageResource(R.drawable.icon_pause);
                    videoView.start();
                    acquireWakeLock();
                    infoPanel.onResume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Sends an exit play report and, if a stall is in progress, an exit buffer report; the current
     * PlayTimeTask is cancelled, and onRestart schedules a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        timerPaused = true;
        if (exitFlag) {
            exitAction = "exit";
        } else {
            exitAction = "exit";
        }
        reportPlayStat(exitAction, playvideoSpeed);
        if (buffering) {
            reportBufferAction("exit");
        }
        playTimeTask.cancel();
    }

    /**
     * 上报播放进度
     */
    private void reportPlayStat(String action, int rate) {
        if (videoInfo != null) {
            if (durationMs <= 0L) {
                percentWatched = 0;
            } else {
                // Watched percentage from the counted seconds. Example: 45 s on a 180000 ms video
                // gives 4500000 / 180000 = 25. Values over 100 are capped, and an unknown duration
                // gives 0.
                percentWatched = (int) Math.ceil(playedSeconds * 1000L * 100L / durationMs);
            }
            if (percentWatched > 100) {
                percentWatched = 100;
            }
            // videotype is "0" for a video whose teach field is "1" and "1" for all others.
            if ("1".equals(videoInfo.teach)) {
                videoTypeStat = "0";
            } else {
                videoTypeStat = "1";
            }
            String cdnSource = currentCdnSource();
            //当前播放源
            String ishigh;
            // ishigh is "0" when the current URL's define is "2" or no URL is selected, and "1"
            // otherwise.
            if (playUrls != null && playUrls.size() > 0 && urlIndex < playUrls.size() && playUrls.get(urlIndex) != null) {
                String define = playUrls.get(urlIndex).define;
                ishigh = !TextUtils.isEmpty(define) && define.equals("2") ? "0" : "1";
            } else {
                ishigh = "0";
            }
            VideoPlaySpeedModel playSpeedModel = new VideoPlaySpeedModel();
            playSpeedModel.vid = videoInfo.vid;
            playSpeedModel.rate = "" + rate;
            playSpeedModel.action = action;
            playSpeedModel.online = "0";
            playSpeedModel.percent = String.valueOf(percentWatched);
            playSpeedModel.isdownload = "";
            playSpeedModel.videotype = videoTypeStat;
            playSpeedModel.old_ac = oldActivity;
            playSpeedModel.new_ac = IntentUtils.getPageTitle(null, "PlayerActivity");
            playSpeedModel.isnew = "";
            playSpeedModel.buffertime = bufferDuration;
            playSpeedModel.cdn_source = cdnSource;
            playSpeedModel.ishigh = ishigh;
            playSpeedModel.playtime = "" + playedSeconds;
            playSpeedModel.playid = playId;
            playSpeedModel.source = sourceModule;
            playSpeedModel.client_module = clientModule;
            playSpeedModel.lite = "1";
            TaskExecutor.execute(new PlaySpeedTask(getApplicationContext(), playSpeedModel), "");
        }
    }

    /**
     * 上报缓冲
     */
    private void reportBufferAction(String action) {
        // Reports one buffering event with a paystate: "-1" for exit, "1800000" when a stall
        // passed 30 minutes, or the measured stall in ms for resume. Example: start 1000 and end
        // 3500 give "2500"; resume also clears both times for the next stall.
        Log.d(TAG, "滑动 play_buffer_log  action：" + action);
        String paystate = "";
        switch (action) {
            case "exit":
                paystate = "-1";
                break;
            case "buffer":
                paystate = "1800000";
                break;
            case "resume":
                paystate = "" + (bufferEndTime - bufferStartTime);
                bufferStartTime = 0L;
                bufferEndTime = 0L;
                break;
            default:
                break;
        }
        //当前播放源
        String ishigh;
        if (playUrls != null && playUrls.size() > 0 && urlIndex < playUrls.size()) {
            String define = playUrls.get(urlIndex).define;
            ishigh = !TextUtils.isEmpty(define) && define.equals("2") ? "0" : "1";
        } else {
            ishigh = "0";
        }
        TaskExecutor.execute(new AsyncRpcTask(getApplication()), videoInfo.vid, "" + playvideoSpeed, action, paystate, currentCdnSource(), ishigh);
        // Clearing every mainHandler callback ends the BufferCheckRunnable chain after any report.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Falls back to the literal "UNKONW" when no URL is selected or its cdn_source is empty; every
     * report uses this value.
     */
    private String currentCdnSource() {
        String cdnSource = "";
        if (playUrls != null && playUrls.size() > 0 && urlIndex < playUrls.size() && playUrls.get(urlIndex) != null) {
            cdnSource = playUrls.get(urlIndex).cdn_source;
        }
        return TextUtils.isEmpty(cdnSource) ? "UNKONW" : cdnSource;
    }

    /**
     * 下载时上报播放进度
     */
    private void reportPlayRate(int rate) {
        // Same percentage as reportPlayStat, sent with a download click. isnew_user is "0" for a
        // sign of "1", "1" for any other non-empty sign, and "2" when signed out or without a
        // sign.
        if (videoInfo != null) {
            if (durationMs <= 0L) {
                percentWatched = 0;
            } else {
                percentWatched = (int) Math.ceil(playedSeconds * 1000L * 100L / durationMs);
            }
            if (percentWatched > 100) {
                percentWatched = 100;
            }
            String isnewUser = "2";
            if (AccountUtil.isLoggedIn()) {
                String sign = AccountUtil.getSign();
                if (!TextUtils.isEmpty(sign)) {
                    isnewUser = sign.equals("1") ? "0" : "1";
                }
            }
            Map<String, Object> map = new HashMap<>();
            map.put("percent", percentWatched);
            map.put("rate", rate);
            map.put("old_activity", oldActivity);
            map.put("new_activity", IntentUtils.getPageTitle(null, "PlayerActivity"));
            map.put("vid", videoInfo.vid);
            map.put("cdn_source", currentCdnSource());
            map.put("isnew_user", isnewUser);
            map.put("user_role", AccountUtil.getUserRoleType());
            // Empty values are dropped before the request; success and failure are only logged.
            MapUtil.removeEmptyValues(map);
            RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().downloadOnclick(map), new SimpleResultCallback<String>() {
                @Override
                public void onSuccess(String t, ResultCallback.PageInfo pageinfo) throws Exception {
                    LogUtils.logInfo(TAG, "onSuccess: ");
                }

                @Override
                public void onFailure(String msg, int code) throws Exception {
                    LogUtils.logInfo(TAG, "onFailure: ");
                }
            });
        }
    }

    /**
     * onDestroy empties playId, so a non-empty id here means the same visit; restarted is then
     * true and the counters carry on. A new PlayTimeTask replaces the one onStop cancelled.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        timerPaused = true;
        if (TextUtils.isEmpty(playId)) {
            playedSeconds = 0L;
            percentWatched = 0;
            playId = "" + System.currentTimeMillis();
            restarted = false;
        } else {
            restarted = true;
        }
        startPlayTimer();
    }

    /**
     * A prepared player records whether it was playing and pauses; an unprepared one sets
     * pendingResume so that onResume starts it once it is ready. The wake lock is dropped in both
     * cases.
     */
    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        timerPaused = true;
        if (videoPrepared) {
            playingBeforePause = videoView.isPlaying();
            videoView.pause();
        } else {
            pendingResume = true;
        }
        releaseWakeLock();
        super.onPause();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onDestroy() {
        LogUtils.logDebug(TAG, "onDestroy");
        // Emptying playId and cancelling both timers first stops the periodic tasks before the
        // player is torn down.
        playId = "";
        if (timer != null) {
            timer.cancel();
        }
        playTimer.cancel();
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        if (infoPanel != null) {
            infoPanel.refreshTeachView();
        }
        errorHandler.removeCallbacksAndMessages(null);
        // Nulling the handler makes onError skip the dialog message for errors that arrive after
        // this point.
        errorHandler = null;
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.release(true);
                videoView.destroyVideo();
                // With videoView null, TimeoutTask, ProgressHandler, RetryHandler and the CDN
                // check callback all skip their work.
                videoView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (actionHelper != null) {
            actionHelper.release();
        }
        unregisterActionReceiver();
        releaseWakeLock();
        canclePhoneListener();
        if (phoneListener != null) {
            phoneListener = null;
        }
        cancelTask(watchRecordTask);
        cancelTask(videoInfoTask);
        cancelTask(cdnCheckTask);
        retryCount = 0;
        if (playerController != null) {
            playerController.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * cancel(true) may interrupt the task's background thread; tasks already cancelled are left
     * alone.
     */
    private void cancelTask(AsyncTask task) {
        if (task != null && !task.isCancelled()) {
            Log.i(TAG, "cancelTask --> " + task.toString());
            task.cancel(true);
        }
    }

    /**
     * Remembers the URL in currentUrl, which RetryHandler replays for a same-URL retry and which
     * the action helper uses for downloads, then sets the path and starts.
     */
    private void startPlayback(String playUrl) {
        try {
            if (videoView != null && !TextUtils.isEmpty(playUrl)) {
                currentUrl = playUrl;
                if (actionHelper != null) {
                    actionHelper.setDownloadUrl(currentUrl);
                }
                if (!TextUtils.isEmpty(playUrl)) {
                    videoView.setVideoPath(playUrl);
                } else {
                    ToastUtils.getInstance().show(getApplicationContext(), "没有播放地址无法播放");
                }
                videoView.start();
            }
        } catch (IllegalArgumentException e) {
            Log.e("mVideoView error", e.getMessage());
        } catch (SecurityException e) {
            Log.e("mVideoView error", e.getMessage());
        } catch (IllegalStateException e) {
            Log.e("mVideoView error", "" + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放暂停
     */
    private void togglePlayPause() {
        // Ignored until the player is prepared. Pausing removes the control-bar auto-hide so the
        // controls stay up; resuming schedules it in 5 s.
        if (videoPrepared) {
            if (videoView.isPlaying()) {
                pausedByUser = true;
                timerPaused = true;
                pauseplay();
                playHandler.removeMessages(5);
            } else {
                timerPaused = false;
                resumeplay();
                playHandler.sendEmptyMessageDelayed(5, 5000L);
            }
        }
    }

    /**
     * Also drops the wake lock and swaps both play buttons to the play image.
     */
    public void pauseplay() {
        if (videoPrepared && videoView.isPlaying()) {
            videoView.pause();
            releaseWakeLock();
            prePlayButton.setImageResource(R.drawable.play_btn_style);
            playPauseButton.setImageResource(R.drawable.icon_play);
        }
    }

    /**
     * 继续播放
     */
    public void resumeplay() {
        // Clears pausedByUser even when nothing is resumed; starts only a prepared, idle player
        // while blockResume is false.
        pausedByUser = false;
        if (videoPrepared && !blockResume && !videoView.isPlaying()) {
            videoView.start();
            acquireWakeLock();
            prePlayButton.setImageResource(R.drawable.pause_btn_style);
            playPauseButton.setImageResource(R.drawable.icon_pause);
        }
    }

    /**
     * Offline it does nothing. On mobile data the URLs load but the no-wifi button stays, and
     * loadCdnCheck starts playback only once allowMobileData is set; on wifi, startPlayVideo also
     * hides that button and shows the spinner.
     */
    public void checkNetWorkAndStartPlay() {
        if (NetWorkHelper.isNetworkAvailable((Context) this)) {
            if (infoPanel != null) {
                infoPanel.showAd();
            }
            if (!NetWorkHelper.isWifi(this)) {
                loadPlayUrls(videoInfo);
            } else {
                startPlayVideo(videoInfo);
            }
        }
    }

    /**
     * The no-wifi button is hidden and the spinner shown right away, before any URL has been
     * checked.
     */
    public void startPlayVideo(Videoinfo videoinfo) {
        if (videoinfo != null) {
            loadPlayUrls(videoInfo);
            noWifiButton.setVisibility(View.GONE);
            bufferProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换到全屏
     */
    @SuppressLint("InlinedApi")
    private void switchToBigScreen() {
        // Landscape orientation is requested only for a non-portrait video. Portrait video fills
        // the full screen size; landscape video is fitted by computeVideoLayout into the screen
        // with the current scale option, and the comment list is scrolled back to the top.
        try {
            StatisticsUtils.onEvent(this, "EVENT_XB_PLAY_BIGSCREEN");
            bigScreen = true;
            findViewById(R.id.layoutsend).setVisibility(View.GONE);
            screenSizeButton.setImageResource(R.drawable.icon_minimize);
            ScreenUtils.hideStatusBar(this);
            if (!portraitVideo) {
                // Sensor landscape lets either landscape side be used on API 9 and above.
                if (Build.VERSION.SDK_INT >= 9) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
            if (portraitVideo) {
                headerWrapper.a(RatioDatumMode.DATUM_HEIGHT, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
                headerWrapper.setLayoutParams(layoutParams);
                videoView.setLayoutParams(layoutParams);
            } else {
                headerWrapper.a(RatioDatumMode.DATUM_WIDTH, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
                headerWrapper.setLayoutParams(layoutParams);
                videoView.setLayoutParams(computeVideoLayout(ratioIndex, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this)));
            }
            screenMode = 2;
            playerController.setScrollMode(screenMode);
            if (playerController.getScrollOffset() != 0) {
                playerController.getListView().smoothScrollToPosition(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换到小屏
     */
    private void switchToSmallScreen() {
        // Restores portrait orientation, the status bar and the 16:9 header. Landscape video is
        // fitted into screen width × width·9/16, for example 1080 × 607; portrait video takes the
        // header's current size.
        try {
            bigScreen = false;
            findViewById(R.id.layoutsend).setVisibility(View.VISIBLE);
            screenSizeButton.setImageResource(R.drawable.icon_maximize);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(this), RelativeLayout.LayoutParams.WRAP_CONTENT);
            headerWrapper.a(RatioDatumMode.DATUM_WIDTH, 16.0F, 9.0F);
            headerWrapper.setLayoutParams(params);
            ScreenUtils.showStatusBar(this);
            if (!portraitVideo) {
                videoView.setLayoutParams(computeVideoLayout(ratioIndex, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenWidth(this) * 9 / 16));
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(headerWrapper.getWidth(), headerWrapper.getHeight());
                videoView.setLayoutParams(layoutParams);
            }
            screenMode = 1;
            playerController.setScrollMode(screenMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("", "screen orientation-->" + getRequestedOrientation());
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The back key in full screen only shrinks the player and is consumed; otherwise exitFlag is
     * set and the key goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (screenMode == 2) {
                switchToSmallScreen();
                return true;
            }
            exitFlag = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Listens for login changes and follow/unfollow broadcasts; unregisterActionReceiver removes
     * the receiver in onDestroy.
     */
    private void registerActionReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LOGOUT_OR_LOGIN);
        filter.addAction(PROFILE_FOLLOW);
        filter.addAction(PROFILE_UNFOLLOW);
        registerReceiver(actionReceiver, filter);
    }

    private void unregisterActionReceiver() {
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }

    /**
     * The count is stored as both the text and the tag of the view.
     */
    private void refreshFavNumber(String message) {
        if (infoPanel != null && infoPanel.getCountView() != null) {
            LogUtils.logDebug(TAG, "refreshFavNumData");
            infoPanel.getCountView().setText(message);
            infoPanel.getCountView().setTag(message);
        }
    }

    /**
     * Wraps the count in a pink font tag followed by a grey label; Html.fromHtml turns the markup
     * into styled text.
     */
    public Spanned setComment(String comment) {
        CharSequence csqComment = "<font color='#ff5374'>" + comment
                + "</font><font color='#999999'>条评论</font>";
        return Html.fromHtml((String) csqComment);
    }

    /**
     * 上报视频播放次数
     */
    private void reportVideoHits(Videoinfo mVideoInfo, String source, String client_module, String page, String position) {
        // Builds a hit record from the video's recommendation fields and the launch source; any
        // exception is only printed.
        try {
            String cdnSource = currentCdnSource();
            VideoHitsModel model = new VideoHitsModel();
            model.id = mVideoInfo.vid;
            model.cdn_source = cdnSource;
            model.source = source;
            model.client_module = client_module;
            model.page = page;
            model.position = position;
            model.rsource = mVideoInfo.rsource;
            model.ruuid = mVideoInfo.ruuid;
            model.rank = mVideoInfo.rank;
            model.rmodelid = mVideoInfo.rmodelid;
            model.strategyid = mVideoInfo.strategyid;
            model.lite = "1";
            model.frank = mVideoInfo.frank;
            new VideoHitsLogger().reportWatch(this, model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计观看人数，已上报过的视频不再上报
     */
    private void reportWatchCount(Videoinfo mVideoInfo) {
        // Sends the watcher count once per video: the stored vid string is checked with contains,
        // and a successful request appends the vid so later plays skip it.
        try {
            String watched = PreferenceUtils.getWatchVid(getApplicationContext());
            if (TextUtils.isEmpty(watched) || !watched.contains(mVideoInfo.vid)) {
                RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().watchPersonNum(mVideoInfo.vid), new SimpleResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object t, ResultCallback.PageInfo pageinfo) throws Exception {
                        PreferenceUtils.appendWatchVid(getApplicationContext(), videoInfo.vid);
                    }

                    @Override
                    public void onFailure(String msg, int code) throws Exception {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cover and spinner and tears the player down before a new video's URLs are loaded,
     * as onNewIntent does.
     */
    public void playVideoinit(Videoinfo videoinfo) {
        if (videoinfo != null) {
            ImageLoader.display(UrlUtils.normalizeUrl(videoInfo.pic), coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic);
            coverImage.setVisibility(View.VISIBLE);
            bufferProgress.setVisibility(View.VISIBLE);
            videoPrepared = false;
            videoView.stopPlayback();
            videoView.release(true);
            videoView.destroyVideo();
            acquireWakeLock();
        }
    }

    /**
     * 记录播放历史
     */
    private void saveWatchRecord(Videoinfo mVideoInfo) {
        // Stamps the watch time and stores the record as JSON in the history; it runs on
        // WatchRecordTask's background thread.
        try {
            mVideoInfo.watchtime = DateUtils.getNow();
            PreferenceUtils.addVideoHistory(Videoinfo.tojsonString(mVideoInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The first two request codes are tested with else-if, and the download code below is
        // tested on its own. A returned comment is added to the list; an OK result for the second
        // code hands the selected users to the comment panel.
        if (requestCode == 213 && intent != null) {
            Comment comment = (Comment) intent.getSerializableExtra("comment");
            if (comment != null) {
                //为评论列表添加新评论
                playerController.addComment(comment);
            }
        } else if (requestCode == 230 && resultCode == Activity.RESULT_OK && intent != null) {
            playerController.handleAtUsers(intent);
        }
        if (requestCode == 208 && intent != null && resultCode == Activity.RESULT_OK) {
            // Flag 1 downloads the video, 2 calls fetchMp3AndDownload, and 3 does both; each first
            // sends the download-click play rate.
            switch (intent.getIntExtra("flag", 0)) {
                case 1:
                    reportPlayRate(playvideoSpeed);
                    if (actionHelper != null) {
                        actionHelper.downloadVideo(videoInfo);
                    }
                    break;
                case 2:
                    reportPlayRate(playvideoSpeed);
                    if (actionHelper != null) {
                        actionHelper.fetchMp3AndDownload(videoInfo, videoInfo.vid);
                    }
                    break;
                case 3:
                    reportPlayRate(playvideoSpeed);
                    if (actionHelper != null) {
                        actionHelper.downloadVideo(videoInfo);
                        actionHelper.fetchMp3AndDownload(videoInfo, videoInfo.vid);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void acquireWakeLock() {
        try {
            // The lock is created and acquired only when none is held, so repeated calls do not
            // stack; keep-screen-on is set on the view every time.
            if (wakeLock == null) {
                wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
                wakeLock.acquire();
            }
            if (videoView != null) {
                videoView.setKeepScreenOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the lock and forgets it, so the next acquire creates a new one.
     */
    private void releaseWakeLock() {
        try {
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

    /**
     * Registers for call-state changes; canclePhoneListener unregisters the same object with
     * LISTEN_NONE in onDestroy.
     */
    public void createPhoneListener() {
        try {
            phoneListener = new PhoneCallListener(this);
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void canclePhoneListener() {
        if (phoneListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The new intent replaces the video and rebuilds helper and panel, then stops and releases
        // the current player and loads the new video's URLs.
        videoInfo = (Videoinfo) getIntent().getSerializableExtra("videoinfo");
        initActionHelper();
        initPlayerPanel();
        playVideoinit(videoInfo);
        checkNetWorkAndStartPlay();
        if (playerController != null) {
            playerController.loadComments();
        }
    }

    /**
     * Starts at most one fetch at a time; the task clears videoInfoTask when it finishes or is
     * cancelled.
     */
    private void startVideoInfoTask(String mVideoId) {
        if (!TextUtils.isEmpty(mVideoId) && NetWorkHelper.isNetworkAvailable(getApplicationContext()) && videoInfoTask == null) {
            videoInfoTask = new VideoInfoTask(mVideoId);
            TaskExecutor.execute(videoInfoTask, "");
        }
    }

    /**
     * Forwards permission results to the shared PermissionManager.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * In the small player only ACTION_DOWN and the events while touching is still set are handled
     * here; in full screen every event is. Down records the start points and the starting volume,
     * move claims a gesture, and up applies a seek or detects a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        LogUtils.logDebug(TAG, "onTouchEvent 1111" + bigScreen);
        //隐藏软键盘
        AppUtils2.hideKeyboard(this);
        // Every touch first hides the soft keyboard; in the small player, events after the 250 ms
        // window go straight to the superclass.
        if (!bigScreen && !touching && event.getAction() != MotionEvent.ACTION_DOWN) {
            handled = super.onTouchEvent(event);
        } else {
            LogUtils.logDebug(TAG, "onTouchEvent 2222");
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // screenSize, the shorter display side, is measured once and scales the volume and
            // brightness drags.
            if (screenSize == 0) {
                screenSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            }
            float deltaY = event.getRawY() - touchStartY;
            float deltaX = event.getRawX() - touchStartX;
            // ratio is |dy/dx| measured from the touch start: dy 300 and dx 50 give 6, a vertical
            // drag; dy 20 and dx 200 give 0.1, a horizontal one.
            float ratio = Math.abs(deltaY / deltaX);
            //水平移动距离换算为厘米
            float cm = deltaX / displayMetrics.xdpi * 2.54F;
            // cm converts the horizontal drag to centimetres with the display's x density: 320 px
            // at 320 dpi is 2.54 cm.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                    touching = true;
                    // The 250 ms reset sets how quickly a press must lift to count as a tap in the
                    // small player.
                    playHandler.postDelayed(resetTouchRunnable, 250L);
                    touchStartY = event.getRawY();
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    touchMode = TOUCH_NONE;
                    touchStartX = event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the seek preview becomes an actual seek, if the drag qualified.
                    seekByGesture(ratio, cm, true);
                    touchUpX = (int) event.getX();
                    touchUpY = (int) event.getY();
                    // Up to 100 px of movement on each axis still counts as a tap, and the
                    // superclass receives the event too.
                    if (Math.abs(touchUpX - touchDownX) <= 100 && Math.abs(touchUpY - touchDownY) <= 100) {
                        //单击
                        touching = false;
                        playHandler.removeCallbacks(resetTouchRunnable);
                        handleTap(touchUpX, touchUpY);
                        return super.onTouchEvent(event);
                    }
                    touching = false;
                    playHandler.removeCallbacks(resetTouchRunnable);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchUpX = (int) event.getX();
                    touchUpY = (int) event.getY();
                    // Moving more than 100 px on either axis closes the tap window.
                    if (Math.abs(touchUpX - touchDownX) > 100 || Math.abs(touchUpY - touchDownY) > 100) {
                        touching = false;
                        playHandler.removeCallbacks(resetTouchRunnable);
                    }
                    if (ratio > 2.0F) {
                        //右半屏调音量，左半屏调亮度
                        if (!splitGestures || touchStartX > displayMetrics.widthPixels / 2) {
                            // Reached only for clearly vertical drags, with ratio above 2.
                            adjustVolume(deltaY);
                        }
                        if (splitGestures && touchStartX < displayMetrics.widthPixels / 2) {
                            adjustBrightness(deltaY);
                        }
                    }
                    seekByGesture(ratio, cm, false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    playHandler.removeCallbacks(resetTouchRunnable);
                    break;
                default:
                    break;
            }
            // Returns false when no gesture claimed the touch.
            if (touchMode == TOUCH_NONE) {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * 区分单击和双击
     */
    private void handleTap(int x, int y) {
        // A pending first tap turns this one into a double tap; otherwise it waits 300 ms for a
        // second tap.
        if (awaitingDoubleTap) {
            handleDoubleTap(x, y);
            awaitingDoubleTap = false;
            playHandler.removeCallbacks(singleTapRunnable);
        } else {
            awaitingDoubleTap = true;
            playHandler.postDelayed(singleTapRunnable, 300L);
        }
    }

    /**
     * 双击点赞
     */
    private void handleDoubleTap(int x, int y) {
        Log.d(TAG, "we can do sth for double click here");
        // Signed in, hearts start at a point fixed from the screen width. Example: width 1080 and
        // a 72 px status bar give x = 540 − 85 = 455 and y = 303 − 72 − 87 = 144. The like is sent
        // only when is_good is "0", so double taps never remove a like. Signed out, the login page
        // opens.
        if (AccountUtil.isLoggedIn()) {
            heartLayout.startBeizerAnimation(AppUtils2.getScreenWidth((Context) activity) / 2 - 85, AppUtils2.getScreenWidth((Context) activity) / 2 * 9 / 16 - AppUtils2.getStatusBarHeight(activity) - 87, false);
            if (infoPanel != null && infoPanel.getTalentInfo() != null && "0".equals(infoPanel.getTalentInfo().is_good) && actionHelper != null) {
                StatisticsUtils.onEventValue(activity, "EVENT_XB_DOUBLE_PLAY_LOVE", "1");
                actionHelper.updateGood(videoInfo.vid, "0");
            }
        } else {
            ToastUtils.getInstance().show(activity, activity.getString(R.string.txt_love_login));
            IntentUtils.showLogin((Context) activity);
        }
    }

    private void adjustVolume(float delta) {
        if (screenMode != 1 && (touchMode == TOUCH_NONE || touchMode == TOUCH_VOLUME)) {
            touchMode = TOUCH_VOLUME;
            // The drag is measured from the start point and scaled so that a full screenSize spans
            // the full range. Example: screenSize 1080, max 15, start 5, drag up 540 px: change =
            // 7 and index 12, and the overlay shows 12·100/15 = 80 %.
            int change = -(int) (delta / screenSize * maxVolume);
            int index = (int) Math.min(Math.max(startVolume + change, 0.0F), maxVolume);
            if (change != 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                showOverlayInfo(getString(R.string.volume) + "\u00A0" + currentVolume * 100 / maxVolume + " %", SHOW_VOLUME_DURATION);
            }
        }
    }

    /**
     * Reads the system brightness (0–255) and scales it to 0–1 for the window; on failure 0.01 is
     * used. Clearing brightnessSaved makes this run only once.
     */
    private void saveScreenBrightness() {
        float brightness = 0.01F;
        try {
            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0F;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        getWindow().setAttributes(layoutParams);
        brightnessSaved = false;
    }

    private void adjustBrightness(float delta) {
        if (screenMode != 1 && (touchMode == TOUCH_NONE || touchMode == TOUCH_BRIGHTNESS)) {
            if (brightnessSaved) {
                saveScreenBrightness();
            }
            touchMode = TOUCH_BRIGHTNESS;
            // Each move event adds change to the current window brightness again, clamped to
            // 0.01–1. Example: 540 px above the start on a 1080 screen adds 0.035 per move event;
            // the overlay shows round(value·15), so 0.5 reads 8.
            float change = -delta / screenSize * SCREEN_BRIGHTNESS_STEP;
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = Math.min(Math.max(change + layoutParams.screenBrightness, 0.01F), 1.0F);
            getWindow().setAttributes(layoutParams);
            showOverlayInfo(getString(R.string.brightness) + "\u00A0" + Math.round(layoutParams.screenBrightness * 15.0F), SHOW_VOLUME_DURATION);
        }
    }

    /**
     * Works only in full screen with a prepared player. Move events only preview the target in the
     * overlay; the seek itself happens on release, when doSeek is true.
     */
    private void seekByGesture(float ratio, float cm, boolean doSeek) {
        LogUtils.logDebug(TAG, "doSeekTouch 1111");
        if (screenMode != 1 && videoPrepared) {
            LogUtils.logDebug(TAG, "doSeekTouch 2222");
            // A drag qualifies when it is mostly horizontal (ratio at most 0.5) and at least 1 cm
            // long.
            if (!(ratio > 0.5) && !(Math.abs(cm) < 1.0F)) {
                LogUtils.logDebug(TAG, "doSeekTouch 3333");
                if (touchMode == TOUCH_NONE || touchMode == TOUCH_SEEK) {
                    LogUtils.logDebug(TAG, "doSeekTouch 4444");
                    touchMode = TOUCH_SEEK;
                    if (!controlsTimed) {
                        setControlsVisible(View.VISIBLE, true);
                    }
                    long length = videoView.getDuration();
                    long time = videoView.getCurrentPosition();
                    // 跳转幅度，最多10分钟，按8cm手势四次方递增
                    int jump = (int) (Math.signum(cm) * (600000.0 * Math.pow(cm / 8.0F, 4.0) + 3000.0));
                    // jump = sign(cm)·(600000·(cm/8)^4 + 3000) ms: 1 cm gives about 3146 ms, 4 cm
                    // 40500 ms, 8 cm 603000 ms and −2 cm −5343 ms. The target is then clamped to
                    // the video: at 170000 of 180000 ms, a 40500 ms jump becomes 10000.
                    if (jump > 0 && jump + time > length) {
                        jump = (int) (length - time);
                    }
                    if (jump < 0 && jump + time < 0L) {
                        jump = (int) -time;
                    }
                    // isSlide keeps the buffering after this seek from being timed as a stall.
                    if (doSeek && length > 0L) {
                        isSlide = true;
                        videoView.seekTo((int) (jump + time));
                    }
                    if (length > 0L) {
                        showOverlayInfo(String.format("%s (%s)", AppUtils.formatTime(time + jump), AppUtils.formatTime(length)), SHOW_INFO_DURATION);
                    }
                }
            }
        }
    }

    private void showOverlayInfo(String message, int duration) {
        overlayInfoView.setVisibility(View.VISIBLE);
        overlayInfoView.setText(message);
        // Removing the pending hide message first makes each new text stay for its full duration.
        playHandler.removeMessages(MESSAGE_HIDE_OVERLAY_INFO);
        playHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_OVERLAY_INFO, duration);
    }

    /**
     * Also hides the controls if they were shown with auto-hide.
     */
    private void hideOverlayInfo() {
        overlayInfoView.setVisibility(View.INVISIBLE);
        if (controlsTimed) {
            setControlsVisible(View.GONE, false);
        }
    }

    /**
     * 通过scheme链接打开播放页
     */
    private void handleSchemeLaunch() {
        // Acts only when the intent's scheme equals the app's scheme resource and the data carries
        // a vid. The type parameter is stored for onFinish, and only a VIEW action marks a scheme
        // launch and sets the scheme source labels.
        try {
            String scheme = getIntent().getScheme();
            String ixdatiaScheme = getResources().getString(R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(ixdatiaScheme)) {
                Uri data = getIntent().getData();
                if (data != null) {
                    String vid = data.getQueryParameter("vid");
                    schemeType = data.getQueryParameter("type");
                    if (!TextUtils.isEmpty(vid)) {
                        videoId = vid;
                        if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
                            schemeLaunch = true;
                            sourceModule = "H5跳转";
                            clientModule = "H5跳转";
                        }
                        if (playerController != null) {
                            playerController.setCurrentVid(vid);
                        }
                        startVideoInfoTask(vid);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        //满足条件时弹出关注提示
        if (infoPanel == null ||
                AccountUtil.getUserId().equals(infoPanel.getUserId()) ||
                "1".equals(PreferenceUtils.getShowExitTips(activity))) {
            // No dialog when there is no panel, the video is the viewer's own, or the user ticked
            // the box to stop these tips.
            onFinish();
            return;
        }
        int minutes = 3;
        int watchNum = infoPanel.getWatchNum();
        boolean isFollowed = infoPanel.isFollowed();
        String minTime = PreferenceUtils.getVideoPlayTime(activity);
        String minPlay = PreferenceUtils.getVideoPlayMinute(activity);
        // Defaults of 3 for both the watch-number trigger and the minute threshold apply when the
        // preferences are empty.
        int minWatchNum = !TextUtils.isEmpty(minTime) ? Integer.valueOf(minTime).intValue() : 3;
        if (!TextUtils.isEmpty(minPlay)) {
            minutes = Integer.valueOf(minPlay);
        }
        // Shown when the panel's watch number equals the trigger, or when the watch number is
        // known and the play lasted the threshold (3 minutes means playedSeconds ≥ 180), and only
        // if the uploader is not followed yet.
        if (watchNum == minWatchNum && !isFollowed) {
            showFollowDialog();
        } else if (watchNum != -1 && playedSeconds >= minutes * 60 && !isFollowed) {
            showFollowDialog();
        } else {
            onFinish();
        }
    }

    /**
     * 结束播放页
     */
    public void onFinish() {
        // Reports ad stat "4" if the pre-roll is still playing and stops its countdown. A scheme
        // launch of type "0", or enabled push parameters, open the main screen before finishing.
        if (adFragment != null && adFragment.isVideoPlaying()) {
            adStatType = "4";
            reportAdStat();
        }
        if (adFragment != null) {
            adFragment.releaseCountdown();
        }
        if (schemeLaunch && !TextUtils.isEmpty(schemeType) && schemeType.equals("0")) {
            IntentUtils.openMainActivityForScheme(this, schemeLaunch);
        } else if (pushParams.isPushEnabled()) {
            IntentUtils.openMainActivityForScheme(this, false);
        }
        if (mDancePlayActivity != null) {
            mDancePlayActivity = null;
        }
        exitFlag = true;
        finish();
    }

    /**
     * A follow record with flag "1" is stored before the dialog appears. Following sets result
     * 1830 with the uid; dismissing finishes the activity and, if the box was ticked, turns the
     * tip off for later visits.
     */
    private void showFollowDialog() {
        FollowRecord followRecord = new FollowRecord();
        followRecord.setUserId(infoPanel.getUserId());
        followRecord.setFlag("1");
        DatabaseInitializer.insert(followRecord);
        followDialog = new ExitVideoDialog(activity);
        followDialog.setData(new ExitVideoDialog.Callback2() {
            @Override
            public void onFollow() {
                followed = true;
                if (infoPanel != null) {
                    infoPanel.setFinishOnFollow(followed);
                }
                GlobalApplication.isfollow = true;
                Intent typeIntent = new Intent();
                typeIntent.putExtra("uid", infoPanel.getUserId());
                activity.setResult(1830, typeIntent);
            }

            @Override
            public void onNoLike() {
                onFinish();
            }
        }, infoPanel.getTalentInfo());
        followDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.logDebug(TAG, "弹窗关闭11");
                StatisticsUtils.onEventValue(activity, "EVENT_A_DIALOG_FOLLOW_CLOSE", followDialog.isTipChecked() ? "1" : "2");
                onFinish();
                if (followDialog.isTipChecked()) {
                    PreferenceUtils.setShowExitTips(activity, "1");
                }
            }
        });
        try {
            followDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh task is created on each call because a cancelled TimerTask cannot be scheduled
     * again.
     */
    private void startPlayTimer() {
        playTimeTask = new PlayTimeTask(this);
        playTimer.schedule(playTimeTask, 0L, 1000L);
    }

    /**
     * 获取播放地址
     */
    private void loadPlayUrls(Videoinfo videoinfo) {
        // Skipped while the activity is finishing, when there is no video, or while a request is
        // in flight.
        if (activity == null || activity.isFinishing() || videoinfo == null || urlRequesting) {
            return;
        }
        urlRequesting = true;
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getPlayUrlList(videoinfo.vid), new SimpleResultCallback<ArrayList<PlayUrl>>() {
            @Override
            public void onSuccess(ArrayList<PlayUrl> playUrlList, ResultCallback.PageInfo pageinfo) throws Exception {
                urlRequesting = false;
                urlLoaded = true;
                try {
                    // A non-empty list replaces playUrls and index 0 is checked first, but only
                    // when its cdn_source is non-empty; otherwise nothing starts here.
                    if (playUrlList != null && playUrlList.size() > 0) {
                        playUrls.clear();
                        for (int i = 0; i < playUrlList.size(); i++) {
                            PlayUrl playUrl = playUrlList.get(i);
                            playUrls.add(playUrl);
                        }
                        if (actionHelper != null) {
                            actionHelper.setPlayUrls(playUrls);
                        }
                        if (playUrls.size() > 0) {
                            String source = playUrls.get(0).cdn_source;
                            //默认播放第一个地址
                            urlIndex = 0;
                            if (actionHelper != null) {
                                actionHelper.setSelectedIndex(urlIndex);
                            }
                            if (!TextUtils.isEmpty(source)) {
                                loadCdnCheck(playUrls.get(urlIndex).url);
                            }
                        }
                    } else {
                        // Empty list: the static retryCount allows one re-request after 800 ms,
                        // and later empty lists show a toast.
                        retryCount++;
                        if (retryCount == 1) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadPlayUrls(videoInfo);
                                }
                            }, 800L);
                        } else {
                            ToastUtils.getInstance().show(activity, "无法播放此视频，请检查网络状态");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                // A failure is retried once only for videos with a siteid; otherwise the server
                // message is shown.
                urlRequesting = false;
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.siteid)) {
                    retryCount++;
                    if (retryCount == 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadPlayUrls(videoInfo);
                            }
                        }, 800L);
                    } else {
                        ToastUtils.getInstance().show(DancePlayActivity.this, msg);
                    }
                } else {
                    ToastUtils.getInstance().show(DancePlayActivity.this, msg);
                }
            }
        });
    }

    /**
     * 检测cdn地址是否可用，不可用时切换下一个
     */
    private void loadCdnCheck(final String url) {
        // One check runs at a time: a call while cdnCheckTask is set is ignored, so the callback
        // clears the field before chaining to the next URL.
        if (!TextUtils.isEmpty(url) && cdnCheckTask == null) {
            cdnCheckTask = new FileSizeTask(new TaskCallback() {
                @Override
                public void onSuccess(Object result) {
                    cdnCheckTask = null;
                    if (videoView != null) {
                        boolean pass = ((FileSizeTask.Result) result).success;
                        try {
                            // A passing URL plays only on wifi or after mobile data was allowed;
                            // otherwise it waits for the no-wifi button.
                            if (pass) {
                                if (NetWorkHelper.isWifi(activity) || allowMobileData) {
                                    startPlayback(url);
                                }
                            } else if (urlIndex + 1 < playUrls.size()) {
                                // A failing URL with a successor reports the switch from the old
                                // source to the new one, advances urlIndex, updates the helper and
                                // checks the next URL; a successor with an empty cdn_source is not
                                // checked, so nothing plays from this path.
                                if (videoInfo != null) {
                                    reportPlayStart(videoInfo.vid, playUrls.get(urlIndex).define, playUrls.get(urlIndex).cdn_source, playUrls.get(urlIndex + 1).cdn_source);
                                }
                                urlIndex++;
                                currentUrl = playUrls.get(urlIndex).url;
                                String currentSource = playUrls.get(urlIndex).cdn_source;
                                if (actionHelper != null) {
                                    actionHelper.setSelectedIndex(urlIndex);
                                    actionHelper.setDownloadUrl(currentUrl);
                                }
                                if (!TextUtils.isEmpty(currentSource)) {
                                    loadCdnCheck(currentUrl);
                                }
                            } else {
                                // With no successor, the failure is handled as a player error and
                                // counts toward onError's retry limit.
                                onError(videoView.getIMediaPlayer(), ErrorCode.INVALID_REQUEST.Value(), 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public Object execute(String... params) {
                    return null;
                }

                @Override
                public void onCancel(Object result) {
                    cdnCheckTask = null;
                }
            });
            TaskExecutor.execute(cdnCheckTask, url);
        }
    }

    /**
     * 上报cdn切换
     */
    private void reportPlayStart(String vid, String definition, String last, String to) {
        // Definitions "2" and "20" are both sent as "0"; others pass unchanged.
        if (!TextUtils.isEmpty(definition)) {
            if (definition.equals("2")) {
                definition = "0";
            }
            if (definition.equals("20")) {
                definition = "0";
            }
        }
        TaskExecutor.execute(new AsyncRpcQuadTask(getApplication()), vid, definition, last, to);
    }

    private void reportPlayError(String vid, String definition, String type, String playTime, String mediaErr, String androidErr) {
        if (!TextUtils.isEmpty(definition)) {
            if (definition.equals("2")) {
                definition = "0";
            }
            if (definition.equals("20")) {
                definition = "0";
            }
        }
        // Only one error report runs at a time; errors that occur while one is in flight are not
        // reported. ReportTask clears the field when it finishes or is cancelled.
        if (reportTask == null) {
            reportTask = new ReportTask(getApplication());
            TaskExecutor.execute(reportTask, vid, definition, type, playTime, mediaErr, androidErr);
        }
    }

    /**
     * 初始化播放界面
     */
    private void initPlayerPanel() {
        // Needs playerController, whose header view hosts the panel, and uses actionHelper as its
        // action listener, so both must exist first. It is run again whenever a new video arrives.
        infoPanel = new PlayerUIController(this, videoInfo, playerController.getHeaderView(), null);
        infoPanel.setActionListener(actionHelper);
        infoPanel.setUiListener(infoPanelListener);
        infoPanel.loadTeachInfo();
        if (playerController != null) {
            playerController.setListener(infoPanel);
            playerController.notifyListener();
            playerController.getAdapter().setOwnerUid("" + videoInfo.intouid);
            playerController.loadComments();
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid) && infoPanel != null) {
                infoPanel.loadTeachInfo();
            }
            infoPanel.init();
            infoPanel.onResume();
        }
    }

    /**
     * 初始化点赞、下载操作
     */
    private void initActionHelper() {
        // Releases any previous helper before replacing it, since onNewIntent and VideoInfoTask
        // call this again.
        if (actionHelper != null) {
            actionHelper.release();
        }
        actionHelper = new PlayerListHeaderWrapper(activity, new PlayerListHeaderWrapper.PlayerActionCallback() {
            @Override
            public void onDownloadSelected() {
                reportPlayRate(playvideoSpeed);
            }

            // A like updates the count, sets is_good to "1" and refreshes the heart view after
            // 1700 ms; result 1832 is set for the caller.
            @Override
            public void onGoodAdded(String amount) {
                refreshFavNumber(amount);
                if (infoPanel != null) {
                    infoPanel.getTalentInfo().is_good = "1";
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            infoPanel.refreshFavView((TalentVideoinfo.Infos) null);
                        }
                    }, 1700L);
                }
                setResult(1832);
            }

            @Override
            public void onGoodCancelled(String amount) {
                refreshFavNumber(amount);
                if (infoPanel != null && infoPanel.getTalentInfo() != null) {
                    infoPanel.getTalentInfo().is_good = "0";
                    infoPanel.refreshFavView((TalentVideoinfo.Infos) null);
                }
                setResult(1832);
            }

            // A failed like puts the empty heart back after 1800 ms.
            @Override
            public void onGoodFailed(String errorMsg) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        infoPanel.getFavImageView().setImageResource(R.drawable.btn_player_love_n);
                    }
                }, 1800L);
            }
        });
    }

    /**
     * 加载贴片广告
     */
    private void loadAd() {
        // The fragment is attached into ll_container; the ad itself is requested later from
        // adCallback.onViewCreate.
        try {
            adRequestStartTime = System.currentTimeMillis();
            LogUtils.log("贴片广告请求开始 :" + adRequestStartTime);
            adFragment = AdFragment.attachAd(activity, R.id.ll_container, adCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestAd(Activity activity) {
        if (adFragment != null) {
            adFragment.hideNoWifi();
            adFragment.showProgress();
        }
        // Requests two ads for the play slot and this vid; only the first ad returned is used.
        adLoader = new FeedAdLoader(new WeakReference<>(activity), "" + GlobalApplication.mAdId_play, videoId);
        adLoader.setAdCount(2);
        adLoader.initAdapters();
        adLoader.setListener(new FeedAdLoader.LoadCallback() {
            @Override
            public void onFeedSuccess(String msg, List<MMUAdInfo> list) {
                try {
                    LogUtils.log("贴片广告请求成功 :" + (System.currentTimeMillis() - adRequestStartTime));
                    adInfo = list.get(0);
                    adInfo.attachAdView(videoView);
                    // Only an ad whose ration_name equals the fixed value is played; any other ad,
                    // or any exception, marks the ad failed and has the fragment play an empty
                    // URL.
                    if (adInfo.getContentValue("ration_name").equals("百度视频")) {
                        adFailed = false;
                        String videoUrl = adInfo.getContentValue("video_url");
                        trackings = (List<Tracking>) adInfo.getContent().get("click_type");
                        try {
                            Integer.valueOf(adInfo.getContentValue("video_time")).intValue();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Stat types "0" and then "1" are reported back to back before the ad
                        // plays.
                        adStatType = "0";
                        reportAdStat();
                        adStatType = "1";
                        reportAdStat();
                        adFragment.playVideo(videoUrl);
                    } else {
                        LogUtils.log("贴片广告请求失败 11 :" + (System.currentTimeMillis() - adRequestStartTime));
                        handleAdFailed();
                    }
                } catch (Exception e) {
                    LogUtils.log("贴片广告请求失败 33 :" + (System.currentTimeMillis() - adRequestStartTime));
                    handleAdFailed();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFeedFail(String msg, int code) {
                LogUtils.log("贴片广告请求失败 22 :" + (System.currentTimeMillis() - adRequestStartTime));
                handleAdFailed();
            }
        });
    }

    /**
     * adFailed makes onOver fall back to the normal network check.
     */
    private void handleAdFailed() {
        adFailed = true;
        adFragment.playVideo("");
    }

    /**
     * 上报广告统计
     */
    private void reportAdStat() {
        // Each report sends the current adStatType; the server reply is ignored.
        adPlayId = "" + GlobalApplication.mAdId_play;
        adStatStatus = "0";
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().adStat(adPlayId, adStatStatus, adStatType, adStatExtra)
                .enqueue(new DnsFallbackCallBack<ActiveModel>() {
                    @Override
                    public void onCResponse(Call<BaseModel<ActiveModel>> call, BaseModel<ActiveModel> model) {
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<ActiveModel>> call, Throwable t) {
                    }
                });
    }

    /**
     * 上报播放错误
     */
    class ReportTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Parameters in order: vid, definition, CDN type, play progress, player error code and
         * extra code; any failure yields false.
         */
        private Context context;

        public ReportTask(Context c) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            return sendRequest(param);
        }

        @Override
        protected void onPostExecute(Boolean status) {
            handleResult(status);
        }

        @Override
        protected void onCancelled(Boolean status) {
            handleCancel(status);
        }

        /**
         * Both completion paths clear reportTask so that the next error can be reported.
         */
        protected void handleResult(Boolean status) {
            super.onPostExecute(status);
            reportTask = null;
        }

        protected void handleCancel(Boolean status) {
            reportTask = null;
        }

        protected Boolean sendRequest(String... param) {
            Boolean status;
            try {
                String vid = param[0];
                String define = param[1];
                String type = param[2];
                String playTime = param[3];
                String mediaErr = param[4];
                String androidErr = param[5];
                status = RpcHelper.getInstance(context).reportPlayError(vid, define, type, playTime, mediaErr, androidErr);
            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }
            return status;
        }
    }

    /**
     * 累计播放时长
     */
    private static class PlayTimeTask extends TimerTask {
        /**
         * Runs each second on playTimer; the weak reference lets the activity be collected while
         * the timer still holds the task.
         */
        WeakReference<DancePlayActivity> activityRef;

        public PlayTimeTask(DancePlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            DancePlayActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    // timerPaused is recomputed from isPlaying each tick, so one increment stands
                    // for about one second of playback.
                    if (activity.videoView != null && activity.videoView.isPlaying()) {
                        activity.timerPaused = false;
                    } else {
                        activity.timerPaused = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!activity.timerPaused) {
                    Log.d(TAG, "runTime : " + activity.playedSeconds);
                    activity.playedSeconds++;
                }
            }
        }
    }

    /**
     * Holds the activity weakly; messages do nothing once getReference returns null.
     */
    private static class PlayHandler extends WeakHandler<DancePlayActivity> {
        public PlayHandler(DancePlayActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            DancePlayActivity target = getReference();
            if (target != null) {
                switch (msg.what) {
                    case 4:
                        target.hideOverlayInfo();
                        break;
                    case 5:
                        //隐藏底部控制条
                        target.setControlsVisible(View.GONE, false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Fetches the full record for a vid in the background; an exception is kept in error and shown
     * as a toast when the task completes.
     */
    public class VideoInfoTask extends AsyncTask<String, Void, Videoinfo> {
        private Exception error = null;
        private String vid;

        public VideoInfoTask(String id) {
            this.vid = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Videoinfo doInBackground(String... param) {
            return loadVideo(param);
        }

        @Override
        protected void onPostExecute(Videoinfo result) {
            handleResult(result);
        }

        @Override
        protected void onCancelled(Videoinfo result) {
            handleCancel(result);
        }

        protected void handleResult(Videoinfo result) {
            super.onPostExecute(result);
            // On success the new record replaces videoInfo, and the helper, panel, title, playback
            // and comments are all rebuilt from it.
            cancelTask(videoInfoTask);
            videoInfoTask = null;
            if (this.error == null) {
                if (result != null) {
                    videoInfo = result;
                    if (playerController.getAdapter() != null) {
                        playerController.getAdapter().setVideoId(result.vid);
                    }
                    initActionHelper();
                    initPlayerPanel();
                    loadCoverAndTitle();
                    checkNetWorkAndStartPlay();
                    playerController.setVideoInfo(videoInfo);
                    playerController.loadComments();
                }
            } else {
                ToastUtils.getInstance().show(getApplicationContext(), AppUtils2.getFormattedErrorMessage(DancePlayActivity.this, error,
                        R.string.getinfo_failed));
            }
        }

        protected void handleCancel(Videoinfo result) {
            videoInfoTask = null;
        }

        /**
         * Uses the vid given to the constructor; the execute parameters are not read.
         */
        protected Videoinfo loadVideo(String... param) {
            Videoinfo result;
            try {
                result = RpcHelper.getInstance(DancePlayActivity.this).getVideoById(this.vid);
            } catch (Exception e) {
                e.printStackTrace();
                this.error = e;
                result = null;
            }
            return result;
        }
    }

    /**
     * 记录播放历史
     */
    public class WatchRecordTask extends AsyncTask<Videoinfo, Void, Boolean> {
        /**
         * Returns true on success and null on failure; handleResult clears watchRecordTask either
         * way.
         */
        private Exception error = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Videoinfo... param) {
            return saveRecord(param);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        protected void handleResult(Boolean result) {
            super.onPostExecute(result);
            cancelTask(watchRecordTask);
            watchRecordTask = null;
        }

        /**
         * param[0] is the record passed to execute, which is videoInfo as it stood when the
         * delayed post ran.
         */
        protected Boolean saveRecord(Videoinfo... param) {
            Boolean result;
            try {
                Videoinfo mVideoInfo = param[0];
                saveWatchRecord(mVideoInfo);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                this.error = e;
                result = null;
            }
            return result;
        }
    }

    /**
     * Holds the activity weakly, so the telephony registration does not keep it alive.
     */
    private static class PhoneCallListener extends PhoneStateListener {
        WeakReference<DancePlayActivity> activityRef;

        public PhoneCallListener(DancePlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * 来电时暂停播放，挂断后恢复
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            DancePlayActivity activity = activityRef.get();
            if (activity != null) {
                Log.i(TAG, "[Listener]电话状态:" + state);
                switch (state) {
                    // Call ended: a pending start begins only if the player is now prepared;
                    // otherwise playback resumes if it was running when the phone rang.
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.i(TAG, "[Listener]电话挂断");
                        try {
                            if (activity.needRestoreScreen) {
                                activity.switchToSmallScreen();
                                if (!activity.videoPrepared && activity.videoView.isPlaying()) {
                                    activity.bufferProgress.setVisibility(View.VISIBLE);
                                    activity.coverImage.setVisibility(View.VISIBLE);
                                }
                            }
                            if (activity.pendingResume) {
                                activity.pendingResume = false;
                                if (activity.videoPrepared) {
                                    activity.videoView.resume();
                                    activity.acquireWakeLock();
                                }
                                break;
                            }
                            if (activity.playingBeforePause != null && activity.playingBeforePause && activity.videoPrepared) {
                                activity.videoView.resume();
                                activity.acquireWakeLock();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Ringing: a prepared player records its state and pauses, and an unprepared
                    // one marks pendingResume. Off-hook changes nothing.
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.i(TAG, "[Listener]等待接电话");
                        try {
                            if (activity.videoPrepared) {
                                activity.playingBeforePause = activity.videoView.isPlaying();
                                activity.videoView.pause();
                                break;
                            }
                            activity.pendingResume = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.i(TAG, "[Listener]通话中");
                        break;
                    default:
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        }
    }

    /**
     * Registered in onCreate; keeps the panel's teaching info and follow state in step with other
     * screens.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case LOGOUT_OR_LOGIN:
                    if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid) && infoPanel != null) {
                        infoPanel.loadTeachInfo();
                    }
                    break;
                case PROFILE_FOLLOW:
                    if (infoPanel != null) {
                        infoPanel.markFollowed();
                    }
                    break;
                case PROFILE_UNFOLLOW:
                    if (infoPanel != null) {
                        infoPanel.markUnfollowed();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 1：重试当前地址，2：切换到下一个cdn
     */
    private static class RetryHandler extends WeakHandler<DancePlayActivity> {
        /**
         * Message 1 replays currentUrl; message 2 moves to the next URL and checks it, or hands
         * back to onError when none remains.
         */
        public RetryHandler(DancePlayActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DancePlayActivity target = getReference();
            if (target != null) {
                try {
                    if (msg.what == 1) {
                        if (target.videoView != null) {
                            target.videoView.setVideoPath(target.currentUrl);
                            try {
                                target.videoView.start();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (msg.what == 2 && target.videoView != null) {
                        // Before advancing, the switch from the current source to the next one is
                        // reported.
                        if (target.urlIndex + 1 < target.playUrls.size()) {
                            try {
                                target.reportPlayStart(target.videoInfo.vid, target.playUrls.get(target.urlIndex).define, target.playUrls.get(target.urlIndex).cdn_source, target.playUrls.get(target.urlIndex + 1).cdn_source);
                                target.urlIndex++;
                                target.currentUrl = target.playUrls.get(target.urlIndex).url;
                                if (target.actionHelper != null) {
                                    target.actionHelper.setSelectedIndex(target.urlIndex);
                                    target.actionHelper.setDownloadUrl(target.currentUrl);
                                }
                                target.loadCdnCheck(target.currentUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            //全部地址都试过了
                            target.onError(target.videoView.getIMediaPlayer(), ErrorCode.INVALID_REQUEST.Value(), 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static class ErrorDialogHandler extends WeakHandler<DancePlayActivity> {
        AlertDialog.Builder builder;
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        public ErrorDialogHandler(DancePlayActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            DancePlayActivity target = getReference();
            // A dialog is shown only while nothing plays, only the three known error codes produce
            // a message, and a dialog already on screen is not stacked.
            if (target != null && (target.videoView == null || !target.videoView.isPlaying())) {
                String errorMsg = "";
                boolean unknown = false;
                if (ErrorCode.INVALID_REQUEST.Value() == msg.what) {
                    errorMsg = "无法播放此视频，请检查视频状态";
                } else if (ErrorCode.NETWORK_ERROR.Value() == msg.what) {
                    errorMsg = "无法播放此视频，请检查网络状态";
                } else if (ErrorCode.PROCESS_FAIL.Value() == msg.what) {
                    errorMsg = "无法播放此视频，请检查帐户信息";
                } else {
                    unknown = true;
                }
                if (!unknown && (target.errorDialog == null || !target.errorDialog.isShowing())) {
                    builder = new AlertDialog.Builder(target);
                    target.errorDialog = builder.setTitle("提示").setMessage(errorMsg).setPositiveButton("OK", okListener).show();
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * 缓冲超过30分钟时上报
     */
    private class BufferCheckRunnable implements Runnable {
        /**
         * Polls once a second while buffering; a stall longer than 1800000 ms (30 minutes) is
         * reported once as "buffer", and that report also ends the polling.
         */
        public BufferCheckRunnable() {
        }

        @Override
        public void run() {
            if (buffering) {
                if (System.currentTimeMillis() - bufferStartTime > 1800000L) {
                    reportBufferAction("buffer");
                } else {
                    mainHandler.postDelayed(bufferCheckRunnable, 1000L);
                }
            } else {
                mainHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * 准备超时则切换cdn，准备好后刷新进度
     */
    private static class TimeoutTask extends TimerTask {
        /**
         * Runs every second on the Timer thread. Unprepared, it counts toward a URL switch only
         * when the list is loaded, another URL remains and no fatal error occurred; prepared, it
         * leaves progress to ProgressHandler.
         */
        WeakReference<DancePlayActivity> activityRef;

        public TimeoutTask(DancePlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            DancePlayActivity activity = activityRef.get();
            if (activity != null && activity.videoView != null) {
                if (!activity.videoPrepared) {
                    Log.i(TAG, "handleMessage: before timeoutTime " + activity.timeoutCounter);
                    if (!activity.fatalError && !activity.needRestoreScreen && activity.urlLoaded && activity.playUrls.size() > 0
                            && activity.urlIndex < activity.playUrls.size() - 1) {
                        // Example with timeoutLimit 10: the counter climbs to 11 over 11 ticks,
                        // and the 12th tick sends message 2 and resets it, so a switch comes about
                        // 12 s after the waiting began.
                        if (activity.timeoutCounter > activity.timeoutLimit) {
                            activity.retryHandler.sendEmptyMessageDelayed(2, 0L);
                            activity.timeoutCounter = 0;
                        } else {
                            activity.timeoutCounter++;
                        }
                    } else {
                        activity.timeoutCounter = 0;
                    }
                } else {
                    activity.progressHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    private static class ProgressHandler extends WeakHandler<DancePlayActivity> {
        public ProgressHandler(DancePlayActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            DancePlayActivity target = getReference();
            if (target != null && target.videoView != null) {
                // The same counting for stalls after preparation: while buffering with another URL
                // left, going past timeoutLimit sends a switch and clears buffering.
                if (target.buffering && target.urlLoaded && target.playUrls.size() > 0 && target.urlIndex < target.playUrls.size() - 1) {
                    if (target.timeoutCounter > target.timeoutLimit) {
                        target.retryHandler.sendEmptyMessageDelayed(2, 0L);
                        target.buffering = false;
                        target.timeoutCounter = 0;
                    } else {
                        target.timeoutCounter++;
                    }
                } else {
                    target.timeoutCounter = 0;
                }
                if (target.videoView.isPlaying()) {
                    int position = target.videoView.getCurrentPosition();
                    int duration = target.videoView.getDuration();
                    if (duration > 0) {
                        // Progress is scaled to the bar: position 45000 of 180000 ms with a max of
                        // 100 gives 25, shown on both the seek bar and the thin progress line.
                        long pos = position * target.seekBar.getMax() / duration;
                        target.playedTimeView.setText(TimeFormatUtils.formatDuration(target.videoView.getCurrentPosition()));
                        target.seekBar.setProgress((int) pos);
                        target.playProgress.setProgress((int) pos);
                    }
                }
            }
        }
    }

    /**
     * 请求广告监测地址
     */
    private static class WatchCountTask extends AsyncTask<String, Void, String> {
        /**
         * Fetches an ad tracking URL with a plain GET; the response is not used.
         */
        @Override
        protected String doInBackground(String... param) {
            return sendRequest(param);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Timeouts and RPC errors are printed and yield an empty string.
         */
        protected String sendRequest(String... param) {
            String url = param[0];
            try {
                return RpcHelper.getInstance(GlobalApplication.getAppContext()).httpGet(url, 0);
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            } catch (RpcException e) {
                e.printStackTrace();
            }
            return "";
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
        }
    }
}
