package com.ixdatia.recorder.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC track recorded from the microphone (mono, 16 bit) on the encoder's thread.
 */
public class AudioEncoder extends Encoder {
    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int TIMEOUT_US = 10000;

    private int sampleRate = 44100;
    private int bitRate = 64000;
    private final int samplesPerFrame = 1024;
    private AudioRecord audioRecord;

    public AudioEncoder(Mp4Writer writer, EncoderListener listener) {
        super(writer, listener);
    }

    /**
     * sampleSize is the PCM sample size in bits; the AAC encoder takes 16-bit PCM, which is what
     * is recorded.
     */
    public void configure(int sampleRate, int bitRate, int sampleSize) {
        if (sampleRate > 0) {
            this.sampleRate = sampleRate;
        }
        if (bitRate > 0) {
            this.bitRate = bitRate;
        }
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, samplesPerFrame * 2);
        codec = MediaCodec.createEncoderByType(MIME);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, samplesPerFrame * 2 * 4));
    }

    @Override
    void loop() {
        byte[] pcm = new byte[samplesPerFrame * 2];
        audioRecord.startRecording();
        while (running) {
            int read = audioRecord.read(pcm, 0, pcm.length);
            if (read > 0) {
                queue(pcm, read, false);
            }
            drain(false);
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        queue(pcm, 0, true);
        drain(true);
    }

    /** Queues the PCM over as many input buffers as it needs: a buffer the codec hands may hold less than a frame. */
    private void queue(byte[] pcm, int length, boolean endOfStream) {
        int offset = 0;
        do {
            int index;
            do {
                index = codec.dequeueInputBuffer(TIMEOUT_US);
            } while (index < 0 && endOfStream);
            if (index < 0) {
                return;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            int size = Math.min(length - offset, input.remaining());
            input.put(pcm, offset, size);
            offset += size;
            codec.queueInputBuffer(index, 0, size, System.nanoTime() / 1000,
                    endOfStream && offset == length ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        } while (offset < length);
    }
}
