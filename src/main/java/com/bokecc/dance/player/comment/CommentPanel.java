/*
 * Runs the comment panel of the video play screen. It binds views from the host Activity and pages
 * comments from the server into the shared `comments` list, which a `CommentAdapter` shows below a
 * header view. It also posts new comments or replies through a `DanceInputTextDialog`. Call
 * `setVideoInfo`, `setStyle` and `setCurrentVid` before `init()` and `loadComments()`, because the
 * adapter and the requests read those fields. The first page's result calls `loadVideoList`, which
 * puts recommended videos, converted to `Comment` rows, at the front of the same list. The scroll
 * listener loads later pages and reports which recommended items were on screen. The `loadTask`
 * and `commentTask` fields keep at most one page load and one post running at a time.
 */
package com.bokecc.dance.player.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alimama.config.MMUAdInfo;
import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.rpc.ResultCallback.PageInfo;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.FeedAdLoader;
import com.bokecc.dance.adapter.CommentAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.models.statistics.VideoDisplayModel;
import com.bokecc.dance.player.DanceInputTextDialog;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.VideoDisplayTask2;
import com.bokecc.dance.task.VideoInfoTask;
import com.iflytek.voiceads.NativeADDataRef;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.Members;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * 视频播放页的"评论"面板模块
 */
public class CommentPanel {
    
    private static final String TAG = CommentPanel.class.getSimpleName();
    
    // region Fields - UI相关
    
    private Activity activity;
    /**
     * Found by id in the Activity; `initViews` adds the header and footer views to it before it
     * sets the adapter.
     */
    private ListView listView;
    private CommentAdapter adapter;
    private View headerView;
    private View footerView;
    
    // 标题栏相关视图
    private TextView sendView;
    private TextView commentNumView;
    private LinearLayout sendLayout;
    public TextView replyEdit;
    private ImageView atView;
    
    // 底部加载更多视图
    private TextView loadMoreText;
    private ProgressBar loadProgress;
    
    // endregion
    
    // region Fields - 业务相关
    
    private Videoinfo videoInfo;
    /**
     * The list behind the adapter, shared by every load, post and like. It may start with
     * recommended-video rows, and the comments follow them, so an adapter position is an index
     * into this list.
     */
    public ArrayList<Comment> comments = new ArrayList<Comment>();
    /**
     * Non-null while a page request runs. `loadComments` and the scroll listener start a new load
     * only when it is null, and both `showResult` and `showCancelled` of the task set it back to
     * null.
     */
    private CommentLoadTask loadTask;
    /**
     * Non-null while a post or reply is in flight; `postComment` starts nothing until the previous
     * task's result or cancel handler clears it.
     */
    private CommentPostTask commentTask;
    
    /**
     * Next page to request. `loadComments` resets it to 1, and each non-empty page moves it up by
     * one.
     */
    private int page = 1;
    /**
     * Set true by `loadComments`. It becomes false after a short or empty page and then stops the
     * scroll listener from loading more.
     */
    private boolean hasMore = false;
    /**
     * Set by `requestAutoSend` and used up once, after the recommended list arrives, by a click on
     * the comment count that jumps to the comments.
     */
    private boolean pendingSend = false;
    /**
     * Written on the worker thread by `requestPage`, cleared in `onPreExecute`, and read in
     * `showResult` to choose between an error toast and updating the list.
     */
    private Exception loadException = null;
    private LoadingDialog2 progressDialog;
    private String currentVid;
    private String category;
    private int style;
    
    //---------- 评论顶部推荐视频
    private StringBuffer vids = new StringBuffer();
    /**
     * `rsources` and `vtypes`, like `vids` above, are rebuilt on each `reportVisibleItems` pass as
     * comma-joined values and sent by `reportDisplay` after the trailing comma is cut.
     */
    private StringBuffer rsources = new StringBuffer();
    private StringBuffer vtypes = new StringBuffer();
    private int firstVisibleItem = 0, visibleCount, totalCount;
    /**
     * Estimated pixel offset of the list, recomputed on every scroll callback by
     * `computeScrollOffset`.
     */
    private int scrollOffset = 0;
    private int firstVisible;
    private PlayerUIController listener;
    
    private int replyCount = 0;
    /**
     * Parsed by `setCommentNum`; the click on the count jumps to the comments only while this is
     * above zero.
     */
    private int commentCount = 0;// 评论数
    private DanceInputTextDialog inputDialog;
    /**
     * Passed to each new input dialog through `setShouldMention`. The mention callback updates it,
     * and it becomes false when the user picks no one.
     */
    private boolean atAllowed = true;
    
    /**
     * Recommended videos from the last `loadVideoList` result; `videoCount` is the size of that
     * whole list, the current video included.
     */
    private List<Videoinfo> videoList = new ArrayList<>();
    private int videoCount = 0;
    
    //----------@用户
    private String pendingText;
    /**
     * `pendingText` and this tag keep the dialog's text and reply target while the dialog is
     * closed, so `showInputDialog` can put them back; a successful post empties both.
     */
    private String pendingTag;
    /**
     * Maps each picked display name to "name(TD id)" and goes to the dialog through
     * `setReplyUser`. It is emptied after every post result, whether the post succeeded or failed.
     */
    private HashMap atUsers = new HashMap<String, String>();
    
    /**
     * Set when the current video showed up in the recommended list and was left out of the rows,
     * so the recommend block is one row shorter.
     */
    private boolean selfInList;// 当前视频是否出现在推荐列表中
    private boolean likeBusy = false;// 点赞请求是否进行中
    
