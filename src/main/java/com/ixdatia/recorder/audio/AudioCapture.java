/*
 * Captures 44.1 kHz mono 16-bit PCM from the first audio source that initializes and passes each
 * chunk to the native recorder through sendAudioData. startCapture sets the running flag and
 * starts a new AudioThread. stopCapture clears the flag, which the read loop checks between reads,
 * and the thread then stops and releases its AudioRecord. The outer class extends Thread, but
 * capture runs on the inner AudioThread.
 */
package com.ixdatia.recorder.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixdatia.recorder.TDRecorderNative;
import com.ixdatia.recorder.utils.RecorderLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioCapture extends Thread {

    public void startCapture() {
        this.running = true;
        recordThread = new AudioThread();
        recordThread.start();
    }
    public void stopCapture()
    {
        this.running = false;

        // Dropping the reference neither interrupts nor joins the thread; it exits on its own
        // after its current read returns.
        recordThread = null;
    }



    // audio sources tried in order until one initializes
    private static final int[] SOURCES = new int[] {
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };

    /**
     * Volatile so the capture thread sees the false written by stopCapture.
     */
    private volatile boolean running;

    private Thread recordThread;
    private boolean stopping = false;
    private class AudioThread extends Thread {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            AudioRecord audioRecord = null;
            try {
                final int SAMPLES_PER_FRAME = 1024;
                final int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // room for 25 frames, enlarged if the device needs more
                int bufs = SAMPLES_PER_FRAME * 25;
                if (bufs < minBufferSize)
                {
                    // When the device needs more than 25 frames, the size is rounded up to whole
                    // frames and doubled: a minimum of 30000 bytes gives (29 + 1) * 1024 * 2 =
                    // 61440.
                    bufs = (minBufferSize / SAMPLES_PER_FRAME + 1) * SAMPLES_PER_FRAME * 2;
                }

                // Sources are tried in the order of SOURCES. One that throws or fails to reach
                // STATE_INITIALIZED is discarded and the next is tried.
                for (final int source : SOURCES) {
                    try {
                        audioRecord = new AudioRecord(source, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufs);
                        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
                            audioRecord = null;
                    } catch (final Exception e) {
                        audioRecord = null;
                    }
                    if (audioRecord != null) break;
                }
                // If no source works, the thread ends without recording, and only a log entry
                // reports it.
                if (audioRecord == null) {
                    RecorderLog.error("AudioCapture", "failed to initialize AudioRecord");
                    return;
                }

                try {
                    // If stopCapture already ran, recording never starts, but the finally block
                    // still releases the AudioRecord.
                    if (running) {
                        // 2048 bytes hold one 1024-sample frame of 16-bit mono. AudioRecord.read
                        // with a ByteBuffer needs a direct buffer.
                        final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2);
                        int readBytes;
                        audioRecord.startRecording();

                        try {
                            for ( ; running && !stopping; ) {
                                // read audio data from internal mic
                                ((Buffer) buf).clear();
                                // This read does not move the buffer position, so it is set to
                                // readBytes and flipped, giving position 0 and limit readBytes.
                                readBytes = audioRecord.read(buf, SAMPLES_PER_FRAME * 2);
                                if (readBytes > 0) {
                                    // set audio data to encoder
                                    ((Buffer) buf).position(readBytes);
                                    ((Buffer) buf).flip();

                                    sendAudio(buf, readBytes);
                                }
                            }
                        } finally {
                            // Stops the hardware even when sendAudio throws, before the outer
                            // finally releases the AudioRecord.
                            audioRecord.stop();
                        }
                    }
                } finally {
                    audioRecord.release();
                }
            } catch (final Exception e) {
                // Any failure, including a native call throwing, ends the capture thread and is
                // logged rather than rethrown.
                RecorderLog.error("AudioCapture", "AudioThread#run", e);
            }
        }
    }

    private void sendAudio(ByteBuffer buf, int readBytes)
    {
        // The array is sized to the buffer capacity of 2048 bytes, but only readBytes are copied,
        // and only readBytes are reported to the native side.
        byte[] aData = new byte[buf.capacity()];
        buf.get(aData, 0, readBytes);

        new TDRecorderNative().sendAudioData(aData, readBytes);
    }
}
