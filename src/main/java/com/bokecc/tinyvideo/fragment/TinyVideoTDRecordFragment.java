package com.bokecc.tinyvideo.fragment;

import android.view.View;
import android.widget.SeekBar;

import com.ixdatia.recorder.TDRecorderImpl;

/**
 * The TD record tab: face tracking on (stickers follow the face) and a thin-body control that
 * stretches the picture up to a fifth taller.
 */
public class TinyVideoTDRecordFragment extends TinyVideoBaseRecordFragment {

    @Override
    protected void onRecorderCreated(final TDRecorderImpl recorder) {
        recorder.enableFaceDetect(true);
        mThinBodySeekbar.setVisibility(View.GONE);
        mThinBodySeekbar.setMax(100);
        mThinBodyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = mThinBodySeekbar.getVisibility() != View.VISIBLE;
                mThinBodySeekbar.setVisibility(show ? View.VISIBLE : View.GONE);
                mThinBodyBtn.setSelected(show);
            }
        });
        mThinBodySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                recorder.setThinBodyValue(1f + progress / 500f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
