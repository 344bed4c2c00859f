package com.ixdatia.recorder.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.ixdatia.recorder.utils.RecorderLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Muxes the tracks of its encoders into one MP4 file. The muxer starts once every encoder has
 * added its track; samples that come earlier are dropped.
 */
public class Mp4Writer {
    private static final String TAG = "Mp4Writer";

    private final String outputPath;
    private final MediaMuxer muxer;
    private final List<Encoder> encoders = new ArrayList<>();
    private int trackCount = 0;
    private boolean muxerStarted = false;

    public Mp4Writer(String ext, String outputPath) throws IOException {
        this.outputPath = outputPath.endsWith(ext) ? outputPath : outputPath + ext;
        muxer = new MediaMuxer(this.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return outputPath;
    }

    void addEncoder(Encoder encoder) {
        encoders.add(encoder);
    }

    public void open() throws IOException {
        for (Encoder encoder : encoders) {
            encoder.prepare();
        }
    }

    public void start() {
        for (Encoder encoder : encoders) {
            encoder.start();
        }
    }

    /**
     * Ends every track; returns when their encoders have drained.
     */
    public void stop() {
        for (Encoder encoder : encoders) {
            encoder.stop();
        }
    }

    public synchronized void release() {
        if (muxerStarted) {
            try {
                muxer.stop();
            } catch (IllegalStateException e) {
                RecorderLog.warn(TAG, "muxer stop", e);
            }
            muxerStarted = false;
        }
        muxer.release();
        encoders.clear();
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        trackCount++;
        if (trackCount == encoders.size()) {
            muxer.start();
            muxerStarted = true;
        }
        return track;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (muxerStarted) {
            muxer.writeSampleData(track, data, info);
        }
    }
}
