// Stand-in for the LanSo editor's frame extractor: the frames come from the platform's MediaMetadataRetriever (no decoding of its own), one every (interval + 1) frames, delivered with their times (µs) and then completion, on the main thread.
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

public class ExtractVideoFrame {

    private final String mPath;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private onExtractVideoFrameProgressListener mProgressListener;
    private onExtractVideoFrameCompletedListener mCompletedListener;
    private int mInterval;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private volatile boolean mStopped;

    public ExtractVideoFrame(Context context, String path) {
        mPath = path;
    }

    public void setOnExtractProgressListener(onExtractVideoFrameProgressListener listener) {
        mProgressListener = listener;
    }

    public void setOnExtractCompletedListener(onExtractVideoFrameCompletedListener listener) {
        mCompletedListener = listener;
    }

    /** Frames skipped between two extracted ones. */
    public void setExtractInterval(int interval) {
        mInterval = Math.max(0, interval);
    }

    public void setBitmapWH(int width, int height) {
        mBitmapWidth = width;
        mBitmapHeight = height;
    }

    public void stop() {
        mStopped = true;
    }

    public void start() {
        mStopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(mPath);
                    long durationUs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                    long frames = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
                    long stepUs = frames > 0 ? Math.max(1, durationUs * (mInterval + 1) / frames) : 1000000;
                    for (long t = 0; t <= durationUs && !mStopped; t += stepUs) {
                        Bitmap frame = retriever.getFrameAtTime(t, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) continue;
                        if (mBitmapWidth > 0 && mBitmapHeight > 0) {
                            frame = Bitmap.createScaledBitmap(frame, mBitmapWidth, mBitmapHeight, true);
                        }
                        final Bitmap bmp = frame;
                        final long ptsUs = t;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mStopped && mProgressListener != null) mProgressListener.onExtractBitmap(bmp, ptsUs);
                            }
                        });
                    }
                } catch (RuntimeException e) {
                    // an unreadable file gives no frames
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCompletedListener != null) mCompletedListener.onCompleted(ExtractVideoFrame.this);
                    }
                });
            }
        }, "extract-frames").start();
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
