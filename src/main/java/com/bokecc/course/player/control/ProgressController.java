/*
 * Keeps a set of progress bars and an optional time label in step with the player. The constructor
 * starts a Handler loop that runs every 500 ms: it reads the position and duration, writes the
 * played fraction to each bar and writes the formatted position to the label. stop removes the
 * pending message, which ends the loop. SeekBars added here seek the player when a drag ends, and
 * the shared dragging flag stops the loop from writing while the user drags, so the thumb is not
 * pulled back.
 */
package com.bokecc.course.player.control;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bokecc.basic.utils.TimeFormatUtils;
import com.bokecc.course.player.core.PlayerWrapper;
import com.bokecc.course.player.interfaces.PlaybackListener;
import com.bokecc.course.player.interfaces.SeekMode;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ProgressController {
    private PlayerWrapper player;
    private TextView timeText;
    private ProgressHandler handler;
    private List<ProgressBar> bars = new ArrayList<ProgressBar>();

    private PlaybackListener listener;

    private boolean dragging = false;

    public ProgressController(PlayerWrapper player) {
        this.player = player;

        startUpdates();
    }

    public void setTimeText(TextView textView){
        timeText = textView;
    }

    /**
     * 添加进度条控件
     */
    public ProgressController addProgressBar(ProgressBar bar) {
        bars.add(bar);

        // 添加拖拽事件
        if (bar instanceof SeekBar) {
            ((SeekBar) bar).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Holds the last seek target in ms; it is recomputed on every progress change and
                // used when the drag stops.
                int target = 0;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Bar progress is mapped to time: progress 50 on a max of 100 with a 120000 ms
                    // duration gives 60000.
                    target = player.getDuration() * progress / seekBar.getMax();

                    // Progress 99 is treated as the end of the video and notifies the listener.
                    // This also happens when the handler loop sets that progress, not only when
                    // the user drags to it.
                    if(progress == 99){
                        listener.onPlayComplete();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    dragging = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    dragging = false;
                    if(player != null)
                        player.seekTo(target, SeekMode.SLIDE_SEEK_BAR);

                }
            });
        }
        return this;
    }

    /**
     * 开始进度更新
     *
     * 更新进度条进度的方法是通过Handler，这点需注意。若要停止更新，请调用{@link #stop()}
     */
    private void startUpdates() {
        handler = new ProgressHandler(this);
        handler.sendEmptyMessage(1);
    }

    public void setBufferProgress(IMediaPlayer mp, int percent) {
        for (ProgressBar bar : bars) {
            // percent is written unchanged, so it matches bars whose max is 100.
            bar.setSecondaryProgress(percent);
        }
    }

    /**
     * 结束进度更新
     */
    public void stop() {
        handler.removeMessages(1);
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    static class ProgressHandler extends Handler {
        ProgressController controller;

        public ProgressHandler(ProgressController controller) {
            this.controller = controller;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    int position = controller.player.getCurrentPosition();
                    int duration = controller.player.getDuration();

                    if (duration > 0 && !controller.dragging) {
                        for (ProgressBar bar : controller.bars) {
                            // Progress is scaled to each bar's own max: position 30000 of 120000
                            // on a max of 1000 gives 250.
                            bar.setProgress((int) (long) (bar.getMax() * (1.0f * position / duration)));
                        }
                        if(controller.timeText != null){
                            controller.timeText.setText(TimeFormatUtils.formatDuration(position));
                        }
                    }

                    // The message is rescheduled on every pass, even when nothing was drawn, so
                    // the loop keeps polling until stop is called.
                    controller.handler.sendEmptyMessageDelayed(1, 500);
                    break;
            }
        }
    }
}
