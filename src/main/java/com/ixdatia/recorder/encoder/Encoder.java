package com.ixdatia.recorder.encoder;

import android.media.MediaCodec;

import com.ixdatia.recorder.utils.RecorderLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MediaCodec track of an Mp4Writer. Its output is drained on the encoder's own thread and
 * handed to the writer.
 */
public abstract class Encoder {
    private static final String TAG = "Encoder";
    private static final int TIMEOUT_US = 10000;

    public interface EncoderListener {
        void onEncoderStarted(Encoder encoder);

        void onEncoderStopped(Encoder encoder);
    }

    protected final Mp4Writer writer;
    protected final EncoderListener listener;
    protected MediaCodec codec;
    protected volatile boolean running;
    private int trackIndex = -1;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private Thread thread;

    protected Encoder(Mp4Writer writer, EncoderListener listener) {
        this.writer = writer;
        this.listener = listener;
        writer.addEncoder(this);
    }

    /**
     * Creates and configures the codec; called by Mp4Writer.open.
     */
    abstract void prepare() throws IOException;

    /**
     * The body of the encoder's thread; it runs while running is set and ends with end of stream.
     */
    abstract void loop();

    void start() {
        codec.start();
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
                release();
                if (listener != null) {
                    listener.onEncoderStopped(Encoder.this);
                }
            }
        }, getClass().getSimpleName());
        thread.start();
        if (listener != null) {
            listener.onEncoderStarted(this);
        }
    }

    void stop() {
        running = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    private void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                RecorderLog.warn(TAG, "codec stop", e);
            }
            codec.release();
            codec = null;
        }
    }

    /**
     * Moves everything the codec has produced to the writer; with endOfStream it waits for the
     * end-of-stream buffer.
     */
    protected void drain(boolean endOfStream) {
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = writer.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0 && data != null && trackIndex >= 0) {
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    writer.writeSampleData(trackIndex, data, bufferInfo);
                }
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
