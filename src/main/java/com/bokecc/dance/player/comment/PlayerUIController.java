/*
 * Drives the play screen's overlay and info panel for one video. The constructor builds a
 * TalentVideoPanel, and init binds the end-of-video layouts and creates a PlayerOverlayView whose
 * button callbacks route to the love, download, share, follow and collect handlers. When the panel
 * finishes binding details, onBindEnd stores them as talentInfo and pushes owner id, comment
 * totals and follow/collect state to the overlay, the comment adapter and the PlayerUIListener.
 * The handlers share mutable flags (isFollowed, followEnabled, followPending, finishOnFollow,
 * adShown) and hand real work to PlayerListHeaderWrapper, FollowManager and the RPC clients. Those
 * callbacks use fields that only init fills, so init must run before the panel delivers data.
 */
package com.bokecc.dance.player.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.ResultCallback.PageInfo;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.StorageUtil;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.entity.FollowRecord;
import com.bokecc.dance.adapter.CommentAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.greendao.helper.DatabaseInitializer;
import com.bokecc.dance.models.TalentVideoinfo;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.player.views.PlayerOverlayView;
import com.bokecc.dance.player.views.TalentVideoPanel;
import com.bokecc.dance.task.FollowManager;
import com.bokecc.live.view.PeriscopeLayout;
import com.bokecc.tinyvideo.widget.MusicView;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;

import retrofit2.Call;

public class PlayerUIController {

    private final Object lock = new Object();
    private View rootView;
    private Activity activity;
    private TalentVideoPanel infoView;
    private RelativeLayout repeatLayout;
    private RelativeLayout finishLayout;
    private RelativeLayout moreLayout;
    private View dividerView;
    /**
     * The video being played; its vid keys the love, download and collect requests, and onBindEnd
     * may overwrite its name with the panel's keyword.
     */
    private Videoinfo videoInfo;
    /**
     * Details from the panel's latest onBindEnd; null until then, so collect and "more" clicks do
     * nothing before the first bind.
     */
    private TalentVideoinfo.Infos talentInfo;

    private PlayerUIListener uiListener;
    /**
     * Optional; when set, onBindEnd gives it the owner id and comment total, so it should be
     * assigned before the panel binds.
     */
    public CommentAdapter commentAdapter;

    private PlayerOverlayView playerView;

    public RelativeLayout getFinishLayout() {
        return finishLayout;
    }

    private View anchorView;
    /**
     * Owner id as a string, used to open the profile and to follow; it is only assigned when the
     * owner id is non-zero, so followUser returns early for ownerless videos.
     */
    private String userId;
    private int ownerId;
    /**
     * Whether the viewer follows the owner; set from the panel's isfollow flag and flipped by
     * markFollowed and markUnfollowed, and it decides whether follow clicks open the profile or
     * send a follow.
     */
    private boolean isFollowed = false;
    private PeriscopeLayout heartLayout;
    private MusicView musicView;
    private PlayerListHeaderWrapper actionListener;
    /**
     * When true, a follow success (through markFollowed) or a follow failure ends the activity
     * through DancePlayActivity.onFinish.
     */
    private boolean finishOnFollow;
    private TextView followTipView;
    /**
     * Slide distance in pixels for the follow tip, derived from 28dp in bindViews; the tip moves
     * between -followTipOffset and 0.
     */
    private int followTipOffset;
    private FollowManager followRequest;
    public int getWatchNum() {
        return watchNum;
    }

    /**
     * Starts at 1; onBindEnd sets it for a non-followed video of another user to the index
     * DatabaseInitializer.assignIndex returns, or to -1 when logged out or when watch_limit_flag
     * is "1", and leaves it alone otherwise.
     */
    private int watchNum = 1;

    public boolean isFollowed() {
        return isFollowed;
    }

    public String getUserId() {
        return userId;
    }

    public TalentVideoinfo.Infos getTalentInfo() {
        return talentInfo;
    }

    public void setActionListener(PlayerListHeaderWrapper actionListener) {
        this.actionListener = actionListener;
    }

    public void setUiListener(PlayerUIListener listener) {
        this.uiListener = listener;
    }

    /**
     * Delegates to the panel, so these getters depend on the panel built in the constructor, while
     * getFavImageView needs playerView from init.
     */
    public TextView getNameView() {
        return infoView.getSongTitleView();
    }

