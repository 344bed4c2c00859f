// Stand-in for the KSYun streamer's raw audio listener.
package com.ksyun.media.streamer.kit;

public interface OnAudioRawDataListener {

    short[] OnAudioRawData(short[] data, int size);
}
