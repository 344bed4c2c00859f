/*
 * Shows a dialog pinned to the top of the screen, without dimming, with four seekbars that tune
 * beauty strengths on a TDIRecorder and mirror each value into a QuadFloatParams. onCreate
 * inflates and binds the layout, adjusts the window, then calls initSeekbars. initSeekbars places
 * the bars from the params object, not from the recorder, and attaches listeners. Each change is
 * stored in the params object at full scale and sent to the recorder, mostly halved. That way the
 * caller's params object keeps the user's settings after the dialog closes.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.dance.R;
import com.bokecc.tinyvideo.model.QuadFloatParams;
import com.ixdatia.recorder.entry.TDIRecorder;

public class BeautyAdjustNewDialog extends Dialog {
    private Context context;
    private TDIRecorder recorder;
    private QuadFloatParams beautyParams;
    @BindView(R.id.ll_base_beauty_seekbar)
    LinearLayout mSeekbarLayout;
    @BindView(R.id.ll_base_beauty_options)
    LinearLayout mLayout;
    @BindView(R.id.sb_beauty_whiten_strength)
    SeekBar mWhitenSeekbar;
    @BindView(R.id.sb_beauty_eye_strength)
    SeekBar mEyeSeekbar;
    @BindView(R.id.sb_beauty_thin_strength)
    SeekBar mThinFaceSeekbar;
    @BindView(R.id.sb_beauty_small_strength)
    SeekBar mSmallFaceSeekbar;


    /**
     * beautyParams must be non-null, because initSeekbars and every listener use it without a
     * check. recorder may be null, in which case the bars only update beautyParams.
     */
    public BeautyAdjustNewDialog(Context context, TDIRecorder recorder, QuadFloatParams beautyParams) {
        super(context, R.style.NewDialog);
        this.context = context;
        this.recorder = recorder;
        this.beautyParams = beautyParams;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_beauty_adjust);
        ButterKnife.bind(this);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // A dim amount of 0 keeps the content behind the dialog visible, and setAttributes applies
        // the edited attributes.
        attributes.dimAmount = 0f;
        window.setGravity(Gravity.TOP);
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.mystyle);
        initSeekbars();
    }

    private void initSeekbars() {
        // The four bars map to x, y, width and height of beautyParams, in that order. Progress is
        // the stored value times 100, truncated, and it is set before the listener so that opening
        // the dialog sends nothing to the recorder.
        mWhitenSeekbar.setProgress((int) (beautyParams.getX() * 100));
        mWhitenSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The stored value is progress / 100. Parameter 0 gets half of it, while
                // parameters 1 and 2 get it unhalved: progress 60 stores 0.6 and sends 0.3, 0.6
                // and 0.6.
                beautyParams.setX(progress / 100f);
                if (recorder != null) {
                    recorder.setBeautyParam(0, progress / 100f / 2f);
                    recorder.setBeautyParam(1, progress / 100f);
                    recorder.setBeautyParam(2, progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mEyeSeekbar.setProgress((int) (beautyParams.getY() * 100));
        mEyeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This is written even when recorder is null, so the setting is still there the
                // next time the bars are placed.
                beautyParams.setY(progress / 100f);
                if (recorder != null) {
                    // Parameters 3, 4 and 5 each receive half the stored value, e.g. progress 50
                    // stores 0.5 and sends 0.25.
                    recorder.setBeautyParam(3, progress / 100f / 2f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mThinFaceSeekbar.setProgress((int) (beautyParams.getWidth() * 100));
        mThinFaceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                beautyParams.setWidth(progress / 100f);
                if (recorder != null) {
                    recorder.setBeautyParam(4, progress / 100f / 2f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSmallFaceSeekbar.setProgress((int) (beautyParams.getHeight() * 100));
        mSmallFaceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                beautyParams.setHeight(progress / 100f);
                if (recorder != null) {
                    recorder.setBeautyParam(5, progress / 100f / 2f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leaves the recorder and beautyParams at their last values.
                dismiss();
            }
        });
        // The empty listener makes the panel clickable, so its taps are consumed there rather than
        // passed to a clickable parent.
        mSeekbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
