/*
 * Wraps an IjkVideoView with playback controls and play statistics. A Timer started in the
 * constructor counts seconds of actual playback on its own thread. playedSeconds is volatile and
 * is changed under the wrapper's lock, so reads and resets on other threads see the timer's
 * updates. When a PlaySpeedReporter is set, seekTo compares the target with the current position
 * and reports a forward or backward seek. The report uses buildSpeedModel, which gathers the
 * progress, the played-time share, the played seconds and the prepare time. release only forwards
 * to the ReleaseCallback, while stop cancels the timer and releases the view.
 */
package com.bokecc.course.player.core;

import android.view.View;

import com.bokecc.course.player.control.PlaySpeedReporter;
import com.bokecc.course.player.interfaces.SeekMode;
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.ixdatia.libijk.core.IjkVideoView;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerWrapper {
    private IjkVideoView videoView;
    /**
     * This callback receives onRelease when release is called; the wrapper does nothing else on
     * release.
     */
    private ReleaseCallback controller;
    private long startTime;
    private long prepareTimeMs;
    private PlaySpeedReporter speedReporter;

    private Timer progressTimer;
    private TimerTask timerTask;
    private volatile int playedSeconds;

    public PlayerWrapper(IjkVideoView videoView, ReleaseCallback controller){
        this.videoView = videoView;
        this.controller = controller;
        // The timer starts before any source is set, and it counts only while the view reports
        // that it is playing.
        startTimer();
        startTime = System.currentTimeMillis();
    }

    public void release(){
        controller.onRelease();
    }

    public void stop() {
        // A cancelled java.util.Timer cannot be scheduled again, so after stop this wrapper no
        // longer counts played seconds.
        timerTask.cancel();
        progressTimer.cancel();
        videoView.release(true);
    }

    public View getView(){
        return videoView;
    }

    /**
     * 设置视频播放器视频大小改变的回调
     *
     * @param listener 回调接口
     */
    public void setVideoSizeListener(IMediaPlayer.OnVideoSizeChangedListener listener){
        videoView.setOnVideoSizeChangedListener(listener);
    }

    public void setAspectRatio(int ar) {
        videoView.setAspectRatio(ar);
    }

    public void setBufferingListener(IMediaPlayer.OnBufferingUpdateListener listener){
        videoView.setOnBufferingUpdateListener(listener);
    }

    /**
     * 设置视频准备好的回调
     */
    public void setPreparedListener(IMediaPlayer.OnPreparedListener listener){
        videoView.setOnPreparedListener(listener);
        // This measures from construction or the last restart up to the moment this setter is
        // called, not up to the moment the player is actually prepared.
        prepareTimeMs = System.currentTimeMillis() - startTime;
    }

    /**
     * 获取视频总时长
     */
    public int getDuration(){
        return videoView.getDuration();
    }

    public int getCurrentPosition(){
        return videoView.getCurrentPosition();
    }

    /**
     * 重新设置视频播放路径
     */
    public void setSource(String url){
        if(videoView != null)
            videoView.setVideoPath(url);
        // Each new source starts its played-seconds count from zero.
        resetPlayedSeconds();
    }

    /**
     * 暂停视频播放
     */
    public void pause(){
        videoView.pause();
    }

    public void restart(){
       videoView.resume();
       startTime = System.currentTimeMillis();
    }

    /**
     * 开始播放视频
     */
    public void play(){
        videoView.start();
    }

    /**
     * 跳转到某一时间点
     */
    public void seekTo(int time, SeekMode mode){
        // Both values are computed before seeking, because the current position changes once
        // seekTo runs. When the target equals the current position, nothing is reported.
        boolean moved = Math.abs(time- videoView.getCurrentPosition()) > 0;
        boolean forward = time - videoView.getCurrentPosition() > 0;
        videoView.seekTo(time);

        if(speedReporter != null && moved) {
            // Seek-bar drags report seek up or seek down, and screen slides report slide up or
            // slide down; any other mode only seeks.
            if (mode == SeekMode.SLIDE_SEEK_BAR) {
                if (forward)
                    speedReporter.reportSeekUp(buildSpeedModel());
                else
                    speedReporter.reportSeekDown(buildSpeedModel());
            } else if (mode == SeekMode.SLIDE_SCREEN) {
                if (forward)
                    speedReporter.reportSlideUp(buildSpeedModel());
                else
                    speedReporter.reportSlideDown(buildSpeedModel());
            }
        }
    }

    public boolean isPlaying(){
        return videoView.isPlaying();
    }

    public void setSpeedReporter(PlaySpeedReporter speedReporter) {
        this.speedReporter = speedReporter;
    }

    public interface ReleaseCallback {
        void onRelease();
    }

    /**
     * 获得播放进度百分比
     */
    public int getProgressPercent(){
        if(videoView.getDuration() == 0)
            return 0;
        // Position 30000 ms of a 120000 ms duration gives 25; the cast truncates toward zero.
        return (int)(videoView.getCurrentPosition() * 1.0f / videoView.getDuration()  * 100f);
    }

    public int getBufferPercent(){
        if(videoView.getDuration() == 0)
            return 0;

        // Played time as a share of duration, in whole percent rounded up: 30 s over a 120000 ms
        // video gives 30*100000/120000 = 25. The division is done in floating point, so any
        // remainder rounds up.
        return (int) Math.ceil(playedSeconds * 1000 * 100.0 / videoView.getDuration());
    }

    public int getPlayedSeconds() {
        return playedSeconds;
    }

    public void resetPlayedSeconds(){
        synchronized (this) {
            playedSeconds = 0;
        }
    }

    public long getPrepareTimeMs(){
        return prepareTimeMs;
    }

    /**
     * 构建倍速统计参数
     */
    public VideoPlaySpeedModel buildSpeedModel(){
        VideoPlaySpeedModel model = new VideoPlaySpeedModel();
        // The rate field takes the progress percent, and the percent field takes the played-time
        // share.
        model.rate = getProgressPercent() + "";
        model.percent = getBufferPercent() + "";
        model.playtime = getPlayedSeconds() + "";
        model.buffertime = getPrepareTimeMs() + "";
        return model;
    }

    private void startTimer(){
        progressTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's thread once per second, and a tick while the view is
                // not playing adds nothing.
                if(videoView.isPlaying()){
                    synchronized (PlayerWrapper.this) {
                        playedSeconds ++;
                    }
                }
            }
        };

        progressTimer.schedule(timerTask, 0, 1000);
    }
}
