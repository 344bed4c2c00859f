// Stand-in for the LanSo editor's frame extraction completion listener.
package com.lansosdk.box;

public interface onExtractVideoFrameCompletedListener {

    void onCompleted(ExtractVideoFrame v);
}
