package com.ixdatia.recorder.mediafile.merge;

public interface MergeListener {
    void onStart();

    void onProgress(int index, int total);

    void onFinished(boolean success);
}
