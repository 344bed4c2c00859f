package com.bokecc.tinyvideo.fragment;

import android.view.View;

import com.ixdatia.recorder.TDRecorderImpl;

/**
 * The plain record tab: the recorder's lighter preset, without face tracking, so no thin-body
 * control or sticker prompts.
 */
public class TinyVideoRecordFragment extends TinyVideoBaseRecordFragment {
    public static final int DEFAULT_MAX_RECORD_TIME = 15 * 1000;

    @Override
    protected void onRecorderCreated(TDRecorderImpl recorder) {
        recorder.enableFaceDetect(false);
        mThinBodyBtn.setVisibility(View.GONE);
        mThinBodySeekbar.setVisibility(View.GONE);
    }
}
