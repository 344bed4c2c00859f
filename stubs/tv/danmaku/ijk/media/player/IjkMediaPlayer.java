// Stand-in for the ijkplayer (with its editor-effect build): decodes and renders nothing; it goes through the player states (prepared, playing, paused, completed) on a clock (run at the speed set), reports the first frame when it first plays, with the duration and size MediaMetadataRetriever reads from the source (zero when unreadable), and calls the app's listeners on the creating thread's looper.
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final String SDL_FCC__ES2 = "fcc-_es2";

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4, PAUSED = 5,
            COMPLETED = 6, STOPPED = 7, RELEASED = 8;

    private final Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private int mState = IDLE;
    private String mPath;
    private long mDuration;
    private int mVideoWidth;
    private int mVideoHeight;
    private long mPosition;
    private long mStartedAt;
    private boolean mLooping;
    private float mSpeed = 1f;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnStopVideoProcessingListener mOnStopVideoProcessingListener;
    private OnCancelVideoProcessingListener mOnCancelVideoProcessingListener;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            if (mState != STARTED) return;
            if (mLooping) {
                mPosition = 0;
                mStartedAt = SystemClock.elapsedRealtime();
                scheduleCompletion();
                return;
            }
            mPosition = mDuration;
            mState = COMPLETED;
            if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
        }
    };

    private final Runnable mRenderingStart = new Runnable() {
        @Override
        public void run() {
            if (mState == STARTED && mOnInfoListener != null) mOnInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    };

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("no data source");
        }
        mPath = path;
        mState = INITIALIZED;
    }

    /** The editor build's source: the video with a music track, its type and both volumes; the stand-in plays the video alone. */
    public void setDataSource(String videoPath, String musicPath, int musicType, float videoVolume, float musicVolume) throws IOException {
        setDataSource(videoPath);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mState != INITIALIZED && mState != STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + mState);
        }
        mState = PREPARING;
        final String path = mPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long[] info = readInfo(path);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mState != PREPARING || path != mPath) return;
                        if (info[3] != 0) {
                            mState = IDLE;
                            if (mOnErrorListener != null) mOnErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                            return;
                        }
                        mDuration = info[0];
                        mVideoWidth = (int) info[1];
                        mVideoHeight = (int) info[2];
                        mPosition = 0;
                        mState = PREPARED;
                        if (mOnVideoSizeChangedListener != null && mVideoWidth > 0 && mVideoHeight > 0) {
                            mOnVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, mVideoWidth, mVideoHeight, 1, 1);
                        }
                        if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                    }
                });
            }
        }, "ijk-prepare").start();
    }

    /** Duration in ms, width and height, read from the source's metadata (zeros when unreadable), and 1 for a missing local file. */
    private static long[] readInfo(String path) {
        long[] info = new long[4];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                File file = new File(path.startsWith("file://") ? path.substring(7) : path);
                if (!file.isFile()) {
                    info[3] = 1;
                    return info;
                }
                retriever.setDataSource(file.getPath());
            }
            info[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // an unreadable source keeps the zeros
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        if (mDuration > 0) {
            mHandler.postDelayed(mCompletion, Math.max(0, (long) ((mDuration - mPosition) / mSpeed)));
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (mState == PREPARED || mState == PAUSED || mState == COMPLETED) {
            if (mState == COMPLETED) mPosition = 0;
            if (mState == PREPARED) mHandler.post(mRenderingStart);
            mState = STARTED;
            mStartedAt = SystemClock.elapsedRealtime();
            scheduleCompletion();
        } else if (mState != STARTED) {
            throw new IllegalStateException("start in state " + mState);
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (mState == STARTED) {
            mPosition = getCurrentPosition();
            mState = PAUSED;
            mHandler.removeCallbacks(mCompletion);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (mState == STARTED) mPosition = getCurrentPosition();
        mHandler.removeCallbacks(mCompletion);
        if (mState != IDLE && mState != RELEASED) mState = STOPPED;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        mPosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        mStartedAt = SystemClock.elapsedRealtime();
        if (mState == STARTED) scheduleCompletion();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) mOnSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mState = IDLE;
        mPath = null;
        mDuration = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mPosition = 0;
    }

    @Override
    public void release() {
        reset();
        mState = RELEASED;
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnBufferingUpdateListener = null;
        mOnVideoSizeChangedListener = null;
        mOnSeekCompleteListener = null;
    }

    @Override
    public boolean isPlaying() {
        return mState == STARTED;
    }

    @Override
    public long getCurrentPosition() {
        if (mState != STARTED) return mPosition;
        long position = mPosition + (long) ((SystemClock.elapsedRealtime() - mStartedAt) * mSpeed);
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /** The playback rate: the clock runs this many times as fast. */
    public void setSpeed(float speed) {
        mPosition = getCurrentPosition();
        mStartedAt = SystemClock.elapsedRealtime();
        mSpeed = speed;
        if (mState == STARTED) scheduleCompletion();
    }

    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
    }

    /** The editor build's background music effect and volumes: nothing is mixed. */
    public void setEffect(int type) {
    }

    public void setMusicVolume(float volume) {
    }

    public void setSoundVolume(float volume) {
    }

    /** The editor build's effect parameters: nothing is rendered. */
    public void updateVideoParams(long startTimeUs, int type, long duration) {
    }

    /** Stops effect processing: reports at once, with the current position as the final frame. */
    public void stopVideoProcessing() {
        final OnStopVideoProcessingListener listener = mOnStopVideoProcessingListener;
        if (listener != null) {
            final int position = (int) getCurrentPosition();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompletion(position);
                }
            });
        }
    }

    /** Cancels an effect: reports at once. */
    public void cancelVideoProcessing(long startTimeUs, int type, long duration) {
        final OnCancelVideoProcessingListener listener = mOnCancelVideoProcessingListener;
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompletion(0);
                }
            });
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnStopVideoProcessingListener(OnStopVideoProcessingListener listener) {
        mOnStopVideoProcessingListener = listener;
    }

    public void setOnCancelVideoProcessingListener(OnCancelVideoProcessingListener listener) {
        mOnCancelVideoProcessingListener = listener;
    }
}
