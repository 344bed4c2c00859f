package com.bokecc.danceshow.widget;

import android.os.Handler;

/**
 * Runs a FrameExtractor on its own thread; each thumbnail reaches the handler as message 0.
 */
public class ThumbnailGenerator extends Thread {
    private final FrameExtractor extractor;
    private final String videoPath;
    private final String dir;
    private final long startMs;
    private final long endMs;
    private final int count;

    public ThumbnailGenerator(float width, int height, Handler handler, String videoPath, String dir,
                              long startMs, long endMs, int count) {
        extractor = new FrameExtractor(width, height, handler);
        this.videoPath = videoPath;
        this.dir = dir;
        this.startMs = startMs;
        this.endMs = endMs;
        this.count = count;
    }

    @Override
    public void run() {
        extractor.extractFrames(videoPath, dir, startMs, endMs, count);
    }

    public void stopGenerate() {
        extractor.stopExtracting();
    }
}
