/*
 * Lets the user choose a 15-second slice of a music file, hear it, and cut it to AAC before
 * handing it to the next screen. onCreate reads the track duration, and a layout listener then
 * sizes a yellow box to 15 s of the strip width and starts playback. Dragging the handle slides
 * four views together and maps the touch x to mStartTime. A Handler fed by two Timers restarts
 * playback from mStartTime roughly every 16 seconds and refreshes a progress dialog during the
 * cut. "Next" runs MusicCutTask, which writes 15 s from the rounded start second to cutAacPath
 * and, on success, opens the next screen with that file.
 */
package com.bokecc.dance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.TimeFormatUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.VideoAudioUtils;
import com.bokecc.basic.utils.AudioConverter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class EditMusicActivity extends BaseActivity
{
    private ImageView mMoveImage;//对应事件点
    private ImageView mBgImage;//上方音轨图层条
    private TextView mStartTimeText;
    private String musicPath;
    private String cutAacPath;//剪切后的音频文件地址
    private String sourceAacPath;
    private ImageView mEditImage;//15秒的比例的黄框
    private TextView mEndTimeText;
    /**
     * Screen x of the strip's left edge, set by the layout listener; every touch position is
     * measured from it.
     */
    private int mStartX;
    private int mEndX;//bg的边界
    private ImageView mStartEditImage;
    private TextView mSelectText;
    private TextView mSelectStartText;
    /**
     * Tops of the four dragged views, recorded on touch down and reused on each move so the views
     * only slide horizontally.
     */
    private int moveViewTop;
    private int mStartViewTop;
    private int editViewTop;
    private int mStartEditViewTop;
    /**
     * Strip width in pixels; it stays 0 until layout, and touches are ignored while it is 0.
     */
    private int mBgWidth;
    /**
     * Set after a successful cut; while true, showProgressDialog neither shows nor advances the
     * dialog.
     */
    private boolean mCutdone;
    private TextView mBackButton;
    private TextView mTitleText;
    private TextView mNextButton;
    /**
     * Replaced by the "from" extra, which may be null; only "0" selects the profile source type,
     * and any other value, null included, selects the list type.
     */
    private String fromSource = "0";
    /**
     * Guards the next button so a second tap during a cut does nothing.
     */
    private boolean isProcessing;

    @Override
    protected void onCreate(Bundle saveInstance) {
        // Views are found before readMusicInfo, because that method writes to mEndTimeText and may
        // finish the activity on failure.
        super.onCreate(saveInstance);
        setContentView(com.bokecc.dance.R.layout.activity_edit_music);
        StatisticsUtils.onEvent(activity, "EVENT_MUSIC_CUT_SHOW");
        initViews();
        initButtons();
        readMusicInfo();
        sizeEditBoxOnLayout();
        warnIfMuted();
        prepareAudioPaths();
    }

    private void prepareAudioPaths() {
        // The edit directory is emptied first, so files left by an earlier session are gone before
        // new paths are handed out.
        FileUtils2.deleteDirectory(FileUtils2.getTinyVideoEditDir());
        int num = new Random().nextInt(1000);
        int num2 = new Random().nextInt(1000);
        // Two random values in 0..999 are joined as text; for example, 42 and 7 give "427", so the
        // paths end in "427.aac" and "427_dst.aac".
        String suffix = num + "" + num2;
        sourceAacPath = FileUtils2.getTinyVideoEditDir() + suffix + ".aac";
        cutAacPath = FileUtils2.getTinyVideoEditDir() + suffix + "_dst.aac";
    }

    private void readMusicInfo() {
        fromSource = getIntent().getStringExtra("from");
        musicPath = getIntent().getStringExtra("musicPath");
        musicName = getIntent().getStringExtra("musicName");
        MediaMetadataRetriever mp3Retriver = new MediaMetadataRetriever();
        try {
            // Any failure here, including a null path or a non-numeric duration, shows a toast and
            // finishes; mTotalDuration then stays 0.
            mp3Retriver.setDataSource(musicPath);
            String ti = mp3Retriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            LogUtils.d(TAG, "duration:" + ti);
            mTotalDuration = Integer.valueOf(ti);
            mEndTimeText.setText(TimeFormatUtils.formatDuration(mTotalDuration));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.getInstance().showToast(activity, "音乐文件无法读取");
            finish();
        }
    }

    private void sizeEditBoxOnLayout() {
        final ViewTreeObserver vto = mEditImage.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered until the duration is known, so it runs again on
                // each layout pass until then.
                if (mTotalDuration == 0) {
                    return;
                }
                mEditImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mBgWidth = mBgImage.getWidth();
                // 黄框宽度对应 15 秒在整段音乐中的比例
                int editW = 15 * mBgWidth / ((mTotalDuration / 1000));

                // Example: a 300 px strip and a 60 000 ms track give 15 * 300 / 60 = 75 px; the
                // duration is truncated to whole seconds, so 61 500 ms counts as 61.
                ViewGroup.LayoutParams lp = mEditImage.getLayoutParams();
                lp.width = editW;
                mEditImage.setLayoutParams(lp);

                int[] location = new int[2];
                mBgImage.getLocationOnScreen(location);
                mStartX = location[0];
                // Last x at which the box may start, so its right edge never passes the strip;
                // with left 40, width 300 and box 75 this is 265.
                mEndX = location[0] + mBgWidth - editW;
                LogUtils.d(TAG, "mStartX:" + mStartX + ",mEndX:" + mEndX
                        + " mBgWidth :" + mBgWidth + " editW:" + editW);
                // Starts the preview at mStartTime, which is still 0 on the first layout.
                playAndStopMp3(mStartTime);
            }
        });

    }

    private void initButtons() {
        mBackButton = (TextView) findViewById((com.bokecc.tinyvideo.R.id.tv_back));
        mTitleText = (TextView) findViewById((com.ixdatia.libijk.R.id.title));
        mNextButton = (TextView) findViewById(com.bokecc.dance.R.id.tvnext);

        mBackButton.setText("");
        mBackButton.setVisibility(View.VISIBLE);
        mTitleText.setText("选取音乐片段");
        mTitleText.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mNextButton.setVisibility(View.VISIBLE);
        mNextButton.setText("下一步");
        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isProcessing) {
                    return;
                }
                isProcessing = true;
                StatisticsUtils.onEvent(activity, "EVENT_MUSIC_CUT_NEXT_START");
                try {
                    // Fires at once and then every second, posting message 1; if scheduling
                    // throws, the error is logged and the cut still runs.
                    progressTimer.schedule(progressTask, 0, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The single empty parameter is passed on, but cutAudio never reads it.
                TaskExecutor.execute(new MusicCutTask(), new String[]{""});
            }
        });
    }

    private void initViews() {
        mEndTimeText = (TextView) findViewById(com.bokecc.dance.R.id.tv_music_endtime);
        mSelectStartText = (TextView) findViewById(com.bokecc.dance.R.id.tv_music_select_start);
        // mStartTime is 0 here, so the label starts at the track's beginning.
        mSelectStartText.setText(
                Html.fromHtml("从<b><tt>" + TimeFormatUtils.formatDuration(mStartTime) + "</tt></b>开始"));
        mSelectText = (TextView) findViewById(com.bokecc.dance.R.id.tv_music_select);
        mStartTimeText = (TextView) findViewById(com.bokecc.dance.R.id.tv_music_start);
        mMoveImage = (ImageView) findViewById(com.bokecc.dance.R.id.iv_music_move);
        mEditImage = (ImageView) findViewById(com.bokecc.dance.R.id.iv_music_edit);
        mStartEditImage = (ImageView) findViewById(com.bokecc.dance.R.id.iv_music_edit_start);
        mBgImage = (ImageView) findViewById(com.bokecc.dance.R.id.iv_bg_music);

        mMoveImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Saved even before layout, so onActivityResult can put the views back at the last
                // touched x.
                touchX = (int) event.getRawX();
                if (mBgWidth == 0) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Tops are captured on down so that every following move reuses the same y
                        // values.
                        recordViewPositions();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveViewTo(mMoveImage, touchX, moveViewTop);
                        moveViewTo(mStartTimeText, touchX, mStartViewTop);
                        moveViewTo(mEditImage, touchX, editViewTop);
                        moveViewTo(mStartEditImage, touchX, mStartEditViewTop);
                        int position = touchX - mStartX;
                        // Example: a 60 000 ms track, a 300 px strip, mStartX 40 and touchX 115
                        // give position 75, so 60000 * 75 / 300 = 15 000 ms.
                        mStartTime = mTotalDuration * position / mBgWidth;
                        if (position < 0) {
                            mStartTime = 0;
                        }
                        // Past the box's last position, the start is pinned to 15 s before the end
                        // of the track.
                        if (position > mEndX - mStartX) {
                            mStartTime = mTotalDuration - 15 * 1000;
                        }
                        mSelectStartText.setText(Html.fromHtml("从<b><tt>"
                                + TimeFormatUtils.formatDuration(mStartTime) + "</tt></b>开始"));
                        break;
                    case MotionEvent.ACTION_UP:
                        // Clears the tick count and any queued messages, so the restart countdown
                        // begins fresh from the new start.
                        resetTicks();
                        LogUtils.d(TAG, touchX + " -- " + mBgWidth);
                        position = touchX - mStartX;
                        mStartTime = mTotalDuration * position / mBgWidth;
                        if (position < 0) {
                            mStartTime = 0;
                        }
                        if (position > mEndX - mStartX) {
                            mStartTime = mTotalDuration - 15 * 1000;
                        }
                        mSelectStartText.setText(Html.fromHtml("从<b><tt>"
                                + TimeFormatUtils.formatDuration(mStartTime) + "</tt></b>开始"));
                        // Seeks playback to the final clamped start; the label and the cut both
                        // use this same value.
                        playAndStopMp3(mStartTime);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void resetTicks() {
        tickCount = 0;
        // Passing null removes every queued message and runnable on this handler, including
        // pending progress refreshes.
        handler.removeCallbacksAndMessages(null);
    }

    private void recordViewPositions() {
        int[] location = new int[2];
        mMoveImage.getLocationOnScreen(location);
        // The status bar height is subtracted from each screen y, so the stored value is what
        // moveViewTo passes to layout() as the top.
        moveViewTop = location[1] - AppUtils2.getStatusBarHeight(activity);
        int[] location2 = new int[2];
        mStartTimeText.getLocationOnScreen(location2);
        mStartViewTop = location2[1] - AppUtils2.getStatusBarHeight(activity);
        int[] location3 = new int[2];
        mEditImage.getLocationOnScreen(location3);
        editViewTop = location3[1] - AppUtils2.getStatusBarHeight(activity);
        int[] location4 = new int[2];
        mStartEditImage.getLocationOnScreen(location4);
        mStartEditViewTop = location4[1] - AppUtils2.getStatusBarHeight(activity);
    }

    // 移动view
    private void moveViewTo(View view, int targetX, int targetY) {
        // The edit box is placed with its left edge at targetX, while the other views are centred
        // on it; for example, a width of 20 at x 115 gives 105..125.
        int left, top, right, bottom;
        if (view == mEditImage) {
            left = targetX;
            right = targetX + view.getWidth();
            top = targetY;
            bottom = targetY + view.getHeight();
        } else {
            left = targetX - view.getWidth() / 2;
            right = left + view.getWidth();
            top = targetY;
            bottom = targetY + view.getHeight();
        }
        if (view == mEditImage) {
            // Views move only while targetX lies strictly between mStartX and mEndX; outside that
            // range they stay put, although the start time is still clamped.
            if ((targetX > mStartX) && (targetX < mEndX)) {
                view.layout(left, top, right, bottom);
            }
        } else {
            if ((targetX > mStartX) && (targetX < mEndX)) {
                view.layout(left, top, right, bottom);
            }
        }

    }

    public void cancelTimer() {
        // A cancelled Timer discards its scheduled tasks.
        playTimer.cancel();
        playTask.cancel();
    }

    public void cancelProgressTimer() {
        progressTimer.cancel();
        progressTask.cancel();
    }

    // what 0: 播放计时，超过 15 秒重新播放；what 1: 刷新处理进度
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // playTask sends one message 0 per second; the 16th tick resets the count and seeks
            // back to mStartTime, replaying the slice.
            if (msg.what == 0) {
                tickCount++;
                if (tickCount > 15) {
                    tickCount = 0;
                    playAndStopMp3(mStartTime);
                }
            } else if (msg.what == 1) {
                // Progress refreshes have effect only while a cut is running.
                if (isProcessing) {
                    showProgressDialog(mProgress);
                }
            }
        }
    };

    private int tickCount = 0;
    private Timer playTimer = new Timer();
    /**
     * Runs on the timer thread and only posts a message, so playback is restarted on the handler's
     * thread.
     */
    private TimerTask playTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };
    private Timer progressTimer = new Timer();
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * The first call creates a looping player; later calls reset it and reload the same file. In
     * both cases the track plays past the slice until the handler's tick seeks back. Errors are
     * only logged.
     */
    public void playAndStopMp3(final int startTime) {
        LogUtils.d(TAG, "playAndStopMp3 :" + startTime + "--" + TimeFormatUtils.formatDuration(startTime) + "  mTotalDuration : " + mTotalDuration + "--" + TimeFormatUtils.formatDuration(mTotalDuration));
        try {
            if (mp == null) {
                mp = new MediaPlayer();
                mp.setLooping(true);
                mp.setDataSource(musicPath);
                mp.prepare();
                mp.seekTo(startTime);
                mp.start();
            } else {
                mp.reset();
                mp.setDataSource(musicPath);
                mp.prepare();
                mp.seekTo(startTime);
                mp.start();
                hasFxHandlePlayerBeenSet = true;
            }
            playTimer.schedule(playTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start of the selection in milliseconds; it is clamped to 0 below and to 15 s before the end
     * above.
     */
    private int mStartTime;
    /**
     * Track length in milliseconds, read from metadata; it is 0 until the read succeeds.
     */
    private int mTotalDuration;
    private int touchX;
    /**
     * Percent shown in the dialog; each call to showProgressDialog adds 30.
     */
    private int mProgress = 0;

    private void warnIfMuted() {
        AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Only a music-stream volume of exactly 0 triggers the warning, shown 500 ms later.
        boolean isLow = (aManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
        if (isLow) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().showToast(activity, "调大音量才能听到声音哦~");
                }
            }, 500);
        }
    }

    /**
     * Each call adds 30 to mProgress, so successive timer refreshes show 0, 30, 60, 90 and then
     * 120, which is capped to 100 once the dialog exists. The first call builds the dialog and
     * shows the given value without the cap.
     */
    public void showProgressDialog(int progress) {
        if (!mCutdone) {
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(activity,
                        "", "处理中" + progress + "%，请稍候");
                mProgressDialog.setCancelable(true);
            } else {
                if (progress >= 100) {
                    progress = 100;
                }
                mProgressDialog.setMessage("处理中" + progress + "%，请稍候");
                if (!mProgressDialog.isShowing() && !activity.isFinishing()) {
                    mProgressDialog.show();
                }
            }
            mProgress = mProgress + 30;
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timers are stopped before the player is released, so no tick can try to restart
        // playback during teardown.
        cancelTimer();
        cancelProgressTimer();
        releasePlayer();
        mp = null;
    }

    private MediaPlayer mp;

    /**
     * Only IllegalStateException is caught, so the player is released unless stop or release
     * throws that exception.
     */
    private void releasePlayer() {
        try {
            // A player that is not playing is released without being stopped.
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private boolean hasFxHandlePlayerBeenSet;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        StatisticsUtils.onEvent(activity, "EVENT_MUSIC_CUT_SHOW");
        // Drops the player released after the cut, so the next playAndStopMp3 builds a new one;
        // the flags and mProgress are reset so another cut can start.
        mp = null;
        mCutdone = false;
        isProcessing = false;
        mProgress = 0;
        // After 300 ms the four views are laid out again at the last touched x, with the tops
        // recorded on the last touch down.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveViewTo(mMoveImage, touchX, moveViewTop);
                moveViewTo(mStartTimeText, touchX, mStartViewTop);
                moveViewTo(mEditImage, touchX, editViewTop);
                moveViewTo(mStartEditImage, touchX, mStartEditViewTop);
            }
        }, 300);
    }

    private class MusicCutTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(0);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Runs off the main thread; its result reaches handleCutResult through onPostExecute.
            return cutAudio(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleCutResult(result);
        }

        protected Integer cutAudio(String... params) {
            AudioConverter worker = new AudioConverter();
            LogUtils.d(TAG, "starttime : " + System.currentTimeMillis());
            int cutResult = VideoAudioUtils.convertToAac(worker,
                    musicPath, cutAacPath, (mStartTime + 500) / 1000 + "", "15");
            LogUtils.d(TAG, "endtime : " + System.currentTimeMillis());
            return cutResult;
        }

        protected void handleCutResult(Integer result) {
            super.onPostExecute(result);
            // Only 0 counts as success; any other code takes the failure branch.
            if (result.intValue() == 0) {
                // If the activity is finishing, a successful cut is dropped, with no event logged
                // and no navigation.
                if (!isFinishing()) {
                    StatisticsUtils.onEvent(activity, "EVENT_MUSIC_CUT_NEXT_END");
                    mCutdone = true;
                    isProcessing = false;
                    hideProgressDialog();
                    TinyMp3ItemModel tmpModel = new TinyMp3ItemModel();
                    tmpModel.setName(musicName);
                    tmpModel.setPath(cutAacPath);
                    if ("0".equals(fromSource)) {
                        tmpModel.setFromType("FROM_TYPE_PROFILE_PAISHE");
                    } else {
                        tmpModel.setFromType("FROM_TYPE_XIUWU_LIST");
                    }
                    // Passes the cut file and its name on, together with the stored tiny-video
                    // source from preferences.
                    IntentUtils.openTinyVideoWithMp3Flag(activity
                            , tmpModel
                            , PreferenceUtils.getTinyFrom(GlobalApplication.getAppContext())
                            , true);
                    // Stops and frees the preview, so nothing plays while the next screen is open.
                    releasePlayer();
                }
            } else {
                // Cleared before the finishing check, so a retry is possible whenever the activity
                // is still alive.
                isProcessing = false;
                if (!isFinishing()) {
                    hideProgressDialog();
                    ToastUtils.getInstance().showToast(activity, "处理失败，请重试");
                }
            }
        }

    }

    /**
     * Taken from the "musicName" extra and used only as the name on the model passed on.
     */
    private String musicName;
}
