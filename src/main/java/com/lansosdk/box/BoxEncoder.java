/*
 * Wraps a native audio encoder reached through a handle that init stores and release clears. init
 * passes zeros for all video parameters, so only audio is set up; writeAudioFrame and release do
 * nothing while the handle is 0.
 */
package com.lansosdk.box;

import java.io.FileInputStream;

public class BoxEncoder {
	private long nativeHandle = 0;
	private FileInputStream inputStream = null;


	/**
	 * Native methods
	 */
	private native long encoderInit(String filename,
			int // 视频相关;
			videoWidth, int videoHeight, int videoBitRate, int videoFrameRate,
			int
			// 音频
			channels, int sampleRate, int audioBitRate);

	
private native long encoderRelease(long id);

	private native int encoderWriteAudioFrame(long _id, byte[] frame, long offset);
		
	private native int encoderWriteVideoFrame(long _id, byte[] frame, long offset);

	/**
	 * Public Java methods
	 */
	public final void release() {
		if (this.nativeHandle != 0)
			this.encoderRelease(this.nativeHandle);
		// Reset even when it was already 0, so calling release again is harmless.
		this.nativeHandle = 0;

	}
	
	public final void writeAudioFrame(byte[] input, long offset) {
		if (this.nativeHandle != 0)
			this.encoderWriteAudioFrame(this.nativeHandle, input, offset);
	}

	public final boolean init(String filename,  // output file name
								int channels, int sampleRate, int bitRate  // audio params

							) {

		this.nativeHandle = encoderInit(filename, 
				0,0,0,0, //视频参数传0 // video params
				channels, sampleRate, bitRate);
		// False when the native init returns 0, in which case later writes are ignored.
		return this.nativeHandle != 0;
	}
}
