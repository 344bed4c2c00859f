package com.bokecc.course.player.control.gesture;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bokecc.basic.utils.TimeFormatUtils;
import com.bokecc.course.player.core.PlayerWrapper;
import com.bokecc.course.player.interfaces.SeekMode;

import java.util.ArrayList;
import java.util.List;

public class VolumeOverlay {
    private static final int STATE_NONE = 0;
    private static final int STATE_VOLUME = 1;
    private static final int STATE_BRIGHTNESS = 2;
    private static final int STATE_SEEK = 3;

    private PlayerWrapper player;
    private Activity activity;
    private AudioManager audioManager;
    private TextView textView;
    private List<View> views = new ArrayList<>();

    private int gestureState = STATE_NONE;
    private int startVolume;
    private float startBrightness;
    private int startPosition;
    private int seekTarget = -1;

    public VolumeOverlay(PlayerWrapper player, Activity activity) {
        this.player = player;
        this.activity = activity;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public void attachTextView(TextView textView) {
        this.textView = textView;
    }

    public void attachView(View view) {
        views.add(view);
    }

    public void detachView(View view) {
        views.remove(view);
    }

    public void setGestureState(int gestureState) {
        this.gestureState = gestureState;
    }

    public void updateVolume(float percent) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (gestureState != STATE_VOLUME) {
            gestureState = STATE_VOLUME;
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        int volume = Math.max(0, Math.min(max, startVolume + Math.round(percent * max)));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        showText("音量 " + (max > 0 ? volume * 100 / max : 0) + "%");
    }

    public void updateBrightness(float percent) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (gestureState != STATE_BRIGHTNESS) {
            gestureState = STATE_BRIGHTNESS;
            startBrightness = params.screenBrightness < 0 ? 0.5f : params.screenBrightness;
        }
        params.screenBrightness = Math.max(0.01f, Math.min(1f, startBrightness + percent));
        activity.getWindow().setAttributes(params);
        showText("亮度 " + (int) (params.screenBrightness * 100) + "%");
    }

    public boolean isScrollAllowed(float distance, float totalDistance) {
        return player.getDuration() > 0 && totalDistance > 0 && Math.abs(distance) > totalDistance / 50;
    }

    public void onScroll(float distance, float totalDistance, boolean leftScreen) {
        int duration = player.getDuration();
        if (gestureState != STATE_SEEK) {
            gestureState = STATE_SEEK;
            startPosition = player.getCurrentPosition();
        }
        seekTarget = Math.max(0, Math.min(duration, startPosition + (int) (distance / totalDistance * duration)));
        showText(TimeFormatUtils.formatDuration(seekTarget) + "/" + TimeFormatUtils.formatDuration(duration));
    }

    public void reset() {
        if (seekTarget >= 0) {
            player.seekTo(seekTarget, SeekMode.SLIDE_SCREEN);
            seekTarget = -1;
        }
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    public void show() {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    private void showText(String text) {
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
