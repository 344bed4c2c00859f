package com.bokecc.tinyvideo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.danceshow.widget.VerticalSeekBar;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.lrcview.LrcView;
import com.bokecc.tinyvideo.model.ClearMusicEvent;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.recorder.MyGlSurfaceView;
import com.ixdatia.recorder.RecordTimelineView;
import com.ixdatia.recorder.TDRecorderImpl;
import com.ixdatia.recorder.entry.RecordCallback;
import com.ixdatia.recorder.entry.TDIRender;
import com.ixdatia.recorder.struct.FlashType;

import org.greenrobot.eventbus.Subscribe;

import butterknife.ButterKnife;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The stand-alone recorder on TinyVideoRecordBaseActivity: segments are recorded while the song
 * plays, then the song is merged under them and the base saves a draft and opens the editor.
 */
public class TinyVideoRecordAliyunActivity extends TinyVideoRecordBaseActivity implements RecordCallback {

    MyGlSurfaceView mGlSurfaceView;
    RecordTimelineView mRecordTimelineView;
    TextView mTvSongTitle;
    TextView mTextViewCountdownTips;
    ImageView mSwitchBeautyBtn;
    ImageView mRecordBtn;
    ImageView mMusicBtn;
    ImageView mCompleteBtn;
    ImageView mBackBtn;
    ImageView mSwitchLightBtn;
    ImageView mSwitchCountTime;
    ImageView mSwitchCameraBtn;
    RelativeLayout mLayoutOption;
    ImageView mDeleteBtn;
    LinearLayout mDelLayout;
    VerticalSeekBar mExposureSeekBar;
    LrcView mLrcview;
    LinearLayout mLrclayout;
    TextView mTvAlert;
    ImageView mIvFilter;
    RecyclerView mRecyclerView;
    LinearLayout mLlFilterLayout;
    TextView mFilterClose;

    private TDRecorderImpl recorder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean recording;
    private boolean flashOn;
    private long recordedDuration;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiny_video_record_aliyun);
        ButterKnife.bind(this);
        selectedMp3 = (TinyMp3ItemModel) getIntent().getSerializableExtra("tinymp3");
        if (selectedMp3 != null && !getIntent().getBooleanExtra("recordmic", false)) {
            musicPath = selectedMp3.getPath();
            mp3Id = selectedMp3.getId();
            mp3Name = selectedMp3.getName();
            mp3Type = selectedMp3.getGenre();
            mTvSongTitle.setText(mp3Name);
        }
        initEditor();

        recorder = new TDRecorderImpl(this);
        recorder.setHandler(handler);
        recorder.setGlSurfaceView(mGlSurfaceView);
        recorder.setRecordCallback(this);
        recorder.enableFaceDetect(false);
        recorder.setRenderer(new TDIRender() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public int onDrawFrame(GL10 gl, int textureId) {
                return textureId;
            }
        });
        applyMaxDuration();

        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopSegment();
                } else {
                    startSegment();
                }
            }
        });
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRecording();
            }
        });
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recording && recorder.getVideoPartsManager().getPartCount() > 0) {
                    recorder.getVideoPartsManager().deleteLastPart();
                    mRecordTimelineView.deleteLast();
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo((int) recorder.getVideoPartsManager().getDuration());
                    }
                }
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSwitchCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraIndex = recorder.switchCamera();
            }
        });
        mSwitchLightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashOn = !flashOn;
                recorder.setFlashType(flashOn ? FlashType.TORCH : FlashType.OFF);
            }
        });
        mLlFilterLayout.setVisibility(View.GONE);
        mTextViewCountdownTips.setVisibility(View.GONE);
    }

    private void applyMaxDuration() {
        recorder.setMaxDuration(maxDuration);
        mRecordTimelineView.setMaxDuration(maxDuration);
        mRecordTimelineView.setMinDuration(MIN_DURATION);
    }

    /**
     * The song's length is known once it is prepared (see playAudio): it becomes the limit.
     */
    @Override
    protected void onAudioPrepared() {
        applyMaxDuration();
    }

    /**
     * The song has ended: so has the recording.
     */
    @Override
    protected void onAudioCompleted() {
        finishRecording();
    }

    @Subscribe
    public void onEvent(ClearMusicEvent event) {
        stopAudio();
        musicPath = null;
        mTvSongTitle.setText("");
    }

    private void startSegment() {
        recorder.startRecording();
        recording = true;
        if (mediaPlayer == null && !TextUtils.isEmpty(musicPath)) {
            playAudio(musicPath);
        } else if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        mRecordBtn.setSelected(true);
    }

    private void stopSegment() {
        if (recording) {
            recording = false;
            recorder.stopRecording();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mRecordBtn.setSelected(false);
        }
    }

    private void finishRecording() {
        stopSegment();
        if (recorder.getVideoPartsManager().getDuration() < MIN_DURATION) {
            mTvAlert.setVisibility(View.VISIBLE);
            mTvAlert.setText("至少录制" + MIN_DURATION / 1000 + "秒");
            return;
        }
        recordedDuration = recorder.getVideoPartsManager().getDuration();
        recorder.setOutputPath(com.bokecc.basic.utils.FileUtils2.getTinyVideoVideoDir() + System.currentTimeMillis() + ".mp4");
        recorder.finishRecording();
    }

    @Override
    public void onComplete(boolean validClip, final long clipDuration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mRecordTimelineView.setDuration((int) clipDuration);
                mRecordTimelineView.clipComplete();
            }
        });
    }

    @Override
    public void onProgress(final long duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mRecordTimelineView.setDuration((int) duration);
            }
        });
    }

    @Override
    public void onMaxDuration() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishRecording();
            }
        });
    }

    @Override
    public void onFinish(final String outputPath) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopAudio();
                if (TextUtils.isEmpty(musicPath)) {
                    onRecordFinished(outputPath);
                } else {
                    mergeAudioVideo(musicPath, outputPath, recordedDuration);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        recorder.onResume();
    }

    @Override
    protected void onPause() {
        stopSegment();
        recorder.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        stopAudio();
        recorder.destroy();
        super.onDestroy();
    }
}
