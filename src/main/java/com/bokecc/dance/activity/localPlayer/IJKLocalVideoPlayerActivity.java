/*
 * Plays a local video file in an IjkVideoView with a MenuController overlay, looping it when
 * playback completes. onCreate must read the intent extras first, then fix the screen orientation
 * from the video's dimensions, then wire the menu controller and start playback. The lifecycle
 * methods share mVideoView and mMenuController: onStop pauses, onRestart resumes unless the user
 * paused through the menu, and back or destroy release the player.
 */
package com.bokecc.dance.activity.localPlayer;

import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.libijk.core.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IJKLocalVideoPlayerActivity extends BaseActivity {

  @BindView(R.id.video_menu)
  MenuController mMenuController;
  @BindView(R.id.video_view)
  IjkVideoView mVideoView;

  private String mTitle;
  private String mVideoPath;
  private String mVid;
  private String mOldActivity;
  private boolean mShowControll;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_local_video_player);
    setSwipeEnable(false);
    ButterKnife.bind(this);

    // Must run first: setOrientationByVideoSize and initPlayer read the fields it fills.
    getIntentParam();
    setOrientationByVideoSize();
    initPlayer();
    ScreenUtils.onPlayStart(this, mVideoView);
    StatisticsUtils.onEvent(this, "EVENT_GCW_DOWNLOAD_VIDEO_PLAY");
  }

  /**
   * Reads the height and width metadata as strings and compares them as floats: 720 wide by 1280
   * high locks portrait, while 1920 by 1080 or equal sides request landscape. A bad path or
   * missing metadata (Float.valueOf on null throws) lands in the catch, so the orientation is
   * simply left unchanged.
   */
  private void setOrientationByVideoSize() {

    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    try {
      mmr.setDataSource(mVideoPath);

      String height = mmr
          .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
      String width = mmr
          .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

      if (Float.valueOf(height) > Float.valueOf(width)) {
        // 竖屏视频时固定为竖屏播放
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Release is wrapped separately so a failure there cannot escape from onCreate.
      try {
        mmr.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  private void initPlayer() {
    // init player
    mVideoView.setAspectRatio(0);
    // set menu controller
    mMenuController.setVideoView(mVideoView);
    mMenuController.setVid(mVid);
    mMenuController.setTitle(mTitle);
    mMenuController.setOldActivity(mOldActivity);

    // With the isShowControll extra set to false, the menu overlay is hidden and a plain back text
    // is shown instead, whose click only finishes the activity.
    if (!mShowControll) {
      mMenuController.setVisibility(View.GONE);
      TextView back_top = (TextView) findViewById(R.id.tv_back_top);
      back_top.setVisibility(View.VISIBLE);
      back_top.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          finish();
        }
      });
    }

    mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(IMediaPlayer mediaPlayer) {
        // Restarting from position 0 on completion makes the video loop until the page is left.
        if (!mVideoView.isPlaying()) {
          replay();
        }
      }
    });
    mVideoView.setVideoPath(mVideoPath);
    mVideoView.start();
  }

  private void replay() {
    mVideoView.seekTo(0);
    mVideoView.start();

  }

  /**
   * Expects the launching intent to carry extras; isShowControll defaults to true when it is
   * absent, and the other values stay null.
   */
  public void getIntentParam() {
    mVideoPath = this.getIntent().getExtras().getString("itemLocation");
    mTitle = this.getIntent().getExtras().getString("itemTitle");
    mVid = this.getIntent().getExtras().getString("itemVid");
    mOldActivity = this.getIntent().getExtras().getString("old_activity");
    mShowControll = this.getIntent().getExtras().getBoolean("isShowControll", true);
  }

  @Override
  protected void onStop() {
    super.onStop();
    mVideoView.pause();

    // Pausing here pairs with onRestart, which resumes the player when the page becomes visible
    // again.
    ScreenUtils.onPlayStop(mVideoView);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Resumes only if the pause did not come from the user through the menu, so a video the user
    // paused stays paused.
    if (mVideoView != null && !mMenuController.isPausedByUser()) {
      mVideoView.start();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    if (null != mVideoView) {
      // onDestroy calls release(true) again after this back-press release.
      mVideoView.release(true);
    }
  }

  @Override
  protected void onDestroy() {

    super.onDestroy();
    // The menu controller's callbacks are removed before the video view it drives is released.
    if (mMenuController != null) {
      mMenuController.removeCallbacks();
      mMenuController.release();
    }
    if (null != mVideoView) {
      mVideoView.release(true);
    }
  }
}
