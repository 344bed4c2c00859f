// Stand-in for the LanSo editor's preview drawpad view: a plain FrameLayout that renders nothing and makes no layers (every add answers null); its pad is the view's size until one is set, it reports its size, runs through start, pause and stop, reports progress and hands a plain frame of the asked size to the frame listener on each tick while running, and completion on stop (the pad given to the listeners is null), and records no file.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.Layer;
import com.lansosdk.box.MVLayer;
import com.lansosdk.box.TwoVideoLayer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadCompletedListener;
import com.lansosdk.box.onDrawPadOutFrameListener;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.box.onDrawPadSizeChangedListener;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

public class DrawPadView extends FrameLayout {

    private static final long TICK_MS = 40;

    private int mPadWidth;
    private int mPadHeight;
    private String mRecordPath;
    private boolean mRunning;
    private boolean mPaused;
    private long mElapsedUs;
    private long mResumedAt;
    private onDrawPadProgressListener mProgressListener;
    private onDrawPadCompletedListener mCompletedListener;
    private onDrawPadOutFrameListener mOutFrameListener;
    private int mFrameWidth;
    private int mFrameHeight;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning || mPaused) return;
            if (mProgressListener != null) mProgressListener.onProgress(null, currentUs());
            if (mOutFrameListener != null) {
                mOutFrameListener.onDrawPadOutFrame(null, Bitmap.createBitmap(mFrameWidth, mFrameHeight, Bitmap.Config.ARGB_8888), 0, currentUs());
            }
            postDelayed(this, TICK_MS);
        }
    };

    public DrawPadView(Context context) {
        super(context);
    }

    public DrawPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private long currentUs() {
        return mElapsedUs + (mRunning && !mPaused ? (SystemClock.elapsedRealtime() - mResumedAt) * 1000 : 0);
    }

    public void setDrawPadSize(final int width, final int height, final onDrawPadSizeChangedListener listener) {
        mPadWidth = width;
        mPadHeight = height;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSizeChanged(width, height);
            }
        });
    }

    public int getDrawPadWidth() {
        return mPadWidth > 0 ? mPadWidth : getWidth();
    }

    public int getDrawPadHeight() {
        return mPadHeight > 0 ? mPadHeight : getHeight();
    }

    public void setUpdateMode(DrawPadUpdateMode mode, int fps) {
    }

    /** Asks for a recording to path; the stand-in renders nothing, so none is written. */
    public void setRealEncodeEnable(int width, int height, int bitrate, int fps, String path) {
        mRecordPath = path;
    }

    public void setOnDrawPadProgressListener(onDrawPadProgressListener listener) {
        mProgressListener = listener;
    }

    public void setOnDrawPadCompletedListener(onDrawPadCompletedListener listener) {
        mCompletedListener = listener;
    }

    /** Frames are handed out at this size, plain: nothing is drawn on them. */
    public void setOnDrawPadEncodeFrameListener(int width, int height, int type, onDrawPadOutFrameListener listener) {
        mFrameWidth = width;
        mFrameHeight = height;
        mOutFrameListener = listener;
    }

    public boolean startDrawPad() {
        if (mRunning) return false;
        mRunning = true;
        mPaused = false;
        mElapsedUs = 0;
        mResumedAt = SystemClock.elapsedRealtime();
        post(mTick);
        return true;
    }

    public void pauseDrawPad() {
        if (mRunning && !mPaused) {
            mElapsedUs = currentUs();
            mPaused = true;
            removeCallbacks(mTick);
        }
    }

    public void resumeDrawPad() {
        if (mRunning && mPaused) {
            mPaused = false;
            mResumedAt = SystemClock.elapsedRealtime();
            post(mTick);
        }
    }

    public void stopDrawPad() {
        if (!mRunning) return;
        mElapsedUs = currentUs();
        mRunning = false;
        removeCallbacks(mTick);
        if (mCompletedListener != null) mCompletedListener.onCompleted(null);
    }

    public boolean isRunning() {
        return mRunning;
    }

    public boolean isRecording() {
        return mRunning && mRecordPath != null && !mPaused;
    }

    public VideoLayer addMainVideoLayer(int width, int height, GPUImageFilter filter) {
        return null;
    }

    public TwoVideoLayer addTwoVideoLayer(int width, int height) {
        return null;
    }

    public MVLayer addMVLayer(String colorPath, String maskPath) {
        return null;
    }

    public BitmapLayer addBitmapLayer(Bitmap bmp, GPUImageFilter filter) {
        return null;
    }

    public void removeLayer(Layer layer) {
    }

    public boolean switchFilterTo(Layer layer, GPUImageFilter filter) {
        return false;
    }
}
