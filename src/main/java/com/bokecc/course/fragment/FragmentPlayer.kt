/*
 * Runs a single video player screen: an IjkVideoView is wrapped in PlayerWrapper, and progress,
 * gesture, fullscreen and play/pause controls are hooked onto that wrapper. The setters for URL,
 * cover, auto start, orientation button and reporter store fields that onViewCreated reads once,
 * so they belong before the view is created. onViewCreated has to run initPlayer before
 * initProgressController and initGesture, because both take playerDelegate. Pausing records the
 * position, which onResume seeks back to, and release and handleBackPressed stop the progress
 * updates and the player.
 */
package com.bokecc.course.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.bokecc.basic.utils.ImageLoader
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.TimeFormatUtils
import com.bokecc.basic.utils.ToastUtils
import com.bokecc.basic.utils.UrlUtils
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.course.player.control.FullscreenToggle
import com.bokecc.course.player.control.PlaySpeedReporter
import com.bokecc.course.player.control.PlayerGestureController
import com.bokecc.course.player.control.ProgressController
import com.bokecc.course.player.core.PlayerWrapper
import com.bokecc.course.player.interfaces.PlaybackListener
import com.bokecc.course.player.interfaces.SeekMode
import com.bokecc.dance.R
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel
import com.ixdatia.libijk.core.IjkVideoView

import tv.danmaku.ijk.media.player.IMediaPlayer

class FragmentPlayer : BaseFragment() {

    companion object {
        /**
         * The title travels in the arguments under "title"; initTitle reads it back when the view
         * is built.
         */
        fun newInstance(title: String): FragmentPlayer {
            val fragment = FragmentPlayer()
            val args = Bundle()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * videoUrl, coverUrl and autoStart are read in onViewCreated, so later changes only take
     * effect through setVideoUrl or playVideo.
     */
    private var videoUrl: String? = null
    private var coverUrl: String? = null
    private var autoStart = false
    /**
     * Position taken from playerDelegate.currentPosition on each pause and restored by onResume;
     * it starts at 0, so the first resume seeks to the start.
     */
    private var savedPosition = 0

    /**
     * When true, onViewCreated hides the fullscreen toggle button.
     */
    private var orientationHidden = false
    private var orientationHelper: FullscreenToggle? = null
    private var progressController: ProgressController? = null
    private var gestureController: PlayerGestureController? = null
    private var playerDelegate: PlayerWrapper? = null

    private var landscape = false

    private var clickListener: ControlClickListener? = null
    private var title: String? = null

    /**
     * Optional outside listener, told when the video is prepared and when it completes; it is
     * null-checked before each call.
     */
    private var playerCallback: PlaybackListener? = null
    /**
     * Optional reporter: it is passed to the player in initPlayer, and it is also used for the
     * completion and pause reports.
     */
    private var playerLogController: PlaySpeedReporter? = null

    override fun lazyLoad() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_player, null)
    }

