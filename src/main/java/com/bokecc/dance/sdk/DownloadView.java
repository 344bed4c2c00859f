package com.bokecc.dance.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.dance.R;

/**
 * A row of the download list: the video part (cover with progress, title, state, show-dance and
 * send buttons), the song part (cover with progress and playing wave, title, state, send button)
 * and an ad part. The select marks show only in select mode.
 */
public class DownloadView extends LinearLayout {

    /**
     * A horizontal progress bar with its percentage written over it while shown.
     */
    public static class ProgressView extends FrameLayout {
        private final ProgressBar bar;
        private final TextView text;

        public ProgressView(Context context) {
            super(context);
            bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(100);
            addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            text = new TextView(context);
            text.setVisibility(GONE);
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        public void setProgress(int progress) {
            bar.setProgress(progress);
            text.setText(progress + "%");
        }

        public void setShowProgress(boolean show) {
            text.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public LinearLayout videoLayout;
    public ImageView ivVideoSelect;
    public ImageView ivVideoCover;
    public ProgressView videoProgress;
    public ImageView ivVideoPause;
    public View videoFinishedView;
    public TextView tvVideoTitle;
    public TextView tvLiveName;
    public LinearLayout videoStateLayout;
    public View videoStatusView;
    public TextView btnShowDance;
    public TextView btnSendVideo;

    public LinearLayout audioLayout;
    public ImageView ivAudioSelect;
    public ImageView ivAudioCover;
    public ProgressView audioProgress;
    public View playingWave;
    public ImageView ivPause;
    public TextView tvAudioTitle;
    public LinearLayout audioStateLayout;
    public View audioStatusView;
    public TextView tvAudioStatus;
    public TextView btnSendAudio;

    public FrameLayout adLayout;
    public ImageView ivAdImage;
    public TextView tvAdTitle;
    public TextView tvAdDesc;

    public DownloadView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int cover = (int) (72 * context.getResources().getDisplayMetrics().density);

        videoLayout = row(context);
        ivVideoSelect = new ImageView(context);
        videoLayout.addView(ivVideoSelect);
        FrameLayout videoCover = new FrameLayout(context);
        videoCover.setId(R.id.layout_mask);
        ivVideoCover = new ImageView(context);
        ivVideoCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoCover.addView(ivVideoCover, new FrameLayout.LayoutParams(cover, cover));
        videoProgress = new ProgressView(context);
        videoCover.addView(videoProgress, new FrameLayout.LayoutParams(cover, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        ivVideoPause = new ImageView(context);
        videoCover.addView(ivVideoPause, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoFinishedView = new View(context);
        videoCover.addView(videoFinishedView, new FrameLayout.LayoutParams(cover, cover));
        videoLayout.addView(videoCover);
        LinearLayout videoText = column(context);
        tvVideoTitle = new TextView(context);
        videoText.addView(tvVideoTitle);
        tvLiveName = new TextView(context);
        videoText.addView(tvLiveName);
        videoStateLayout = row(context);
        videoStatusView = new View(context);
        videoStateLayout.addView(videoStatusView);
        videoText.addView(videoStateLayout);
        videoLayout.addView(videoText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btnShowDance = button(context, "秀舞");
        videoLayout.addView(btnShowDance);
        btnSendVideo = button(context, "发送");
        videoLayout.addView(btnSendVideo);
        addView(videoLayout);

        audioLayout = row(context);
        ivAudioSelect = new ImageView(context);
        audioLayout.addView(ivAudioSelect);
        FrameLayout audioCover = new FrameLayout(context);
        playingWave = new View(context);
        audioCover.addView(playingWave, new FrameLayout.LayoutParams(cover, cover));
        ivAudioCover = new ImageView(context);
        audioCover.addView(ivAudioCover, new FrameLayout.LayoutParams(cover, cover));
        audioProgress = new ProgressView(context);
        audioCover.addView(audioProgress, new FrameLayout.LayoutParams(cover, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        ivPause = new ImageView(context);
        audioCover.addView(ivPause, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        audioLayout.addView(audioCover);
        LinearLayout audioText = column(context);
        tvAudioTitle = new TextView(context);
        audioText.addView(tvAudioTitle);
        audioStateLayout = row(context);
        audioStatusView = new View(context);
        audioStateLayout.addView(audioStatusView);
        tvAudioStatus = new TextView(context);
        audioStateLayout.addView(tvAudioStatus);
        audioText.addView(audioStateLayout);
        audioLayout.addView(audioText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btnSendAudio = button(context, "发送");
        audioLayout.addView(btnSendAudio);
        addView(audioLayout);

        adLayout = new FrameLayout(context);
        LinearLayout ad = row(context);
        ivAdImage = new ImageView(context);
        ivAdImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ad.addView(ivAdImage, new LayoutParams(cover, cover));
        LinearLayout adText = column(context);
        tvAdTitle = new TextView(context);
        adText.addView(tvAdTitle);
        tvAdDesc = new TextView(context);
        adText.addView(tvAdDesc);
        ad.addView(adText);
        adLayout.addView(ad);
        adLayout.setVisibility(GONE);
        addView(adLayout);

        hideSelectMode();
    }

    private static LinearLayout row(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(VERTICAL);
        return layout;
    }

    private static TextView button(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    public void showSelectMode() {
        ivVideoSelect.setVisibility(VISIBLE);
        ivAudioSelect.setVisibility(VISIBLE);
    }

    public void hideSelectMode() {
        ivVideoSelect.setVisibility(GONE);
        ivAudioSelect.setVisibility(GONE);
    }
}