    public TextView getCountView() {
        return infoView.getFavNumView();
    }

    public ImageView getFavImageView() {
        return playerView.getLoveIcon();
    }

    public void setCommentAdapter(CommentAdapter commentAdapter) {
        this.commentAdapter = commentAdapter;
    }

    /**
     * 设置UI活动监听
     */
    public interface PlayerUIListener {
        /**
         * 点击重播时回调
         */
        void onReset();

        /**
         * 广播当前视频用户改变
         *
         * @param userId 用户ID
         */
        void onUserIdChanged(int userId);

        /**
         * 广播视频信息改变
         *
         * @param infos 具体信息
         */
        void onInfosChanged(TalentVideoinfo.Infos infos);

        /**
         * 広播评论数改变
         *
         * @param comment_total 评论数
         */
        void onCommentCountChanged(String comment_total);

        /**
         * In the shown code it is only ever called with false, when the comment total is empty or
         * "0".
         */
        void onCommentsAvailable(boolean available);
    }

    /**
     * Only the info panel is built here; the overlay, layouts and tip view stay null until init.
     */
    public PlayerUIController(Activity activity, Videoinfo videoInfo, View rootView, View anchorView) {
        this.rootView = rootView;
        this.activity = activity;
        this.videoInfo = videoInfo;
        this.anchorView = anchorView;

        setupInfoView();
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * 视图绑定工作
     */
    public void init() {
        bindViews();
        setupPlayerView();
        setupExtras();
    }

    /**
     * Bridges overlay buttons to this controller; back goes to the activity and avatar opens the
     * owner's profile with userId.
     */
    private PlayerOverlayView.PlayerOptionListener listener = new PlayerOverlayView.PlayerOptionListener() {

        @Override
        public void onBackClick() {
            activity.onBackPressed();
        }

        @Override
        public void onLoveClick() {
            PlayerUIController.this.onLoveClick();
        }

        @Override
        public void onDownClick() {
            onDownloadClick();
        }

        @Override
        public void onShareClick() {
            shareRequested = true;
            PlayerUIController.this.onShareClick();
        }

        @Override
        public void onFollowClick() {
            // A follow from the overlay turns off FollowManager's own toast (setShowToast reads
            // followEnabled) and marks it pending, so a success shows the slide-in tip instead;
            // neither flag is reset afterwards.
            followEnabled = false;
            followPending = true;
            PlayerUIController.this.onFollowClick();
        }

        @Override
        public void onAvatarClick() {
            IntentUtils.openUserProfile(activity, userId, 1);
        }

        @Override
        public void onCollectClick() {
            // is_newfav "1" means the video is already collected, so the click uncollects;
            // otherwise it logs the event and collects only after the login check with request
            // code 4099.
            if(talentInfo != null){
                if("1".equals(talentInfo.is_newfav)){
                    uncollectVideo();
                }else{
                    StatisticsUtils.trackEvent(activity,"EVENT_DANCEPLAY_COLLECT");
                    LoginUtil.checkLogin(activity,4099,new LoginUtil.LoginCallback() {
                        @Override
                        public void onLoggedIn() {
                            collectVideo();
                        }
                    });
                }
            }
        }
    };

    private void setupPlayerView() {
        playerView = new PlayerOverlayView(activity, rootView);
        playerView.hideDownIcons();
        playerView.showDownIcons();
        playerView.setOptionListener(listener);
        // Unless KEY_VIDEO_AD_SHOW is "1", showAd sets adShown and makes the icons fully opaque;
        // this is the state onDownloadClick later checks.
        if (!"1".equals(PreferenceUtils.getValue(activity, "KEY_VIDEO_AD_SHOW"))) {
            showAd();
        }
    }

    /**
     * 绑定视图
     */
    public void bindViews() {
        heartLayout = (PeriscopeLayout) activity.findViewById(R.id.periscopeHeart);
        finishLayout = (RelativeLayout) activity.findViewById(R.id.rl_video_finish);
        // Each layout gets its own ControlClickListener; the finish layout's id matches no case
        // there, so its clicks fall to default and do nothing.
        finishLayout.setOnClickListener(new ControlClickListener());

        repeatLayout = (RelativeLayout) activity.findViewById(R.id.rl_video_repeat);
        repeatLayout.setOnClickListener(new ControlClickListener());

        moreLayout = (RelativeLayout) activity.findViewById(R.id.rl_video_more);
        moreLayout.setOnClickListener(new ControlClickListener());

        // The finish layout starts hidden and is only hidden again through hideFinish.
        finishLayout.setVisibility(View.GONE);
        dividerView = activity.findViewById(R.id.v_divider);
        musicView = (MusicView) activity.findViewById(R.id.musicView);
        followTipView = (TextView) activity.findViewById(R.id.tv_play_follow);
        followTipOffset = AppUtils.dipToPx(activity, 28.0f);

    }

    private void setupInfoView() {
        infoView = new TalentVideoPanel(activity, videoInfo, rootView, 0);
        // Only onBindStart, onBindEnd and onVolumeChanged react; the other panel callbacks are
        // empty.
        infoView.setListener(new TalentVideoPanel.PanelListener() {
            @Override
            public void onPropUsed() {
            }

            @Override
            public void onPositionChanged(int x, int y) {
            }

            @Override
            public void onBindStart(TalentVideoinfo.Infos info) {
                // Sets the love icon from the incoming info before onBindEnd replaces talentInfo.
                refreshFavView(info);
            }

            @Override
            public void onBindEnd(TalentVideoinfo.Infos info) {
                talentInfo = info;
                if (videoInfo != null && !TextUtils.isEmpty(info.keyword)) {
                    videoInfo.name = info.keyword;
                }

                // A user id of 0 means no owner: follow button, avatar, "more" and divider are
                // hidden and the repeat button is centred on its own.
                if(info.userid == 0){
                    playerView.hideFollowLayout();
                    playerView.hideTeamAvatar();
                    moreLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) repeatLayout.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    repeatLayout.setLayoutParams(params);

                }else{
                    moreLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(info.pic)) {
                        playerView.loadAvatar(info.pic);
                    }
                    ownerId = info.userid;
                    if (uiListener != null) {
                        uiListener.onUserIdChanged(ownerId);
                    }
                    // Tells the adapter which user owns the video and redraws it; ownerId is
                    // non-zero in this branch, so the check always passes here.
                    if (commentAdapter != null && ownerId != 0) {
                        commentAdapter.setCurrentUserId(ownerId);
                        commentAdapter.notifyDataSetChanged();
                    }
                    // The same id as a string, e.g. 1234 becomes "1234", for profile and follow
                    // calls.
                    userId = "" + info.userid;
                    playerView.showTeamAvatar();
                    //初始化，显示关注按钮
                    playerView.showFollowLayout();
                    // The follow button is first shown, then hidden when isfollow is "1" or the
                    // video is the viewer's own; an empty isfollow keeps it visible and leaves
                    // isFollowed unchanged.
                    if (!TextUtils.isEmpty(info.isfollow)) {
                        if (info.isfollow.equals("1")) {
                            isFollowed = true;
                            playerView.hideFollowLayout();
                        } else {
                            isFollowed = false;
                            if (infoView.isOwnVideo(talentInfo)) {
                                playerView.hideFollowLayout();
                            } else {
                                playerView.showFollowLayout();
                            }
                        }
                    }
                    // The watch index is only computed for another user's video that is not yet
                    // followed.
                    if (!infoView.isOwnVideo(talentInfo) && !isFollowed) {
                        if (AccountUtil.isLoggedIn() && !"1".equals(PreferenceUtils.getValue(activity, "watch_limit_flag"))) {
                            FollowRecord record = new FollowRecord();
                            record.setUserId("" + info.userid);
                            watchNum = DatabaseInitializer.assignIndex(record);
                        } else {
                            watchNum = -1;
                        }
                        LogUtils.info("PlayerUIController", "mWatchNum : " + watchNum);
                    }
                }
                // A non-empty total goes to the adapter and listener only when an adapter exists;
                // a total of "0" or an empty total reports comments as unavailable.
                if (!TextUtils.isEmpty(info.comment_total)) {
                    if (commentAdapter != null) {
                        commentAdapter.setCommentTotal(info.comment_total);
                        if (uiListener != null) uiListener.onCommentCountChanged(info.comment_total);
                    }
                    if ("0".equals(info.comment_total)) {
                        if (uiListener != null) uiListener.onCommentsAvailable(false);
                    }
                } else {
                    if (uiListener != null) uiListener.onCommentsAvailable(false);
                }

                if (uiListener != null) uiListener.onInfosChanged(info);

                // Logged-out viewers see the follow button for any owned video, even if the
                // isfollow check above hid it.
                if (!AccountUtil.isLoggedIn() && info.userid != 0) {
                    playerView.showFollowLayout();
                }

                // is_newfav "1" shows the collected icon; any other value, including null, shows
                // the uncollected one.
                if("1".equals(talentInfo.is_newfav)){
                    playerView.setCollectedIcon();
                }else{
                    playerView.setUncollectedIcon();
                }
            }

            public void onComplete() {

            }

            public void onVolumeChanged(int mMaxVolume, int mCurvolume) {
                musicView.setVolume(mMaxVolume, mCurvolume);
            }
        });
    }

    /**
     * A null info falls back to talentInfo; is_good "0" draws btn_love_1 and any other value draws
     * btn_love_2, e.g. "1" shows btn_love_2. Nothing changes without a love icon or a video with a
     * non-empty vid.
     */
    public void refreshFavView(TalentVideoinfo.Infos info) {
        LogUtils.debug("PlayerUIController","initFavView");
        if (playerView.getLoveIcon() != null && videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
            if (info == null) {
                info = talentInfo;
            }
            if (info != null) {
                if ("0".equals(info.is_good)) {
                    playerView.getLoveIcon().setImageResource(R.drawable.btn_love_1);

                } else {
                    playerView.getLoveIcon().setImageResource(R.drawable.btn_love_2);
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private class ControlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_video_repeat:
                    if(videoInfo!=null) {
                        if (uiListener != null) uiListener.onReset();
                    }
                    break;
                case R.id.rl_video_more:
                    if (talentInfo != null) {
                        // The "more" button always shares, and only once talentInfo has arrived.
                        onShareClick();// 总是为分享
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void hideFinish() {
        if (finishLayout != null) {
            finishLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logged out shows a toast and the login screen. Logged in with is_good "0" plays the heart,
     * calls updateGood with "0" and sets the loved icon; any other case, including a null
     * talentInfo, calls updateGood with "1" and leaves the icon alone. talentInfo.is_good is not
     * changed here.
     */
    public void onLoveClick() {
        if (AccountUtil.isLoggedIn()) {

            if (talentInfo != null && "0".equals(talentInfo.is_good)) {
                if (actionListener != null) {

                    // Heart start point from half the screen width: with width 1080 and a 60px
                    // status bar, x = 540 - 85 = 455 and y = 540 * 9 / 16 - 60 - 87 = 303 - 147 =
                    // 156 in integer maths.
                    heartLayout.startBeizerAnimation((AppUtils.getScreenWidth(activity) / 2) - 85, (AppUtils.getScreenWidth(activity) / 2) * 9 / 16 - AppUtils.getStatusBarHeight(activity) - 87, false);
                    heartLayout.getHeartAnimEndCallback().onAnimEnd(false);

                    actionListener.updateGood(videoInfo.vid, "0");
                    playerView.getLoveIcon().setImageResource(R.drawable.btn_love_2);

                    StatisticsUtils.onEvent(activity, "EVENT_XB_PLAY_LOVE_1", "1");
                }
            } else {
                if (actionListener != null) {
                    actionListener.updateGood(videoInfo.vid, "1");
                }
            }

        } else {
            ToastUtils.getInstance().showText(activity, activity.getString(R.string.txt_love_login));
            IntentUtils.showLogin(activity);
        }
    }

    private boolean downloadBlocked;
    private boolean adShown = false;

    /**
     * Steps run in order: login check, ad gate, statistics event, storage check, then the download
     * request; each failing step returns before the later ones.
     */
    public void onDownloadClick() {

        if (!AccountUtil.isLoggedIn()) {
            ToastUtils.getInstance().showText(activity, "请先登录，才可以下载哦");
            IntentUtils.showLogin(activity);
            downloadBlocked = true;
            return;
        }

        // When KEY_VIDEO_AD_SHOW is not "1", the ad is shown and the download goes on; when it is
        // "1", the download goes on only if showAd already ran, otherwise it returns silently.
        if (!"1".equals(PreferenceUtils.getValue(activity, "KEY_VIDEO_AD_SHOW"))) {
            showAd();

        } else {
            if (!adShown) return;
        }


        StatisticsUtils.onEvent(activity, "EVENT_XB_PLAY_DOWN", "1");

        // When StorageUtil.checkMemoryEnough returns true, the low-space toast shows and the
        // request is skipped.
        if (StorageUtil.checkMemoryEnough(activity, 157286400L)) {
            ToastUtils.getInstance().showText(activity,
                    "剩余磁盘空间不足，请删除整理空间后重新下载");
            return;
        }
        if (videoInfo != null && actionListener != null) {
            sendDownloadStat("1");
            // Own videos always auto-download; for others auto-download follows isFollowed.
            if (infoView.isOwnVideo(talentInfo)) {
                actionListener.setAutoDownload(true);
            } else {
                actionListener.setAutoDownload(isFollowed);
            }
            actionListener.requestDownload(videoInfo);
        }
    }

   
    private boolean shareRequested = false;

    /**
     * The statistics event is always sent; sharing needs a video and an action listener, and it
     * requires login only when getShareIsLogin returns "1".
     */
    public void onShareClick() {
        StatisticsUtils.onEvent(activity, "EVENT_XB_PLAY_SHARE", "1");
        if (videoInfo != null && actionListener != null) {

            if ("1".equals(PreferenceUtils.getShareIsLogin(activity))) {
                if (!AccountUtil.isLoggedIn()) {
                    ToastUtils.getInstance().showRes(activity, R.string.txt_share_login);
                    IntentUtils.showLogin(activity);
                } else {
                    actionListener.shareVideo(videoInfo);
                    if (playerView != null)
                        playerView.stopShareAnimation();
                }
            } else {
                actionListener.shareVideo(videoInfo);
                if (playerView != null)
                    playerView.stopShareAnimation();
            }
        }
    }

    private boolean pendingFlag = false;

    /**
     * Already followed opens the owner's profile; otherwise a follow request is sent. Any
     * exception is printed and swallowed.
     */
    private void onFollowClick() {

        try
        {
            if (isFollowed)
            {
                IntentUtils.openUserProfile(activity, userId, 1);
            } else
            {
                StatisticsUtils.onEvent(activity, "EVENT_XB_PLAY_FOLLOW", "1");
                followUser("follow_user", userId);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private boolean followEnabled = true;
    private boolean followPending = false;

    public void setFollowEnabled(boolean enabled) {
        followEnabled = enabled;
    }

    /**
     * Empty userId returns at once. Offline, a network toast shows after 500 ms. Online, the
     * follow runs only after the login check and replaces any earlier FollowManager, with "hits"
     * as its source.
     */
    public void followUser(String id, final String userId) {
        if (TextUtils.isEmpty(userId)) return;
        if (NetWorkHelper.isNetworkAvailable(activity))
        {

            LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback()
            {
                @Override
                public void onLoggedIn()
                {
                    followRequest = new FollowManager(new FollowManager.FollowListener()
                    {
                        @Override
                        public void onFollowSuccess()
                        {
                            // The tip only appears for follows started from the overlay button,
                            // where followEnabled was cleared and followPending set; markFollowed
                            // runs on every success.
                            if (!followEnabled && followPending) showFollowTip();
                            markFollowed();
                        }

                        @Override
                        public void onFailure()
                        {
                            if (finishOnFollow) ((DancePlayActivity) activity).onFinish();
                        }
                    }, activity, userId, "hits");

                    followRequest.setShowToast(followEnabled);
                    followRequest.follow();
                }
            });
        } else
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ToastUtils.getInstance().showText(activity, "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }

    /**
     * Slides the tip down from -followTipOffset to 0 over 300 ms, making it visible as the
     * animation starts; 2000 ms after the call it slides back up over 300 ms and is hidden when
     * that ends.
     */
    public void showFollowTip() {
        // 从上方滑入
        TranslateAnimation upAnim = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, -followTipOffset,
                Animation.ABSOLUTE, 0);
        upAnim.setDuration(300);
        upAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
                followTipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        followTipView.startAnimation(upAnim);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run() {
                // 向上滑出
                TranslateAnimation downAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, -followTipOffset);
                downAnim.setDuration(300);
                downAnim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        followTipView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                followTipView.startAnimation(downAnim);
            }
        }, 2000);
    }

    /**
     * Only the first change to followed updates state, plays the exit animation, sets
     * GlobalApplication.isfollow and sets result code 1830 with the uid; the home-refresh
     * broadcast is sent on every call, and finishOnFollow then ends the activity.
     */
    public void markFollowed() {
        if (!isFollowed)
        {
            isFollowed = true;
            playerView.playFollowExitAnimation();
            GlobalApplication.isfollow = true;

            Intent intent = new Intent();
            intent.putExtra("uid", userId);
            activity.setResult(1830, intent);
        }

        try
        {
            Intent bintent = new Intent("com.bokecc.dance.refreshhome");
            activity.sendBroadcast(bintent);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (finishOnFollow) ((DancePlayActivity) activity).onFinish();
    }

    /**
     * Mirrors markFollowed: only an actual change updates state, shows the follow button and sets
     * the result; the broadcast is always sent, and the activity is never finished here.
     */
    public void markUnfollowed() {
        if (isFollowed)
        {
            isFollowed = false;
            playerView.showFollowLayout();
            GlobalApplication.isfollow = false;
            Intent intent = new Intent();
            intent.putExtra("uid", userId);
            activity.setResult(1830, intent);
        }

        try
        {
            Intent bintent = new Intent("com.bokecc.dance.refreshhome");
            activity.sendBroadcast(bintent);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setupExtras() {

    }

    /**
     * Sets the flag and starts a follow at once, so the activity closes on success or failure;
     * with an empty userId followUser returns and nothing closes.
     */
    public void setFinishOnFollow(boolean finish) {
        finishOnFollow = finish;
        followUser("follow_user", userId);
    }



    /**
     * Asks the panel to reload its teaching info; skipped when the panel is null.
     */
    public void loadTeachInfo() {
        LogUtils.debug("PlayerUIController","getTeachinfos");
        if(infoView!=null){
            infoView.loadTeachInfos();
        }
    }

    /**
     * Sends the download statistic with growParam; both callbacks are empty, so the result and any
     * failure are ignored.
     */
    private void sendDownloadStat (String growParam) {
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().
                growDownflo(growParam).enqueue(
                new DnsFallbackCallBack<Object>() {
                    @Override
                    public void onCResponse(Call<BaseModel<Object>> call, BaseModel<Object> body) {

                    }

                    @Override
                    public void onCFailure(Call<BaseModel<Object>> call, Throwable t) {

                    }
                });
    }

    /**
     * Same reload as loadTeachInfo, but without the null check on the panel.
     */
    public void refreshTeachView() {
        infoView.loadTeachInfos();
    }

    /**
     * Records that the ad was shown, which onDownloadClick needs when KEY_VIDEO_AD_SHOW is "1",
     * and makes the overlay icons opaque once it exists.
     */
    public void showAd() {
        adShown = true;
        if (playerView != null) {
            playerView.setIconsAlpha(1f);
        }
    }


    /**
     * The activity must be a BaseActivity for this cast. On success the local is_newfav becomes
     * "1", so the next collect click uncollects, and the showed-collect preference is set.
     */
    private void collectVideo(){
        RpcClient2.getInstance().request((BaseActivity)activity,
                RpcClient2.getBasicService2().toCollectList(videoInfo.vid),new SimpleResultCallback<Object>() {
            @Override
            public void onSuccess(Object data, PageInfo info) throws Exception {
                ToastUtils.getInstance().showMessage("收藏成功");
                PreferenceUtils.setShowedCollect(activity,true);
                talentInfo.is_newfav = "1";
                if(playerView != null){
                    playerView.setCollectedIcon();
                }
            }

            @Override
            public void onFailure(String errorCode, int code) throws Exception {
                ToastUtils.getInstance().showMessage("收藏失败");
            }
        });
    }

    /**
     * On success is_newfav becomes "0" and the icon switches back; a failure leaves state
     * unchanged with no message.
     */
    private void uncollectVideo(){
        RpcClient2.getInstance().request((BaseActivity)activity,
                RpcClient2.getBasicService2().unCollectList(videoInfo.vid),new SimpleResultCallback<Object>() {
            @Override
            public void onSuccess(Object data, PageInfo info) throws Exception {
                ToastUtils.getInstance().showMessage("取消收藏");
                talentInfo.is_newfav = "0";
                if(playerView != null){
                    playerView.setUncollectedIcon();
                }
            }

            @Override
            public void onFailure(String errorCode, int code) throws Exception {

            }
        });
    }
}
