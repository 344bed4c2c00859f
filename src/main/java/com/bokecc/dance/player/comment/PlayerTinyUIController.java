/*
 * Drives the overlay UI of a tiny-video player screen: it builds a TalentVideoPanel that loads
 * video and author data, and a PlayerOverlayView whose button callbacks route to the like, share,
 * follow and back actions. When the panel finishes binding, the controller caches the author data
 * (talentInfos, authorId, userId, isFollowed, keyword), and those cached fields later drive the
 * like icons, share titles and follow requests. Results go out through ControllerListener,
 * Activity.setResult and a refresh broadcast. The constructor builds only the panel; playerView
 * stays null until initPlayer() runs, so initPlayer must come before the panel's bind callbacks or
 * any like or follow method touches playerView.
 */
package com.bokecc.dance.player.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.entity.FollowRecord;
import com.bokecc.dance.adapter.CommentAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.greendao.helper.DatabaseInitializer;
import com.bokecc.dance.models.TalentVideoinfo;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.DancePlayTinyFragment;
import com.bokecc.dance.player.views.PlayerOverlayView;
import com.bokecc.dance.player.views.TalentVideoPanel;
import com.bokecc.dance.task.FollowManager;
import com.bokecc.tinyvideo.widget.MusicView;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.GoodVideoModel;
import com.ixdatia.datasdk.model.WXShareModel;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * TinyVideo 播放器 UI 控制器
 */
public class PlayerTinyUIController {

    /**
     * Callbacks to the hosting screen. onFavoriteChanged fires only when toggleFav starts a like.
     * onOwnerChanged carries the bound author id. onCommentCountChanged carries the raw
     * comment_total string. onCommentsToggled(false) fires when that total is empty or "0".
     * onNoVideoInfo is forwarded from the panel's onPropUsed.
     */
    public interface ControllerListener {
        void onFavoriteChanged();

        void onOwnerChanged(int ownerId);

        void onCommentCountChanged(String count);

        void onCommentsToggled(boolean disabled);

        void onNoVideoInfo();
    }

    private Activity activity;
    private Videoinfo video;
    private View rootView;
    private View containerView;

    private PlayerOverlayView playerView;
    private TalentVideoPanel infoView;

    private TalentVideoinfo.Infos talentInfos;
    private String keyword;
    private String userId;
    private int authorId;
    /**
     * Seeded from infos.isfollow on bind and flipped by markFollowed/markUnfollowed; toggleFollow
     * branches on it to decide between following and navigating away.
     */
    private boolean isFollowed = false;
    /**
     * Stays 1 unless the bind step computes it for an unfollowed author who is not the viewer. -1
     * means no counting, otherwise it is the index DatabaseInitializer.assignIndex returns for
     * that author.
     */
    private int watchNum = 1;
    /**
     * Set only by followUser and never cleared here, so once true, every later successful follow
     * through markFollowed also finishes the activity.
     */
    private boolean finishAfterFollow;
    /**
     * A manual follow click sets followAuto to false and pendingFollowAnim to true, and neither is
     * reset in this class. Both flags therefore apply to later follows as well. followAuto is
     * passed to FollowManager.setShowToast, and only the pair (followAuto false, pendingFollowAnim
     * true) plays the slide animation on success.
     */
    private boolean pendingFollowAnim;
    private boolean followAuto = true;
    /**
     * Filled from the share model returned by getWeixinShare. Because they are fields, values from
     * one share carry over to the next share when a later response leaves them empty.
     */
    private String shareMetaName = "";
    private String sharePage = "";

    private FollowManager followTask;
    private MusicView musicView;
    private TextView followButton;
    /**
     * The slide offset for the follow button animation: 28dp converted to pixels, for example 84px
     * at density 3.
     */
    private int slideDistance;
    /**
     * Read only in shareVideo, and only when it is a DancePlayTinyFragment, to take its source as
     * the share origin.
     */
    private Object host; // host Fragment

    private View topLine;
    private View tinyLine;

    /**
     * When set before binding, it receives the author uid as the owner and the comment total from
     * the bind callback.
     */
    public CommentAdapter commentAdapter;
    private ControllerListener listener;

