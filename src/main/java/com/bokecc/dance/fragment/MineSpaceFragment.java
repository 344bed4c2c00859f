/*
 * Shows one user's space page: a pull-to-zoom header with profile, level, medal and follow
 * controls above a two-column staggered grid of either that user's uploaded videos (tab 0) or
 * liked videos (tab 1), each paged by a cursor taken from the last loaded item's id. onCreateView
 * binds views, runs initData once (read the launch intent, build the list, then start the profile,
 * recommendation and first video requests) and then wires upload tracking. Upload tracking
 * combines a bound upload service, two broadcast receivers and a one-second Timer whose task posts
 * to uiHandler, which shows a progress header and a placeholder grid item. tabType, the two cached
 * lists, their cursors and the loading flags are shared by the scroll, pull, tab and network
 * callbacks.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageSizeUtil;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UploadTask;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.PhotoActivity;
import com.bokecc.dance.adapter.GridSpacingDecoration;
import com.bokecc.dance.adapter.SpaceVideoAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.OnItemStateListener;
import com.bokecc.dance.models.VideoUserProfile;
import com.bokecc.dance.sdk.UploadItem;
import com.bokecc.dance.sdk.UploadManager;
import com.bokecc.dance.sdk.UploadService;
import com.bokecc.dance.task.FollowManager;
import com.bokecc.dance.views.BigLevelView;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.pulltozoomview.HeaderAdapterWrapper;
import com.bokecc.dance.views.pulltozoomview.PullToZoomBase;
import com.bokecc.dance.views.pulltozoomview.PullToZoomRecyclerViewEx;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.PolicyModel;
import com.ixdatia.datasdk.model.Profileinfo;
import com.ixdatia.datasdk.model.RecommendFollowModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

/**
 * Implements the item-state callbacks: onStateChanged switches or reloads a tab and getState
 * reports the current tabType.
 */
public class MineSpaceFragment extends BaseFragment implements OnItemStateListener {

    private final static String TAG = MineSpaceFragment.class.getSimpleName();
    /**
     * Sentinel ids for the placeholder entry that stands for the video being uploaded;
     * showVideoList and removeUploadingItem compare entry ids against these two values to detect
     * the placeholder and its failed form.
     */
    public static String UPLOADING_VIDEO_ID = "-1";
    public static String UPLOAD_FAILED_VIDEO_ID = "-2";
    public static String PENDING_VIDEO_ID = "-3";
    private Activity activity;
    private Profileinfo profileInfo;
    private UploadService.UploadBinder uploadBinder;
    private Intent uploadIntent;
    private FollowManager followHelper;
    /**
     * User whose space is shown; taken from the int "uid" extra, then a string "uid" extra, or the
     * scheme URI, and left at 0 when none of these parse.
     */
    private int userId;
    private boolean isSelf;
    private boolean isFollowed;
    private LinearLayout followButtonContainer;
    private RelativeLayout followContainer;
    private LinearLayout followLayout;
    /**
     * 0 selects the uploaded-video list and 1 the liked list; scroll paging, markPositions and
     * showVideoList all branch on it.
     */
    private int tabType = 0;
    private BigLevelView levelView;
    /**
     * Local fan count parsed from fans_num, adjusted by updateFollowState so the label changes
     * after follow or unfollow without reloading the profile.
     */
    private int fansCount;
    private TextView followersText;
    private TextView followingText;
    private TextView followButtonText;
    private CircleImageView avatarImage;
    private ImageView avatarMask;
    private View zoomView;
    private ImageView zoomImage;
    /**
     * Set when storage permission is requested for a cover change, so onRequestPermissionsResult
     * knows to open the image chooser.
     */
    private boolean awaitingPermission;
    /**
     * True while an upload is known to be running; updateEmptyView uses it to avoid the empty
     * state for the owner during an upload.
     */
    private boolean isUploading;
    /**
     * Keeps the progress handler from calling showUploadHeader on every one-second tick.
     */
    private boolean isUploadHeaderShown;

    private int fromKey = -1;

    private String profilePid = "0";
    /**
     * Optional search filter sent with the next video request; cleared after each video response
     * so later pages are unfiltered.
     */
    private String searchKey;
    private String currentUploadId;
    /**
     * Id of the last loaded uploaded video, sent as the cursor for the next page; 0 asks for the
     * first page.
     */
    private int videoCursor = 0;
    private int likeCursor = 0;
    /**
     * Set when a page came back shorter than the server page size; onBottom stops requesting more
     * for that tab.
     */
    private boolean isVideoEnd = false;
    private boolean isLikeEnd = false;
    /**
     * Counts successful video pages and is sent with the cursor; reset to 0 on refresh.
     */
    private int videoOffset = 0;
    /**
     * Guards against overlapping requests per tab; set before enqueueing and cleared in the
     * response and failure callbacks.
     */
    private boolean isLoadingVideo = false;
    private boolean isLoadingLike = false;
    /**
     * Running 1-based positions and page numbers stamped onto each loaded item by markPositions.
     */
    private int likePosition = 1;
    private int videoPosition = 1;
    private int videoPage = 1;
    private int likePage = 1;
    private List<VideoUserProfile> videoList = new ArrayList<>();
    private List<VideoUserProfile> likeList = new ArrayList<>();
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Item decorations stack when added twice, so this keeps the spacing decoration to a single
     * instance.
     */
    private boolean isDecorationAdded = false;
    private SpaceVideoAdapter<VideoUserProfile> adapter;
    private PullToZoomRecyclerViewEx pullZoomView;
    private ImageView searchButton;
    private TextView userNameText;
    private ImageView headerMask;
    private RelativeLayout headerTitleBar;

    private ImageView searchButton1;
    private TextView userNameText1;
    private ImageView headerLine;
    private View headerView;
    private ImageView changeCoverButton;
    /**
     * Prevents a second profile request while one is in flight.
     */
    private boolean isLoadingProfile = false;
    /**
     * Forces onStateChanged to reload the video tab instead of reusing videoList; set on return
     * from the search screen.
     */
    private boolean forceReloadVideos = false;

    /**
     * Fields below are filled from an upload error broadcast by handleUploadIntent and passed to a
     * new UploadTask to restart the upload.
     */
    private String fromTemplate = "-1";
    private String imageId = "null";
    private String cameraIndex = "0";
    private String backgroundNum = "0";
    private String uploadTag;
    private String uploadDesc;
    private PolicyModel uploadPolicy;
    private long uploadTime;
    private String selectActiveId;
    private String filePath;
    private boolean isTinyVideo;
    private String uploadId;
    private String uploadTitle;
    private String videoId;
    private String coverPath;
    private List<UploadItem> uploadingItems;
    private UploadStatusReceiver uploadStatusReceiver;
    private UploadErrorReceiver uploadErrorReceiver;
    private VideoUserProfile uploadingProfile;
    private boolean isUploadServiceBound;
    /**
     * Fires pollTask every second from setupUpload until onDestroy cancels it.
     */
    private Timer pollTimer = new Timer();
    private boolean isPollScheduled = false;
    /**
     * Incremented on each restart in handleUploadIntent; once above maxRetryCount the error
     * receiver asks the user instead of retrying on its own.
     */
    private int uploadRetryCount = 0;
    private final int maxRetryCount = 10;
    /**
     * Holds the fragment through a weak reference, so the timer thread alone does not keep the
     * fragment reachable.
     */
    private TimerTask pollTask = new UploadPollTask(this);
    private Handler uiHandler = new UploadProgressHandler(this);
    private boolean isFromScheme = false;
    private String schemeType = "0";
    private boolean isFromSplash;
    long lastLoadTime;
    private ServiceConnection uploadConnection;
    private RelativeLayout headerTitleBar1;
    private ImageView backButton;
    private ImageView backButton1;
    @BindView(R.id.rl_medal_hint_container)
    RelativeLayout mRlMedalHintContainer;// 勋章提示
    @BindView(R.id.tv_medal_hint_dispose)
    TextView mTvHintDispose;
    @BindView(R.id.tv_medal_hint_tip)
    TextView mMedalHintTip;
    private ImageView levelIcon;
    private View bigLevelLayout;
    private HeaderAdapterWrapper.HeaderItem headerAdapter;
    private View rootView;
    private ImageView toggleButton;
    /**
     * The %s is filled with the profile name in shareProfile.
     */
    private final String shareFormat = "好友[%s]的空间视频太精彩，千万不能错过！";

