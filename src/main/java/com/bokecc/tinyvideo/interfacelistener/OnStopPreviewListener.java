package com.bokecc.tinyvideo.interfacelistener;

/**
 * A tab of the editors that previews the video: it stops its preview when asked, and with
 * STOP_AND_NEXT tells its activity when it has stopped so the next step can run.
 */
public interface OnStopPreviewListener {

    enum Signal {
        STOP,
        STOP_AND_NEXT
    }

    void onStopPreview(Signal signal);
}