    /**
     * Order matters: setSource needs playerDelegate from initPlayer, the progress and gesture
     * controllers take that delegate, and startPlayback uses gestureController, so auto start
     * comes after initGesture.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTitle()
        initPlayer()
        if (!TextUtils.isEmpty(videoUrl)) {
            playerDelegate!!.setSource(videoUrl!!)
        }
        loadCover(coverUrl)
        initOrientation()
        initProgressController()
        resetDurations()
        initGesture()
        initControls()
        if (autoStart) {
            startPlayback()
        }
        if (orientationHidden) {
            val screenOrientation = view!!.findViewById<ImageView>(R.id.mIvScreenOrientation)
            screenOrientation.visibility = View.GONE
        }
    }

    private fun initTitle() {
        // Without arguments the title is null and the text view is cleared.
        title = if (arguments != null) arguments!!.getString("title") else null
        val titleText = view!!.findViewById<TextView>(R.id.tvVideoTitle)
        // The null check lets layouts without tvVideoTitle skip the title.
        if (titleText != null) {
            titleText.text = title
        }
    }

    private fun initPlayer() {
        val view = this@FragmentPlayer.view!!.findViewById<IjkVideoView>(R.id.mVideoView) // 控制视频播放
        // When the wrapper reports a release, playback is started again through startPlayback,
        // which still checks the network.
        playerDelegate = PlayerWrapper(view, object : PlayerWrapper.ReleaseCallback {
            override fun onRelease() {
                startPlayback()
            }
        }).apply {
            setVideoSizeListener(object : IMediaPlayer.OnVideoSizeChangedListener {
                override fun onVideoSizeChanged(iMediaPlayer: IMediaPlayer, width: Int, height: Int, sar_num: Int, sar_den: Int) {
                    if (height > width) {
                        landscape = true
                    }
                }
            })
            setAspectRatio(1)
            setBufferingListener(object : IMediaPlayer.OnBufferingUpdateListener {
                /**
                 * 缓冲进度监听
                 */
                override fun onBufferingUpdate(iMediaPlayer: IMediaPlayer, moment: Int) {
                    // Buffering callbacks can arrive after the fragment is detached or its view is
                    // gone, when the lookups below would fail.
                    if (!isAdded || activity == null || this@FragmentPlayer.view == null)
                        return
                    progressController!!.setBufferProgress(iMediaPlayer, moment)
                    val mSeekBar = this@FragmentPlayer.view!!.findViewById<SeekBar>(R.id.mSeekBar)
                    // moment is used unchanged as the seek bar's secondary progress, in addition
                    // to the controller's own buffer handling.
                    mSeekBar.secondaryProgress = moment
                }
            })

            setPreparedListener(object : IMediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: IMediaPlayer) {
                    // The duration label stays at formatDuration(0) from resetDurations until the
                    // player is prepared.
                    val mVideoDuration = this@FragmentPlayer.view!!.findViewById<TextView>(R.id.mVideoDuration)
                    mVideoDuration.text = TimeFormatUtils.formatDuration(playerDelegate!!.duration)
                    if (this@FragmentPlayer.view!!.findViewById<View>(R.id.mIvVideoCover) != null) {
                        val mIvVideoCover = this@FragmentPlayer.view!!.findViewById<ImageView>(R.id.mIvVideoCover)
                        // The cover is hidden one second after prepare; the view is looked up
                        // again inside the task because it may be destroyed during those 1000 ms.
                        mIvVideoCover.postDelayed({
                            val rootView = this@FragmentPlayer.view
                            if (rootView != null && rootView.findViewById<View>(R.id.mIvVideoCover) != null) {
                                rootView.findViewById<ImageView>(R.id.mIvVideoCover).visibility = View.GONE
                            }
                        }, 1000)
                    }
                    if (playerCallback != null) {
                        playerCallback!!.onPlayPrepared()
                    }
                }
            })
        }


        val screenWidth = ScreenUtils.getScreenWidth(activity)
        val mIvVideoCover = this@FragmentPlayer.view!!.findViewById<ImageView>(R.id.mIvVideoCover)
        // The cover spans the screen width at 16:9; for example, a width of 1080 gives 1080 * 9 /
        // 16 = 607.5, which is truncated to 607.
        val lParams = RelativeLayout.LayoutParams(screenWidth, (screenWidth * 1.0f * 9 / 16).toInt())
        mIvVideoCover.layoutParams = lParams
        // Giving the cover the no-op listener makes it clickable, so taps on it are consumed
        // instead of reaching the views behind it.
        this@FragmentPlayer.view!!.findViewById<ImageView>(R.id.mIvVideoCover).setOnClickListener(EmptyClickListener)
        playerDelegate!!.setSpeedReporter(playerLogController)
    }

    private fun initProgressController() {
        // A single controller feeds the time label and both bars, the seek bar and mProgressbar,
        // from the same delegate.
        progressController = ProgressController(playerDelegate)
        progressController!!.setTimeText(view!!.findViewById(R.id.mPlayDuration))
        progressController!!.addProgressBar(view!!.findViewById(R.id.mSeekBar))
                .addProgressBar(view!!.findViewById(R.id.mProgressbar))
        progressController!!.setPlaybackListener(object : PlaybackListener {
            // On completion the current speed model is reported, the icons go back to the play
            // state, and then the outside callback is told.
            override fun onPlayComplete() {
                if (playerLogController != null) {
                    playerLogController!!.reportComplete(playLogModel)
                }
                refreshPlayIcon()
                if (playerCallback != null) {
                    playerCallback!!.onPlayComplete()
                }
            }

            // Left empty; preparation is handled by the prepared listener set in initPlayer.
            override fun onPlayPrepared() {

            }
        })
    }

    private fun initOrientation() {
        // The fullscreen state is reset at once, so the screen always starts in the normal layout.
        orientationHelper = FullscreenToggle(activity, view!!.findViewById(R.id.mIvScreenOrientation), view!!.findViewById(R.id.mVideoContainer))
        orientationHelper?.exitFullscreen()
    }

    private fun initGesture() { // gesture
        // The gesture controller receives the text view for its info plus the control bar and
        // progress bar views.
        gestureController = PlayerGestureController(activity, playerDelegate)
        gestureController!!.attachTextView(view!!.findViewById(R.id.mTvGestureHandleInfo))
                .attachView(view!!.findViewById(R.id.mControlBarContainer))
                .attachView(view!!.findViewById(R.id.mProgressbar))
    }

    private fun initControls() {
        // One listener serves both play buttons and dispatches by view id.
        clickListener = ControlClickListener()
        view!!.findViewById<View>(R.id.mIvPlayCenterScreen).setOnClickListener(clickListener)
        view!!.findViewById<View>(R.id.mIvPlayLeftBottom).setOnClickListener(clickListener)
    }

    private fun resetDurations() {
        val mPlayDuration = view!!.findViewById<TextView>(R.id.mPlayDuration)
        mPlayDuration.text = TimeFormatUtils.formatDuration(0)

        val mVideoDuration = view!!.findViewById<TextView>(R.id.mVideoDuration)
        mVideoDuration.text = TimeFormatUtils.formatDuration(0)
    }

    /**
     * Before the view exists this only stores the URL; afterwards it also sets the player source
     * immediately.
     */
    fun setVideoUrl(url: String) {
        videoUrl = url
        if (playerDelegate != null) {
            playerDelegate!!.setSource(videoUrl!!)
        }
    }

    /**
     * Only onViewCreated reads this, so a later call leaves the shown cover unchanged; playVideo
     * loads a cover directly.
     */
    fun setCoverUrl(coverUrl: String) {
        this.coverUrl = coverUrl
    }

    /**
     * Switches videos: the cover loads first, then the player pauses, swaps its source, restarts
     * and starts. The view and player must already exist.
     */
    fun playVideo(videoUrl: String, imgUrl: String) {
        loadCover(imgUrl)
        this.videoUrl = videoUrl
        playerDelegate!!.pause()
        playerDelegate!!.setSource(this.videoUrl!!)
        playerDelegate!!.restart()
        startPlayback()
    }

    /**
     * Shows the stopped state: the play icon in the bottom bar and the center play button visible.
     */
    private fun refreshPlayIcon() {
        val mIvPlayLeftBottom = view!!.findViewById<ImageView>(R.id.mIvPlayLeftBottom)
        mIvPlayLeftBottom.setImageResource(R.drawable.icon_play)
        view!!.findViewById<View>(R.id.mIvPlayCenterScreen).visibility = View.VISIBLE
    }

    fun pausePlayback() {
        playerDelegate!!.pause()
        // The position is read after pausing, so it is the point where playback halted.
        savedPosition = playerDelegate!!.currentPosition
        refreshPlayIcon()
    }

    fun startPlayback() {
        // Without a network this only shows a toast and leaves the player and icons as they were.
        if (NetWorkHelper.isNetworkAvailable(activity)) {
            playerDelegate!!.play()
            gestureController!!.release()
            view!!.findViewById<ImageView>(R.id.mIvPlayLeftBottom).setImageResource(R.drawable.icon_pause)
            view!!.findViewById<ImageView>(R.id.mIvPlayCenterScreen).visibility = View.GONE
        } else {
            ToastUtils.getInstance().showToast("当前网络不可用")
        }
    }

    fun seekTo(position: Int) {
        playerDelegate!!.seekTo(position, SeekMode.SLIDE_SCREEN)
    }

    /**
     * This runs after onViewCreated, so gestureController is already set.
     */
    override fun onResume() {
        super.onResume()
        seekTo(savedPosition)
        gestureController!!.release()
    }

    override fun onPause() {
        super.onPause()
        // pausePlayback also records savedPosition for the next onResume.
        pausePlayback()
    }

    fun release() {
        // The null checks let release run before onViewCreated has built the controller and
        // player.
        if (progressController != null) {
            progressController!!.stop()
        }
        if (playerDelegate != null) {
            playerDelegate!!.stop()
        }
    }

    private inner class ControlClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.mIvPlayCenterScreen -> startPlayback()
                // The bottom button toggles: if playing, it pauses and reports the pause with the
                // current speed model; otherwise it starts.
                R.id.mIvPlayLeftBottom -> if (playerDelegate!!.isPlaying) {
                    pausePlayback()
                    if (playerLogController != null) {
                        playerLogController!!.reportPause(playerDelegate?.buildSpeedModel())
                    }
                } else {
                    startPlayback()
                }
            }
        }
    }

    /**
     * Returns true when it only leaves fullscreen, consuming the back press; otherwise it stops
     * playback and returns false. initOrientation must have run first.
     */
    fun handleBackPressed(): Boolean {
        return if (orientationHelper!!.isFullscreen) {
            orientationHelper?.exitFullscreen()
            true
        } else {
            release()
            false
        }
    }

    private fun loadCover(url: String?) {
        // A null or empty URL leaves the cover as it is; otherwise the resolved URL loads with
        // defaut_pic as placeholder and the cover is shown until onPrepared hides it.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImage(UrlUtils.resolveUrl(url), view!!.findViewById(R.id.mIvVideoCover), R.drawable.defaut_pic)
            view!!.findViewById<ImageView>(R.id.mIvVideoCover).visibility = View.VISIBLE
        }
    }

    fun setAutoStart(autoStart: Boolean) {
        this.autoStart = autoStart
    }

    fun setPlayerCallback(callback: PlaybackListener) {
        playerCallback = callback
    }

    /**
     * Only takes effect if called before onViewCreated.
     */
    fun hideOrientationButton() {
        orientationHidden = true
    }

    /**
     * Built from playerDelegate on each read, so the player must exist.
     */
    val playLogModel: VideoPlaySpeedModel
        get() = playerDelegate!!.buildSpeedModel()

    /**
     * The player receives the reporter only in initPlayer, so this must be set before
     * onViewCreated for the player's own reporting; later calls still affect the completion and
     * pause reports.
     */
    fun setPlayerLogController(playerLogController: PlaySpeedReporter) {
        this.playerLogController = playerLogController
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