    /**
     * When 2, the touch listener consumes `ACTION_MOVE`, so the list ignores drags.
     */
    private int scrollMode;
    /**
     * Read when working out positions: a pinned comment pushes the first normal comment one row
     * further down.
     */
    private boolean hasPinned;// 是否有顶置评论
    //--------广告统计参数
    private String adType = "1";
    /**
     * `adId`, `adSource`, `adPosition` and `adType` are overwritten by `reportAdPosition` just
     * before `sendAdStat` sends them.
     */
    private String adId;
    private String adSource;
    private String adPosition;
    //-------------广告
    private FeedAdLoader adLoader;
    private MMUAdInfo adInfo;
    /**
     * Used only by the load task's `showResult` around its changes to `comments`.
     */
    private final Object lock = new Object();
    
    /**
     * Built once in `initViews` and attached to each new input dialog that `showInputDialog`
     * creates.
     */
    private DanceInputTextDialog.InputDialogListener inputListener;
    
    // endregion
    
    // region Constructor
    
    public CommentPanel(Activity activity) {
        this.activity = activity;
    }
    
    // endregion
    
    // region Public API
    
    public View getHeaderView() {
        return headerView;
    }
    
    /**
     * Returns the value the scroll listener stored last, not a fresh measurement.
     */
    public int getScrollOffset() {
        return scrollOffset;
    }
    
    public void setScrollMode(int mode) {
        this.scrollMode = mode;
    }
    
    public void setVideoInfo(Videoinfo info) {
        this.videoInfo = info;
    }
    
    public void setListener(PlayerUIController listener) {
        this.listener = listener;
    }
    
    public void setCurrentVid(String vid) {
        this.currentVid = vid;
    }
    
    public void setCategory(String category) {
        this.category = category;
    }
    
    public void setStyle(int style) {
        this.style = style;
    }
    
    public ListView getListView() {
        return listView;
    }
    
    public CommentAdapter getAdapter() {
        return adapter;
    }
    
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
    
    /**
     * Needs `init()` to have run, since `commentNumView` is found there. For a count such as "12",
     * `commentCount` becomes 12. A non-numeric count still updates the text, but `commentCount`
     * keeps its old value.
     */
    public void setCommentNum(String count) {
        commentNumView.setText(formatCount(count));
        try {
            commentCount = Integer.valueOf(count);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The views must exist before `bindClickListeners`, which sets listeners on fields that
     * `initViews` fills.
     */
    public void init() {
        initViews();
        bindClickListeners();
    }
    
    // endregion
    
    // region View Initialization
    
    private void initViews() {
        // 初始化输入对话框监听器
        inputListener = new DanceInputTextDialog.InputDialogListener() {
            // Submitting sends the text through `sendComment`, which checks login, network and
            // length before posting.
            @Override
            public void onCommentSubmitted(String text) {
                sendComment(text);
            }
            
            @Override
            public void onInputFocusChanged(boolean hasFocus) {
                // Gaining focus closes the dialog after 200 ms: the keyboard is hidden and the
                // typed text is saved in `pendingText` first, so it survives the dismiss.
                if (hasFocus) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.debug("DanceInputTextDialog", " 消失 22 " );
                            AppUtils2.hideKeyboard(activity);
                            pendingText = inputDialog.getEditText().getText().toString();
                            inputDialog.dismiss();
                        }
                    }, 200);
                }
            }
            
            @Override
            public void onMentionTriggered(boolean shouldMention) {
                // Saves the reply target and text, closes the dialog and opens the fan picker when
                // logged in. The picker's result comes back through `handleAtUsers`, which reopens
                // the dialog.
                atAllowed = shouldMention;
                if (inputDialog.getEditText().getTag() != null) {
                    pendingTag = inputDialog.getEditText().getTag().toString();
                }
                pendingText = inputDialog.getEditText().getText().toString();
                inputDialog.dismiss();
                if (AccountUtil.isLoggedIn()) {
                    IntentUtils.openAtFans(activity, AccountUtil.getUserId());
                } else {
                    ToastUtils.getInstance().showToast(activity, "请先登录");
                    IntentUtils.showLogin(activity);
                }
            }
            
            @Override
            public void onLayoutChanged(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        };
        
        sendView = (TextView) activity.findViewById(R.id.tvSend);
        commentNumView = (TextView) activity.findViewById(R.id.tvCommentNum);
        // Shows a zero count until `setCommentNum` or the adapter's count callback replaces it.
        commentNumView.setText(formatCount("0"));
        replyEdit = (TextView) activity.findViewById(R.id.edtReply);
        atView = (ImageView) activity.findViewById(R.id.iv_comment_at);
        sendLayout = (LinearLayout) activity.findViewById(R.id.layoutsend);
        
        // Inflated with no parent, so it gets its layout params from the ListView when it is added
        // as a header.
        headerView = activity.getLayoutInflater().inflate(R.layout.com_dance_player_header, null, false);
        
