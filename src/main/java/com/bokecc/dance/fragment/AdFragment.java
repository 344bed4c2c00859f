/*
 * Shows a video ad with a countdown label, a mute toggle, a see-more link and a non-Wi-Fi prompt,
 * and reports events through AdListener. attachAd places it in a container under the tag that
 * removeAd later looks up. Once the views are bound, playVideo sizes the player, starts the video
 * and starts a one-second Handler chain. Each tick counts remainingTime down, refreshes the label
 * and reports progress thresholds; at the end, with a listener set, it removes the fragment and
 * calls onOver. onPause stops the chain and saves the video position, and onResume restarts both.
 */
package com.bokecc.dance.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.views.FullVideoView;

public class AdFragment extends BaseFragment {
    @BindView(R.id.videoView)
    FullVideoView mVideoView;
    @BindView(R.id.tv_ad_time)
    TextView mTvAdTime;
    @BindView(R.id.iv_silence)
    ImageView mIvSilence;
    @BindView(R.id.rl_root)
    RelativeLayout mRlContainer;
    @BindView(R.id.ll_more)
    LinearLayout mLlSeeMore;
    @BindView(R.id.iv_cover)
    ImageView mIvCover;
    @BindView(R.id.play_btn_nowwifi_ad)
    ImageView mIvNoWifi;
    @BindView(R.id.pb_ad_video)
    ProgressBar mPbAdVideo;

