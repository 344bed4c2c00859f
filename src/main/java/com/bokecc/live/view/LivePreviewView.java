/*
 * Preview panel for the live camera, with toggleable thin and brighten SeekBar bars plus start and
 * back buttons. Clicks and slider moves are saved to PreferenceUtils where relevant and then
 * passed to every OnMenuInterface registered with addOnMenuClickCallBack, in the order they were
 * added. Views are looked up and wired in onFinishInflate, which also restores both sliders from
 * saved preferences.
 */
package com.bokecc.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.R;

import java.util.ArrayList;
import java.util.List;

public class LivePreviewView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private TextView mTvThinProgress;// 美颜参数显示
    private TextView mTvBrightenProgress;// 美白参数显示
    private SeekBar mSeekThin;
    private SeekBar mSeekBrighten;
    private ImageView iv_preview_back;
    private LinearLayout mLlPreviewBrighten;
    private LinearLayout mLlPreviewThin;

    /**
     * Callbacks are only ever added; registering the same one twice makes it fire twice per event.
     */
    private List<OnMenuInterface> mCallBackList = new ArrayList<OnMenuInterface>();

    public LivePreviewView(Context context) {
        super(context);
        mContext = context;
        initUI();
    }

    public LivePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }

    public LivePreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initUI();
    }

    private void initUI() {
        // Inflates the panel with this view as parent; its children are looked up later, in
        // onFinishInflate.
        inflate(mContext, R.layout.live_layout_preview_pannel, this);
    }

    public void addOnMenuClickCallBack(OnMenuInterface omi) {
        mCallBackList.add(omi);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.iv_preview_brighten).setOnClickListener(this);
        findViewById(R.id.iv_preview_thin).setOnClickListener(this);
        findViewById(R.id.tv_preview_start).setOnClickListener(this);
        findViewById(R.id.iv_preview_back).setOnClickListener(this);
        mLlPreviewThin = (LinearLayout) findViewById(R.id.ll_preview_thin);
        mLlPreviewBrighten = (LinearLayout) findViewById(R.id.ll_preview_brighten);
        mSeekThin = (SeekBar) findViewById(R.id.seek_thin);
        mSeekBrighten = (SeekBar) findViewById(R.id.seek_brighten);

        mTvThinProgress = (TextView) findViewById(R.id.tv_thin_progress);
        mTvBrightenProgress = (TextView) findViewById(R.id.tv_brighten_progress);
        SeekBarChangeListener sb = new SeekBarChangeListener();
        mSeekThin.setOnSeekBarChangeListener(sb);
        mSeekBrighten.setOnSeekBarChangeListener(sb);

        // Restoring goes through the setters, so a slider whose value changes fires its listener,
        // which writes the same value back to preferences.
        setThinProgress("" + PreferenceUtils.getThinProgress(mContext));
        setBrightenProgress("" + PreferenceUtils.getBrightenProgress(mContext));
    }

    /**
     * progress must be a decimal integer string, since Integer.valueOf throws
     * NumberFormatException otherwise; when the slider value changes, its listener stores it and
     * notifies the callbacks.
     */
    public void setThinProgress(String progress) {
        mTvThinProgress.setText(progress);
        mSeekThin.setProgress(Integer.valueOf(progress));
    }

    public void setBrightenProgress(String progress) {
        mTvBrightenProgress.setText(progress);
        mSeekBrighten.setProgress(Integer.valueOf(progress));
    }

    /**
     * Toggle: if the thin bar is GONE it shows and the brighten bar hides; otherwise, including
     * when it is INVISIBLE, both hide. showBrightenBar mirrors this.
     */
    private void showThinBar() {
        if (mLlPreviewThin.getVisibility() == View.GONE) {
            mLlPreviewThin.setVisibility(View.VISIBLE);
            mLlPreviewBrighten.setVisibility(View.GONE);
        } else {
            hideBar();
        }
    }

    private void showBrightenBar() {
        if (mLlPreviewBrighten.getVisibility() == View.GONE) {
            mLlPreviewBrighten.setVisibility(View.VISIBLE);
            mLlPreviewThin.setVisibility(View.GONE);
        } else {
            hideBar();
        }
    }

    private void hideBar() {
        mLlPreviewBrighten.setVisibility(View.GONE);
        mLlPreviewThin.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The bar toggle runs once per click, then each registered callback is notified.
        if (v.getId() == R.id.iv_preview_brighten) {
            showBrightenBar();
        } else if (v.getId() == R.id.iv_preview_thin) {
            showThinBar();
        }
        for (OnMenuInterface omi : mCallBackList) {
            switch (v.getId()) {
                case R.id.iv_preview_brighten:
                    omi.onPreviewBrighten();
                    break;
                case R.id.iv_preview_thin:
                    omi.onPreviewThin();
                    break;
                case R.id.tv_preview_start:
                    omi.onPreviewStart();
                    break;
                case R.id.iv_preview_back:
                    omi.onFinish();
                    break;
            }
        }
    }

    public interface OnMenuInterface {
        void onPreviewStart();

        void onPreviewBrighten();

        void onPreviewThin();

        void onSeekBarThin(int progress);

        void onSeekBarBrighten(int progress);

        void onFinish();
    }

    /**
     * One instance serves both sliders and tells them apart by view id; fromUser is ignored.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Saves on every change, including programmatic ones, then notifies each registered callback.
            if (seekBar.getId() == R.id.seek_thin) {
                PreferenceUtils.setThinProgress(mContext, progress);
            } else if (seekBar.getId() == R.id.seek_brighten) {
                PreferenceUtils.setBrightenProgress(mContext, progress);
            }
            for (OnMenuInterface omi : mCallBackList) {
                switch (seekBar.getId()) {
                    case R.id.seek_thin:
                        omi.onSeekBarThin(progress);
                        break;
                    case R.id.seek_brighten:
                        omi.onSeekBarBrighten(progress);
                        break;

                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
