// Stand-in for the LanSo editor's engine (VideoFrameCallback): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public interface VideoFrameCallback {

    void onVideoFrame(VideoLayer p0, long p1);

    void a(TwoVideoLayer p0, long p1);
}
