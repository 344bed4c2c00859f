/*
 * Plays a stream url in the activity's IjkVideoView and restarts it after completion or error.
 * play() stores the url and, when no view is held, runs start() to look up the view, show it and
 * bind the three listeners; stop() releases and drops the view, so the next play() repeats that
 * lookup. The completion and error listeners share retryPlayback(), which counts consecutive
 * restarts in replayCount, while the info listener clears that count once video rendering starts
 * and reports onStart to the callback.
 */
package com.bokecc.live.gift;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bokecc.dance.R;
import com.ixdatia.libijk.core.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkPlayerPresenter extends BasePlayerPresenter {
    private IjkVideoView videoView;
    /**
     * Consecutive automatic restarts; reset to 0 after giving up or, when a callback is set, on
     * the first rendered frame.
     */
    private int replayCount = 0;
    private StringBuilder logBuilder = new StringBuilder();

    public IjkPlayerPresenter(Activity activity) {
        super(activity);
    }

    public StringBuilder getLogBuilder() {
        return logBuilder;
    }

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            Log.e(TAG, "onCompletion...............");
            // A finished stream is handled like a failure and goes through the same retry
            // counting.
            retryPlayback();
        }
    };

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                    Log.e(TAG, "OnErrorListener, Error Unknown:" + what + ",extra:" + extra + "  REPLAY_COUNT :" + replayCount);
                    break;
                default:
                    Log.e(TAG, "OnErrorListener, Error:" + what + ",extra:" + extra + "  REPLAY_COUNT :" + replayCount);
            }
            retryPlayback();
            return false;
        }
    };

    private void retryPlayback() {
        replayCount++;
        // Counts 1 through 6 restart playback; the seventh call in a row, e.g. seven errors with
        // no rendered frame between them, releases the view, reports onStop and resets the count
        // so a later play() starts fresh.
        if (replayCount > 6) {
            stop();
            if (callback != null) {
                callback.onStop();
            }
            replayCount = 0;
        } else {
            // Listeners are bound again before the same view is reused with the stored url.
            bindListeners();
            videoView.setVideoPath(url);
            videoView.start();
        }
    }

    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Log.d(TAG, "Buffering Start.");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Log.d(TAG, "media_info_video_rendering_start");
                    // The retry count is cleared only when a callback is set, because the reset
                    // sits inside this null check.
                    if (callback != null) {
                        callback.onStart();
                        replayCount = 0;
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Log.d(TAG, "Buffering End.");
                    break;
                case 50001:
                    Log.d(TAG, "Succeed to reload video.");
                    return false;
                case 40020:
                    if (videoView != null) {
                        videoView.setVideoPath(url);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    @Override
    public void start() {
        // The view is looked up in the activity's current layout on every call, so this works
        // again after stop() dropped the reference.
        videoView = (IjkVideoView) activity.findViewById(R.id.video_view);
        videoView.setAspectRatio(3);
        videoView.setVisibility(View.VISIBLE);
        bindListeners();
    }

    private void bindListeners() {
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setKeepScreenOn(true);
    }

    @Override
    public void play(String url) {
        this.url = url;
        // start() runs only on first use or after stop() has cleared the view.
        if (videoView == null) {
            start();
        }
        if (videoView != null) {
            // Exceptions from setting the path or starting are printed and swallowed, so play()
            // does not throw for them.
            try {
                videoView.setVideoPath(this.url);
                videoView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void prepare() {
        // Does nothing before play() has stored a url; otherwise videoView must already be
        // non-null here.
        if (!TextUtils.isEmpty(url)) {
            videoView.setVideoPath(url);
            videoView.start();
        }
    }

    @Override
    public void attachView() {
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void release() {
        // Only pauses: the view and its player stay held, and attachView() resumes the same view.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void stop() {
        if (videoView != null) {
            // Nulling the view turns attachView() and release() into no-ops until play() looks the
            // view up again.
            videoView.release(true);
            videoView = null;
        }
    }
}
