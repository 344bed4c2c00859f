package com.bokecc.dance.activity.localPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bokecc.danceshow.widget.VerticalSeekBar;
import com.bokecc.dance.R;
import com.ixdatia.libijk.core.IjkVideoView;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The controls over the local video player: back, title, clock and battery on top; play/pause,
 * 10 s back and forward, half speed, a progress bar with times, an A–B repeat range and a volume
 * bar. A tap shows or hides them; they hide again after a few seconds.
 */
public class MenuController extends FrameLayout {
    private static final int HIDE_DELAY = 4000;

    TextView mBackButton;
    ImageButton mPlayPause;
    TextView mTvTitle;
    TextView mSysTime;
    TextView mBattery;
    ImageButton mBackward;
    ImageButton mForward;
    TextView mTvSlower;
    TextView mTvAB;
    TextView mTime;
    TextView mInfo;
    TextView mLength;
    SeekBar mSeekbar;
    RangeSeekBar mSeekbarAB;
    VerticalSeekBar audio_overlay_seekbar;
    TextView audio_value_text;
    View mOverlayHeader;
    View mOverlayOption;
    View mOverlayProgress;

    private final Handler handler = new Handler();
    private final AudioManager audioManager;
    private IjkVideoView videoView;
    private String vid;
    private String oldActivity;
    private boolean pausedByUser;
    private boolean abRepeat;
    private boolean slower;
    private boolean shown = true;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            showOverlays(false);
        }
    };

    public MenuController(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.layout_menu_controller, this, true);
        ButterKnife.bind(this, this);
        initControls();
    }

    private void initControls() {
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    pausedByUser = true;
                } else {
                    videoView.start();
                    pausedByUser = false;
                }
                scheduleHide();
            }
        });
        mBackward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.seekTo(Math.max(0, videoView.getCurrentPosition() - 10000));
                scheduleHide();
            }
        });
        mForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.seekTo(Math.min(videoView.getDuration(), videoView.getCurrentPosition() + 10000));
                scheduleHide();
            }
        });
        mTvSlower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slower = !slower;
                videoView.setSpeed(slower ? 0.5f : 1.0f);
                scheduleHide();
            }
        });
        mTvAB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                abRepeat = !abRepeat;
                mSeekbarAB.setVisibility(abRepeat ? VISIBLE : GONE);
                if (abRepeat) {
                    mSeekbarAB.setRangeValues(0, Math.max(videoView.getDuration(), 1));
                }
                scheduleHide();
            }
        });
        mSeekbarAB.setVisibility(GONE);
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mInfo.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(hideTask);
                mInfo.setVisibility(VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoView.seekTo(seekBar.getProgress());
                mInfo.setVisibility(GONE);
                scheduleHide();
            }
        });
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio_overlay_seekbar.setMax(maxVolume);
        audio_overlay_seekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio_value_text.setText(String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
        audio_overlay_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    audio_value_text.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mInfo.setVisibility(GONE);
    }

    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
        handler.post(progressTask);
        scheduleHide();
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setOldActivity(String oldActivity) {
        this.oldActivity = oldActivity;
    }

    public boolean isPausedByUser() {
        return pausedByUser;
    }

    public void removeCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        if (videoView != null) {
            videoView.release(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showOverlays(!shown);
        }
        return true;
    }

    private void showOverlays(boolean show) {
        shown = show;
        int visibility = show ? VISIBLE : GONE;
        mOverlayHeader.setVisibility(visibility);
        mOverlayOption.setVisibility(visibility);
        mOverlayProgress.setVisibility(visibility);
        if (show) {
            scheduleHide();
        }
    }

    private void scheduleHide() {
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, HIDE_DELAY);
    }

    private void updateProgress() {
        if (videoView == null) {
            return;
        }
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        if (abRepeat && videoView.isPlaying()) {
            int end = mSeekbarAB.getSelectedMaxValue().intValue();
            if (position >= end) {
                videoView.seekTo(mSeekbarAB.getSelectedMinValue().intValue());
            }
        }
        mSeekbar.setMax(Math.max(duration, 0));
        mSeekbar.setProgress(position);
        mTime.setText(formatTime(position));
        mLength.setText(formatTime(duration));
        mPlayPause.setImageResource(videoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mSysTime.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = Math.max(battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100), 1);
            mBattery.setText(level * 100 / scale + "%");
        }
    }

    private static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
