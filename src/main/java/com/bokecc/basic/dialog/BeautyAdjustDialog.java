/*
 * Shows a dialog pinned to the top of the screen, without dimming, with four seekbars that tune
 * beauty strengths on a BeautyEngine. onCreate inflates and binds the layout, adjusts the window,
 * then calls initSeekbars. initSeekbars reads the engine's parameter array to place each bar and
 * attaches listeners that write every change straight back to the engine. Tapping the options area
 * dismisses the dialog.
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
import sensetime.thinbody.BeautyEngine;

public class BeautyAdjustDialog extends Dialog {
    private Context context;
    private BeautyEngine engine;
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
     * The dialog closes on back press or on a touch outside it. The engine must be non-null by the
     * time the dialog is created, because initSeekbars reads its parameters without a check.
     */
    public BeautyAdjustDialog(Context context, BeautyEngine engine) {
        super(context, R.style.NewDialog);
        this.context = context;
        this.engine = engine;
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
        // A dim amount of 0 leaves the content behind the dialog fully visible, and setAttributes
        // is the call that applies the edited attributes.
        attributes.dimAmount = 0f;
        window.setGravity(Gravity.TOP);
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.mystyle);
        initSeekbars();
    }

    private void initSeekbars() {
        // Indices 2 to 5 feed the four bars, so the array needs at least six entries. Each value
        // is scaled by 100 and truncated, e.g. 0.356 becomes progress 35.
        float[] values = engine.getBeautyParams();
        // Progress is set before the listener is attached, so placing the bar on open does not
        // write the value back to the engine.
        mWhitenSeekbar.setProgress((int) (values[2] * 100));
        mWhitenSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (engine != null) {
                    // One bar drives parameters 0, 1 and 2 with the same value, e.g. progress 40
                    // sends 0.4 to each. The fromUser flag is ignored, so changes made in code
                    // also reach the engine.
                    engine.setBeautyParam(0, progress / 100f);
                    engine.setBeautyParam(1, progress / 100f);
                    engine.setBeautyParam(2, progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The eye, thin-face and small-face bars each read and write a single index (3, 4 and 5),
        // so the value shown matches the value sent back.
        mEyeSeekbar.setProgress((int) (values[3] * 100));
        mEyeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (engine != null) {
                    engine.setBeautyParam(3, progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mThinFaceSeekbar.setProgress((int) (values[4] * 100));
        mThinFaceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (engine != null) {
                    engine.setBeautyParam(4, progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSmallFaceSeekbar.setProgress((int) (values[5] * 100));
        mSmallFaceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (engine != null) {
                    engine.setBeautyParam(5, progress / 100f);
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
                dismiss();
            }
        });
        // The empty listener still makes the seekbar panel clickable, so taps on it are consumed
        // there instead of reaching a clickable parent.
        mSeekbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
