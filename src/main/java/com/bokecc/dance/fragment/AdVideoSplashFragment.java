/*
 * Plays a cached splash ad video full screen with a skip label that counts down the video's
 * remaining time, and goes to MainActivity when the video completes, the countdown ends or the
 * label is tapped. A tap anywhere else on the root view reports a click and opens the target that
 * the model's type selects. isAdReady and downloadAd manage the cached file, whose name is the
 * last segment of videoPath and whose base name must equal the file's MD5. initViews and isAdReady
 * cast the host to SplashActivity, so the fragment only works inside it. onPause saves the
 * playback position and stops the countdown, and onResume seeks back to that position.
 */
package com.bokecc.dance.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.Md5Util;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.SplashActivity;
import com.bokecc.dance.task.StatsPostTask;
import com.bokecc.dance.task.StatsTask;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.bokecc.dance.views.FullVideoView;
import com.lansosdk.videoeditor.MediaInfo;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AdVideoSplashFragment extends Fragment {

    @BindView(R.id.tv_to_index)
    TextView mTvToHome;
    @BindView(R.id.videoView)
    FullVideoView mVideoView;
    @BindView(R.id.ll_root)
    View mViewRoot;
    @BindView(R.id.iv_cover)
    ImageView mIvCover;

    private CountDownTimer countDownTimer;
    private Activity activity;

    /**
     * The ad record; its video URL, type, val, id, title, mp3id and effect_id feed every branch
     * below, and onCreate restores it from the arguments.
     */
    private ActiveModel model;

    /**
     * Playback position in ms, saved in onPause; 0 means nothing to restore, and the countdown
     * subtracts it from the duration.
     */
    private int currentPosition = 0;

    /**
     * Normalized video URL; the text after its last '/' names the cached file.
     */
    private String videoPath;




    public AdVideoSplashFragment() {
    }
    /**
     * Only newInstance calls this. videoPath is derived here, and every file-name helper below
     * reads it, so model must not be null. The model is kept in the arguments too, so that a
     * fragment the framework recreates reads it back in onCreate.
     */
    @SuppressLint("ValidFragment")
    private AdVideoSplashFragment(ActiveModel model) {
        super();
        this.model = model;
        videoPath = UrlUtils.normalizeUrl(this.model.getVideo_url());
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the model the private constructor stored, so a fragment recreated through the
        // public constructor gets the same model and videoPath.
        model = (ActiveModel) getArguments().getSerializable("model");
        videoPath = UrlUtils.normalizeUrl(model.getVideo_url());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_guide_video, container, false);
        initViews(view);
        return view;
    }

    public static AdVideoSplashFragment newInstance(ActiveModel model){
        return new AdVideoSplashFragment(model);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for goToMain, which does nothing once onDetach has cleared it.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    /**
     * Takes the text after the last '/': ".../ad/abc123.mp4" gives "abc123.mp4"; with no '/',
     * lastIndexOf returns -1, so the start is 0 and the whole path is returned.
     */
    private String getFileName() {
        int flag = videoPath.lastIndexOf("/") + 1;
        String filename = videoPath.substring(flag);
        return filename;
    }

    /**
     * Keeps the text before the first dot: "abc123.mp4" gives "abc123", and "a.b.mp4" gives only
     * "a".
     */
    private String getFileBaseName() {
        return getFileName().split("\\.")[0];
    }

    /**
     * Returns true only when the cached file exists, its MD5 equals the base name and
     * SplashActivity.isValidAd accepts the model. A missing file or a hash mismatch starts a
     * download and returns false, while a matching hash with an invalid ad returns false without
     * downloading. The download URL comes from the argument, but the file name comes from this
     * fragment's videoPath.
     */
    public boolean isAdReady(ActiveModel model, Activity activity) {
        boolean isAdReady = false;
        String videoName = FileUtils2.getConfigDir() + File.separator + getFileName();
        File file = new File(videoName);
        if (!file.exists()) {
            downloadAd(UrlUtils.normalizeUrl(model.getVideo_url()), activity.getApplicationContext());
        } else {
            String currentName = Md5Util.getInstance().md5OfFile(videoName);
            if (getFileBaseName().equals(currentName) && ((SplashActivity) activity).isValidAd(model)) {
                isAdReady = true; // 广告ready
            } else {
                // Reached only when the file exists, so only a hash mismatch leads to a fresh
                // download here.
                if (file.exists() && !getFileBaseName().equals(currentName)) {
                    downloadAd(UrlUtils.normalizeUrl(model.getVideo_url()), activity.getApplicationContext());
                }
            }
        }
        return isAdReady;
    }

    private void initViews(View view) {
        ButterKnife.bind(this, view);
        String videoName = FileUtils2.getConfigDir() + File.separator + getFileName();

        // Saves whatever SplashActivity.loadOrUpdateConfig returns for this model into
        // preferences; the host must be a SplashActivity or this cast throws.
        PreferenceUtils.setAdSplashConfig(getActivity(), ((SplashActivity) getActivity()).loadOrUpdateConfig(model));
        mViewRoot.setVisibility(View.VISIBLE);
        // The local video file is shown as the cover image, and it hides the video view until 100
        // ms after the player is prepared.
        ImageLoader.displayImage(videoName, mIvCover);
        reportAdExposure();

        // MediaInfo supplies the video's size; if prepare() fails, the view keeps the layout
        // params from the XML.
        MediaInfo info = new MediaInfo(videoName);
        if (info.prepare()){
            int videoWidth = info.vWidth;
            int videoHeight = info.vHeight;
            int width = AppUtils.getScreenWidth(activity);
            int height = AppUtils.getScreenHeight(activity);
            // On tall screens the view takes the screen width and the video's aspect: a 1080×2160
            // screen (ratio 2.0) with a 720×1280 video gives a height of 1080×1280/720 = 1920. A
            // 1080×1920 screen (ratio 1.78) takes the else branch and fills the whole screen.
            if ((float) height / width >= 1.8){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
                params.width = width;
                params.height = (int) (width * (videoHeight * 1.0F) / videoWidth);
                mVideoView.setLayoutParams(params);
            } else {
                // Fresh params carry no RelativeLayout rules, so any rules from the XML are
                // dropped.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                mVideoView.setLayoutParams(params);
            }
            Log.d("video_param", "height = "+videoHeight + " w=" + videoWidth);
        }
        mVideoView.setVisibility(View.VISIBLE);
        mTvToHome.setVisibility(View.VISIBLE);
        mTvToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });
        mVideoView.setVideoURI(Uri.parse(videoName));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                goToMain();
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The countdown covers the time still to play: a 15000 ms video from position 0
                // counts 15000 ms.
                int duration = mVideoView.getDuration();
                startCountDown(duration - currentPosition);
                mVideoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIvCover.setVisibility(View.GONE);

                    }
                }, 100);
            }
        });
        mVideoView.start();
        // Reports the click before handling it, because handleAdClick finishes the activity.
        mViewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAdClick();
                handleAdClick();
            }
        });
    }

    /**
     * 点击广告跳转
     */
    private void handleAdClick() {
        // Cancels the countdown first so onFinish cannot start MainActivity while the ad target
        // opens. The type string "1" to "7" picks the target, and any other value goes to main.
        // Every branch ends by finishing the host activity.
        cancelCountDown();
        if ("1".equals(model.getType())) {
            // 小视频跳转
            Intent intent = new Intent(getActivity(),DancePlayLiteTinyActivity.class);
            intent.putExtra("id", model.getVal());
            intent.putExtra("KEY_PARAM_IS_FROM_SPLASH", true);
            intent.putExtra("source", "\u5f00\u5c4f\u9875");
            intent.putExtra("clientmoudle", "\u5f00\u5c4f\u5c0f\u89c6\u9891");
            startActivity(intent);
        } else if ("2".equals(model.getType())) {
            // mp3侧展
            openMp3Page(model, "音乐扎堆", "FROM_TYPE_MESSAGE_FEATURED_SPLASH_MP3", "2");
        } else if ("3".equals(model.getType())) {
            // H5页面
            String val = model.getVal();
            String url = null;
            try {
                // The source values are URL-encoded as UTF-8; if that throws, no page opens, but
                // the activity is still finished below.
                url = UrlUtils.appendSourceParams(val, URLEncoder.encode("开屏页", "utf-8"),
                        URLEncoder.encode("H5", "utf-8"));
                IntentUtils.openWebViewWithSplash(getActivity(), model.getTitle(), url,
                        "", true);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if ("4".equals(model.getType())) {
            // 单独dance页面
            IntentUtils.openUserProfileFromSplash(getActivity(), model.getVal(), 29, true);
        } else if ("5".equals(model.getType())) {
            // 5专题扎堆页
            openFeaturedPage(model, "专题扎堆页", "FROM_TYPE_MESSAGE_FEATURED_SPLASH_THEME");
        } else if ("6".equals(model.getType())) {
            // 6精选页
            openMp3Page(model, "精选页", "FROM_TYPE_MESSAGE_FEATURED_SPLASH", "6");
        } else if ("7".equals(model.getType())) {
            openMusicPage();
        } else {
            goToMain();
        }

        getActivity().finish();
    }

    /**
     * Used for types 2 and 6: val becomes the item id and title its name, and the two types differ
     * only in page name, fromType and showType.
     */
    private void openMp3Page(ActiveModel model, String pageName, String fromType, String showType) {
        TinyMp3ItemModel item = new TinyMp3ItemModel();
        item.setId(model.getVal());
        item.setFromType(fromType);
        item.setName(model.getTitle());
        item.setShowType(showType);
        IntentUtils.openExampleTinyVideoWithSplash(getActivity(), item,
                "开屏广告页", pageName, true);
    }

    /**
     * Like openMp3Page but sets no showType, and it opens through openTinyVideoActiveWithSplash.
     */
    private void openFeaturedPage(ActiveModel model, String pageName, String fromType) {
        TinyMp3ItemModel mp3ItemModel = new TinyMp3ItemModel();
        mp3ItemModel.setId(model.getVal());
        mp3ItemModel.setFromType(fromType);
        mp3ItemModel.setName(model.getTitle());
        IntentUtils.openTinyVideoActiveWithSplash(getActivity(), mp3ItemModel,
                "开屏广告页", pageName, true);

    }

    /**
     * Type 7 passes the model's mp3id and effect_id instead of val.
     */
    private void openMusicPage() {
        TinyMp3ItemModel mp3ItemModel = new TinyMp3ItemModel();
        mp3ItemModel.setFromType("FROM_TYPE_SPLASH_AD");
        IntentUtils.openTinyVideoWithMp3(getActivity(), mp3ItemModel, "7", this.model.getMp3id(), this.model.getEffect_id(), true, "1");
    }


    /**
     * Sent once per initViews through StatsPostTask, with vpara "2".
     */
    private void reportAdExposure() {
        Map<String,String> params = new HashMap<>();
        params.put("oid", model.getId());
        params.put("type", "11");// 曝光是11，点击是10
        params.put("vpara", String.valueOf(2));
        StatsPostTask.submit(params);
    }

    /**
     * Goes through StatsTask rather than StatsPostTask and adds a source field.
     */
    private void reportAdClick() {
        Map<String,String> params = new HashMap<>();
        params.put("oid", model.getId());
        params.put("type", "10"); // 曝光是11，点击是10
        params.put("vpara", String.valueOf(2));
        params.put("source", "开屏页");
        StatsTask.submit(params);
    }


    /**
     * Ticks once a second; the label shows whole seconds, truncated, so 14600 ms left shows 14.
     * When it finishes it leaves through the same goToMain path as video completion.
     */
    private void startCountDown(int duration) {
        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int tick = (int) (millisUntilFinished/1000);
                Log.d("guide_tick", "tick = " + tick);
                mTvToHome.setText("跳过   "+ tick);
            }

            @Override
            public void onFinish() {
                goToMain();
            }
        };
        countDownTimer.start();
    }

    /**
     * Cancels the countdown before leaving so the timer cannot fire again after MainActivity
     * starts.
     */
    private void goToMain() {
        if (activity != null) {
            cancelCountDown();
            startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }

    /**
     * Nulling the field makes repeat calls from onPause, handleAdClick and goToMain harmless.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    /**
     * Empties the whole config directory first, which removes the old video and anything else
     * stored there, then queues the download under getFileName() in that directory. A running task
     * for the same download has its record deleted before startTask. Exceptions are printed and
     * swallowed, so the caller never learns of a failure.
     */
    public void downloadAd(String url, Context context) {
        FileUtils2.clearDirectory(FileUtils2.getConfigDir());
        try {
            DownloadTask2 downloadTask2 = new DownloadTask2(url, FileUtils2.getConfigDir(), getFileName(),
                    "adtest", "TINY_VIDEO", "", "");
            if (DownloadTaskManager.getInstance(context).isTaskRunning(downloadTask2)) {
                DownloadTaskManager.getInstance(context).deleteTaskRecord(downloadTask2);
            }
            DownloadTaskManager.getInstance(context).startTask(downloadTask2, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // Saves the position before pausing, and the countdown is cancelled so it cannot
            // navigate while the fragment is in the background.
            currentPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        cancelCountDown();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView != null) {
            // A saved position of 0 means there is nothing to restore, so no seek happens.
            if (currentPosition != 0) {
                mVideoView.seekTo(currentPosition);
                mVideoView.start();
            }
        }
    }
}