        atView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountUtil.isLoggedIn()) {
                    if (TextUtils.isEmpty(PreferenceUtils.getMobileNo(activity))) {
                        ToastUtils.getInstance().showToast(activity, "请绑定手机号后才能评论哦");
                        IntentUtils.openBindPhone(activity, false, -1);
                    } else {
                        IntentUtils.openAtFans(activity, AccountUtil.getUserId());
                    }
                } else {
                    ToastUtils.getInstance().showToast(activity, "请先登录");
                    IntentUtils.showLogin(activity);
                }
            }
        });
        
        listView = (ListView) activity.findViewById(R.id.listView);
        // The header takes list position 0, so every adapter item sits one position later in the
        // ListView; the scroll and report code below allows for this offset.
        listView.addHeaderView(headerView);
        
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (firstVisibleItem != listView.getFirstVisiblePosition()) {
                    firstVisibleItem = listView.getFirstVisiblePosition();
                }
                
                try {
                    // Starting a touch scroll drops input focus, and coming to rest reports the
                    // recommended items on screen; the keyboard is hidden on every state change.
                    if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        View focusView = activity.getCurrentFocus();
                        if (focusView != null) {
                            focusView.clearFocus();
                        }
                    } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                        reportVisibleItems();
                    }
                    AppUtils2.hideKeyboard(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Loads the next page once the last visible position is within three of the total,
                // which counts the header and footer. With 25 positions, reaching position 22
                // triggers it. Page 1 is never started here, only by `loadComments`.
                if (listView.getLastVisiblePosition() >= listView.getCount() - 3) {
                    if (NetWorkHelper.isNetworkConnected(activity) && hasMore && loadTask == null) {
                        if (page > 1) {
                            showFooter();
                            loadTask = new CommentLoadTask();
                            TaskExecutor.execute(loadTask, new String[] { "" });
                        }
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int visibleStart, int count, int totalCount) {
                // Stores the values that `reportVisibleItems` needs later, when the list comes to
                // rest.
                visibleCount = count;
                CommentPanel.this.totalCount = totalCount;
                firstVisible = visibleStart;
                scrollOffset = computeScrollOffset(view);
            }
        });
        
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so in mode 2 the ListView never sees drag
                // moves and does not scroll by finger.
                return scrollMode == 2 && event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        
        // The footer starts hidden and is shown only while a later page loads.
        initFooter();
        listView.addFooterView(footerView);
        
        // With video info, the adapter also gets the teach value and the video id; without it,
        // both are left unset.
        if (videoInfo != null) {
            adapter = new CommentAdapter(comments, activity, style, null, activity, videoInfo.teach);
            adapter.setVideoId(videoInfo.vid);
        } else {
            adapter = new CommentAdapter(comments, activity, style, null, activity, null);
        }
        
        adapter.setListener(new CommentAdapter.CommentAdapterListener() {
            @Override
            public void onVideoClick(Videoinfo data, String position) {
                // Chooses the screen by item type. Type 6 opens the lite player with a height
                // scaled to screen width, type 5 opens a collection, and types 2 and 3 do nothing.
                if (data.item_type == 6) {
                    if (data.height == 0 || data.width == 0) {
                        data.width = 720;
                        data.height = 960;
                    }
                    // Missing sizes default to 720x960. On a 1080-pixel-wide screen that gives
                    // 1080 / 720 * 960 = 1440.
                    float height = AppUtils2.getScreenWidth(activity) * 1.0f / data.width * data.height;
                    IntentUtils.openDancePlayLiteWithVideo(activity, data, "播放页", "相关推荐", "1", position, height);
                } else if (data.item_type == 5) {
                    IntentUtils.openTinyVideoCollection(activity, data.vtype, data.oid);
                } else if (data.item_type != 3 && data.item_type != 2) {
                    IntentUtils.playVideoWithSourceDetail(activity, data, "播放页", "相关推荐", "1", position);
                }
            }
            
            @Override
            public void onAdClick(int position) {
            }
        });
        
        adapter.setActionListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void onLikeClick(Comment comment, int position, TextView animView) {
                praiseComment(comment, position, animView);
            }
            
            @Override
            public void onCountChanged(int count) {
                // The adapter reports count changes, such as after `updateCommentTotal`, and the
                // title text follows them.
                commentNumView.setText(formatCount("" + count));
            }
            
            @Override
            public void onReplyClick(Comment comment) {
                // The comment id goes into the edit text's tag; `postComment` reads it later as
                // the parent id and sends a reply instead of a new comment.
                showInputDialog("", atUsers);
                inputDialog.getEditText().setHint("回复 ：" + comment.name);
                inputDialog.getEditText().setTag(comment.cid);
            }
        });
        
        listView.setAdapter(adapter);
    }
    
    /**
     * Reports only while the first visible row is inside the recommend block and between 2 and
     * `videoCount` - 2 rows are visible. With 8 videos, that means 2 to 6 rows. It builds the id
     * lists for the visible recommended items and hands them to `reportDisplay`.
     */
    public void reportVisibleItems() {
        if (firstVisible <= videoCount) {
            if (visibleCount >= 2) {
                if (visibleCount < videoCount - 1) {
                    vids = new StringBuffer();
                    rsources = new StringBuffer();
                    vtypes = new StringBuffer();
                    try {
                        int len;
                        // The loop end is the last visible position, capped at the number of
                        // videos. Because the header is at position 0, position p shows item p -
                        // 1, so stopping before `len` covers the last visible video.
                        if (listView.getLastVisiblePosition() < videoList.size()) {
                            len = listView.getLastVisiblePosition();
                        } else {
                            len = videoList.size();
                        }
                        // With `firstVisible` 1 and last visible 4, the loop covers items 0 to 3,
                        // which is four videos.
                        int start = 0;
                        if (firstVisible == 0) {
                            start = 0;
                        } else {
                            start = firstVisible - 1;
                        }
                        LogUtils.debug(TAG, "start:"+start+"  len:"+len);
                        for (int i = start; i < len; i++) {
                            // Uses the same index into `comments`, so ad rows in that range are
                            // counted too.
                            reportAdPosition(i);
                            // The last video in the list gets no trailing comma; any other
                            // trailing comma is cut by `reportDisplay`.
                            if (i == videoList.size() - 1) {
                                vids.append(videoList.get(i).vid);
                                rsources.append(videoList.get(i).rsource);
                            } else {
                                vids.append(videoList.get(i).vid + ",");
                                rsources.append(videoList.get(i).rsource + ",");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reportDisplay();
                }
            }
        }
    }
    
    /**
     * Shows the formatted number in orange and the "条评论" suffix in gray, both in one `Spanned`
     * that the `TextView` can take.
     */
    private Spanned formatCount(String count) {
        return Html.fromHtml("<font color='#ff9800'>" + UrlUtils.formatNumber(count)
                + "</font><font color='#3f3f3f'>" + " " + "条评论" + "</font>");
    }
    
    /**
     * Gives the controller the adapter that `initViews` built; calling it before `init()` passes
     * null.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.setCommentAdapter(adapter);
        }
    }
    
    /**
     * Assumes every row is as tall as the first visible child. With first position 3, row height
     * 200 and child top -50, the result is 3 * 200 + 50 = 650. It returns 0 for a null list or an
     * empty one.
     */
    public int computeScrollOffset(AbsListView wl) {
        int offset = 0;
        if (wl == null)
            return offset;
        View v = wl.getChildAt(0);
        if (v == null)
            return offset;
        
        int firstPos = wl.getFirstVisiblePosition();
        int top = -v.getTop();
        offset = firstPos * v.getHeight() + top;
        return offset;
    }
    
    /**
     * Each view gets its own `ClickHandler`; the shared switch on the view id decides the action.
     */
    private void bindClickListeners() {
        replyEdit.setOnClickListener(new ClickHandler());
        sendView.setOnClickListener(new ClickHandler());
        sendLayout.setOnClickListener(new ClickHandler());
        commentNumView.setOnClickListener(new ClickHandler());
    }
    
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The first normal comment sits after the header and the recommended rows, at
                // `videoCount` + 1, or one further down with a pinned comment. With 8 videos, no
                // pinned comment and the current video left out, the target is 8. When the
                // recommend block is hidden, the first comment is at position 2.
                case R.id.tvCommentNum:
                    if (commentCount > 0 && adapter.isHeaderVisible()) {
                        int targetPos;
                        if (hasPinned) {
                            targetPos = videoCount + 2;
                        } else {
                            targetPos = videoCount + 1;
                        }
                        if (selfInList) {
                            targetPos = targetPos - 1;
                        }
                        listView.setSelection(targetPos);
                    } else if (commentCount > 0 && adapter.isRecommendHidden()) {
                        listView.setSelection(2);
                    }
                    break;
                case R.id.layoutsend:
                case R.id.edtReply:
                    // Commenting needs a login and a bound phone number; if either is missing, the
                    // user is sent to that screen instead of the dialog.
                    if (AccountUtil.isLoggedIn()) {
                        if (TextUtils.isEmpty(PreferenceUtils.getMobileNo(activity))) {
                            ToastUtils.getInstance().showToast(activity, "请绑定手机号后才能评论哦");
                            IntentUtils.openBindPhone(activity, false, -1);
                        } else {
                            showInputDialog("", atUsers);
                        }
                    } else {
                        ToastUtils.getInstance().showToast(activity, "请先登录，才可以发表评论哦");
                        IntentUtils.showLogin(activity);
                    }
                    break;
            }
        }
    }
    
    /**
     * Checks run in order: login, network, then text. A failed check opens the matching screen,
     * dialog or toast, and no post is made.
     */
    private void sendComment(String text) {
        if (!AccountUtil.isLoggedIn()) {
            IntentUtils.showLogin(activity);
        } else if (!NetWorkHelper.isNetworkConnected(activity)) {
            DialogHelper.createGeneralDialog(activity,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
        } else {
            if (checkCommentText(text)) {
                postComment(text);
            }
        }
    }
    
    /**
     * Builds a fresh dialog on every call, with the current mention setting and listener, then
     * restores any saved text and reply target.
     */
    private void showInputDialog(String name, HashMap atUsers) {
        inputDialog = new DanceInputTextDialog(activity, R.style.Dialog_Fullscreen);
        inputDialog.setShouldMention(atAllowed);
        inputDialog.setListener(inputListener);
        // Shows and fills the dialog only when it has a window. With a name, the name goes after
        // the saved text: "hi" and "@Ann " give "hi @Ann ".
        if (inputDialog.getWindow() != null) {
            inputDialog.setCancelable(true);
            inputDialog.show();
            if (!TextUtils.isEmpty(name)) {
                String val;
                if (!TextUtils.isEmpty(pendingText)) {
                    val = pendingText + " " + name;
                } else {
                    val = "" + name;
                }
                if (!TextUtils.isEmpty(pendingTag)) {
                    inputDialog.getEditText().setTag(pendingTag);
                }
                inputDialog.setReplyUser(val, atUsers);
            } else if (!TextUtils.isEmpty(pendingText)) {
                if (!TextUtils.isEmpty(pendingTag)) {
                    inputDialog.getEditText().setTag(pendingTag);
                }
                // Saved text that holds mentions goes through `setReplyUser` along with the map of
                // picked users; plain text is just set on the edit text.
                if (atUsers != null && atUsers.size() > 0) {
                    inputDialog.setReplyUser(pendingText, atUsers);
                } else {
                    inputDialog.getEditText().setText(pendingText);
                }
            }
        }
    }
    
    /**
     * Inflated without a parent and hidden until `showFooter` runs for a later page.
     */
    private void initFooter() {
        footerView = activity.getLayoutInflater().inflate(R.layout.com_loadmore, null);
        loadMoreText = (TextView) footerView.findViewById(R.id.tvLoadingMore);
        loadProgress = (ProgressBar) footerView.findViewById(R.id.progressBar1);
        footerView.setVisibility(View.GONE);
    }
    
    private void hideFooter() {
        footerView.setVisibility(View.GONE);
    }
    
    private void showFooter() {
        footerView.setVisibility(View.VISIBLE);
        loadProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.loading_text);
    }
    
    /**
     * Does nothing without video info or while a load runs. Otherwise it restarts from page 1 with
     * `hasMore` set. If the network is down, no task starts and `loadTask` stays null, so a later
     * call can try again.
     */
    public void loadComments() {
        if (videoInfo == null)
            return;
        if (loadTask == null) {
            page = 1;
            hasMore = true;
            if (NetWorkHelper.isNetworkConnected(activity)) {
                loadTask = new CommentLoadTask();
                TaskExecutor.execute(loadTask, new String[] { "" });
            }
        }
    }
    
    /**
     * Inserts at index 0, ahead of any recommended rows already in the list.
     */
    public void addComment(Comment comment) {
        if (comments != null) {
            comments.add(0, comment);
        }
        if (adapter != null) {
            adapter.setCurrentUserId(style);
            adapter.notifyDataSetChanged();
        }
    }
    
    public void requestAutoSend() {
        pendingSend = true;
    }
    
    /**
     * Clicking the count view runs the `ClickHandler` jump, which needs the recommended rows and a
     * comment count above zero.
     */
    private void sendPendingClick() {
        if (pendingSend) {
            commentNumView.callOnClick();
            pendingSend = false;
        }
    }
    
    /**
     * With no category given, it falls back to the controller's talent child category. The result
     * replaces the recommended list and puts its rows ahead of the comments. `currentVid` must be
     * set, because it is compared to each video.
     */
    private void loadVideoList(String vid, String cateid) {
        if (TextUtils.isEmpty(cateid) && listener != null && listener.getTalentInfo() != null) {
            cateid = listener.getTalentInfo().child_category;
        }
        TaskExecutor.execute(new VideoInfoTask(activity, vid, cateid, new VideoInfoTask.ResultCallback() {
            @Override
            public void onResult(Videoinfo.VideoinfoRequestData data) {
                if (data != null) {
                    if (data.datas != null && data.datas.size() > 0 && adapter != null) {
                        adapter.setHeaderVisible(true);
                        if (videoList == null) {
                            videoList = new ArrayList<Videoinfo>();
                        }
                        videoList.clear();
                        videoList.addAll(data.datas);
                        
                        // Waits 500 ms so the ListView can lay out the new rows before their
                        // visibility is reported.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportVisibleItems();
                            }
                        }, 500);
                        
                        // Counts every recommended video, including one left out of the rows
                        // below; `selfInList` records that case.
                        videoCount = videoList.size();
                        
                        List<Comment> videolistItems = new ArrayList<>();
                        for (int i = 0; i < videoList.size(); i++) {
                            Videoinfo videoinfo = videoList.get(i);
                            // Types 5 and 6 are always kept. Other types are dropped when their
                            // vid matches the current video.
                            if (videoinfo.item_type != 5 && videoinfo.item_type != 6) {
                                if (!currentVid.equals(videoinfo.vid)) {
                                    videolistItems.add(new Comment().convertVideo(videoinfo));
                                } else {
                                    selfInList = true;
                                }
                            } else {
                                Comment comment = new Comment().convertVideo(videoinfo);
                                videolistItems.add(comment);
                            }
                        }
                        // Added at index 0, so the recommend block stays in front of the comments
                        // already loaded.
                        comments.addAll(0, videolistItems);
                        adapter.notifyDataSetChanged();
                        
                        sendPendingClick();
                    }
                }
            }
        }), new String[] { "" });
    }
    
    /**
     * Returns true only for non-empty text of at most 800 characters; otherwise it toasts the
     * reason.
     */
    private boolean checkCommentText(String text) {
        boolean result = false;
        if (TextUtils.isEmpty(text)) {
            ToastUtils.getInstance().showToast(activity, "请输入回复内容");
        } else if (text.length() > getMaxCommentLength()) {
            ToastUtils.getInstance().showToast(activity, "字数不能超过" + getMaxCommentLength() + "哦");
        } else {
            result = true;
        }
        return result;
    }
    
    private int getMaxCommentLength() {
        return 800;
    }
    
    //-----------回复---------
    private void postComment(String content) {
        // The reply target is the edit text's tag: no tag or "-1" posts a top-level comment, and
        // any other value is sent as the parent comment id. A post still running makes this a
        // no-op.
        try {
            if (commentTask == null) {
                if (inputDialog.getEditText().getTag() == null) {
                    commentTask = new CommentPostTask(content, videoInfo.vid, "" + style, true, null);
                    TaskExecutor.execute(commentTask, new String[] { "" });
                } else {
                    String parentCid = inputDialog.getEditText().getTag().toString();
                    if (parentCid.equals("-1")) {
                        commentTask = new CommentPostTask(content, videoInfo.vid, "" + style, true, null);
                        TaskExecutor.execute(commentTask, new String[] { "" });
                    } else {
                        commentTask = new CommentPostTask(content, videoInfo.vid, "" + style, false, parentCid);
                        TaskExecutor.execute(commentTask, new String[] { "" });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Cuts one trailing comma from each list and sends a display record for the recommend module;
     * fields this screen has no value for are set to "-1".
     */
    private void reportDisplay() {
        try {
            String nvids = vids.toString();
            if (nvids.endsWith(",")) {
                nvids = nvids.substring(0, nvids.length() - 1);
            }
            String nrsources = rsources.toString();
            if (nrsources.endsWith(",")) {
                nrsources = nrsources.substring(0, nrsources.length() - 1);
            }
            String nvtypes = vtypes.toString();
            if (nvtypes.endsWith(",")) {
                nvtypes = nvtypes.substring(0, nrsources.length() - 1);
            }
            
            VideoDisplayModel videoDisplayModel = new VideoDisplayModel();
            videoDisplayModel.vid = nvids.toString();
            videoDisplayModel.source = "播放页";
            videoDisplayModel.client_module = "相关推荐";
            videoDisplayModel.uid = "-1";
            videoDisplayModel.pid = "-1";
            videoDisplayModel.rsource = nrsources;
            videoDisplayModel.ruuid = "-1";
            videoDisplayModel.rank = "-1";
            videoDisplayModel.rmodelid = "-1";
            videoDisplayModel.keyword = "";
            videoDisplayModel.strategyid = "-1";
            videoDisplayModel.vtype = nvtypes;
            VideoDisplayTask2 vt = new VideoDisplayTask2(videoDisplayModel);
            TaskExecutor.execute(vt, new String[] { "" });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Rejects liking your own comment, and a second like of the same comment. The key for that
     * check is the video id joined to the comment id, kept in preferences. While a like request
     * runs, taps do nothing.
     */
    private void praiseComment(final Comment comment, final int position, final TextView numView) {
        if (comment != null) {
            String currentUserId = AccountUtil.getUserId();
            if (TextUtils.isEmpty(currentUserId) || !currentUserId.equals(comment.uid)) {
                if (!TextUtils.isEmpty(comment.cid)
                        && !PreferenceUtils.containsZanVideoId(activity, videoInfo.vid + comment.cid)) {
                    if (!likeBusy) {
                        try {
                            createPraiseAnimator(numView, position, comment).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtils.getInstance().showToast(activity, "你已经赞过");
                }
            } else {
                ToastUtils.getInstance().showToast(activity, "不能给自己点赞哦~");
            }
        }
    }
    
    /**
     * Both axes scale from 1.6 back to 1 over 500 ms with a bounce. Only when the Y animator ends
     * is the like counted, saved in preferences and sent.
     */
    @NonNull
    private com.nineoldandroids.animation.AnimatorSet createPraiseAnimator(TextView numView, final int position, final Comment comment) {
        com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(numView, "scaleX", 1.6f, 1);
        animator.setDuration(500);
        com.nineoldandroids.animation.ObjectAnimator animator2 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(numView, "scaleY", 1.6f, 1);
        animator2.setDuration(500);
        animator2.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            
            }
            
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                ToastUtils.getInstance().showToast(activity, "赞成功");
                // `position` is used as an index into `comments`, so it must be the adapter
                // position the tap came from.
                comments.get(position).praise++;
                PreferenceUtils.appendZanVideoId(activity, videoInfo.vid + comment.cid);
                adapter.setCurrentUserId(style);
                adapter.notifyDataSetChanged();
                likeComment(comment.cid);
            }
            
            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            
            }
            
            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            
            }
        });
        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        animatorSet.play(animator).with(animator2);
        animatorSet.setInterpolator(new BounceInterpolator());
        return animatorSet;
    }
    
    /**
     * Releases the adapter's ad manager, the feed ad loader and the ad info if each exists; an
     * error from the loader's release is caught so the other steps still run.
     */
    public void onDestroy() {
        if (this.adapter != null && this.adapter.getAdManager() != null) {
            this.adapter.getAdManager().release();
        }
        if (adLoader != null) {
            try {
                adLoader.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (adInfo != null) {
            adInfo.onDestroy();
        }
    }
    
    /**
     * Handles the fan picker's result and reopens the input dialog.
     */
    public void handleAtUsers(Intent data) {
        if (data == null) {
            // @好友后没返回数据，直接弹输入框
            showInputDialog("", atUsers);
        } else {
            // @好友后有返回数据
            ArrayList<Members> users = (ArrayList<Members>) data.getSerializableExtra("atuser");
            StringBuilder str = new StringBuilder();
            if (users.size() > 0) {
                if (!TextUtils.isEmpty(pendingText) && atAllowed) {
                    // When mentions are on, a trailing "@" typed to open the picker is removed
                    // from the saved text.
                    if (pendingText.endsWith("@") || pendingText.endsWith("@")) {
                        pendingText = pendingText.substring(0, pendingText.length() - 1);
                    }
                }
                for (int i = 0; i < users.size(); i++) {
                    Members member = users.get(i);
                    if (member.isAt) {
                        // Only members marked `isAt` are added. A member Ann with id 7 maps "Ann"
                        // to "Ann(TD7)" and adds "@Ann " to the text.
                        atUsers.put(member.getName(), member.getName() + "(TD" + member.getId() + ")");
                        str.append("@").append(member.getName()).append(" ");
                    }
                }
                showInputDialog(str.toString(), atUsers);
            } else {
                // An empty selection turns mentions off for the next dialog and reopens it with
                // the saved text.
                atAllowed = false;
                showInputDialog("", atUsers);
            }
        }
    }
    
    /**
     * `likeBusy` is set before the request and cleared on success or failure, so only one like
     * request runs at a time.
     */
    private void likeComment(String cid) {
        if (!likeBusy) {
            likeBusy = true;
            RpcClient2.getInstance().request(null, RpcClient2.getBasicService2().likeVideo(
                    cid), new SimpleResultCallback<Object>() {
                @Override
                public void onSuccess(Object data, PageInfo pinfo) throws Exception {
                    likeBusy = false;
                }
                
                @Override
                public void onFailure(String msg, int errorCode) throws Exception {
                    likeBusy = false;
                }
            });
        }
    }
    
    //-----------广告追踪---------
    private void sendAdStat() {
        // Sends the current ad fields and ignores the response and any failure.
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().adStat(adId, adType, adSource, adPosition).enqueue(new DnsFallbackCallBack<ActiveModel>() {
            @Override
            public void onCResponse(Call<BaseModel<ActiveModel>> call, BaseModel<ActiveModel> response) {
            }
            
            @Override
            public void onCFailure(Call<BaseModel<ActiveModel>> call, Throwable t) {
            }
        });
    }
    
    /**
     * `i` indexes `comments`; indexes out of range and non-ad rows are skipped. The reported
     * position is 1-based. `adId` is set only for indexes 1 and 5 and otherwise keeps its last
     * value.
     */
    private void reportAdPosition(int i) {
        if(i > comments.size() - 1 || i < 0){
            return;
        }
        final Comment curAd = comments.get(i);
        if (curAd.isad && curAd.mmuAdInfo != null) {
            LogUtils.debug(TAG,"position-->>"+i);
            adPosition = "" + (i+1);
            if (i == 1) {
                adId = ""+GlobalApplication.mAdId_2;
            }else if(i == 5){
                adId = ""+GlobalApplication.mAdId_6;
            }
            adSource = "1";
            sendAdStat();
            // For ads whose ration name is "voice" and that have a container, exposure is reported
            // until it succeeds; after that, `isExposured` stops repeats for that row.
            if ("voice".equals(curAd.mmuAdInfo.getContentValue("ration_name"))) {//讯飞
                if(curAd.adContainer != null) {
                    NativeADDataRef adDataRef = (NativeADDataRef) curAd.mmuAdInfo.getContent().get("rating");
                    if (!curAd.isExposured) {
                        curAd.isExposured = adDataRef.onExposured(curAd.adContainer);
                        LogUtils.debug(TAG, "curAd.isExposured-->>" + curAd.isExposured);
                    }
                }
            }
        }
    }
    
    // endregion
    
    // region Inner Classes - AsyncTasks
    
    public class CommentLoadTask extends AsyncTask<String, Void, Comment.CommentRequestData> {
        
        /**
         * `requestPage` runs on a worker thread; the result and cancel handlers run on the main
         * thread.
         */
        @Override
        protected Comment.CommentRequestData doInBackground(String... args) {
            return requestPage(args);
        }
        
        @SuppressLint("NewApi")
        @Override
        protected void onCancelled(Comment.CommentRequestData result) {
            showCancelled(result);
        }
        
        @Override
        protected void onPostExecute(Comment.CommentRequestData result) {
            showResult(result);
        }
        
        /**
         * Cid of the last loaded item, sent so the server returns what follows it; page 1 always
         * sends "0".
         */
        private String cursor = "0";
        
        /**
         * Runs on the main thread before the request, so it can read the adapter safely.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadException = null;
            if (page != 1 && adapter != null && adapter.getCount() > 0) {
                cursor = ((Comment) adapter.getItem(adapter.getCount() - 1)).cid;
            }
        }
        
        /**
         * loadTask is cleared first so the next page can load even if handling this one fails. A
         * null result changes nothing except an error toast when the request threw.
         */
        protected void showResult(Comment.CommentRequestData data) {
            // The call to the base `onPostExecute` has no effect here; the lines below do the
            // work.
            super.onPostExecute(data);
            loadTask = null;
            if (data != null || loadException != null) {
                synchronized (lock) {
                    if (loadException == null) {
                        if (data.datas != null && data.datas.size() > 0) {
                            // Page 1 replaces the list, marks its first comment to show the
                            // section header, and then asks for the recommended videos.
                            if (page == 1) {
                                comments.clear();
                                data.datas.get(0).isShowHeader = true;
                                comments.addAll(data.datas);
                                
                                loadVideoList(currentVid, category);
                            } else {
                                comments.addAll(data.datas);
                            }
                            
                            adapter.setCurrentUserId(style);
                            adapter.notifyDataSetChanged();
                            
                            // A page shorter than the page size is the last one. For example, 12
                            // items with a page size of 20 sets `hasMore` to false.
                            if (data.datas.size() < data.pagesize) {
                                hasMore = false;
                                if (adapter.getCount() > 1) {
                                    hideFooter();
                                }
                            }
                            page++;
                        } else {
                            // An empty first page leaves one blank row that shows the header; the
                            // post handler later removes it if it is still the only comment.
                            if (page == 1) {
                                comments.clear();
                                Comment todeleteCom = new Comment();
                                todeleteCom.isShowHeader = true;
                                comments.add(todeleteCom);
                                
                                try {
                                    loadVideoList(currentVid, category);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            hasMore = false;
                            hideFooter();
                        }
                    } else {
                        ToastUtils.getInstance().showToast(activity, AppUtils2.getFormattedErrorMessage(activity, loadException, R.string.home_select_failed));
                    }
                }
            }
        }
        
        /**
         * Clears `loadTask` so a later scroll or `loadComments` call can start a new load.
         */
        @SuppressLint("NewApi")
        protected void showCancelled(Comment.CommentRequestData data) {
            super.onCancelled(data);
            loadTask = null;
        }
        
        /**
         * Reads `page` and `cursor` from the worker thread. Any exception is kept in
         * `loadException` for `showResult`, and null is returned.
         */
        protected Comment.CommentRequestData requestPage(String... args) {
            Comment.CommentRequestData data = null;
            try {
                String cid = "0";
                if (page == 1) {
                    cid = "0";
                } else {
                    cid = cursor;
                }
                data = RpcHelper.getInstance(activity).getComments("video_comment", videoInfo.teach, page, videoInfo.vid, cid);
            } catch (Exception e) {
                e.printStackTrace();
                loadException = e;
            }
            return data;
        }
    }
    
    /**
     * Posts one comment or reply off the main thread, with a loading dialog shown until the result
     * or a cancel.
     */
    public class CommentPostTask extends AsyncTask<String, Void, Comment> {
        
        /**
         * Set by `requestComment` when the request throws; `showResult` then shows an error toast
         * instead of adding a row.
         */
        private Exception error = null;
        private String content;
        private String videoId;
        private String parentCid;
        private boolean isVideoComment = false;
        private String style;
        
        @Override
        protected Comment doInBackground(String... args) {
            return requestComment(args);
        }
        
        @Override
        protected void onCancelled(Comment result) {
            showCancelled(result);
        }
        
        @Override
        protected void onPostExecute(Comment result) {
            showResult(result);
        }
        
        /**
         * Creating the task also replaces the panel's shared `progressDialog`, which
         * `onPreExecute` shows and both end handlers dismiss.
         */
        public CommentPostTask(String content, String vid, String style, boolean isVideoComment, String parentCid) {
            this.content = content;
            this.videoId = vid;
            this.parentCid = parentCid;
            this.style = style;
            this.isVideoComment = isVideoComment;
            progressDialog = LoadingDialog2.create(activity);
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /**
         * The progress dialog, the send button, `commentTask` and the mention map are reset on
         * both success and failure, before the result is checked.
         */
        protected void showResult(Comment result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            
            sendView.setEnabled(true);
            
            commentTask = null;
            if (atUsers != null && atUsers.size() > 0) {
                atUsers.clear();
            }
            if (error == null) {
                if (isVideoComment) {
                    ToastUtils.getInstance().showToast(activity, "评论成功");
                } else {
                    ToastUtils.getInstance().showToast(activity, "回复成功");
                }
                // The new row takes the local user's level and name, and is the only row that
                // shows the section header.
                result.level = AccountUtil.getLevel();
                result.name = AccountUtil.getUserName();
                result.isShowHeader = true;
                if (comments != null && comments.size() > 0) {
                    for (int i = 0; i < comments.size(); i++) {
                        comments.get(i).isShowHeader = false;
                    }
                }
                
                // When `comments` holds only the recommend rows plus one more (two more with a
                // pinned comment), and that last row has empty content, it is the blank row from
                // an empty first page and is removed. With 8 videos, none left out and no pinned
                // comment, a size of 9 is checked.
                int recommendRows = selfInList ? videoList.size() - 1 : videoList.size();
                if ((hasPinned && comments.size() == recommendRows + 2) || comments.size() == recommendRows + 1) {
                    try {
                        if (TextUtils.isEmpty(comments.get(comments.size() - 1).content)) {
                            comments.remove(comments.size() - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                // The new comment goes right after the recommend rows, one further down when a
                // pinned comment exists; a filtered-out current video shortens the block by one. For
                // example, 8 recommend items and no pinned comment give index 8.
                if (videoList != null && videoList.size() > 0) {
                    if (hasPinned) {
                        comments.add(recommendRows + 1, result);
                    } else {
                        comments.add(recommendRows, result);
                    }
                } else {
                    comments.add(0, result);
                }
                
                // After the list is refreshed, the saved comment preferences are cleared and the
                // adapter's total goes up by one.
                adapter.setCurrentUserId(CommentPanel.this.style);
                adapter.notifyDataSetChanged();
                PreferenceUtils.clearCommentPrefs();
                AppUtils2.hideKeyboard(activity);
                
                if (adapter != null) {
                    adapter.updateCommentTotal(1);
                }
                
                // Clears the reply field, the dialog text, hint and parent tag, and the saved text
                // and tag, so the next comment starts empty as a top-level post.
                replyEdit.setText("");
                replyEdit.setHint("说点什么吧");
                inputDialog.getEditText().setText("");
                inputDialog.getEditText().setHint("说点什么吧");
                inputDialog.getEditText().setTag(null);
                pendingTag = "";
                pendingText = "";
                sendView.setVisibility(View.GONE);
                commentNumView.setVisibility(View.VISIBLE);
                inputDialog.dismiss();
            } else {
                AppUtils2.hideKeyboard(activity);
                String msg = AppUtils2.getFormattedErrorMessage(activity, error, R.string.comment_failed);
                ToastUtils.getInstance().showToast(activity, msg);
            }
        }
        
        /**
         * Cancel only undoes the busy state: no toast, and the mention map is left as it is.
         */
        protected void showCancelled(Comment result) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            
            sendView.setEnabled(true);
            
            commentTask = null;
        }
        
        /**
         * A top-level post sends text, video id and style; a reply sends only text and the parent
         * comment id. On failure, `error` is set and null is returned.
         */
        protected Comment requestComment(String... args) {
            Comment result = null;
            try {
                if (isVideoComment) {
                    result = RpcHelper.getInstance(activity).addComment(content, videoId, style);
                } else {
                    result = RpcHelper.getInstance(activity).replyComment(content, parentCid);
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }
            return result;
        }
    }
    
    // endregion
    
}