    /**
     * Finds musicView and followButton inside containerView and builds the info panel at once. The
     * overlay (playerView) is created later by initPlayer.
     */
    public PlayerTinyUIController(Activity activity, Videoinfo video, View rootView, View containerView) {
        this.rootView = rootView;
        this.activity = activity;
        this.video = video;
        this.containerView = containerView;

        this.musicView = containerView.findViewById(R.id.musicView);
        this.followButton = containerView.findViewById(R.id.tv_play_follow);
        this.slideDistance = AppUtils2.dipToPx(activity, 28.0F);

        initInfoView();
    }

    public PlayerOverlayView getPlayerView() {
        return playerView;
    }

    public int getWatchNum() {
        return watchNum;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public String getUserId() {
        return userId;
    }

    public TalentVideoinfo.Infos getTalentInfos() {
        return talentInfos;
    }

    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    public void setHost(Object host) {
        this.host = host;
    }

    /**
     * Returns null until initPlayer has created playerView; before that, calling it throws a
     * NullPointerException.
     */
    public ImageView getFavImageView() {
        return playerView.getLoveIcon();
    }

    public ImageView getFavImageAltView() {
        return playerView.getLoveIcon1();
    }

    public void setCommentAdapter(CommentAdapter commentAdapter) {
        this.commentAdapter = commentAdapter;
    }

    public TextView getPlayCountView() {
        return infoView.getWatchView();
    }

    public TextView getFavCountView() {
        return infoView.getFavNumView();
    }

    /**
     * Creates a new overlay each time it is called, so a second call replaces playerView and its
     * listener wiring.
     */
    public void initPlayer() {
        setupPlayerListeners();
    }

    private void setupPlayerListeners() {
        // The overlay is attached to containerView, and every overlay button routes back into this
        // controller's methods.
        playerView = new PlayerOverlayView(activity, containerView);
        playerView.hideDownIcons();
        playerView.setOptionListener(new PlayerOverlayView.PlayerOptionListener() {
            @Override
            public void onBackClick() {
                activity.onBackPressed();
            }

            @Override
            public void onLoveClick() {
                toggleFav();
            }

            @Override
            public void onDownClick() {
            }

            @Override
            public void onShareClick() {
                // A stored share preference of "1" means sharing requires login. Logged-out users
                // get a toast and the login screen instead of a share; any other preference value
                // shares directly.
                if ("1".equals(PreferenceUtils.getShareIsLogin(activity))) {
                    if (AccountUtil.isLoggedIn()) {
                        share();
                    } else {
                        ToastUtils.getInstance().show(activity, R.string.txt_share_login);
                        IntentUtils.showLogin(activity);
                    }
                } else {
                    share();
                }
            }

            @Override
            public void onFollowClick() {
                // Marks this follow as user-initiated. FollowManager then gets
                // setShowToast(false), and onFollowSuccess plays playFollowAnim.
                followAuto = false;
                pendingFollowAnim = true;
                toggleFollow();
            }

            @Override
            public void onAvatarClick() {
                // Ignored until the panel has bound talentInfos. After that, it opens the author's
                // profile when UrlUtils.isOwnVideo(video, owner) holds, and otherwise finishes the
                // activity.
                if (talentInfos != null) {
                    final String owner = "" + talentInfos.userid;
                    if (UrlUtils.isOwnVideo(video, owner)) {
                        IntentUtils.openUserProfile(activity, "" + talentInfos.userid, 1);
                    } else {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onCollectClick() {
            }
        });
    }

    public void initInfoView() {
        // The tiny-video layout shows the thin divider and hides the normal top divider.
        topLine = rootView.findViewById(R.id.v_line);
        tinyLine = rootView.findViewById(R.id.v_tiny_line);
        topLine.setVisibility(View.GONE);
        tinyLine.setVisibility(View.VISIBLE);

        infoView = new TalentVideoPanel(activity, video, rootView, 1);
        infoView.setListener(new TalentVideoPanel.PanelListener() {
            @Override
            public void onPositionChanged(int currentTime, int totalTime) {
                // Mirrors the playback position onto the music view's progress.
                musicView.setProgress(currentTime, totalTime);
            }

            @Override
            public void onBindStart(TalentVideoinfo.Infos infos) {
                // Runs with the incoming infos before talentInfos is replaced, so the like icons
                // reflect the new data immediately.
                refreshFavState(infos);
            }

            @Override
            public void onBindEnd(TalentVideoinfo.Infos infos) {
                talentInfos = infos;
                // Only a non-empty keyword overwrites the cached one. Until the first non-empty
                // keyword arrives, keyword stays null and share() falls back to loadTeachInfos.
                if (!TextUtils.isEmpty(infos.keyword)) {
                    keyword = infos.keyword;
                }
                // A userid of 0 means there is no author to show: the follow and avatar views are
                // hidden, and authorId, userId and isFollowed keep any earlier values.
                if (infos.userid == 0) {
                    playerView.hideFollowLayout();
                    playerView.hideTeamAvatar();
                } else {
                    if (!TextUtils.isEmpty(infos.pic)) {
                        playerView.loadAvatar(infos.pic);
                    }
                    authorId = infos.userid;
                    if (listener != null) {
                        listener.onOwnerChanged(authorId);
                    }
                    if (commentAdapter != null && authorId != 0) {
                        commentAdapter.setOwnerUid("" + authorId);
                        commentAdapter.notifyDataSetChanged();
                    }
                    userId = infos.userid + "";
                    playerView.showTeamAvatar();
                    playerView.showFollowLayout();
                    // isfollow "1" hides the follow layout. Any other non-empty value clears
                    // isFollowed and hides the layout only on the viewer's own video. An empty
                    // isfollow leaves isFollowed unchanged and the layout shown.
                    if (!TextUtils.isEmpty(infos.isfollow)) {
                        if (infos.isfollow.equals("1")) {
                            isFollowed = true;
                            playerView.hideFollowLayout();
                        } else {
                            isFollowed = false;
                            if (infoView.isOwnVideo(talentInfos)) {
                                playerView.hideFollowLayout();
                            } else {
                                playerView.showFollowLayout();
                            }
                        }
                    }
                    // The watch index is computed only for an author who is neither the viewer nor
                    // followed. Because && binds tighter than ||, watchNum is -1 when both
                    // play-time preferences are empty, or when the exit-tips preference is "1".
                    // Example: play time empty, play minute "3", exit tips "0" gives false ||
                    // false, so assignIndex supplies the number.
                    if (!infoView.isOwnVideo(talentInfos)) {
                        if (!isFollowed) {
                            // -1 disables the watch counter for this author
                            if (TextUtils.isEmpty(PreferenceUtils.getVideoPlayTime(activity)) && TextUtils.isEmpty(PreferenceUtils.getVideoPlayMinute(activity))
                                    || "1".equals(PreferenceUtils.getShowExitTips(activity))) {
                                watchNum = -1;
                            } else {
                                final FollowRecord record = new FollowRecord();
                                record.setUserId("" + infos.userid);
                                watchNum = DatabaseInitializer.assignIndex(record);
                            }
                            LogUtils.logInfo("PlayerTinyUIController", "mWatchNum : " + watchNum);
                        }
                    }
                }

                // A non-empty total reaches the adapter, and the listener is told only when an
                // adapter is set. Either an empty total or "0" calls onCommentsToggled(false).
                if (!TextUtils.isEmpty(infos.comment_total)) {
                    if (commentAdapter != null) {
                        commentAdapter.setCommentTotal(infos.comment_total);
                        if (listener != null) {
                            listener.onCommentCountChanged(infos.comment_total);
                        }
                    }

                    if ("0".equals(infos.comment_total)) {
                        if (listener != null) {
                            listener.onCommentsToggled(false);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onCommentsToggled(false);
                    }
                }
                // Runs last, so logged-out users always see the follow layout, even where the
                // checks above hid it.
                if (!AccountUtil.isLoggedIn()) {
                    playerView.showFollowLayout();
                }
            }

            @Override
            public void onPropUsed() {
                if (listener != null) {
                    listener.onNoVideoInfo();
                }
            }
        });
        // The tiny-video layout does not show the song title row.
        infoView.hideSongTitle();
    }

    /**
     * Cancels the panel's timers; call this when the screen stops.
     */
    public void stopInfoUpdates() {
        infoView.cancelTimers();
    }

    public void resumePlayer() {
        // Restarts the overlay's follow-button animation.
        playerView.startFollowAnimation();
    }

    /**
     * Leaves the icons untouched when the overlay has no love icon, the video has no vid, the user
     * is logged out, or infos is null. An is_good of "0" means not liked, and the main icon then
     * depends on shape: height/width as a double, for example 1280/720 = 1.78, which is at least
     * 1.6, gives btn_love, while 720/1280 = 0.56 gives btn_love_n. A width of 0 yields Infinity
     * rather than an exception. Any other is_good value, null included, shows both icons as liked.
     */
    private void refreshFavState(TalentVideoinfo.Infos infos) {
        LogUtils.logInfo("PlayerTinyUIController", "initFavView");
        if (playerView.getLoveIcon() == null) return;
        if (video == null || TextUtils.isEmpty(video.vid)) return;
        if (!AccountUtil.isLoggedIn() || infos == null) return;
        if (infos == null) infos = talentInfos;
        if (infos == null) return;
        if ("0".equals(infos.is_good)) {
            if (((double) video.height) / video.width >= 1.6F) {
                playerView.getLoveIcon().setImageResource(R.drawable.btn_love);
            } else {
                playerView.getLoveIcon().setImageResource(R.drawable.btn_love_n);
            }
            playerView.getLoveIcon1().setImageResource(R.drawable.btn_love_n);
        } else {
            playerView.getLoveIcon().setImageResource(R.drawable.btn_player_love_p);
            playerView.getLoveIcon1().setImageResource(R.drawable.btn_player_love_p);
        }
    }

    /**
     * Despite the name, the second argument of updateGoodState selects the request. When
     * talentInfos is null or is_good is not "0", "1" sends the cancel request. When is_good is
     * "0", the icons are switched to liked before the response arrives, and "0" sends the like
     * request. Logged-out users get a toast and the login screen.
     */
    public void toggleFav() {
        final boolean isLogin = AccountUtil.isLoggedIn();
        if (isLogin) {
            if (talentInfos == null || !"0".equals(talentInfos.is_good)) {
                updateGoodState(video.vid, "1");
            } else {
                if (playerView != null) {
                    playerView.stopLoveAnimation();
                }
                if (listener != null) {
                    listener.onFavoriteChanged();
                }
                playerView.getLoveIcon().setImageResource(R.drawable.btn_player_love_p);
                playerView.getLoveIcon1().setImageResource(R.drawable.btn_player_love_p);
                StatisticsUtils.recordEvent(activity, "EVENT_XB_PLAY_LOVE_1", "2");
                updateGoodState(video.vid, "0");
            }
        } else {
            ToastUtils.getInstance().show(activity, activity.getString(R.string.txt_love_login));
            IntentUtils.showLogin(activity);
        }

    }

    /**
     * Records the share event on every call. When the video or keyword is still missing, this call
     * only triggers loadTeachInfos and shares nothing; a later tap after binding succeeds.
     */
    private void share() {
        StatisticsUtils.recordEvent(activity, "EVENT_XB_PLAY_SHARE", "2");
        if (video != null && keyword != null) {
            if ("1".equals(PreferenceUtils.getShareIsLogin(activity))) {
                if (AccountUtil.isLoggedIn()) {
                    shareVideo();
                } else {
                    ToastUtils.getInstance().show(activity, R.string.txt_share_login);
                    IntentUtils.showLogin(activity);
                }
            } else {
                shareVideo();
            }
        } else {
            loadTeachInfos();
        }
    }

    /**
     * The title and content start from talentInfos, and the content falls back to a string
     * resource. They are held in one-element arrays so that the anonymous callbacks can overwrite
     * values captured as final. The viewer's own video (logged in and authorId equal to the
     * account id) gets the owner title and shareContentFull. Everyone else gets a
     * keyword-formatted title and shareContentWithAppId. Both paths first ask getWeixinShare for
     * overrides and share even when that request fails.
     */
    private void shareVideo() {
        String from = "";
        if (host != null && host instanceof DancePlayTinyFragment) {
            from = ((DancePlayTinyFragment) host).source;
            if (TextUtils.isEmpty(from))
                from = "";
        }
        final String sharefrom = from;
        final String url = UrlUtils.getVideoUrl(video.vid);
        final String[] pic = {video.pic};
        final String[] shareTitle = {""};
        if (talentInfos != null && !TextUtils.isEmpty(talentInfos.share_title)) {
            shareTitle[0] = talentInfos.share_title;
        }
        final String[] shareContent = {""};
        if (talentInfos != null && !TextUtils.isEmpty(talentInfos.share_content)) {
            shareContent[0] = talentInfos.share_content;
        }
        if (TextUtils.isEmpty(shareContent[0])) {
            shareContent[0] = activity.getResources().getString(R.string.share_content_tiny_video);
        }

        if (AccountUtil.isLoggedIn() && ("" + authorId).equals(AccountUtil.getUserId())) {
            if (TextUtils.isEmpty(shareTitle[0])) {
                shareTitle[0] = activity.getString(R.string.sharetitle_tiny_video_owner);
            }
            // The cast requires the host activity to be a BaseActivity; any other activity throws
            // a ClassCastException here.
            RpcClient2.getInstance().request((BaseActivity) activity,
                    RpcClient2.getBasicService2().getWeixinShare(video.vid), new SimpleResultCallback<WXShareModel>() {
                        @Override
                        public void onSuccess(WXShareModel model, ResultCallback.PageInfo pageInfo) throws Exception {
                            if (model != null) {
                                if (!TextUtils.isEmpty(model.getShare_pic())) {
                                    pic[0] = model.getShare_pic();
                                }
                                if (!TextUtils.isEmpty(model.getShare_title())) {
                                    shareTitle[0] = model.getShare_title();
                                }
                                if (model.getPlay_share() != null) {
                                    if (!TextUtils.isEmpty(model.getPlay_share().getMeta_name())) {
                                        shareMetaName = model.getPlay_share().getMeta_name();
                                    }
                                    if (!TextUtils.isEmpty(model.getPlay_share().getPage())) {
                                        sharePage = model.getPlay_share().getPage();
                                    }
                                }
                            }
                            // Only the success path passes sharefrom, shareMetaName and sharePage;
                            // the failure path below uses the lite variant with sharefrom but
                            // without the meta fields.
                            IntentUtils.shareContentFull(activity, UrlUtils.formatImageUrl(pic[0]), url, shareContent[0],
                                    video.vid, shareTitle[0], "分享到", 1, "7", "0", sharefrom, shareMetaName, sharePage);
                        }

                        @Override
                        public void onFailure(String s, int errorCode) throws Exception {
                            IntentUtils.shareContentWithLite(activity, UrlUtils.formatImageUrl(pic[0]),
                                    url, shareContent[0], video.vid, shareTitle[0],
                                    "分享到", 1, "7", "0", sharefrom);
                        }
                    });
        } else {
            if (TextUtils.isEmpty(shareTitle[0])) {
                shareTitle[0] = activity.getResources().getString(R.string.sharetitle_tiny_video, keyword);
            }
            RpcClient2.getInstance().request((BaseActivity) activity,
                    RpcClient2.getBasicService2().getWeixinShare(video.vid), new SimpleResultCallback<WXShareModel>() {
                        @Override
                        public void onSuccess(WXShareModel model, ResultCallback.PageInfo pageInfo) throws Exception {
                            if (model != null) {
                                if (!TextUtils.isEmpty(model.getShare_pic())) {
                                    pic[0] = model.getShare_pic();
                                }
                                if (!TextUtils.isEmpty(model.getShare_title())) {
                                    shareTitle[0] = model.getShare_title();
                                }
                                if (model.getPlay_share() != null) {
                                    if (!TextUtils.isEmpty(model.getPlay_share().getMeta_name())) {
                                        shareMetaName = model.getPlay_share().getMeta_name();
                                    }
                                    if (!TextUtils.isEmpty(model.getPlay_share().getPage())) {
                                        sharePage = model.getPlay_share().getPage();
                                    }
                                }
                            }
                            IntentUtils.shareContentWithAppId(activity, UrlUtils.formatImageUrl(pic[0]), url, shareContent[0],
                                    video.vid, shareTitle[0], "分享到", 1, "7", "0", shareMetaName, sharePage);
                        }

                        @Override
                        public void onFailure(String s, int errorCode) throws Exception {
                            // Unlike the owner branch, failure here shares with the same method as
                            // success, using whatever shareMetaName and sharePage still hold from
                            // earlier responses.
                            IntentUtils.shareContentWithAppId(activity, UrlUtils.formatImageUrl(pic[0]),
                                    url, shareContent[0], video.vid, shareTitle[0],
                                    "分享到", 1, "7", "0", shareMetaName, sharePage);
                        }
                    });
        }
    }

    /**
     * "0" sends getGood(vid, "0"), which is the like request; any other value sends getCancelGood.
     * On like success the new total is applied. A body with code 1 but no data shows the server
     * message and reverts the icons after 1.8s, and a network failure does the same with a fixed
     * message. On cancel success the total is applied and a result code is set; a cancel failure
     * only shows a toast and leaves the icons as they are.
     */
    public void updateGoodState(final String vid, final String GoodIt) {
        if (GoodIt.equals("0")) {
            ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getGood(vid, "0").enqueue(new Callback<BaseModel<GoodVideoModel>>() {
                @Override
                public void onResponse(final Call<BaseModel<GoodVideoModel>> call, final retrofit2.Response<BaseModel<GoodVideoModel>> response) {
                    if (response != null && response.body() != null && response.body().getDatas() != null) {
                        onGoodSuccess(response.body().getDatas().getGood_total());
                    } else if (response != null && response.body() != null && response.body().getCode() == 1) {
                        ToastUtils.getInstance().show(activity, response.body().getMsg());
                        resetFavIcons(response.body().getMsg());
                    }
                }

                @Override
                public void onFailure(final Call<BaseModel<GoodVideoModel>> call, final Throwable t) {
                    ToastUtils.getInstance().show(activity, "操作失败，请检查网络");
                    resetFavIcons("操作失败，请检查网络");
                }
            });
        } else {
            ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getCancelGood(vid).enqueue(new Callback<BaseModel<GoodVideoModel>>() {
                @Override
                public void onResponse(final Call<BaseModel<GoodVideoModel>> call, final retrofit2.Response<BaseModel<GoodVideoModel>> response) {
                    if (response != null && response.body() != null && response.body().getDatas() != null) {
                        onCancelGoodSuccess(response.body().getDatas().getGood_total());
                        activity.setResult(0x728);
                    }
                }

                @Override
                public void onFailure(final Call<BaseModel<GoodVideoModel>> call, final Throwable t) {
                    ToastUtils.getInstance().show(activity, "操作失败，请检查网络");
                }
            });
        }
    }

    /**
     * Shows the formatted total, and the tag keeps the raw total string. It marks the cached info
     * as liked, then re-renders the icons 1700ms later on a Handler bound to the calling thread's
     * looper, which leaves time for the love animation.
     */
    private void onGoodSuccess(final String goodTotal) {
        LogUtils.logInfo("PlayerTinyUIController", "refreshFavNumData");
        getFavCountView().setText(UrlUtils.formatCount(goodTotal));
        getFavCountView().setTag(goodTotal);
        if (talentInfos != null) {
            talentInfos.is_good = "1";
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshFavState(talentInfos);
            }
        }, 1700);
    }

    /**
     * Same as onGoodSuccess but marks the info as not liked and re-renders the icons at once, with
     * no delay.
     */
    private void onCancelGoodSuccess(final String goodTotal) {
        LogUtils.logInfo("PlayerTinyUIController", "refreshFavNumData");
        getFavCountView().setText(UrlUtils.formatCount(goodTotal));
        getFavCountView().setTag(goodTotal);
        if (talentInfos != null) {
            talentInfos.is_good = "0";
        }
        refreshFavState(talentInfos);
    }

    /**
     * After 1800ms both icons return to the unliked image; the message text is not shown here.
     */
    private void resetFavIcons(final String msg) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playerView.getLoveIcon().setImageResource(R.drawable.btn_love_n);
                playerView.getLoveIcon1().setImageResource(R.drawable.btn_love_n);
            }
        }, 1800);
    }

    /**
     * When the author is already followed, the button acts as navigation: it opens the profile
     * when isOwnVideo holds and otherwise finishes the activity. Exceptions are caught and only
     * printed, so a failure leaves the state unchanged.
     */
    private void toggleFollow() {
        try {
            if (isFollowed) {
                if (UrlUtils.isOwnVideo(video, "" + userId)) {
                    IntentUtils.openUserProfile(activity, "" + userId, 1);
                } else {
                    activity.finish();
                }
            } else {
                StatisticsUtils.recordEvent(activity, "EVENT_XB_PLAY_FOLLOW", "2");
                requestFollow("follow_user", userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while uid is null or empty, which is the case before a bind with a non-zero
     * userid. Offline, it shows a toast after 500ms. Online, LoginUtil.checkLogin gates the
     * follow, and the FollowManager is kept in followTask. A failed follow is ignored.
     */
    private void requestFollow(final String method, final String uid) {
        if (!TextUtils.isEmpty(uid)) {
            if (NetWorkHelper.isNetworkConnected(activity)) {
                LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        followTask = new FollowManager(new FollowManager.FollowListener() {
                            @Override
                            public void onFollowSuccess() {
                                markFollowed();
                                if (!followAuto && pendingFollowAnim) {
                                    playFollowAnim();
                                }
                            }

                            @Override
                            public void onFailure() {

                            }
                        }, activity, uid, "hits");
                        followTask.setShowToast(followAuto);
                        followTask.follow();
                    }
                });
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.getInstance().show(activity, "网络连接失败!请检查网络是否打开");
                    }
                }, 500);
            }
        }
    }

    /**
     * The button slides down from -slideDistance into place over 300ms and becomes visible as it
     * starts. 2000ms after the start it slides back up over 300ms and turns GONE, so it is on
     * screen for about 2.3s in total.
     */
    public void playFollowAnim() {
        final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -slideDistance, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                followButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        followButton.startAnimation(translateAnimation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -slideDistance);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        followButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                followButton.startAnimation(translateAnimation);
            }
        }, 2000);
    }

    /**
     * Asks the panel to reload its data; the bind callbacks then refresh this controller's cached
     * fields.
     */
    public void loadTeachInfos() {
        LogUtils.logInfo("PlayerTinyUIController", "getTeachinfos");
        infoView.loadTeachInfos();
    }

    /**
     * Used by the host for follows it triggers itself; the toast and animation follow the current
     * followAuto and pendingFollowAnim values.
     */
    public void followUser(boolean finishAfterFollow) {
        this.finishAfterFollow = finishAfterFollow;
        requestFollow("follow_user", userId);
    }

    /**
     * The state change, exit animation, global flag and result code 1830 (carrying the uid) happen
     * only on the first transition to followed. The refresh broadcast is sent on every call, and
     * the activity finishes on every call while finishAfterFollow is set.
     */
    public void markFollowed() {
        if (!isFollowed) {
            isFollowed = true;
            playerView.playFollowExitAnimation();
            GlobalApplication.isfollow = true;
            Intent intent1 = new Intent();
            intent1.putExtra("uid", userId);
            activity.setResult(1830, intent1);
        }

        try {
            Intent intent = new Intent("com.bokecc.dance.refreshhome");
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (finishAfterFollow) {
            activity.finish();
        }
    }

    /**
     * Mirrors markFollowed: it shows the follow layout again and sets the same result code, but
     * never finishes the activity.
     */
    public void markUnfollowed() {
        if (isFollowed) {
            isFollowed = false;
            playerView.showFollowLayout();
            GlobalApplication.isfollow = false;
            Intent intent1 = new Intent();
            intent1.putExtra("uid", userId);
            activity.setResult(1830, intent1);
        }
        try {
            Intent intent = new Intent("com.bokecc.dance.refreshhome");
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false while talentInfos is null, whereas toggleFav treats a null talentInfos like a
     * liked video and sends a cancel.
     */
    public boolean isFavorite() {
        return talentInfos != null && !"0".equals(talentInfos.is_good);
    }
}