    private ImageView metalIcon;

    public static MineSpaceFragment newInstance() {
        MineSpaceFragment fragment = new MineSpaceFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the intent, resources, services and receivers used throughout; most methods
        // assume it is set.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // Binding must come before initIfEmpty, because initData reaches the bound medal-hint
        // container through initBackButtons.
        ButterKnife.bind(this, rootView);
        // Builds everything first, so setupUpload can rely on the adapter and lists that the
        // upload callbacks touch.
        initIfEmpty();
        setupUpload();
        return rootView;
    }

    /**
     * Reads the launch intent, builds the pull-to-zoom grid and its listeners, then starts the
     * profile, recommendation and first video requests. The adapter is created before loadProfile
     * and attached only after the header views are found, and the header item is added after
     * setAdapter.
     */
    private void initData() {
        try {
            // A string "uid" extra makes getIntExtra return the default 0, which the fallback
            // below then parses from the extras bundle.
            userId = activity.getIntent().getIntExtra("uid", 0);
        } catch (Exception e) {
        }
        isFromScheme = false;
        // Runs after the intent extra, so a uid in the scheme URI replaces it; isFromScheme is
        // reset first so a reused intent without the scheme leaves it false.
        parseSchemeUri();
        profilePid = activity.getIntent().getStringExtra("pid");
        fromKey = activity.getIntent().getIntExtra("fromkey", -1);
        if (userId == 0) {
            try {
                userId = Integer.valueOf((String) activity.getIntent().getExtras().get("uid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Compares string forms; for example userId 123 matches an account id of "123" only when
        // logged in.
        isSelf = AccountUtil.isLoggedIn() && (userId + "").equals(AccountUtil.getUserId());
        isUploading = activity.getIntent().getBooleanExtra("isupdate", false);
        StatisticsUtils.recordEvent(activity.getApplicationContext(), "EVENT_PROFILE_SPACE_NUM_NEW", "2");
        StatisticsUtils.recordEvent(activity.getApplicationContext(), "EVENT_PROFILE_SPACE_NUM_FOUR_FIVE_NEW");
        Log.e(TAG, "mSuid : " + userId + "mPid  : " + profilePid);

        isFromSplash = activity.getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false);

        findTopViews();
        // The solid title bar starts fully transparent and fades in through the scroll listener
        // below.
        headerTitleBar.setAlpha(0f);
        pullZoomView = rootView.findViewById(R.id.user_video_listview);
        // With no item animator, the inserts and full redraws from showVideoList appear without
        // change animations.
        pullZoomView.getPullRootView().setItemAnimator(null);
        pullZoomView.setVisibility(View.VISIBLE);

        View header = LayoutInflater.from(activity).inflate(R.layout.layout_header_user_profile, null);
        // Wraps the profile header layout as header item 0 of the grid; addHeaderView installs it
        // once the adapter exists.
        headerAdapter = new HeaderAdapterWrapper.HeaderItem<>(0, new RecyclerView.ViewHolder(header) {
            @Override
            public String toString() {
                return super.toString();
            }
        });

        // Loads the next page of whichever tab is showing when the list hits bottom, unless that
        // tab already reached its end; loadUserVideos and loadLikeVideos also ignore calls while a
        // request is running.
        pullZoomView.getPullRootView().addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                Log.d(TAG, "loading old data");
                if (tabType == 0) {
                    if (!isVideoEnd) {
                        loadUserVideos(false);
                    }
                } else {
                    if (!isLikeEnd) {
                        loadLikeVideos(false);
                    }
                }
            }
        });

        pullZoomView.getPullRootView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Sum of all vertical scroll deltas, so it approximates the distance scrolled from the
            // top.
            private int scrolledY = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledY = scrolledY + dy;
                // Cross-fades the two title bars over the first 400 px; at 200 px both the overlay
                // bar and mask sit at 0.5 while the solid bar and divider line sit at 0.5 too, and
                // by 400 px the solid bar alone is fully shown.
                float alpha = (float) scrolledY / 400;
                headerTitleBar1.setAlpha(1f - alpha);
                headerMask.setAlpha(1f - alpha);
                headerTitleBar.setAlpha(alpha);
                headerLine.setAlpha(alpha);
            }
        });

        pullZoomView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int state) {
            }

            @Override
            public void onPullZoomEnd() {
                // Releasing a pull-to-zoom acts as pull-to-refresh for the current tab.
                refreshData();
            }
        });
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        pullZoomView.setHideHeader(false);
        pullZoomView.setZoomEnabled(true);
        pullZoomView.setParallax(false);
        // big header
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenWidth = displayMetrics.widthPixels;
        // Header height is 15/16 of the screen width; a 1080 px wide screen gives 67.5 × 15 =
        // 1012.5, truncated to 1012 px.
        int mHeaderHeight = (int) (15.0f * (mScreenWidth / 16.0f));
        AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(mScreenWidth, mHeaderHeight);
        pullZoomView.setHeaderLayoutParams(headerLayoutParams);

        adapter = new SpaceVideoAdapter<>(activity);
        adapter.setUserId(userId);
        adapter.setMineFragment(this);
        adapter.setShowAvatar(false);
        findHeaderViews();
        findZoomViews();
        loadProfile();
        setClickListeners();
        loadRecommend();
        pullZoomView.setAdapter(adapter, layoutManager);
        // 4dp converted to pixels for the current density, for example 12 px at density 3.
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources()
                .getDisplayMetrics());
        SparseArray<GridSpacingDecoration.SpacingConfig> configs = new SparseArray<>();
        configs.put(StaggeredGridLayoutManager.VERTICAL, new GridSpacingDecoration.SpacingConfig(
                spacing, spacing, true, true));
        if (!isDecorationAdded) {
            pullZoomView.getPullRootView().addItemDecoration(new GridSpacingDecoration(configs, true));
            isDecorationAdded = true;
        }
        // Without a network only the profile request's offline toast appears; the first video page
        // is then requested later by refreshes or tab changes.
        if (NetWorkHelper.isNetworkAvailable(activity.getApplicationContext())) {
            loadUserVideos(true);
        }
        addHeaderView();
        initBackButtons();
    }

    /**
     * Each title bar has its own back button, one drawn over the cover and one on the solid bar,
     * so both get icons and are made visible.
     */
    private void initBackButtons() {
        backButton1.setImageResource(R.drawable.icon_space_return1);
        backButton.setImageResource(R.drawable.icon_space_return2);
        hideMedalHint();
        backButton.setVisibility(View.VISIBLE);
        backButton1.setVisibility(View.VISIBLE);
    }

    private void hideMedalHint() {
        mRlMedalHintContainer.setVisibility(View.GONE);
    }

    private void findTopViews() {
        headerTitleBar = rootView.findViewById(R.id.profile_header_title);
        headerTitleBar1 = rootView.findViewById(R.id.profile_header_title1);
        backButton = rootView.findViewById(R.id.iv_return);
        backButton1 = rootView.findViewById(R.id.iv_return1);
        searchButton = rootView.findViewById(R.id.iv_search);
        searchButton1 = rootView.findViewById(R.id.iv_search1);
        userNameText = rootView.findViewById(com.bokecc.tinyvideo.R.id.tv_user_name);
        userNameText1 = rootView.findViewById(R.id.tv_user_name1);
        headerLine = rootView.findViewById(R.id.iv_line);
        headerMask = rootView.findViewById(R.id.iv_profile_mask);
    }

    private void findZoomViews() {
        // The zoom image is handed back to the pull view, which scales it while the user pulls
        // down.
        zoomView = pullZoomView.getZoomView();
        zoomImage = zoomView.findViewById(R.id.iv_zoom);
        pullZoomView.setIv_zoom(zoomImage);
    }

    private void findHeaderViews() {
        headerView = pullZoomView.getHeaderView();
        avatarMask = headerView.findViewById(R.id.iv_avatar_mask);
        avatarImage = headerView.findViewById(com.bokecc.tinyvideo.R.id.avatar);
        levelIcon = headerView.findViewById(R.id.iv_profile_level);
        followersText = headerView.findViewById(R.id.followers);
        followingText = headerView.findViewById(R.id.following);
        followButtonContainer = headerView.findViewById(R.id.ll_follow);
        followContainer = headerView.findViewById(R.id.rl_follow_container);
        followButtonText = headerView.findViewById(R.id.tv_profile_follow);
        toggleButton = headerView.findViewById(R.id.iv_toggle);
        followLayout = headerView.findViewById(R.id.follow_layout);
        bigLevelLayout = headerView.findViewById(R.id.layout_big_level);
        levelView = new BigLevelView(activity, bigLevelLayout);
        changeCoverButton = headerView.findViewById(R.id.iv_change_cover);
        metalIcon = headerView.findViewById(R.id.iv_metal);
    }

    /**
     * Resets the current tab's cursor and page, resets both running positions, and clears any
     * search key, then forces a reload through onStateChanged.
     */
    private void refreshData() {
        Log.d(TAG, "开始刷新-->" + tabType);
        searchKey = "";
        likePosition = 1;
        videoPosition = 1;
        if (tabType == 0) {
            videoCursor = 0;
            videoPage = 1;
        } else {
            likeCursor = 0;
            likePage = 1;
        }
        onStateChanged(tabType, true);
    }

    /**
     * Copies profileInfo into the header: medal, avatar, cover, counts, level badge, name, follow
     * button and cover margins. Only the medal, avatar and adapter steps run when profileInfo is
     * null; everything else needs a loaded profile.
     */
    private void updateProfileUi() {
        adapter.setShowSignatureHint(isSelf);
        adapter.setProfileInfo(profileInfo);
        if (profileInfo != null && !TextUtils.isEmpty(profileInfo.head_medal)) {
            metalIcon.setVisibility(View.VISIBLE);
            // A ".gif" suffix picks the animated loader; any other medal URL loads as a still
            // image.
            if (profileInfo.head_medal.endsWith(".gif")) {
                ImageLoader.loadGif(UrlUtils.formatUrl(profileInfo.head_medal), metalIcon);
            } else {
                ImageLoader.loadImage(UrlUtils.formatUrl(profileInfo.head_medal), metalIcon);
            }
        } else {
            metalIcon.setVisibility(View.GONE);
        }

        if (profileInfo != null && !TextUtils.isEmpty(profileInfo.avatar_big))
            ImageLoader.loadImage(UrlUtils.formatUrl(profileInfo.avatar_big), avatarImage, R.drawable.default_round_head, R.drawable.default_round_head, 200, 200);
        else
            avatarImage.setImageResource(R.drawable.default_round_head);

        if (profileInfo != null && !TextUtils.isEmpty(profileInfo.space_pic)) {
            ImageLoader.loadImageSized(UrlUtils.formatUrl(profileInfo.space_pic), zoomImage, 640, 640);
        }

        if (profileInfo != null) {
            followersText.setText("关注  " + UrlUtils.formatCount(profileInfo.follow_num));
            // followersText shows follow_num and followingText shows fans_num; the click handlers
            // in setClickListeners follow the same pairing.
            followingText.setText("粉丝  " + UrlUtils.formatCount(profileInfo.fans_num));
        }
        // A missing or non-numeric fans_num makes Integer.valueOf throw NumberFormatException,
        // which leaves the fan count at 0.
        try {
            if (profileInfo != null)
                fansCount = Integer.valueOf(profileInfo.fans_num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            fansCount = 0;
        }

        if (profileInfo != null) {
            // level_teach values other than 0 and 3 show the small level icon; 1, 4, 5 and 6 get
            // their own drawables, and any other value keeps whatever image the icon already had.
            if (profileInfo.level_teach != 0 && profileInfo.level_teach != 3) {
                // Local copy shadowing the field; stays 0 when the account id is missing or not a
                // number.
                int userId = 0;
                try {
                    userId = Integer.parseInt(AccountUtil.getUserId());
                } catch (Exception e) {

                }
                if (AccountUtil.isLoggedIn() && profileInfo.id == userId) {
                    followLayout.setVisibility(View.VISIBLE);
                } else {
                    // For other viewers the follow row is measured unconstrained so it can be
                    // centred in a 78dp band; for example a 90 px tall row at density 3 gets a
                    // bottom margin of 234 / 2 − 45 = 72 px.
                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    followButtonContainer.measure(w, h);
                    int hh = followButtonContainer.getMeasuredHeight();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) followContainer.getLayoutParams();
                    lp.setMargins(AppUtils.dp2px(activity, 20), AppUtils.dp2px(activity, 35), 0, AppUtils.dp2px(activity, 78) / 2 - hh / 2);
                    followContainer.setLayoutParams(lp);
                    followLayout.setVisibility(View.GONE);
                }
                if (profileInfo.level_teach == 1) {
                    levelIcon.setImageResource(R.drawable.kjrenzheng);
                } else if (profileInfo.level_teach == 3) {
                    levelIcon.setImageResource(R.drawable.kjdaren3);
                } else if (profileInfo.level_teach == 4) {
                    levelIcon.setImageResource(R.drawable.kjdaren4);
                } else if (profileInfo.level_teach == 5) {
                    levelIcon.setImageResource(R.drawable.kjdaren5);
                } else if (profileInfo.level_teach == 6) {
                    levelIcon.setImageResource(R.drawable.kjdaren6);
                }
                levelIcon.setVisibility(View.VISIBLE);
                bigLevelLayout.setVisibility(View.GONE);
            } else {
                // level_teach 0 shows the large level view; 3 shows the small icon with its
                // drawable.
                if (profileInfo.level_teach == 3) {
                    bigLevelLayout.setVisibility(View.GONE);
                    levelIcon.setVisibility(View.VISIBLE);
                    levelIcon.setImageResource(R.drawable.kjdaren3);
                } else {
                    bigLevelLayout.setVisibility(View.VISIBLE);
                    levelIcon.setVisibility(View.GONE);
                }
                followLayout.setVisibility(View.VISIBLE);
            }
            followContainer.setVisibility(View.VISIBLE);
            updateHeadEffect();
            if (!TextUtils.isEmpty(profileInfo.level)) {
                try {
                    // A non-numeric level string falls back to level 0.
                    levelView.setLevel(Integer.valueOf(profileInfo.level));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    levelView.setLevel(0);
                }
            }

            // keyword takes priority over name; when both are empty the name labels keep their
            // previous text.
            if (!TextUtils.isEmpty(profileInfo.keyword)) {
                userNameText.setText(profileInfo.keyword);
                userNameText1.setText(profileInfo.keyword);
            } else if (!TextUtils.isEmpty(profileInfo.name)) {
                userNameText.setText(profileInfo.name);
                userNameText1.setText(profileInfo.name);
            }

            // The owner gets an edit-profile button with no recommendation toggle; other viewers
            // get follow or unfollow from is_follow, where only the string "1" counts as followed.
            if (isSelf) {
                followButtonText.setText("修改个人资料");
                toggleButton.setVisibility(View.GONE);
                followButtonContainer.setBackgroundResource(R.drawable.shape_gradient_r100);
                followButtonText.setTextColor(Color.WHITE);
                Drawable left = activity.getResources().getDrawable(
                        R.drawable.btn_follow);
                followButtonText.setCompoundDrawables(left, null, null, null);
            } else {
                if (!TextUtils.isEmpty(profileInfo.is_follow) && profileInfo.is_follow.equals("1")) {
                    followButtonText.setText(getResources().getString(R.string.unfollow));
                    followButtonContainer.setBackgroundResource(R.drawable.shape_solid_fff5f5f5_r3);
                    followButtonText.setTextColor(0xFFCCCCCC);
                    AppUtils.setDrawableLeft(followButtonText, R.drawable.btn_follow_pre, activity.getApplicationContext());
                    isFollowed = true;
                    updateToggleIcon();
                } else {
                    followButtonText.setText(getResources().getString(R.string.follow));
                    followButtonContainer.setBackgroundResource(R.drawable.shape_gradient_r100);
                    followButtonText.setTextColor(Color.WHITE);
                    AppUtils.setDrawableLeft(followButtonText, R.drawable.btn_follow, activity.getApplicationContext());
                    isFollowed = false;
                    updateToggleIcon();
                }
                toggleButton.setVisibility(View.VISIBLE);
            }

            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomImage.getLayoutParams();
            // Single-element array so the anonymous Runnable below can read the final margin
            // value.
            final int[] bottomMargin = {AppUtils.dp2px(activity, 80)};
            int bottomPadding = AppUtils.dp2px(activity, 22);
            // Starts from 80dp and drops 22dp when there is no team name and 44dp more when
            // province and city are both empty; with all three missing the margin is 80 − 22 − 44
            // = 14dp.
            if (TextUtils.isEmpty(profileInfo.team_name)) {
                bottomMargin[0] = bottomMargin[0] - bottomPadding;
            }
            if (TextUtils.isEmpty(profileInfo.province) && TextUtils.isEmpty(profileInfo.city)) {
                bottomMargin[0] = bottomMargin[0] - bottomPadding * 2;
            }
            params.bottomMargin = bottomMargin[0];
            zoomImage.setLayoutParams(params);
            // Reapplied after the next layout pass, together with resetting the header to screen
            // width by 15/16 of it, so the margin holds once the header has its final size.
            pullZoomView.getHeaderView().post(new Runnable() {
                @Override
                public void run() {
                    params.bottomMargin = bottomMargin[0];
                    zoomImage.setLayoutParams(params);
                    pullZoomView.setHeaderSize(AppUtils.getScreenWidth(activity), AppUtils.getScreenWidth(activity) * 15 / 16);
                }
            });

            // Reassigned on every profile load, so a single listener is active at any time.
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleRecommend();
                    updateToggleIcon();
                }
            });
        }
    }

    /**
     * Shows the avatar frame effect over the avatar, animated for ".gif" URLs; callers must have a
     * non-null profileInfo.
     */
    private void updateHeadEffect() {
        if (!TextUtils.isEmpty(profileInfo.head_effect_url)) {
            avatarMask.setVisibility(View.VISIBLE);
            if (profileInfo.head_effect_url.endsWith(".gif")) {
                ImageLoader.loadGif(profileInfo.head_effect_url, avatarMask);
            } else {
                ImageLoader.loadImage(profileInfo.head_effect_url, avatarMask);
            }
        } else {
            avatarMask.setVisibility(View.GONE);
        }
    }

    /**
     * The toggle's view tag holds the panel state as "open" or "close"; a tag with no value counts
     * as closed, so the first tap opens the panel and logs the show event.
     */
    private void toggleRecommend() {
        if ("open".equals(toggleButton.getTag())) {
            adapter.setShowRecommend(false);
            toggleButton.setTag("close");
        } else {
            adapter.setShowRecommend(true);
            toggleButton.setTag("open");
            StatisticsUtils.recordEvent(activity, "EVENT_PROFILE_SPACE_RECOMMEND_PANEL_SHOW");
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Arrow direction follows the panel tag and the grey variants are used once the user is
     * followed.
     */
    private void updateToggleIcon() {
        if (isFollowed) {
            if ("open".equals(toggleButton.getTag())) {
                toggleButton.setImageResource(R.drawable.icon_upward_grey);
            } else {
                toggleButton.setImageResource(R.drawable.icon_downward_grey);
            }
        } else {
            if ("open".equals(toggleButton.getTag())) {
                toggleButton.setImageResource(R.drawable.icon_upward);
            } else {
                toggleButton.setImageResource(R.drawable.icon_downward);
            }
        }
    }

    private void setClickListeners() {
        headerTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        headerTitleBar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        backButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        // Disables the button for one second to absorb double taps, then opens profile editing for
        // the owner, asks to confirm an unfollow, or follows at once.
        followButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!TextUtils.isEmpty(userId + "")) {
                    v.setEnabled(false);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 1000);
                    if (isSelf) {
                        IntentUtils.openProfile(MineSpaceFragment.this, profileInfo.flower_num);
                    } else if (isFollowed) {
                        DialogHelper.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StatisticsUtils.recordEvent(activity.getApplicationContext(), "EVENT_PROFILE_SPACE_UNFOLLOW_FOUR_FIVE");
                                followOrUnfollow("unfollow_user");
                            }
                        }, null, "", "取消关注“" + profileInfo.name + "”", "确定", "取消");
                    } else {
                        StatisticsUtils.recordEvent(activity.getApplicationContext(), "EVENT_PROFILE_SPACE_FOLLOW_FOUR_FIVE");
                        // Following opens the recommendation panel: the tag is forced to "close"
                        // so toggleRecommend flips it to "open" and logs the show event.
                        followOrUnfollow("follow_user");
                        adapter.setShowRecommend(true);
                        adapter.notifyDataSetChanged();
                        toggleButton.setTag("close");
                        toggleRecommend();
                        updateToggleIcon();
                    }
                }
            }
        });

        followersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // follow_num of "0" only shows a toast; otherwise the list screen opens with false
                // for this count, and the handler below passes true for fans.
                if (profileInfo != null && "0".equals(profileInfo.follow_num)) {
                    ToastUtils.getInstance().showToast(activity.getApplicationContext(), "暂无关注人");
                } else if (profileInfo != null && profileInfo.id != 0) {
                    IntentUtils.openFans(activity, false, profileInfo.id + "");
                }
            }
        });
        followingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profileInfo != null && fansCount == 0) {
                    ToastUtils.getInstance().showToast(activity.getApplicationContext(), "暂无粉丝");
                } else if (profileInfo != null && profileInfo.id != 0) {
                    IntentUtils.openFans(activity, true, profileInfo.id + "");
                }
            }
        });

        // Both title-bar icons stored as search buttons open the share flow.
        searchButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProfile();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProfile();
            }

        });

        // Cover changing is wired only when viewing one's own space. A tap needs a login and a
        // bound phone number, re-checks the uid, and on API 23 and later asks for storage
        // permission first, leaving awaitingPermission set so the permission result opens the
        // chooser.
        if (String.valueOf(userId).equals(AccountUtil.getUserId())) {
            changeCoverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AccountUtil.isLoggedIn()) {
                        try {
                            if (TextUtils.isEmpty(PreferenceUtils.getMobileNo(activity.getApplicationContext()))) {
                                ToastUtils.getInstance().showToast(activity, getResources().getString(R.string.txt_bandphone1, "修改背景"));
                                IntentUtils.openBindPhone(activity, false, -1);
                                return;
                            }
                            int uid = Integer.valueOf(AccountUtil.getUserId());
                            if (userId != uid) {
                                return;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && !PermissionHelper.hasStoragePermission(activity.getApplicationContext())) {
                            awaitingPermission = true;
                            PermissionHelper.requestStoragePermission(activity);
                        } else {
                            showImageChooser(R.string.prof_modify_bg);
                        }
                    }
                }
            });
        }
        // Opens the full-size avatar viewer; any exception, including a profile that has not
        // loaded yet, is caught and only printed.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!TextUtils.isEmpty(profileInfo.avatar_big))
                        PhotoActivity.launch((BaseActivity) activity, avatarImage, UrlUtils.formatUrl(profileInfo.avatar_big));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onBackClicked() {
        finishSpace();
    }

    /**
     * Sharing needs a logged-in account and a loaded profile; the shared text is shareFormat
     * filled with the profile name.
     */
    private void shareProfile() {
        if (!AccountUtil.isLoggedIn()) {
            ToastUtils.getInstance().showToast(activity, "请先登录,才可以分享哦");
            IntentUtils.showLogin(activity);
        } else if (profileInfo == null) {
            ToastUtils.getInstance().showToast("不能分享");
        } else {
            IntentUtils.shareContent(activity, UrlUtils.formatUrl(profileInfo.avatar_big), UrlUtils.encode(profileInfo.id + ""), "欢舞,咱百姓的舞台", "", String.format(shareFormat, profileInfo.name), "分享", 2, "2");
        }
    }

    /**
     * Needs mounted external storage and a fresh temp file for the chosen or captured image; if no
     * file can be created nothing is shown.
     */
    public void showImageChooser(int titleId) {
        if (!FileUtils2.isSdcardMounted()) {
            ToastUtils.getInstance().showToast(activity.getApplicationContext(), R.string.sdcard_not_available_image);
        } else {
            File photoFile = FileUtils2.getNewSdcardTempFile2();
            if (photoFile != null) {
                DialogHelper.showBackgroundChooser(activity, photoFile, titleId);
            }
        }
    }

    /**
     * Ignored when the fragment is detached or not yet initialised. A tab reloads when its list is
     * empty, a refresh is asked for, or (video tab only) forceReloadVideos is set; otherwise the
     * cached list is shown again with preCount 1. Switching to likes also hides the medal hint.
     */
    @Override
    public void onStateChanged(int s, boolean refresh) {
        if (!isAdded() || adapter == null) return;
        tabType = s;
        if (tabType == 0) {
            adapter.setShowAvatar(false);
            if (videoList == null || videoList.size() == 0 || refresh || forceReloadVideos) {
                loadVideos(true);
            } else {
                adapter.setData(videoList);
                showVideoList(videoList, 1);
            }
        } else if (tabType == 1) {
            adapter.setShowAvatar(true);
            if (likeList == null || likeList.size() == 0 || refresh) {
                loadLikes(true);
            } else {
                adapter.setData(likeList);
                showVideoList(likeList, 1);
            }
            hideMedalHint();
        }
    }

    @Override
    public int getState() {
        return tabType;
    }

    /**
     * Fetches the profile and updates the header. On the video tab, a user with no videos is moved
     * to the likes tab unless the viewer is the owner or an upload is running; a user with videos
     * and a non-zero pid gets the video list loaded if it is still empty.
     */
    private void loadProfile() {
        if (isLoadingProfile) {
            return;
        }
        if (NetWorkHelper.isNetworkAvailable(activity.getApplicationContext())) {
            isLoadingProfile = true;
            RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getSpaceUserByUid(userId + ""), new SimpleResultCallback<Profileinfo>() {
                @Override
                public void onSuccess(Profileinfo result, ResultCallback.PageInfo pageInfo) throws Exception {
                    isLoadingProfile = false;
                    // Drops the result when the host activity is finishing, so views are not
                    // updated during teardown.
                    if (result == null || activity.isFinishing())
                        return;
                    try {
                        profileInfo = result;
                        updateProfileUi();
                        if (tabType == 0) {
                            // A non-numeric video_num throws here, after the header was already
                            // updated; the surrounding catch only prints it and skips tab
                            // selection.
                            if (Integer.parseInt(result.video_num) == 0) {//没有上传视频的时候显示喜欢的
                                //正在被上传 或者查看的是自己就不退回喜欢列表
                                if (isUploading || isSelf) {
                                    if (isSelf) {
                                        //资料都拿到这时候再更改empty state
                                        updateEmptyView(0);
                                    }
                                } else {
                                    tabType = 1;
                                    adapter.setShowAvatar(true);
                                    loadLikes(true);
                                }
                            } else {
                                if (result.pid != 0) {
                                    Log.d(TAG, "pid " + result.pid);
                                    profilePid = result.pid + "";
                                    tabType = 0;
                                    if (videoList == null || videoList.size() == 0) {
                                        loadVideos(true);
                                    }
                                }
                            }
                        } else if (tabType == 1) {
                            loadLikes(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errMsg, int errCode) throws Exception {
                    isLoadingProfile = false;
                    ToastUtils.getInstance().showToast(activity.getApplicationContext(), errMsg);
                }
            });
        } else {
            // Offline, the toast appears after half a second and the cached video list is emptied.
            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    ToastUtils.getInstance().showToast(activity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                    videoList.clear();
                }
            }, 500);
        }
    }

    /**
     * Wraps loadUserVideos with a network check; offline it only shows a delayed toast.
     */
    private void loadVideos(boolean refresh) {
        if (NetWorkHelper.isNetworkAvailable(activity.getApplicationContext())) {
            loadUserVideos(refresh);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ToastUtils.getInstance().showToast(activity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }

    private void loadLikes(boolean refresh) {
        if (NetWorkHelper.isNetworkAvailable(activity.getApplicationContext())) {
            loadLikeVideos(refresh);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ToastUtils.getInstance().showToast(activity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }

    /**
     * Runs the follow or unfollow request after LoginUtil confirms a login; "follow_user" follows
     * and any other non-empty type unfollows. The header is updated only if the fragment is still
     * attached when the request succeeds.
     */
    private void followOrUnfollow(final String type) {
        if (profileInfo == null || TextUtils.isEmpty(type)) {
            return;
        }
        if (NetWorkHelper.isNetworkAvailable(activity.getApplicationContext())) {
            LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
                @Override
                public void onLoggedIn() {
                    followHelper = new FollowManager(new FollowManager.FollowListener() {

                        @Override
                        public void onFollowSuccess() {
                            if (isAdded()) {
                                updateFollowState();
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    }, activity, userId + "", "");

                    if (type.equals("follow_user")) {
                        followHelper.follow();
                    } else {
                        followHelper.unfollow();
                    }
                }

            });

        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ToastUtils.getInstance().showToast(activity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }

    }

    /**
     * Flips the follow state shown in the header, based on isFollowed before the call. It adjusts
     * the local fan count, sets the activity result with the uid so the caller sees the change,
     * broadcasts the follow or unfollow action, and in both cases broadcasts a home refresh.
     */
    public void updateFollowState() {
        if (!isFollowed) {
            try {
                fansCount++;
                followingText.setText("粉丝  " + UrlUtils.formatCount(fansCount + ""));
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    followingText.setText("粉丝  " + 1);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            ToastUtils.getInstance().showToast(activity.getApplicationContext(), "关注成功");
            followButtonText.setText(getResources().getString(R.string.unfollow));
            followButtonContainer.setBackgroundResource(R.drawable.shape_solid_fff5f5f5_r3);
            followButtonText.setTextColor(0xFFCCCCCC);
            AppUtils.setDrawableLeft(followButtonText, R.drawable.btn_follow_pre, activity.getApplicationContext());
            isFollowed = true;
            GlobalApplication.isfollow = true;
            Intent intent = new Intent();
            intent.putExtra("uid", userId + "");
            activity.setResult(1830, intent);
            Intent intent1 = new Intent("com.bokecc.dance.profile.follow");
            activity.sendBroadcast(intent1);
            updateToggleIcon();
        } else {
            try {
                // Clamped at zero: a count of 0 goes to −1 and back to 0.
                fansCount--;
                if (fansCount < 0) {
                    fansCount = 0;
                }
                followingText.setText("粉丝  " + UrlUtils.formatCount(fansCount + ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                followingText.setText("粉丝  " + 0);
            }
            ToastUtils.getInstance().showToast(activity.getApplicationContext(), "取消关注成功");
            isFollowed = false;
            GlobalApplication.isfollow = false;
            followButtonText.setText(getResources().getString(R.string.follow));
            followButtonContainer.setBackgroundResource(R.drawable.shape_gradient_r100);
            followButtonText.setTextColor(Color.WHITE);
            AppUtils.setDrawableLeft(followButtonText, R.drawable.btn_follow, activity.getApplicationContext());
            Intent intent = new Intent();
            intent.putExtra("uid", userId + "");
            activity.setResult(1831, intent);
            Intent intent1 = new Intent("com.bokecc.dance.profile.unfollow");
            activity.sendBroadcast(intent1);
            updateToggleIcon();
        }
        try {
            Intent cancelIntent = new Intent("com.bokecc.dance.refreshhome");
            activity.sendBroadcast(cancelIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the empty-list message per tab: 0 for uploads, 1 for likes, anything else gets the
     * generic text.
     */
    private void updateEmptyView(int type) {
        String emptyMsg = "没有视频哦";
        if (type == 0) {
            emptyMsg = "没有发布作品哦";
        } else if (type == 1) {
            emptyMsg = "没有喜欢的作品哦";
        }
        // The owner on the upload tab with nothing uploading gets the adapter's owner empty state
        // instead of a text message.
        if (isSelf && type == 0 && !isUploading) {
            adapter.setEmptyText(false, "");
            adapter.setShowEmpty(true);
            adapter.notifyDataSetChanged();
        } else {
            // During an upload with liked videos present the text is cleared rather than shown.
            if (isUploading && likeList.size() > 0) {
                adapter.setEmptyText(false, "");
            } else {
                adapter.setEmptyText(true, emptyMsg);
            }
            adapter.setShowEmpty(false);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Called by showVideoList whenever the list is not empty; ends the uploading flag and hides
     * every empty-state view.
     */
    private void resetUploadState() {
        isUploading = false;
        if (adapter != null) {
            adapter.setEmptyText(false, "");
            adapter.setShowEmpty(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the main screen first when this page was launched from a notification, from the app
     * scheme with type "0", or from the splash screen, then resets both cursors and finishes the
     * activity.
     */
    public void finishSpace() {
        if (activity.getIntent().getBooleanExtra("notification", false)) {
            IntentUtils.openMainActivityForScheme(activity, false);
        } else if (isFromScheme && !TextUtils.isEmpty(schemeType) && schemeType.equals("0")) {
            IntentUtils.openMainActivityForScheme(activity, isFromScheme);
        } else if (isFromSplash) {
            IntentUtils.openMainActivityForScheme(activity, true);
        }
        likeCursor = 0;
        videoCursor = 0;
        activity.finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from search stores the key and forces a fresh video tab; loadUserVideos sends
        // the key once and then clears it.
        if (requestCode == 204 && data != null) {//search
            searchKey = data.getStringExtra("searchkey");
            tabType = -1;
            forceReloadVideos = true;
            onStateChanged(0, true);
        } else if (requestCode == 207 && data != null) {
            loadProfile();
        } else if (resultCode == 1832) {
            refreshData();
        } else if (resultCode == 1830) {//followed
            // Result codes 1830 and 1831 from a child screen about this same user reload the
            // profile and forward the same code and uid to this activity's caller.
            if (data != null && data.getStringExtra("uid").equals(userId + "")) {
                loadProfile();
                Intent intent = new Intent();
                intent.putExtra("uid", userId + "");
                activity.setResult(1830, intent);
            }
        } else if (resultCode == 1831) {//unfollow
            if (data != null && data.getStringExtra("uid").equals(userId + "")) {
                loadProfile();
                Intent intent = new Intent();
                intent.putExtra("uid", userId + "");
                activity.setResult(1831, intent);
            }
        } else {
            // Request codes 226 and 237 reload the profile before the base class handles the
            // result.
            if (requestCode == 226 || requestCode == 237) {
                loadProfile();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, and the chooser opens only if this fragment
        // asked for the permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && awaitingPermission) {
            showImageChooser(R.string.prof_modify_bg);
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE; uploadBinder stays null until onServiceConnected runs, which is
     * why the poll task checks it. isUploadServiceBound is set as soon as the bind call is made.
     */
    private void bindUploadService() {
        uploadIntent = new Intent(activity.getApplicationContext(), UploadService.class);
        uploadConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("", "service disconnected " + name);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("upload_tag", "service connected " + name);
                uploadBinder = (UploadService.UploadBinder) service;
            }
        };

        activity.bindService(uploadIntent, uploadConnection, Context.BIND_AUTO_CREATE);
        isUploadServiceBound = true;
    }

    private void setupUpload() {
        bindUploadService();
        registerUploadReceivers();
        // A TimerTask can be scheduled only once, so the flag keeps a second call from scheduling
        // pollTask again; it runs at once and then every 1000 ms.
        if (!isPollScheduled) {
            pollTimer.schedule(pollTask, 0, 1000);
            isPollScheduled = true;
        }
    }

    /**
     * Loads the persisted upload items and listens for "video.upload" status and
     * "video.upload.error" broadcasts. If anything throws, the item list is still made non-null
     * because the poll task calls isEmpty on it.
     */
    private void registerUploadReceivers() {
        try {
            uploadingItems = UploadManager.getUploadItems();
            uploadStatusReceiver = new UploadStatusReceiver();
            activity.registerReceiver(uploadStatusReceiver, new IntentFilter("video.upload"));
            uploadErrorReceiver = new UploadErrorReceiver();
            activity.registerReceiver(uploadErrorReceiver, new IntentFilter("video.upload.error"));
        } catch (Exception e) {
            e.printStackTrace();
            if (uploadingItems == null) {
                uploadingItems = new ArrayList<>();
            }
        }
    }

    private void refreshUploadList() {
        uploadingItems = UploadManager.getUploadItems();
    }

    /**
     * Also clears the binder's progress and upload id, so the binder must already be connected
     * when this runs.
     */
    public void hideUploadProgress() {
        if (adapter != null) {
            adapter.setUploading(false);
            isUploadHeaderShown = false;
            uploadBinder.setUploadProgress(0);
            uploadBinder.setUploadId("");
        }
    }

    public void showUploadHeader() {
        LogUtils.d("upload_tag", "showProgressHeader ");
        if (adapter != null) {
            isUploadHeaderShown = true;
            // The adapter shows the progress header only when the viewer owns this space.
            adapter.setUploading(isSelf);
        }
    }

    public void updateUploadProgress(int progress) {
        LogUtils.d("upload_tag", "updateProgress : " + progress);
        if (adapter != null) {
            adapter.setUploadProgress(progress);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the progress header and reloads the video tab from its first page.
     */
    private void retryUpload() {
        hideUploadProgress();
        onStateChanged(0, true);
    }

    /**
     * Rebuilds an UploadTask from the error broadcast's extras and starts it on the same file. A
     * missing uploadId falls back to currentUploadId, and an empty or "null" background number
     * becomes "0" so Integer.valueOf succeeds. Any other non-numeric value is caught and no task
     * starts, but the retry count still goes up.
     */
    private void handleUploadIntent(final Intent intent) {
        imageId = intent.getStringExtra("EXTRA_IMG_ID");
        backgroundNum = intent.getStringExtra("EXTRA_BACKGROUND_NUM");
        fromTemplate = intent.getStringExtra("EXTRA_FROM_TEMPLATE");
        cameraIndex = intent.getStringExtra("EXTRA_CAMERA_INDEX");
        uploadTime = intent.getLongExtra("time", 0);
        uploadPolicy = (PolicyModel) intent.getSerializableExtra("EXTRA_UPLOAD_POLICY");
        uploadId = intent.getStringExtra("uploadId");
        videoId = intent.getStringExtra("videoId");
        isTinyVideo = intent.getBooleanExtra("EXTRA_UPLOAD_TINY_VIDEO", false);
        coverPath = intent.getStringExtra("coverpath");
        String mp3id = intent.getStringExtra("mp3id");

        if (TextUtils.isEmpty(uploadId))
            uploadId = currentUploadId;
        try {
            uploadTitle = intent.getStringExtra("title");
            uploadTag = intent.getStringExtra("tag");
            uploadDesc = intent.getStringExtra("desc");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            selectActiveId = intent.getStringExtra("selectActiveid");
        } catch (Exception e) {
            e.printStackTrace();
        }

        filePath = intent.getStringExtra("filePath");

        try {
            if (TextUtils.isEmpty(backgroundNum) || "null".equals(backgroundNum)) {
                backgroundNum = "0";
            }

            new UploadTask(activity, selectActiveId, uploadBinder, mp3id, imageId, Integer.valueOf(backgroundNum), uploadTitle, fromTemplate, cameraIndex,
                    uploadTime, uploadTag, uploadDesc, true, uploadPolicy, uploadId, videoId, isTinyVideo, coverPath).start(filePath);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        uploadRetryCount++;
    }

    private void finishProgress() {
        updateUploadProgress(100);
    }

    /**
     * Builds the upload placeholder from the item's title and cover, sized from the cover image.
     * It goes after the first entry when the list has items, otherwise at the front, and the list
     * is redrawn with preCount 0. Only the owner sees it.
     */
    private void addUploadingItem(UploadItem item) {
        if (isSelf) {
            uploadingProfile = new VideoUserProfile();
            uploadingProfile.setId(UPLOADING_VIDEO_ID);
            uploadingProfile.setTitle(item.getInfo().getTitle());
            uploadingProfile.setPic(item.getInfo().getPic());
            uploadingProfile.setStatus("1");
            int[] sizes = ImageSizeUtil.getImageSize(uploadingProfile.getPic());
            uploadingProfile.setWidth(sizes[0]);
            uploadingProfile.setHeight(sizes[1]);
            uploadingProfile.setItem_type(3);

            if (videoList != null) {
                if (videoList.size() > 0) {
                    videoList.add(1, uploadingProfile);
                } else {
                    videoList.add(0, uploadingProfile);
                }
            }
            showVideoList(videoList, 0);
        }
    }

    /**
     * Clears the placeholder reference and relabels any placeholder entry with the failed id, so
     * showVideoList will not insert another one next to it.
     */
    private void removeUploadingItem() {
        if (isSelf) {
            uploadingProfile = null;
            for (VideoUserProfile video : videoList) {
                if (UPLOADING_VIDEO_ID.equals(video.getId())) {
                    video.setId(UPLOAD_FAILED_VIDEO_ID);
                }
            }
            showVideoList(videoList, 1);
        }
    }


    /**
     * Unbinds the upload service, unregisters both receivers and cancels the timer and its task,
     * stopping the one-second polling.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
        if (uploadConnection != null)
            getHostActivity().unbindService(uploadConnection);
        try {
            if (uploadStatusReceiver != null) {
                getHostActivity().unregisterReceiver(uploadStatusReceiver);
            }
            if (uploadErrorReceiver != null) {
                getHostActivity().unregisterReceiver(uploadErrorReceiver);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pollTimer != null) {
            pollTimer.cancel();
        }

        if (pollTask != null) {
            pollTask.cancel();
        }
    }

    /**
     * Only intents whose scheme equals the app's tangdouscheme string are read. The uid query
     * parameter replaces userId when numeric, and type is stored for finishSpace; isFromScheme is
     * set only for ACTION_VIEW intents that carry a uid.
     */
    private void parseSchemeUri() {
        String action = activity.getIntent().getScheme();
        String tangdouscheme = getResources().getString(R.string.tangdouscheme);
        if (TextUtils.isEmpty(action) || !action.equals(tangdouscheme)) {
            return;
        }
        Uri uri = activity.getIntent().getData();
        if (uri != null) {
            String uid = uri.getQueryParameter("uid");
            schemeType = uri.getQueryParameter("type");

            if (!TextUtils.isEmpty(uid)) {
                if (Intent.ACTION_VIEW.equals(activity.getIntent().getAction())) {
                    isFromScheme = true;
                }
                try {
                    userId = Integer.valueOf(uid);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests one page of the user's videos by cursor, offset and optional search key. A refresh
     * clears the end flag, offset and cursor first. While a request runs, further calls return
     * without effect, though lastLoadTime is still updated.
     */
    private void loadUserVideos(final boolean isRefresh) {
        lastLoadTime = System.currentTimeMillis();
        if (!isLoadingVideo) {
            if (isRefresh) {
                isVideoEnd = false;
                videoOffset = 0;
                videoCursor = 0;
            }
            isLoadingVideo = true;
            ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getUserSpaceVideos(userId, videoCursor, videoOffset, searchKey).enqueue(new DnsFallbackCallBack<List<com.ixdatia.datasdk.model.VideoUserProfile>>() {
                @Override
                public void onCResponse(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoUserProfile>>> call, BaseModel<List<com.ixdatia.datasdk.model.VideoUserProfile>> model) {
                    if (adapter == null) return;
                    // A refresh clears the old list only once the new page has arrived, so the
                    // grid keeps its items while waiting.
                    if (isRefresh) {
                        videoList.clear();
                    }
                    int preCount = adapter.getItemCount();
                    // Item 0 is the header, so a refresh inserts from 1; a next page inserts after
                    // everything already shown.
                    if (isRefresh) {
                        preCount = 1;
                    }

                    if (model.getDatas() != null) {
                        List<VideoUserProfile> helpList = new ArrayList<>();
                        for (com.ixdatia.datasdk.model.VideoUserProfile networkProfile : model.getDatas()) {
                            helpList.add(VideoUserProfile.convertFromNet(networkProfile));
                        }
                        videoList.addAll(markPositions(helpList));
                        if (videoList.size() > 0) {
                            if (!TextUtils.isEmpty(videoList.get(videoList.size() - 1).getId())) {
                                try {
                                    // The last item's id becomes the next cursor; a non-numeric id
                                    // keeps the previous cursor.
                                    videoCursor = Integer.parseInt(videoList.get(videoList.size() - 1).getId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            videoOffset += 1;
                            videoPage++;
                        }
                        // A short page marks the end; with a page size of 20, a response of 12
                        // items sets isVideoEnd.
                        isVideoEnd = !(model.getDatas().size() >= model.getPagesize());
                    }
                    searchKey = "";
                    showVideoList(videoList, preCount);
                    isLoadingVideo = false;
                }

                @Override
                public void onCFailure(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoUserProfile>>> call, Throwable t) {
                    if (isAdded()) {
                        ToastUtils.getInstance().showToast(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                    }
                    isLoadingVideo = false;

                }

                @Override
                public void onErrorMessage(String msg) {
                    super.onErrorMessage(msg);
                    if (isAdded()) {
                        ToastUtils.getInstance().showToast(activity, msg);
                    }
                }
            });
        }
    }

    /**
     * Same paging as loadUserVideos but cursor-only. An empty response marks the end and redraws
     * with preCount equal to the current item count, so nothing is inserted; an empty list then
     * shows the empty view.
     */
    private void loadLikeVideos(final boolean isRefresh) {
        if (!isLoadingLike) {
            if (isRefresh) {
                isLikeEnd = false;
                likeCursor = 0;
            }
            isLoadingLike = true;
            ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getUserLikeVideos(userId, likeCursor).enqueue(new DnsFallbackCallBack<List<com.ixdatia.datasdk.model.VideoUserProfile>>() {
                @Override
                public void onCResponse(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoUserProfile>>> call, BaseModel<List<com.ixdatia.datasdk.model.VideoUserProfile>> model) {
                    if (adapter == null) return;
                    if (isRefresh) {
                        likeList.clear();
                    }
                    if (model == null || model.getDatas() == null || model.getDatas().size() == 0) {
                        isLikeEnd = true;
                        isLoadingLike = false;
                        showVideoList(likeList, adapter.getItemCount());
                        return;
                    }
                    int preCount = adapter.getItemCount();
                    if (isRefresh) {
                        preCount = 1;
                    }

                    List<VideoUserProfile> helpList = new ArrayList<>();
                    for (com.ixdatia.datasdk.model.VideoUserProfile networkProfile : model.getDatas()) {
                        helpList.add(VideoUserProfile.convertFromNet(networkProfile));
                    }
                    likeList.addAll(markPositions(helpList));
                    if (likeList.size() > 0) {
                        // The cursor and page advance only when the last item has an id; the id
                        // must parse as an integer here.
                        if (!TextUtils.isEmpty(likeList.get(likeList.size() - 1).getId())) {
                            likeCursor = Integer.parseInt(likeList.get(likeList.size() - 1).getId());
                            likePage++;
                        }
                    }
                    isLikeEnd = !(model.getDatas().size() >= model.getPagesize());
                    showVideoList(likeList, preCount);
                    isLoadingLike = false;
                }

                @Override
                public void onCFailure(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoUserProfile>>> call, Throwable t) {
                    if (isAdded()) {
                        ToastUtils.getInstance().showToast(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                    }
                    isLoadingLike = false;
                }

                @Override
                public void onErrorMessage(String msg) {
                    super.onErrorMessage(msg);
                    if (isAdded()) {
                        ToastUtils.getInstance().showToast(activity, msg);
                    }
                }
            });
        }
    }

    /**
     * On the upload tab, if the owner has an upload placeholder and the entry at index 1 (or 0 for
     * a single entry) is not already a placeholder, the placeholder is inserted at index 1; for
     * example [A, B] becomes [A, placeholder, B].
     */
    private void showVideoList(final List<VideoUserProfile> list, final int preCount) {
        if (list != null && list.size() > 0 && tabType == 0) {
            VideoUserProfile v = list.get(0);
            if (list.size() > 1) {
                v = list.get(1);
            }
            if (!UPLOADING_VIDEO_ID.equals(v.getId())
                    && !UPLOAD_FAILED_VIDEO_ID.equals(v.getId())
                    && uploadingProfile != null
                    && isSelf) {
                list.add(1, uploadingProfile);
            }
        }

        // Waits 100 ms before updating the adapter. Empty lists show the empty view and other
        // lists clear upload state. With a placeholder, or an empty list, the whole grid redraws;
        // otherwise it inserts from preCount to the end, so an item count of 21 with preCount 1
        // inserts 20 items starting at 1.
        pullZoomView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (list != null && list.size() == 0) {
                    updateEmptyView(tabType);
                } else {
                    resetUploadState();
                }
                if (tabType == 0) {
                    adapter.setFromInfo("空间页", "视频");
                } else {
                    adapter.setFromInfo("空间页", "喜欢");
                }
                adapter.setData(list);
                LogUtils.i(TAG, "run: startcount--" + preCount + "--list.size--" + list.size());
                if (uploadingProfile != null && isSelf) {
                    adapter.notifyDataSetChanged();
                } else {
                    if (list.size() == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemRangeInserted(preCount, adapter.getItemCount() - preCount);
                    }
                }
            }
        }, 100);
    }

    /**
     * Stamps each new item with the current page and a running position for the active tab. With
     * videoPage 2 and videoPosition 21, three items get positions 21, 22 and 23 on page "2",
     * leaving videoPosition at 24; the page counter is raised afterwards by the caller.
     */
    private List<VideoUserProfile> markPositions(List<VideoUserProfile> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); ++i) {
                if (tabType == 1) {
                    list.get(i).page = likePage + "";
                    list.get(i).position = likePosition + "";
                    likePosition++;
                } else {
                    list.get(i).page = videoPage + "";
                    list.get(i).position = videoPosition + "";
                    videoPosition++;
                }
            }
        }
        return list;
    }

    /**
     * Installs the profile header as the grid's first item.
     */
    private void addHeaderView() {
        adapter.setHeaderItem(headerAdapter);
        adapter.addHeaderItem(headerAdapter);
    }


    /**
     * Fetches the recommended-follow list for the panel toggled from the header; any non-null
     * result replaces the adapter's list, and failures are only logged.
     */
    private void loadRecommend() {
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getUserProfileRecommend(0, String.valueOf(userId)).enqueue(new DnsFallbackCallBack<List<RecommendFollowModel>>() {
            @Override
            public void onCResponse(Call<BaseModel<List<RecommendFollowModel>>> call, BaseModel<List<RecommendFollowModel>> model) {
                if (model != null) {
                    List<RecommendFollowModel> datas = model.getDatas();
                    if (datas != null) {
                        adapter.setRecommendList(datas);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onErrorMessage(String msg) {
                super.onErrorMessage(msg);
                Log.d("concurrent_thread", "error " + msg);
            }

            @Override
            public void onCFailure(Call<BaseModel<List<RecommendFollowModel>>> call, Throwable t) {
                Log.d("concurrent_thread_fail", "fail ");
            }
        });
    }

    @Override
    public void lazyLoad() {
        LogUtils.d(TAG, "lazyLoad");
    }

    /**
     * initData runs only while no videos are cached, so a second onCreateView for a fragment that
     * still holds a video list skips it.
     */
    private void initIfEmpty() {
        if (videoList == null || videoList.size() == 0) {
            initData();
        }
    }

    /**
     * Handles upload status broadcasts: rebinds if needed, reloads the persisted items and tracks
     * the current upload id. Status 400 completes and hides progress, marks the placeholder failed
     * on the video tab, and reloads after 5 seconds. Status 500 reloads the video tab and profile
     * at once and deletes the finished item. Status 200 clears the tracked id.
     */
    private class UploadStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isUploadServiceBound)
                bindUploadService();
            refreshUploadList();
            String id = intent.getStringExtra("uploadId");
            if (id != null)
                currentUploadId = id;
            int uploadStatus = intent.getIntExtra("status", -1);
            LogUtils.d("upload_tag", "uploadStatus :" + uploadStatus);
            if (uploadStatus == 200) {
                currentUploadId = null;
            }
            if (uploadStatus == 400) {
                UploadItem item = UploadManager.getUploadItem(currentUploadId);
                finishProgress();
                hideUploadProgress();
                if (tabType == 0 && item != null && item.getInfo() != null) {
                    removeUploadingItem();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryUpload();
                    }
                }, 5000);

            } else if (uploadStatus == 500) {
                retryUpload();
                loadProfile();
                if (!TextUtils.isEmpty(currentUploadId)) {
                    UploadManager.deleteItem(currentUploadId);
                    currentUploadId = null;
                }
            }


        }
    }

    /**
     * Restarts a failed upload from the broadcast's extras after 2 seconds. Because
     * handleUploadIntent raises the count on each attempt, eleven automatic restarts occur; the
     * next error (count 11 > 10) shows a dialog where retry resets the count and restarts, and
     * cancel hides the progress.
     */
    private class UploadErrorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Log.d(TAG, "上传出错--重试:" + uploadRetryCount);
            if (uploadRetryCount > maxRetryCount) {
                ToastUtils.getInstance().showToast(activity, "上传失败，请重试");
                DialogHelper.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadRetryCount = 0;
                        if (intent != null) {
                            handleUploadIntent(intent);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideUploadProgress();
                    }
                }, "", "上传失败，是否重试", "重试", "取消");
            } else {
                if (intent != null) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleUploadIntent(intent);
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * Runs on the Timer thread but posts its check to uiHandler, so fragment state is read and
     * changed on that handler's thread. When the bound service is busy it adopts the service's
     * upload id if none is tracked, then sends message 0 if items and an id exist, otherwise
     * clears isUploading.
     */
    private static class UploadPollTask extends TimerTask {

        WeakReference<MineSpaceFragment> fragmentRef;

        public UploadPollTask(MineSpaceFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            final MineSpaceFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (fragment.uploadBinder != null && !fragment.uploadBinder.isIdle()) {
                        if (fragment.currentUploadId == null) {
                            fragment.currentUploadId = fragment.uploadBinder.getUploadId();
                        }
                        if (!fragment.uploadingItems.isEmpty() && fragment.currentUploadId != null) {
                            fragment.uiHandler.sendEmptyMessage(0);
                        } else {
                            fragment.isUploading = false;
                        }
                    }
                }
            });
        }
    }


    /**
     * Handles each poll tick: marks uploading, shows the progress header once, and reads progress
     * from the binder. It then copies progress and status into the matching uploadingItems entry,
     * persists it, updates the adapter, and adds the grid placeholder if none exists yet. Ticks
     * for an id with no stored item only show the header.
     */
    private class UploadProgressHandler extends WeakHandler<MineSpaceFragment> {
        public UploadProgressHandler(MineSpaceFragment object) {
            super(object);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MineSpaceFragment fragment = getReference();
            if (fragment != null) {
                fragment.isUploading = true;
                if (!isUploadHeaderShown) {
                    fragment.showUploadHeader();
                }
                int progress = fragment.uploadBinder.getProgress();
                LogUtils.d("upload_tag", "handleMessage progress ：" + progress + "  userProfileActivity.currentUploadId : " + fragment.currentUploadId);
                UploadItem item = UploadManager.getUploadItem(fragment.currentUploadId);
                if (item != null) {
                    //更新列表中对应item的进度
                    for (UploadItem i : fragment.uploadingItems) {
                        if (i.getUploadId().equals(item.getUploadId())) {
                            LogUtils.d("upload_tag", "handleMessage 23333 ：");
                            i.setProgress(progress);
                            i.setStatus(fragment.uploadBinder.getStatus());
                            UploadManager.saveItem(i);
                            fragment.updateUploadProgress(progress);
                            if (uploadingProfile == null) {
                                addUploadingItem(item);
                            }
                        }
                    }
                }

            }
        }
    }

}
