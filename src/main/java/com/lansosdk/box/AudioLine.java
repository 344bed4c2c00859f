/*
 * Records raw PCM frames pushed by a caller into an audio file through a native BoxEncoder.
 * prepare creates an .m4a output path, the encoder and an EncoderThread built with this instance.
 * start runs that thread and sets the recording flag, after which pushAudioData queues a copy of
 * each correctly sized frame in dataQueue with a wall-clock time. A presentation timestamp is kept
 * from the frame count and read through getCurrentPTS. stop clears the flag, waits for the thread,
 * releases the encoder and returns the output path if that file exists.
 */
package com.lansosdk.box;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioLine {
	private Semaphore recordLock = new Semaphore(1);
	private String outputPath;

	/**
	 * Bytes per pushed frame: 4096 for 2 channels, 2048 otherwise, which is 1024 samples per
	 * channel at 16 bits.
	 */
	private final int frameSize;

	volatile AtomicBoolean recording = new AtomicBoolean(false);

	LinkedBlockingQueue dataQueue = new LinkedBlockingQueue();

	BoxEncoder encoder = null; // 编码器

	private EncoderThread encoderThread = null;

	private long lastSampleNanoTime;
	private long frameCount = 0;
	/**
	 * Set by each push and cleared by getCurrentPTS; ptsOffset is recomputed only on the first
	 * push after a read.
	 */
	private boolean hasPendingSample = false; // 是否还有再等待的样本;

	private final Object timeLock = new Object();

	private boolean prepared = false;

	private int sampleRate = 44100;
	private int bitRate = 64000;
	private int channels = 2;

	private long startNanoTime = 0;
	// 本地保存的时间戳;
	private long ptsOffset = 0;

	private onAudioLineStartedListener startedListener = null;

	// 如果是2声道, 每包4096字节, 如果单声道,则2048字节;
	public AudioLine(int channels, int sRate, int bitRate) {

		if (channels == 2) {
			frameSize = 4096;
		} else {
			frameSize = 2048;
		}
		this.channels = channels;
		this.bitRate = bitRate;
		this.sampleRate = sRate;

	}

	public int getBitRate() {
		return this.bitRate;
	}

	public int getChannels() {
		return this.channels;
	}

	/**
	 * Returns 0 before any frame; otherwise ptsOffset plus the nanoseconds elapsed since the last
	 * frame was pushed.
	 */
	public long getCurrentPTS() {
		long ptns = 0;
		synchronized (timeLock) {
			if (frameCount != 0) {
				long presentationTimeNs = System.nanoTime() - lastSampleNanoTime;
				hasPendingSample = false;
				ptns = presentationTimeNs + ptsOffset;
			}
		}
		return ptns;
	}

	public int getFrameSize() {
		return this.frameSize;
	}

	public int getSampleRate() {
		return this.sampleRate;
	}

	public boolean isRecording() {
		return this.recording.get();
	}

	public void prepare() {

		if (encoder != null) {
			encoder.release();
			encoder = null;
		}
		this.outputPath = FilePaths.createPath("m4a");

		encoder = new BoxEncoder();
		encoder.init(this.outputPath, this.channels, this.sampleRate,
				this.bitRate);

		encoderThread = new EncoderThread(this);
		prepared = true;
	}

	public void pushAudioData(final byte[] frame) {

		if (!isRecording()) {
			return;
		}

		// Frames of any other length are dropped without notice.
		if (frame == null || frame.length != frameSize) {
			return;
		}

		final long packageTime = System.currentTimeMillis();

		
		synchronized (timeLock) { //每帧1024个采样.

			if (!hasPendingSample) {
				// Nanoseconds of audio before this frame: at 44100 Hz one frame is about 23.22 ms,
				// so frameCount 10 gives about 232,200,000 ns.
				ptsOffset = (long) (1024.0f / (sampleRate / 1000.0f)
						* 1000.0f * 1000.0f * frameCount);
			}

			if (startNanoTime == 0) {
				startNanoTime = System.nanoTime();
			}

			frameCount++; 
			hasPendingSample = true;
			lastSampleNanoTime = System.nanoTime();
		}
	
		// The frame is copied, so the caller may reuse its buffer as soon as this returns.
		byte[] data = new byte[frame.length];
		System.arraycopy(frame, 0, data, 0, frame.length);
		dataQueue.add(new AudioDataPacket(packageTime, data));
	}

	public void release() {
		if (recording.get()) {
			stop();
		}
		outputPath = null;
	}

	public void setOnAudioLineStartedListener(onAudioLineStartedListener l) {
		startedListener = l;
	}

	public void start() {
		if (prepared == false) {
			prepare();
		}
		// The thread starts before recording is set, so frames pushed in between are dropped;
		// frameCount is reset so timestamps count from zero.
		encoderThread.start(); // 启动编码循环

		recording.set(true);
		frameCount = 0;
		if (startedListener != null) {
			startedListener.onStarted(this);
		}
	}

	/**
	 * 停止录音,注意这是一个阻塞方法;
	 */
	public String stop() {
		if (recording.get()) {
			try {
				recording.set(false);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				recordLock.release();
			}
		}
		if (encoder != null && encoderThread != null) {
			try {
				// Waiting for the thread to end keeps encoder.release from running while the
				// thread may still be working.
				encoderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			frameCount = 0;
			encoder.release();
			encoder = null;
			// Cleared so the next start runs prepare again, giving a new output file, encoder and
			// thread, since one thread cannot be started twice.
			prepared = false;
		}

		if (FilePaths.fileExists(outputPath)) {
			return outputPath;
		} else {
			return null;
		}
	}
}
