// Stand-in for the KSYun streamer's preview frame listener.
package com.ksyun.media.streamer.kit;

public interface OnPreviewFrameListener {

    void onPreviewFrame(byte[] data, int width, int height, boolean isRecording);
}
