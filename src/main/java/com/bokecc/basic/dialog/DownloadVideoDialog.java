/*
 * Bottom sheet that lets the user pick the video, its music, or both for download. The checkboxes
 * themselves are not clickable; tapping a row toggles that row's box, icon and text colour. OK
 * turns the two box states into a mode value, passes it to the SelectListener, dismisses, and
 * opens HasDownloadedDialog. When the video has no mp3url, the music row is hidden and a text link
 * instead files a missing-music request for the video id.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Videoinfo;

/**
 * @description 下载视频对话框
 */
public class DownloadVideoDialog extends Dialog {

    /**
     * The values are 1, 2 and 3, and 3 equals 1 | 2 for both. A mode of 0 means nothing was
     * selected and is never passed to the listener.
     */
    public static int MODE_VIDEO = 1;
    public static int MODE_AUDIO = 2;
    public static int MODE_BOTH = 3;

    /**
     * The constructor casts the context, so it must be an Activity or a ClassCastException is
     * thrown.
     */
    private Activity activity;
    private boolean showAudioOption;
    /**
     * Reset to 0 and worked out again on every OK tap.
     */
    private int selectedMode = 0;
    private SelectListener selectListener;
    private CheckBox videoCheck;
    private CheckBox audioCheck;
    private CheckBox followCheck;

    private TextView okButton;
    private RelativeLayout videoLayout;
    private RelativeLayout audioLayout;

    private View windowView;
    private RelativeLayout downloadLayout;

    private ImageView videoIcon;
    private ImageView audioIcon;
    private TextView videoText;
    private TextView audioDownloadedText;
    private TextView musicLostText;
    private TextView provideText;

    private Videoinfo videoInfo;