    // 默认添加倒数时间15秒
    private int adShowTime = 15;
    /**
     * Seconds that must pass before tapping the label closes the ad. loadAdTimes replaces this
     * value and adShowTime from preferences.
     */
    private int adTipTime = 7;
    /**
     * Seconds left on the countdown. It is set to adShowTime on attach and lowered once per tick.
     * Pause and resume never reset it, so a resumed countdown continues where it stopped.
     */
    private int remainingTime = 0;
    /**
     * Created on the thread that constructs the fragment, so ticks run on that thread's looper.
     * releaseCountdown clears it and sets it to null.
     */
    private Handler countdownHandler = new Handler();
    // 倒数计时
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // A tick that arrives after onPause returns without reposting, which ends the chain.
            // onResume then starts a new one through startCountdown.
            if (paused) {
                return;
            }
            // With adShowTime 15, the ticks at 1 s through 14 s lower remainingTime from 15 to 1,
            // so the label reaches 1. The tick at 15 s takes the else branch.
            if (remainingTime > 1) {
                remainingTime --;
                String formatted = buildCountdownText();
                mTvAdTime.setText(Html.fromHtml(formatted));
                countdownHandler.postDelayed(this, 1000);

                // 上报进度
                if (listener != null) {
                    // Fraction of the video played; for example, 6000 ms of 10000 ms gives 0.6.
                    float pro = mVideoView.getCurrentPosition() * 1.0f / mVideoView.getDuration();
                    LogUtils.d("AdFragment", "pro :" + pro);
                    // Thresholds are tested highest first, and at most one is reported per tick; a
                    // zero flag means not yet reported. Starting at 0.6 with nothing reported,
                    // this tick sends type 2. The next tick sends type 3, because the 50% flag is
                    // already set.
                    if (pro >= 0.87 && progressReported[0] == 0){
                        progressReported[0] = 1;
                        listener.onProgress(0);
                    } else if (pro > 0.75 && progressReported[1] == 0) {
                        progressReported[1] = 1;
                        listener.onProgress(1);
                    } else if (pro > 0.50 && progressReported[2] == 0) {
                        progressReported[2] = 2;
                        listener.onProgress(2);
                    } else if (pro > 0.25 && progressReported[3] == 0) {
                        progressReported[3] = 3;
                        listener.onProgress(3);
                    }
                }
            } else {
                // 回调onOver
                if (listener != null) {
                    // Only with a listener does the fragment remove itself and report the end;
                    // without one the chain simply stops. The removal is committed before onOver
                    // is called.
                    removeAd(activity);
                    listener.onOver();
                }
            }
        }
    };

    // 静音
    private AudioManager audioManager;
    /**
     * muted and soundState always change together. The click handler reads muted, and onPrepared
     * reads soundState.
     */
    private boolean muted=false;
    /**
     * Volume restored on unmute, computed in setupVideo from the system stream level.
     */
    private float baseVolume=0;
    /**
     * Assigned only in onPrepared. Before the video is prepared, the mute toggle only flips the
     * icon and the stored state.
     */
    private MediaPlayer mediaPlayer;
    private int soundState=0;//0:sound,1:mute
    private int savedPosition;           //暂停时的播放位置
    /**
     * One flag per threshold, indexed like the onProgress type. A non-zero entry means that
     * threshold was already sent, so each one is reported at most once per fragment instance.
     */
    private int[] progressReported=new int[4];

    /**
     * Saved in onAttach and used for preferences, screen size, the audio service, the dialog and
     * removeAd.
     */
    private Activity activity;
    /**
     * Stays null until playVideo; onResume restarts the countdown only once it is set.
     */
    private String videoUrl;
    private AdListener listener;
    private boolean paused = false;

    /**
     * Takes no arguments; the listener is set afterwards, as attachAd does.
     */
    public static AdFragment newInstance() {
        AdFragment fragment = new AdFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Reading preferences needs the activity, so the activity is stored first.
        loadAdTimes();
    }

    /**
     * A preference value that does not parse falls back to the default, for example "abc" gives a
     * show time of 15. remainingTime is then reset to the show time. If adTipTime is not below
     * adShowTime, the close label never becomes active before the ad ends.
     */
    private void loadAdTimes() {
        try {
            adShowTime = Integer.valueOf(PreferenceUtils.getValue(activity, "KEY_VIDEO_AD_SHOW_TIME"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            adShowTime = 15;
        }

        try {
            adTipTime = Integer.valueOf(PreferenceUtils.getValue(activity, "KEY_VIDEO_AD_SHOW_TIP"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            adTipTime = 7;
        }
        remainingTime = adShowTime;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle savedInstanceState) {
        View v = inf.inflate(R.layout.fragment_dance_play_header_ad, parent, false);
        bindViews(v);
        // Fires after the views are bound, so the listener can call playVideo, loadCover or
        // showProgress from here.
        if (listener != null) {
            listener.onViewCreate();
        }
        return v;
    }

    private void bindViews(View v) {
        ButterKnife.bind(this, v);

        mIvSilence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mute toggle changes the player volume only when a prepared player exists;
                // the icon and state flip either way.
                if (muted) {
                    //解除静音
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(baseVolume, baseVolume);
                    }
                    mIvSilence.setImageResource(R.drawable.icon_sound_open);
                    muted=false;
                    soundState=0;
                } else {
                    //设置静音
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(0, 0);
                    }
                    mIvSilence.setImageResource(R.drawable.icon_sound_close);
                    muted=true;
                    soundState=1;
                }
                // start() runs after either toggle, so tapping the icon also resumes a paused
                // player.
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            }
        });

        mTvAdTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seconds still to wait. With show 15, tip 7 and remainingTime 8, 7 - (15 - 8) =
                // 0, so the tap closes the ad. At remainingTime 9 the result is 1 and the tap is
                // ignored.
                int shouldShow = adTipTime - (adShowTime - remainingTime);
                if (listener != null && shouldShow <= 0) {
                    removeAd(activity);
                    listener.onClose();
                }
            }
        });

        mLlSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSeeMore();
                }
            }
        });

        // Tapping the video itself acts like the see-more link.
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSeeMore();
                }
            }
        });

        // The non-Wi-Fi icon asks for confirmation instead of starting playback directly.
        mIvNoWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWifiDialog();
            }
        });
    }

    /**
     * 开始播放广告视频
     */
    private void setupVideo() {
        // 调整尺寸
        int width = ScreenUtils.getScreenWidth(activity);
        // 16:9 height from the screen width, using integer division: a width of 1080 gives a
        // height of 607.
        int height = width * 9 / 16;
        // These are LinearLayout params, so the container's parent has to be a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        mRlContainer.setLayoutParams(params);

        // 设置view大小等信息
        mLlSeeMore.setVisibility(View.VISIBLE);
        mIvSilence.setVisibility(View.VISIBLE);
        mIvNoWifi.setVisibility(View.GONE);


        // 视频声音相关
        audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        // For example, a system stream level of 5 out of 10 gives baseVolume 0.6.
        int index = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        baseVolume = current * 1.0f / index + 0.1f;

        // 设置url
        if (!TextUtils.isEmpty(videoUrl)) {
            mVideoView.setVideoURI(Uri.parse(videoUrl));
        }
        //开始播放视频
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Capturing the player here is what lets the mute toggle take effect. Applying
                // soundState carries over a toggle made while the video was loading.
                mediaPlayer=mp;
                if(soundState==0) {
                    mediaPlayer.setVolume(baseVolume, baseVolume);
                } else {
                    mediaPlayer.setVolume(0, 0);
                }
                // 视频开始播放后隐藏视频封面
                fadeOutCover();
            }
        });
        // The cover stays visible until onPrepared fades it out.
        mVideoView.start();
    }

    /**
     * 渐变隐藏视频封面
     */
    private void fadeOutCover() {
        // The loading bar is hidden as soon as the video is prepared, before the fade begins.
        mPbAdVideo.setVisibility(View.GONE);
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mIvCover, View.ALPHA, 1, 0));
        set.setDuration(500);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // GONE after the fade, so the transparent cover no longer takes layout space or
                // touches.
                mIvCover.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    /**
     * 显示视频封面
     * @param url
     */
    public void loadCover(String url) {
        // Does nothing before onCreateView binds the view. The size suffix is appended before the
        // URL is converted.
        if (mIvCover != null) {
            String appendingUrl = UrlUtils.appendSuffix(url, "!s640");
            ImageLoader.display(UrlUtils.toSecureUrl(appendingUrl), mIvCover, R.drawable.defaut_pic, R.drawable.defaut_pic);
        }
    }

    /**
     * 显示进度
     */
    public void showProgress() {
        // Needs onCreateView to have run, since the bar is only bound then.
        mPbAdVideo.setVisibility(View.VISIBLE);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * 显示非wifi提示
     */
    public void showNoWifi() {
        mIvNoWifi.setVisibility(View.VISIBLE);
    }

    public void hideNoWifi() {
        mIvNoWifi.setVisibility(View.GONE);
    }

    /**
     * 播放视频
     * @param url
     */
    public void playVideo(String url) {
        // The url is stored first because setupVideo reads it. The countdown then starts right
        // away, whether or not the video has prepared.
        this.videoUrl = url;
        mIvNoWifi.setVisibility(View.GONE);
        setupVideo();
        startCountdown();
    }

    /**
     * 开始倒数
     */
    public void startCountdown() {
        // Each call drops any pending tick and starts a single new chain; the first tick runs 1
        // s later.
        mTvAdTime.setVisibility(View.VISIBLE);
        String formatted = buildCountdownText();
        mTvAdTime.setText(Html.fromHtml(formatted));
        countdownHandler.removeCallbacks(countdownTask);
        countdownHandler.postDelayed(countdownTask, 1000);
    }

    /**
     * onViewCreate comes from onCreateView, onOver and onProgress from countdown ticks, and the
     * rest from taps and the non-Wi-Fi dialog.
     */
    public interface AdListener {
        void onViewCreate();
        // 广告播发结束
        void onOver();
        // 点击关闭广告
        void onClose();
        // 点击查看更多
        void onSeeMore();
        // 上报视频进度 type 0: 87%  1:75%  2:50%  3: 25%
        void onProgress(int type);
        /**
         * Sent when the non-Wi-Fi dialog is confirmed.
         */
        void onNoWifiClick();
    }

    /**
     * 恢复播放
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Restarting only after playVideo keeps the label hidden before any ad has been played.
        if (!TextUtils.isEmpty(videoUrl)) {
            startCountdown();
        }
        Log.d("adFragment_pos_resume", " pos = " + savedPosition);
        // Resumes from the position saved in onPause, or from 0 before any pause.
        mVideoView.seekTo(savedPosition);
        mVideoView.start();
    }

    /**
     * 暂停播放
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Saved so onResume can seek back to the same point.
        savedPosition = mVideoView.getCurrentPosition();
        Log.d("adFragment_pos_pause", " pos = " + savedPosition);
        mVideoView.pause();
        // Hidden while paused; startCountdown shows it again.
        mTvAdTime.setVisibility(View.GONE);
    }

    /**
     * Returns HTML for Html.fromHtml: the remaining seconds, then either the close text or the
     * wait. With show 15 and tip 7, remainingTime 15 shows a 7 s wait. remainingTime 8 means 7 s
     * have passed, so the close text is shown.
     */
    private String buildCountdownText() {
        if (adShowTime - remainingTime >= adTipTime) {
            return "<font color='#F5A623'>" + (remainingTime) + "</font><font color='#aaaaaa'> | </font>关闭广告";
        } else {
            String tip = "" + (adTipTime - (adShowTime - remainingTime));
            return "<font color='#F5A623'>" + remainingTime + "</font><font color='#aaaaaa'> | </font>广告" + tip + "s后可关闭";
        }
    }

    /**
     * 显示广告
     * @return
     */
    public static AdFragment attachAd(Activity activity, int parentId, AdListener listener) {
        // activity must be a FragmentActivity. replace drops whatever is in parentId and tags the
        // fragment so removeAd can find it. The commit is queued, so the returned fragment has no
        // views until it executes.
        AdFragment fragment = newInstance();
        fragment.setListener(listener);
        ((FragmentActivity) activity)
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(parentId, fragment, "TAG_AD_FRAG")
                .commitAllowingStateLoss();
        return fragment;
    }

    /**
     * 移除广告视频
     * @param activity
     */
    public static void removeAd(Activity activity) {
        // Also requires a FragmentActivity; the lookup uses the same tag that attachAd sets.
        FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
        Fragment adFragment = fragmentManager.findFragmentByTag("TAG_AD_FRAG");
        fragmentManager
                .beginTransaction()
                .remove(adFragment)
                .commitAllowingStateLoss();
    }

    // 视频是否正在播放
    public boolean isVideoPlaying() {
        // Returns false before the views are bound or after they are unbound.
        if (mVideoView != null) {
            return mVideoView.isPlaying();
        }
        return false;
    }

    private void showWifiDialog() {
        // The positive button hides the icon and hands over to the listener, and does nothing
        // without a listener. The negative button has an empty handler.
        DialogHelper.createGeneralDialogByRes(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (listener != null) {
                    mIvNoWifi.setVisibility(View.GONE);
                    listener.onNoWifiClick();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }, R.string.only_wifi_title, R.string.only_wifi_body,
                R.string.only_wifi_ok, R.string.only_wifi_cancel);

    }

    /**
     * Drops every pending tick and message from the handler, then releases the handler itself.
     */
    public void releaseCountdown() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        countdownHandler = null;
    }
}
