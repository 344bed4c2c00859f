/*
 * Runs one live room screen in two modes chosen in onCreate: with no pull id the user is the
 * anchor, who previews the camera and pushes a stream, and otherwise the user is a viewer who
 * plays the watched anchor's stream. Both modes ask the same live-status request for a source. The
 * anchor hands the record address to StreamPusher, and the viewer hands the play address to the
 * player once the room reports it is live. When pushing or playback starts, a WebSocket to the
 * room opens, sends a join message and starts ChatController's message task and heartbeat. Socket
 * text goes through onMessage, which updates chat, the online count and list, and gift animations.
 * The finishing flag stops socket reconnects, and onPause, onResume and onDestroy act on the
 * pusher for the anchor and on the player for a viewer.
 */
package com.bokecc.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.dialog.GeneralDialog;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.live.adapter.LiveMessageAdapter;
import com.bokecc.live.dialog.LivePrepareDialog;
import com.bokecc.live.dialog.LivePresentDialog;
import com.bokecc.live.dialog.LiveShareDialog;
import com.bokecc.live.gift.BasePlayerPresenter;
import com.bokecc.live.gift.ChatController;
import com.bokecc.live.gift.GiftController;
import com.bokecc.live.gift.IjkPlayerPresenter;
import com.bokecc.live.gift.StreamPusher;
import com.bokecc.live.model.GiftAnimModel;
import com.bokecc.live.model.LoginModel;
import com.bokecc.live.model.message.BaseMessage;
import com.bokecc.live.model.message.LiveReceiveMessage;
import com.bokecc.live.model.message.LiveSendMessage;
import com.bokecc.live.model.message.OnlineReceive;
import com.bokecc.live.model.message.OnlineUser;
import com.bokecc.live.helper.LiveSocketClient;
import com.bokecc.live.view.AnchorView;
import com.bokecc.live.view.FlowLikeView;
import com.bokecc.live.view.GiftAnimShowController;
import com.bokecc.live.view.LivePreviewView;
import com.bokecc.live.view.MenuView;
import com.bokecc.live.view.OnlineView;
import com.bokecc.live.view.PeriscopeLayout;
import com.bokecc.live.view.SlideGoneRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.GiftModel;
import com.ixdatia.datasdk.model.LiveOverModel;
import com.ixdatia.datasdk.model.LiveSource;
import com.ixdatia.datasdk.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LivePublishActivity extends BaseActivity {

    protected final int onlineUserLimit = 10;
    /**
     * Push address. startStreaming fills in a default built from the user id, and setRtmpUrl
     * replaces it with the server's record address at the moment pushing starts.
     */
    protected String rtmpUrl = "";
    // 视频编码开关 1 打开 0 关掉
    private int streamEnabled = 1;
    //播放SDK开关 1 打开 0 关掉
    private int playerEnabled = 1;
    // 照相机对象，用于视频采集
    private StreamPusher streamer;
    //播放器
    private BasePlayerPresenter player;
    /**
     * Chat list rendered by ChatController. It is hidden and shown with the menu while the gift
     * dialog is open.
     */
    private PullToRefreshListView messageListView;
    /**
     * Hidden during the anchor's preview and shown again by the pusher's onStart;
     * setLiveViewsVisibility also toggles it.
     */
    private ImageView closeLiveImage;
    private ChatController messageManager;
    private GiftController giftManager;
    private AnchorView anchorView;
    private OnlineView onlineView;
    private MenuView menuView;
    /**
     * A new instance is made on each preview start. The pusher's onStart or showNetworkError
     * dismisses it, and cancelling it tears down the socket and the pusher.
     */
    private LivePrepareDialog loadingDialog;
    /**
     * Kept so that showNetworkError builds a new dialog only when the previous one is absent or no
     * longer showing.
     */
    private GeneralDialog networkErrorDialog;
    private LivePreviewView previewView;

    /**
     * Built by initStreamCallback before StreamPusher is constructed, because the pusher takes it
     * in its constructor.
     */
    private StreamPusher.PlayerListener streamCallback;
    /**
     * One client for the whole activity. Each reconnect calls connect on it again with the URL
     * from getWebSocketUrl.
     */
    private LiveSocketClient webSocketClient;
    /**
     * Once true, the socket's onError no longer reconnects; nothing in this class sets it back to
     * false.
     */
    private boolean finishing;
    /**
     * Id of the anchor being watched. An empty or null value means this user is the anchor, and
     * onResume, onPause and onDestroy branch on that.
     */
    private String pullId;
    /**
     * Replaced as a whole on the UI thread by ONLINE messages, and cleared when the server sends
     * an empty list.
     */
    private List<OnlineUser> onlineUsers = new ArrayList<>();
    /**
     * Room count reported by the server. A parse failure in NORMAL or LOGIN sets it to 1, while
     * one in ONLINE keeps the old value.
     */
    private int onlineCount;
    private String userId;
    private String userAvatar;
    private ImageView coverImage;
    private FlowLikeView flowLikeView;
    /**
     * Guards sendLikeMessage so that only one like message per activity reaches the server.
     */
    private boolean hasSentLike;
    private RelativeLayout rootLayout;
    private RelativeLayout giftAnimContainer;
    private GiftAnimShowController giftAnimShowController;
    /**
     * Preview container handed to StreamPusher; it is looked up only on the anchor path.
     */
    protected FrameLayout ksContainer;
    private TextView debugInfoText;
    private FrameLayout debugInfoLayout;
    /**
     * Decided once in onCreate from pullId; share, like, back and close handling branch on it.
     */
    private boolean isAnchor;
    private boolean fromViewAction = false;// 通过 VIEW action 打开

    /**
     * Becomes null when the scheme link has no type parameter; onBackPressed checks for empty
     * before comparing.
     */
    private String schemeType = "0";// scheme 中的 type 参数
    /**
     * Handler for the main thread, created with the activity; startPlayer uses it to delay the
     * click report by one second.
     */
    private Handler handler = new Handler();
    /**
     * Highest combo count shown for the current run of local gift sends. A send with a count of 1
     * starts a new run.
     */
    int giftLevel=1;
    /**
     * 从推送来
     */
    private boolean launchedFromNotification;
    /**
     * initViews sets both for notification launches, but onCreate then overwrites them with the
     * intent extras, and with a fixed label when parseScheme succeeds. reportLiveClick sends them.
     */
    private String sourceName, clientModule;
    /**
     * When it is non-null, onTouchEvent hands every touch to it instead of the default handling.
     */
    private GestureDetector gestureDetector;
    /**
     * Visitor figure from the live-status response, passed on to the live-over page.
     */
    private String uv;
    /**
     * Set when a socket end notice is confirmed by the server with status 0; no screen change
     * happens at that point.
     */
    private boolean pendingFinish;
    /**
     * Dismissed when the player starts again, if it is showing.
     */
    private GeneralDialog reconnectDialog;

    /**
     * View lookup and controller creation happen in initViews, so it must run before
     * anything below touches anchorView, coverImage, debugInfoLayout, menuView or messageManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since findViewById returns null until a content
        // view exists.
        setContentView(R.layout.activity_live_publish);
        initViews();
        // These overwrite any notification labels that initViews just set; a missing extra leaves
        // null.
        sourceName = getIntent().getStringExtra("source");
        clientModule = getIntent().getStringExtra("client_module");
        // host to watch
        if (!parseScheme()) {
            // Without a matching scheme, the watched anchor comes from this extra. A missing extra
            // leaves pullId null, which the check below treats as anchor mode.
            this.pullId = getIntent().getStringExtra("EXTRA_PULLID");
        } else {
            sourceName = "H5跳转";
            clientModule = "H5跳转";
        }

        // Viewer: the cover stays up until playback starts, which also blocks share, gift and like
        // (see getCoverVisibility).
        if (!TextUtils.isEmpty(this.pullId)) {
            debugInfoLayout.setVisibility(View.GONE);
            isAnchor = false;
            setCoverVisibility(View.VISIBLE);

            // The callback fires once AnchorView has loaded the anchor's profile. fetchLiveOver(0)
            // reads that profile when it opens the live-over page, so the status check waits for
            // it.
            if (anchorView != null && !TextUtils.isEmpty(this.pullId)) {
                anchorView.setAnchor(false);//观众
                anchorView.getUserInfo(this.pullId);
                anchorView.setOnUserInfoInterface(new AnchorView.OnUserInfoInterface() {
                    @Override
                    public void getUserInfo(UserModel userModel) {
                        fetchLiveOver(0);
                    }

                    @Override
                    public void onUpdateFollow() {
                        // A follow change re-renders the online list from the current onlineUsers,
                        // posted to the UI thread.
                        if (onlineView != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onlineView.updateOnlineList(onlineUsers);
                                }
                            });
                        }
                    }
                });
            }
        } else { //主播
            isAnchor = true;
            setCoverVisibility(View.GONE);
            // Sets up the camera preview and a paused pusher; going live waits for the preview's
            // start button.
            initAnchorMode();
        }
        // Chat scrolling is enabled only for the anchor.
        if (messageManager != null) {
            messageManager.setScrollEnabled(isAnchor);
        }
        // The room key is the anchor's user id in both modes: the user's own id when broadcasting,
        // the watched id otherwise. Chat, anchor and online views all get the same key.
        String roomId = isAnchor ? AccountUtil.getUserId() : this.pullId;
        messageManager.setRoomId(roomId);
        anchorView.setRoomId(roomId);
        onlineView.setRoomId(roomId);

        // 监听 Home 键，按下时结束直播
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    private void setCoverVisibility(int visibility) {
        coverImage.setVisibility(visibility);
    }

    private int getCoverVisibility() {
        return coverImage.getVisibility();
    }

    /**
     * Puts the anchor screen into preview state: live overlays and the close button are hidden,
     * and the pusher is built but not yet pushing.
     */
    private void initAnchorMode() {
        previewView = (LivePreviewView) findViewById(R.id.c_preview_view);
        previewView.setVisibility(View.VISIBLE);
        closeLiveImage.setVisibility(View.GONE);

        previewView.addOnMenuClickCallBack(new LivePreviewView.OnMenuInterface() {
            @Override
            public void onPreviewStart() {
                // 开始开播，显示加载框
                if (NetWorkHelper.isNetworkAvailable(LivePublishActivity.this)) {
                    // A fresh dialog on each tap; the reference to the previous instance is
                    // replaced.
                    loadingDialog = new LivePrepareDialog(LivePublishActivity.this);
                    loadingDialog.show();
                    loadingDialog.setTips("加载中，请稍候…");
                    // 设置取消监听
                    loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Cancelling returns to preview. The socket closes only if it is
                            // connected, the pusher is released, and the live overlays are hidden
                            // again.
                            if (webSocketClient != null && webSocketClient.getClient() != null && webSocketClient.getClient().isConnected()) {
                                webSocketClient.getClient().close();
                            }
                            if (streamer != null) {
                                streamer.release();
                            }
                            setLiveViewsVisibility(View.GONE);
                            previewView.setVisibility(View.VISIBLE);
                        }
                    });
                    fetchLiveSource();//直播源  stream
                } else {
                    // With no network, no request is made and the preview stays up.
                    ToastUtils.getInstance().show(getString(R.string.network_error_please_check), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onPreviewBrighten() {
            }

            @Override
            public void onPreviewThin() {
            }

            @Override
            public void onSeekBarBrighten(int progress) {
                // Slider progress goes straight to the pusher's beauty level; taps before the
                // pusher exists do nothing.
                if (streamer != null) {
                    streamer.setBeautyLevel(progress);
                }
            }

            @Override
            public void onSeekBarThin(int progress) {
                // This slider's progress is forwarded to the pusher's setOrientation unchanged.
                if (streamer != null) {
                    streamer.setOrientation(progress);
                }
            }

            @Override
            public void onFinish() {
                // Leaving from preview finishes without sending the end-live request.
                finish();
            }
        });
        // Looked up here because only the anchor path uses it. It must be set before
        // startStreaming passes it to the pusher.
        ksContainer = (FrameLayout) findViewById(R.id.kscontainer);

        // pullId is empty or null on this path, so the controller gets no watched anchor; the gift
        // button is hidden for the anchor anyway.
        giftManager = new GiftController(this, pullId);
        menuView.hideGiftBtn();
        menuView.showCameraBtn();
        if (anchorView != null) {
            anchorView.setAnchor(true);
            anchorView.setAttentionBtnVisibility(false);
            anchorView.updateAvatar(AccountUtil.getAvatar());
        }
        // The overlays stay hidden until the pusher's onStart shows them.
        setLiveViewsVisibility(View.GONE);
        startStreaming();
        onlineView.setAnchor(true);
    }

    /**
     * Looks up the views shared by both modes, builds the socket client and controllers, and wires
     * their callbacks.
     */
    private void initViews() {
        // Read first because the back and close handlers and the live-over page all use this flag.
        launchedFromNotification = getIntent().getBooleanExtra("notification", false);
        if (launchedFromNotification) {
            sourceName = "推送";
            clientModule = "推送跳转";
        }

        // Cached once. The GIFT branch of onMessage compares senders against this id, and
        // showGiftAnim builds its keys from it.
        userId = AccountUtil.getUserId();
        userAvatar = AccountUtil.getAvatar();

        rootLayout = (RelativeLayout) findViewById(R.id.rl_live_root);
        coverImage = (ImageView) findViewById(R.id.iv_live_cover);
        closeLiveImage = (ImageView) findViewById(R.id.iv_close_living);
        debugInfoText = (TextView) findViewById(R.id.tv_debug_info);
        debugInfoLayout = (FrameLayout) findViewById(R.id.fl_debug_info);

        // Created before ChatController, which receives it and sends text through it.
        webSocketClient = new LiveSocketClient();
        webSocketClient.setListener(new LiveSocketClient.SocketListener() {
            @Override
            public void onConnected() {
                Log.d("LivePublishActivity", "WebSocketClient Connected!");
                // The join message goes out before the message task and heartbeat start, on every
                // connect including reconnects.
                sendJoinMessage();
                messageManager.startMessageTask();
                messageManager.startHeartbeat();
            }

            @Override
            public void onMessage(String message) {
                LivePublishActivity.this.onMessage(message);
            }

            @Override
            public void onError() {
                // Only the anchor ever has a pusher, so a viewer's socket error never reconnects.
                // The anchor reconnects only while not finishing and while the pusher reports
                // ready.
                if (!finishing && streamer != null && streamer.isReady()) {
                    webSocketClient.connect(getWebSocketUrl());
                }
            }
        });
        // Centres a 100sp band vertically. With a 1920px screen and a text scale density of 3,
        // animHeight is 300 and topMargin is (1920 - 300) / 2 = 810.
        int height = AppUtils2.getScreenHeight(this);
        int animHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 100, getResources().getDisplayMetrics());
        giftAnimContainer = (RelativeLayout) findViewById(R.id.rl_gift_anim_container);
        RelativeLayout.LayoutParams giftAnimLayoutParams = (RelativeLayout.LayoutParams) giftAnimContainer.getLayoutParams();
        giftAnimLayoutParams.topMargin = (height - animHeight) / 2;
        giftAnimContainer.setLayoutParams(giftAnimLayoutParams);

        // Gift animations for both modes are drawn inside the centred container.
        giftAnimShowController = new GiftAnimShowController(this, giftAnimContainer);
        giftAnimShowController.showGift();

        messageListView = (PullToRefreshListView) findViewById(R.id.liveMessageView);

        anchorView = (AnchorView) findViewById(R.id.c_anchor_view);
        onlineView = (OnlineView) findViewById(R.id.c_online_view);

        menuView = (MenuView) findViewById(R.id.c_menu_view);
        menuView.addOnMenuClickCallBack(new MenuView.OnMenuInterface() {
            @Override
            public void onShareBtnClick() {
                if (getCoverVisibility() == View.VISIBLE) return;
                LiveShareDialog shareDialog = new LiveShareDialog(LivePublishActivity.this);
                shareDialog.show();
                // The anchor shares their own account profile. A viewer shares the loaded profile
                // of the watched anchor and gets no share data if it has not arrived yet.
                UserModel userModel = null;
                if (isAnchor) {
                    userModel = new UserModel();
                    userModel.setAvatar(AccountUtil.getAvatar());
                    userModel.setName(AccountUtil.getUserName());
                    userModel.setId(AccountUtil.getUserId());
                } else {
                    userModel = anchorView.getUserModel();
                }
                if (userModel == null) return;
                // The share text template takes the anchor's name, and the share link takes the
                // anchor's id as its suid value.
                String shareContent = String.format(getResources().getString(R.string.text_live_share_content), userModel.getName());
                String shareTitle = getResources().getString(R.string.text_live_share_title);
                String shareImageUrl = UrlUtils.formatUrl(userModel.getAvatar());
                String shareUrl = String.format("http://live.video.example:88/html/share.php?suid=%s", userModel.getId());
                shareDialog.setDescription(shareContent)
                        .setImageUrl(shareImageUrl)
                        .setShareUrl(shareUrl)
                        .setTitle(shareTitle)
                        .setExtra("5");
                shareDialog.setupShare();
            }

            @Override
            public void onGiftBtnClick() {
                if (getCoverVisibility() == View.VISIBLE) return;
                if (giftManager != null) {
                    giftManager.show();
                }
            }

            @Override
            public void onMsgBtnClick() {
                if (getCoverVisibility() != View.VISIBLE) return;
            }

            @Override
            public void onLightBtnClick(View v) {
                if (getCoverVisibility() == View.VISIBLE) return;
                // Anchors cannot like their own room. Each tap animates locally, but
                // sendLikeMessage reaches the server only on the first tap.
                if (isAnchor) return;
                flowLikeView.addLikeView(menuView.getLightBtnX());
                sendLikeMessage();
            }

            @Override
            public void onCameraBtnClick() {
                if (streamer != null) {
                    // Switching cameras needs a pusher, so this does nothing for viewers.
                    streamer.onSwitchCameraBtnClick();
                }
            }
        });

        // The listener adds a floating like whenever the chat adapter reports a heart; any
        // exception from the view is printed and dropped.
        messageManager = new ChatController(this, messageListView, menuView, webSocketClient, new LiveMessageAdapter.OnMessageListener() {
            @Override
            public void onHeartReceived() {
                try {
                    if (flowLikeView != null) {
                        flowLikeView.addLikeView(menuView.getLightBtnX());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // flowLikeView is assigned below, after this listener. That is fine only because a double
        // tap cannot arrive before initViews returns.
        final PeriscopeLayout periscope = (PeriscopeLayout) findViewById(R.id.live_periscope);
        SlideGoneRelativeLayout slideGoneRelativeLayout = (SlideGoneRelativeLayout) findViewById(R.id.v_slide_container);
        slideGoneRelativeLayout.setDoubleTapListener(new SlideGoneRelativeLayout.DoubleTapListener() {
            @Override
            public void onDoubleTap(MotionEvent e) {
                // A double tap draws a heart at the finger and a floating like from the light
                // button, but sends no like message.
                periscope.addHeart((int) e.getX(), (int) e.getY() - AppUtils2.getStatusBarHeight(LivePublishActivity.this));
                flowLikeView.addLikeView(menuView.getLightBtnX());
            }
        });

        flowLikeView = (FlowLikeView) findViewById(R.id.flowLikeView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touches go to the detector only when one has been set, and its return value replaces the
        // default.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(motionEvent);
        } else
            return super.onTouchEvent(motionEvent);
    }

    /**
     * Sent on every socket connect as a LOGIN-type message. It always carries the device id, and
     * guests send uid "0".
     */
    private void sendJoinMessage() {
        LiveSendMessage liveSendMessage = new LiveSendMessage();
        liveSendMessage.setT_p(BaseMessage.MsgType.LOGIN.getValue());
        liveSendMessage.setUu(DeviceInfo.deviceId);
        if (AccountUtil.isLoggedIn()) {
            liveSendMessage.setUid(AccountUtil.getUserId());
        } else {
            liveSendMessage.setUid(String.valueOf("0"));
        }
        String json = LiveSendMessage.toJson(liveSendMessage);
        Log.d("join_live", json);
        messageManager.sendText(json);
    }

    /**
     * Asks the server for the state of pullId. Status 1 starts the player and requests the play
     * source. Status -1 opens the live-over page and finishes. Status 0 does the same only when
     * from is 0, the first check after the profile loads, while from 1 (a socket end notice) only
     * records pendingFinish.
     */
    private void fetchLiveOver(final int from) {
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                .getLiveOverResult(this.pullId)
                .enqueue(new DnsFallbackCallBack<LiveOverModel>() {
                    @Override
                    public void onCResponse(Call<BaseModel<LiveOverModel>> call, BaseModel<LiveOverModel> response) {
                        // Everything, including the trailing log line, runs inside the try, so any
                        // exception is printed and dropped instead of escaping the callback.
                        try {
                            if (response != null) {
                                if (response.getCode() == 0) {
                                    if (response != null && response.getDatas() != null) {
                                        if (response.getDatas().getLive_status() == 0) {
                                            uv = response.getDatas().getUv();
                                            if (from == 1) {
                                                pendingFinish = true;
                                            } else if (from == 0) {
                                                // The live-over page reads follow state and identity
                                                // from the profile that AnchorView loaded, so this
                                                // path depends on that profile being present.
                                                IntentUtils.openLiveOver(LivePublishActivity.this, uv, anchorView.getUserModel().getIs_follow(), anchorView.getUserModel().getId(), anchorView.getUserModel().getName(), anchorView.getUserModel().getAvatar(), launchedFromNotification);
                                                //打开直播结束页面后关闭当前页
                                                finish();
                                            }
                                        } else if (response.getDatas().getLive_status() == -1) {
                                            uv = response.getDatas().getUv();
                                            IntentUtils.openLiveOver(LivePublishActivity.this, uv, anchorView.getUserModel().getIs_follow(), anchorView.getUserModel().getId(), anchorView.getUserModel().getName(), anchorView.getUserModel().getAvatar(), launchedFromNotification);
                                            finish();
                                        } else if (response.getDatas().getLive_status() == 1) {
                                            // The player must exist before the source arrives,
                                            // because fetchLiveSource calls play only when player
                                            // is non-null.
                                            startPlayer();
                                            fetchLiveSource();
                                        }
                                    }
                                }
                            }
                            Log.d("live_over", "本次uv：" + response.getDatas().getUv() + "是否关注：" + anchorView.getUserModel().getIs_follow());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<LiveOverModel>> call, Throwable t) {
                        Log.d("live_over", "fail");
                    }
                });
    }

    private void sendLikeMessage() {
        // 点赞消息只发送一次
        if (hasSentLike) return;
        hasSentLike = true;
        // A DI-type message that carries the sender's level and name along with the ids.
        LiveSendMessage liveSendMessage = new LiveSendMessage();
        liveSendMessage.setT_p(BaseMessage.MsgType.DI.getValue());
        liveSendMessage.setUu(DeviceInfo.deviceId);
        liveSendMessage.setUid(AccountUtil.getUserId());
        liveSendMessage.setL(AccountUtil.getLevel());
        liveSendMessage.setN(AccountUtil.getUserName());
        String json = LiveSendMessage.toJson(liveSendMessage);
        messageManager.sendText(json);

    }

    /**
     * Parses once as BaseMessage to route, then parses the same text again into the model for that
     * type. Text that fastjson cannot parse, or whose type is unknown, is dropped.
     */
    private void onMessage(String message) {
        Log.d("msg_text", message);
        BaseMessage baseResult = null;

        try {
            baseResult = JSON.parseObject(message, BaseMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (baseResult == null) {
            return;
        }
        // An l_st of "0" marks the room as ended. The type is not looked at in that case, and
        // fetchLiveOver(1) asks the server to confirm.
        if ("0".equals(baseResult.getL_st())) {
            // 系统消息通知直播结束
            Log.d("live_over", "from message sys");
            fetchLiveOver(1);
        } else {
            BaseMessage.MsgType msgType = BaseMessage.MsgType.fromValue(baseResult.getT_p());
            if (msgType == null) {
                return;
            }
            switch (msgType) {
                case NORMAL:
                    Log.d("msg_text", message);
                    final LiveReceiveMessage receiveMessage = LiveReceiveMessage.fromJson(message);
                    // The user's own messages coming back from the server are not added to chat
                    // again. The count from o_n is applied on the UI thread, with 1 as a fallback
                    // when it is not a number.
                    if (!AccountUtil.getUserId().equals(receiveMessage.getUid())) {
                        messageManager.addMessage(receiveMessage);
                    }
                    if (messageManager != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    onlineCount = Integer.valueOf(receiveMessage.getO_n());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    onlineCount = 1;
                                }
                                updateOnlineNum();
                            }
                        });
                    }
                    break;
                case ONLINE:
                    try {
                        // getString throws when o_n or tc is missing, which abandons the whole
                        // update through the outer catch.
                        JSONObject jsonObject = new JSONObject(message);
                        String onlinenum = jsonObject.getString("o_n");
                        try {
                            onlineCount = Integer.valueOf(onlinenum);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String tc = jsonObject.getString("tc");
                        // tc 可能是被引号包起来的数组字符串，去掉外层引号后再解析
                        if (!TextUtils.isEmpty(tc)) {
                            // For a tc that arrives as a quoted string, such as "[...]" inside
                            // quotes, removing the quote next to each bracket leaves a bare array.
                            // The array is then wrapped as {tc:[...]} so fastjson can fill
                            // OnlineReceive.
                            tc = tc.replace("\"[", "[");
                            tc = tc.replace("]\"", "]");
                            String str = "{tc:" + tc + "}";
                            final OnlineReceive receive = JSON.parseObject(str, OnlineReceive.class);
                            // An empty or unparsable list leaves the current users in place; only
                            // an empty tc string clears them.
                            if (receive != null && receive.getTc() != null && receive.getTc().size() > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onlineUsers = receive.getTc();
                                        updateOnlineNum();
                                        onlineView.updateOnlineList(onlineUsers);
                                    }
                                });
                            }
                        } else {
                            if (onlineUsers != null && onlineUsers.size() > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onlineUsers.clear();
                                        updateOnlineNum();
                                        onlineView.clearOnlineList();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LOGIN:
                    Log.d("msg_text_login", message);
                    // A join notice only updates the count, falling back to 1 as NORMAL does.
                    final LoginModel login = JSON.parseObject(message, LoginModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onlineCount = Integer.valueOf(login.getO_n());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                onlineCount = 1;
                            }
                            updateOnlineNum();
                        }
                    });

                    break;
                case DI:
                case SYS:
                    // Like and system notices go straight into chat, whoever sent them.
                    final LiveReceiveMessage sysMessage = LiveReceiveMessage.fromJson(message);
                    messageManager.addMessage(sysMessage);
                    break;
                case GIFT:
                    Log.d("msg_text_gift", message);
                    final LiveReceiveMessage giftMessage = LiveReceiveMessage.fromJson(message);
                    // For the chat line the template is filled with an empty gift name; showGift
                    // fills the same template with the real name for the animation.
                    String text = this.getString(R.string.text_live_gift_give, "");
                    giftMessage.setC(text);
                    // Only gifts whose g_v is 0 appear in chat, and the animation is decided
                    // separately by sender.
                    if (giftMessage.getG_v() == 0) {
                        messageManager.addMessage(giftMessage);
                    }
                    // Own gifts are not animated from the server's echo, because the local send
                    // path through showGiftAnim already animates them.
                    if (!giftMessage.getUid().equals(userId)) {
                        showGift(giftMessage);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private int displayedOnlineNum;

    /**
     * With fewer than 10 listed users, the smaller of list size and count is shown; otherwise the
     * count is shown. For example, 3 users and a count of 50 show 3, and 12 users and a count of
     * 50 show 50.
     */
    private void updateOnlineNum() {
        if (onlineUsers != null && onlineUsers.size() >= 0 && onlineUsers.size() < 10)
            displayedOnlineNum = Math.min(onlineUsers.size(), onlineCount);
        else displayedOnlineNum = onlineCount;

        final String onlineText = "直播\n" + displayedOnlineNum;
        anchorView.updateOnlineNum(onlineText);
    }

    /**
     * Turns a received gift into an animation entry. The key is the gift id followed by the sender
     * id, so gift "7" from user "42" gives "742".
     */
    private void showGift(LiveReceiveMessage receiveMessage) {
        GiftModel giftModel = GiftController.findGiftById(receiveMessage.getGid());
        GiftAnimModel giftAnimModel = new GiftAnimModel();
        giftAnimModel.setUserId(receiveMessage.getGid() + receiveMessage.getUid());

        // A missing or non-numeric g_c counts as one gift: "3" gives 3, and "x" or null gives 1.
        if (receiveMessage.getG_c() == null) {
            giftAnimModel.setNum(1);
        } else {
            try {
                giftAnimModel.setNum(Integer.parseInt(receiveMessage.getG_c()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                giftAnimModel.setNum(1);
            }
        }

        giftAnimModel.setAvatar(receiveMessage.getH());
        giftAnimModel.setName(receiveMessage.getN());
        giftAnimModel.setDescription(getString(R.string.text_live_gift_give, giftModel.getName()));
        giftAnimModel.setGiftId(receiveMessage.getGid());

        giftAnimShowController.addGift(giftAnimModel);
    }

    /**
     * Keeps the screen on, sets a default push address and builds the pusher on the preview
     * container, leaving it stopped and paused. Real pushing begins only when setRtmpUrl calls
     * startPlay.
     */
    private void startStreaming() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rtmpUrl = String.format("rtmp://publish.video.example/ucloud/%s", AccountUtil.getUserId());

        initStreamCallback();
        // With streamEnabled at 0 no pusher exists, and the null checks below skip every pusher
        // call.
        if (streamEnabled != 0) {
            streamer = new StreamPusher(this, streamCallback);
            if (streamer != null) {
                streamer.setPreviewContainer(ksContainer);
                streamer.stopPlay();
            }
        }

        if (streamer != null) {
            streamer.pause();
        }
    }

    private void initStreamCallback() {
        streamCallback = new StreamPusher.PlayerListener() {
            @Override
            public void onStart() {
                // Pushing has begun: overlays appear, and the preview and loading dialog go away.
                // On the anchor path setRtmpUrl is reached only through onPreviewStart, which
                // creates loadingDialog first.
                setLiveViewsVisibility(View.VISIBLE);
                closeLiveImage.setVisibility(View.VISIBLE);
                previewView.setVisibility(View.GONE);
                loadingDialog.dismiss();
                //重新建立 WebSocket 连接
                if (webSocketClient != null) {
                    // Any open socket is closed and connected again, so the join message and
                    // timers start for this session.
                    if (webSocketClient != null && webSocketClient.getClient() != null && webSocketClient.getClient().isConnected()) {
                        webSocketClient.getClient().close();
                    }
                    webSocketClient.connect(getWebSocketUrl());
                }

            }

            @Override
            public void onStop() {
                // A stopped push shows the network error dialog, which leads back to preview.
                showNetworkError();
            }

            @Override
            public void onError() {
                try {
                    // Errors and completion close the socket; an exception here, for example from
                    // a missing client, is printed and ignored.
                    webSocketClient.getClient().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                try {
                    webSocketClient.getClient().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private String getWebSocketUrl() {
        String streamId = TextUtils.isEmpty(pullId) ? AccountUtil.getUserId() : pullId;
        if (RpcHelper.getConfiguredBaseUrl() != null) {
            return RpcHelper.getConfiguredBaseUrl().replaceFirst("^http", "ws") + "websocket_v56?suid=" + streamId;
        }
        return String.format("ws://live.video.example:8001/websocket_v56?suid=%s", streamId);
    }

    private void startPlayer() {
        // Viewer only. The overlays appear at once, but the cover stays until the player's
        // onStart.
        setLiveViewsVisibility(View.VISIBLE);
        if (playerEnabled != 0) {
            player = new IjkPlayerPresenter(this);
            player.start();
            player.prepare();
        }
        player.setCallback(new BasePlayerPresenter.PlayerCallback() {
            @Override
            public void onStart() {
                // Playback start is where the viewer's socket first connects and the cover goes
                // away, which unlocks share, gift and like.
                if (reconnectDialog != null && reconnectDialog.isShowing()) {
                    reconnectDialog.dismiss();
                }
                if (webSocketClient != null) {
                    webSocketClient.connect(getWebSocketUrl());
                }
                setCoverVisibility(View.GONE);
                debugInfoText.setText(((IjkPlayerPresenter) player).getLogBuilder().toString());
            }

            @Override
            public void onStop() {
                // When playback ends, the viewer goes to the live-over page with the uv last
                // stored by fetchLiveOver.
                IntentUtils.openLiveOver(LivePublishActivity.this, uv, anchorView.getUserModel().getIs_follow(), anchorView.getUserModel().getId(), anchorView.getUserModel().getName(), anchorView.getUserModel().getAvatar(), launchedFromNotification);
                finish();
            }
        });
        // The viewer's gift controller targets the watched anchor.
        giftManager = new GiftController(this, pullId);

        // While the gift dialog is open it hides menu and chat, and it restores them on cancel;
        // setLiveViewsVisibility leaves the menu alone while the dialog shows.
        giftManager.setListener(new GiftController.GiftDialogListener() {
            @Override
            public void onShow2() {
                menuView.setVisibility(View.GONE);
                messageListView.setVisibility(View.GONE);
            }

            @Override
            public void onCancel2() {
                menuView.setVisibility(View.VISIBLE);
                messageListView.setVisibility(View.VISIBLE);
            }
        });
        // Every send, single or counted, goes to showGiftAnim, which filters counts lower than the
        // current combo.
        giftManager.setDialogListener(new LivePresentDialog.GiftSendListener() {
            @Override
            public void onGiftSent(String giftId) {
                showGiftAnim(giftId, 1);
            }

            @Override
            public void onGiftSentCount(String giftId, int giftCount) {
                showGiftAnim(giftId, giftCount);
            }
        });
        onlineView.setAnchor(false);
        // The click report is posted one second later on the main handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportLiveClick();
            }
        }, 1000);
    }

    /**
     * A count of 1 restarts the run, and a later count below giftLevel is dropped. For example,
     * counts 1, 3 and 5 each animate and leave giftLevel at 5, then 4 is dropped, and 1 starts
     * over.
     */
    private void showGiftAnim(String giftId, int count) {
        if (count==1)
            giftLevel = 1;
        if (count<giftLevel){
            return;
        }else{
            giftLevel = count;
        }

        GiftAnimModel giftAnimModel = new GiftAnimModel();
        // This local variable hides the userId field. The key is the gift id plus the user's own
        // id, the same format showGift uses for other senders.
        String userId = giftId + LivePublishActivity.this.userId;
        giftAnimModel.setUserId(userId);
        giftAnimModel.setNum(count);
        giftAnimModel.setAvatar(userAvatar);
        giftAnimModel.setName(AccountUtil.getUserName());
        giftAnimModel.setGiftId(giftId);
        GiftModel giftModel = GiftController.findGiftById(giftId);
        giftAnimModel.setDescription(String.format(getString(R.string.text_live_gift_give), giftModel.getName()));

        giftAnimShowController.addGift(giftAnimModel);

        // Both keys end with the same user id, so showGift runs again only when the sent gift
        // differs from the dialog's current selection.
        if (!(giftManager.getSelectedId() + LivePublishActivity.this.userId).equals(userId)) {
            giftAnimShowController.showGift();
        }
    }

    /**
     * Shows or hides the in-room overlays together; the argument is a View visibility constant
     * such as GONE or VISIBLE.
     */
    private void setLiveViewsVisibility(int view) {
        closeLiveImage.setVisibility(view);
        anchorView.setVisibility(view);
        onlineView.setVisibility(view);
        if (giftManager != null && !giftManager.isShowing()) {
            menuView.setVisibility(view);
        }
        messageListView.setVisibility(view);
    }

    /**
     * The mode is read from pullId. The anchor's pusher gets toggleFlash and a viewer's player
     * gets attachView; exceptions are printed and ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("LivePublishActivity", "startPre");
        try {
            if (TextUtils.isEmpty(this.pullId)) {
                if (streamer != null) {
                    streamer.toggleFlash();
                }
            } else {
                if (player != null) {
                    player.attachView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the pusher or the player on every pause. The field keeps its reference, so onResume
     * still reaches the same object.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("LivePublishActivity", "onPause");
        if (TextUtils.isEmpty(this.pullId)) {
            if (streamer != null) {
                streamer.release();
            }
        } else {
            if (player != null) {
                player.release();
            }
        }
    }

    /**
     * Marks the activity as finishing before the socket can report an error, so onError does not
     * reconnect. messageManager is always set by initViews.
     */
    @Override
    public void finish() {
        super.finish();
        finishing = true;
        if (streamer != null) {
            streamer.setPaused(finishing);
        }
        messageManager.stopMessageTask();
        messageManager.stopHeartbeat();
    }

    /**
     * Anchors must confirm before ending the live. Viewers leave directly, opening the main screen
     * first when they came from a notification, or from a VIEW scheme link with type "0".
     */
    @Override
    public void onBackPressed() {
        if (isAnchor) {
            confirmEndLive();
        } else {
            if (launchedFromNotification) {
                IntentUtils.openMainActivityForScheme(LivePublishActivity.this, fromViewAction);
                super.onBackPressed();
            } else {
                // A null type from the link is caught by the isEmpty test before equals is called.
                if (!TextUtils.isEmpty(schemeType) && schemeType.equals("0") & fromViewAction) {
                    IntentUtils.openMainActivityForScheme(this, fromViewAction);
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * Stops media by mode, closes the socket and chat timers, clears gifts, and unregisters the
     * Home receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (TextUtils.isEmpty(this.pullId)) {
            if (streamer != null) {
                streamer.resume();
            }
        } else {
            if (player != null) {
                player.stop();
            }
        }
        // webSocketClient is created in initViews, so only its client needs a null check.
        if (webSocketClient.getClient() != null) {
            webSocketClient.getClient().close();
        }
        if (messageManager != null) {
            messageManager.stopMessageTask();
            messageManager.stopHeartbeat();
        }
        // giftAnimShowController is always created in initViews, so it is safe to touch
        // whenever giftManager exists.
        if (giftManager != null) {
            giftManager.clearGifts();
            giftAnimShowController.onDestroy();
        }
        // The receiver field is set at construction and never reassigned, so this branch always
        // runs and pairs with the register in onCreate.
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    /**
     * Close button handler with the public (View) signature used by android:onClick. It branches
     * like back, except that viewers who came from a link are not sent to the main screen.
     */
    public void onStopStreamingBtnClick(View v) {
        if (isAnchor) {
            confirmEndLive();
        } else {
            if (launchedFromNotification) {
                IntentUtils.openMainActivityForScheme(LivePublishActivity.this, fromViewAction);
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 0 is forwarded to the pusher. A profile's 1830 or 1831 with data is ignored, 100
        // refreshes the gold hint, and any other code closes the activity.
        if (resultCode == 0) {
            if (streamer != null) {
                streamer.onActivityResult(requestCode, resultCode, data);
            }
            Log.i("LivePublishActivity", "lifecycle->demo->permissions granted");
        }
        else if ((resultCode == 1830 || resultCode == 1831) && data != null) {
            // 此返回码不做处理
        } else if (resultCode == 100) {
            // giftManager is assigned in both modes, by initAnchorMode or by startPlayer. The hint
            // becomes the stored gold balance as text.
            giftManager.setHint("" + PreferenceUtils.getUserAccountGold(this));
        } else {
            finish();
            Log.i("LivePublishActivity", "lifecycle->demo->permissions denied");
        }
    }

    /**
     * Dismisses the loading dialog and, unless an error dialog is already showing, creates one
     * whose confirm button puts the anchor back into preview.
     */
    private void showNetworkError() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (networkErrorDialog == null || !networkErrorDialog.isShowing()) {
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    setLiveViewsVisibility(View.GONE);
                    previewView.setVisibility(View.VISIBLE);
                }
            };
            networkErrorDialog = DialogHelper.createGeneralDialog(this, click, null, "", "网络连接失败，请重试", "确定", "");
        }
    }

    // 解析 scheme 跳转参数，取到 suid 时返回 true
    private boolean parseScheme() {
        // Counts only a URI whose scheme matches the app's string resource and that carries a
        // non-empty suid. schemeType is taken from type even when suid is missing.
        boolean result = false;
        String scheme = getIntent().getScheme();
        String tangdouscheme = getResources().getString(R.string.tangdouscheme);
        if (!TextUtils.isEmpty(scheme)) {
            if (scheme.equals(tangdouscheme)) {
                Uri uri = this.getIntent().getData();
                if (uri != null) {
                    String id = uri.getQueryParameter("suid");
                    schemeType = uri.getQueryParameter("type");
                    if (!TextUtils.isEmpty(id)) {
                        result = true;
                        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                            fromViewAction = true;
                        }
                        this.pullId = id;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Storing the address and starting the push happen together; with no pusher only the field
     * changes.
     */
    private void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
        if (streamer != null) {
            streamer.startPlay(this.rtmpUrl);
        }
    }

    /**
     * 获取直播源地址：主播取推流地址，观众取播放地址
     */
    private void fetchLiveSource() {
        // Uses the same status endpoint as fetchLiveOver; the anchor asks about its own id.
        String suid = isAnchor ? AccountUtil.getUserId() : pullId;
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                .getLiveOverResult(suid)
                .enqueue(new DnsFallbackCallBack<LiveOverModel>() {
                    @Override
                    public void onCResponse(Call<BaseModel<LiveOverModel>> call, BaseModel<LiveOverModel> response) {
                        if (response.getDatas() != null) {
                            // Only a live_access of 1 yields a source. The anchor pushes to the
                            // record address, and a viewer plays the play address if a player
                            // exists. Any other value, or a failure, leaves the screen as it is,
                            // loading dialog included.
                            if (response.getDatas().getLive_access() == 1) {
                                LiveSource source = response.getDatas().getSource();
                                if (isAnchor) {
                                    setRtmpUrl(source.getRecord());
                                } else if (player != null) {
                                    player.play(source.getPlay());
                                }
                            }
                        }
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<LiveOverModel>> call, Throwable t) {

                    }
                });
    }

    /**
     * Only the confirm button ends the live; the negative button has a null listener.
     */
    private void confirmEndLive() {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                endLive();
            }
        };
        DialogHelper.createGeneralDialog(this, click, null, "", "确定结束直播吗", "确定", "取消");
    }

    /**
     * Tells the server the live is over and then finishes in every outcome: success, failure and
     * an error message all reach finishLive.
     */
    private void endLive() {
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                .overLive()
                .enqueue(new DnsFallbackCallBack<Object>() {
                    @Override
                    public void onCResponse(Call<BaseModel<Object>> call, BaseModel<Object> response) {
                        finishLive();
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<Object>> call, Throwable t) {
                        finishLive();
                    }

                    @Override
                    public void onErrorMessage(String errorMessage) {
                        super.onErrorMessage(errorMessage);
                        finishLive();
                    }
                });
    }

    private void finishLive() {
        // The push is stopped only while recording, and the socket is closed only while connected.
        if (streamEnabled != 0 && streamer != null) {
            if (streamer.isRecording()) {
                Log.d("LivePublishActivity", "--->结束直播");
                streamer.stopStream();
            }
        }
        if (webSocketClient != null && webSocketClient.getClient() != null && webSocketClient.getClient().isConnected()) {
            webSocketClient.getClient().close();
        }

        finishing = true;
        if (streamer != null) {
            streamer.setPaused(finishing);
        }
        finish();
    }

    /**
     * Reports a viewer's entry with the source labels and the watched id; both result callbacks
     * are empty.
     */
    private void reportLiveClick() {
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                .liveOnclick(sourceName, clientModule, pullId)
                .enqueue(new DnsFallbackCallBack<Object>() {
                    @Override
                    public void onCResponse(Call<BaseModel<Object>> call, BaseModel<Object> response) {

                    }

                    @Override
                    public void onCFailure(Call<BaseModel<Object>> call, Throwable t) {

                    }
                });
    }

    // Home 键监听
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        // The reason extra of ACTION_CLOSE_SYSTEM_DIALOGS names what closed the system dialogs;
        // these are its key and the two values checked.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Pressing Home calls endLive in both modes, so a viewer also sends the end
                // request and finishes. The recent-apps reason does nothing.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    Log.d("LivePublishActivity", "take home key");
                    endLive();
                } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                }
            }
        }
    };
}