    public DownloadVideoDialog(Context context, Videoinfo videoInfo,
                               boolean showAudioOption) {
        super(context, R.style.NewDialog);
        // The Activity is kept for resources, toasts and the follow-up HasDownloadedDialog.
        this.activity = (Activity) context;
        this.videoInfo = videoInfo;
        this.showAudioOption = showAudioOption;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_video);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            // Converts 220 dp to pixels for the current display. For example, a density of 2.0
            // gives 440 px.
            wl.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, getContext().getResources().getDisplayMetrics());
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.dimAmount = 0.55f;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(wl);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.senddialogstyle);
            // Views are only wired when a window exists. Without one, every view field stays null.
            initViews();
        }
    }

    public void initViews() {
        downloadLayout = (RelativeLayout) findViewById(R.id.ll_down);
        downloadLayout.setVisibility(View.VISIBLE);

        followCheck = (CheckBox) findViewById(R.id.cb_follow);

        windowView = findViewById(R.id.window);
        // Setting a no-op listener makes this view clickable, so taps on it are consumed by the
        // view.
        windowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        videoCheck = (CheckBox) findViewById(R.id.chkvideo);
        audioCheck = (CheckBox) findViewById(R.id.chkaudio);

        okButton = (TextView) findViewById(R.id.tvok);
        videoLayout = (RelativeLayout) findViewById(R.id.layoutVideo);
        audioLayout = (RelativeLayout) findViewById(R.id.layoutAudio);

        audioIcon = (ImageView) findViewById(R.id.iv_down_mp3);
        videoIcon = (ImageView) findViewById(R.id.iv_down_video);
        videoIcon.setImageResource(R.drawable.icon_video_selected);
        audioIcon.setImageResource(R.drawable.icon_music_download_selected);

        videoText = (TextView) findViewById(R.id.tv_down_video);
        musicLostText = (TextView) findViewById(R.id.tv_music_lost);
        provideText = (TextView) findViewById(R.id.tv_provide);
        videoText.setTextColor(activity.getResources().getColor(R.color.c_333333));

        audioDownloadedText = (TextView) findViewById(R.id.tv_audio_downloaded);
        audioDownloadedText.setTextColor(activity.getResources().getColor(R.color.c_333333));

        // Both boxes start checked, which matches the selected icons set above.
        videoCheck.setChecked(true);
        audioCheck.setChecked(true);

        // Not clickable, so box state changes only through the row listeners below.
        videoCheck.setClickable(false);
        audioCheck.setClickable(false);

        // With no mp3url, the audio box is unchecked and its row is hidden. OK can then only give
        // MODE_VIDEO, or 0 if the video row was also unticked.
        if (TextUtils.isEmpty(videoInfo.mp3url)) {
            audioCheck.setChecked(false);
            audioLayout.setVisibility(View.GONE);
            musicLostText.setVisibility(View.VISIBLE);
            musicLostText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitNoMp3Request(videoInfo.vid);
                }
            });
        } else {
            audioDownloadedText.setText(R.string.dance_music);
            audioCheck.setVisibility(View.VISIBLE);
            audioIcon.setVisibility(View.VISIBLE);
        }

        // The provider line is hidden when there is no name; otherwise the name fills the
        // txt_dance_provide format.
        if (TextUtils.isEmpty(videoInfo.name)) {
            provideText.setVisibility(View.GONE);
        } else {
            String dianceProvide = activity.getResources().getString(R.string.txt_dance_provide);
            provideText.setText(String.format(dianceProvide, videoInfo.name));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: both boxes ticked gives 3, video only gives 1, audio only gives 2.
                // Neither ticked gives 0, which shows a toast and leaves the dialog open.
                selectedMode = 0;
                if (audioCheck.isChecked() && videoCheck.isChecked()) {
                    selectedMode = MODE_BOTH;
                }
                if (!audioCheck.isChecked() && videoCheck.isChecked()) {
                    selectedMode = MODE_VIDEO;
                }
                if (audioCheck.isChecked() && !videoCheck.isChecked()) {
                    selectedMode = MODE_AUDIO;
                }

                if (selectedMode == 0) {
                    ToastUtils.getInstance().showToast(activity, R.string.not_selected);
                } else {
                    StatisticsUtils.onEvent(activity, "EVENT_A_DOWN_VIDEO_START");
                    Log.d("DownVideoDialog", "开始下载--所有");
                    // The listener gets the mode before this dialog is dismissed and the
                    // confirmation dialog is shown on the same activity.
                    if (selectListener != null) {
                        selectListener.onModeSelected(selectedMode);
                    }
                    dismiss();
                    new HasDownloadedDialog(activity).show(); // 已添加到下载
                }
            }
        });

        // Toggles the video box. Unticking switches to the plain icon and the text_myteam colour;
        // ticking switches to the selected icon and c_fff05626.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoCheck.isChecked()) {
                    videoCheck.setChecked(false);
                    videoIcon.setImageResource(R.drawable.icon_video);
                    videoText.setTextColor(activity.getResources().getColor(R.color.text_myteam));
                } else {
                    videoCheck.setChecked(true);
                    videoIcon.setImageResource(R.drawable.icon_video_selected);
                    videoText.setTextColor(activity.getResources().getColor(R.color.c_fff05626));
                }
            }
        });

        // Same toggle for the audio row, using the music icons.
        audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioCheck.isChecked()) {
                    audioCheck.setChecked(false);
                    audioIcon.setImageResource(R.drawable.icon_music_download);
                    audioDownloadedText.setTextColor(activity.getResources().getColor(R.color.text_myteam));
                } else {
                    audioCheck.setChecked(true);
                    audioIcon.setImageResource(R.drawable.icon_music_download_selected);
                    audioDownloadedText.setTextColor(activity.getResources().getColor(R.color.c_fff05626));
                }
            }
        });

    }

    /**
     * Does nothing for an empty vid or when no network is available. The toast is shown right
     * after the request call, without waiting for a result.
     */
    private void submitNoMp3Request(String vid) {
        if (!TextUtils.isEmpty(vid) && NetWorkHelper.isNetworkAvailable((Context) activity)) {
            RpcClient2.getInstance().request(null, RpcClient2.getBasicService2().addNoMp3(vid), null);
            ToastUtils.getInstance().showToast(activity, R.string.complete_dance_music);
        }
    }

    /**
     * Receives MODE_VIDEO, MODE_AUDIO or MODE_BOTH, and never 0.
     */
    public interface SelectListener {
        public void onModeSelected(int selectedMode);
    }
}
