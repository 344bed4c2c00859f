/*
 * Runs the comment section under a short-video player: it fills a ListView from paged RPC calls,
 * posts comments and replies, likes comments, and reacts to scrolling. The host calls
 * setVideoInfo, setItemType and setPlayerCallback before init, because initViews builds the
 * adapter from videoInfo and itemType and updateLayout reads the favourite state from the
 * callback. init must also run before setCommentCount, since commentCountView is looked up there.
 * CommentLoadTask and CommentPostTask run on AsyncTask threads and report back into the shared
 * comments list and adapter. The loadTask and postTask fields keep each kind of request to one at
 * a time. pendingText and pendingTag carry a draft across each recreation of the input dialog.
 */
package com.bokecc.dance.player.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.CommentAdapter;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.DanceInputTextDialog;
import com.bokecc.dance.task.TaskExecutor;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.ixdatia.datasdk.model.Members;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerTinyCommentWrapper {

    String logTag = "PlayerTinyCommentWrapper";
    private Activity activity;
    private View rootView;
    /**
     * 头部透明度渐变对应的滑动距离
     */
    private final int scrollThreshold = 500;
    /**
     * Converted with dp2px, this is the largest downward shift of the send bar. At density 3 it
     * becomes 138 px.
     */
    private final int bottomOffsetDp = 46;
    private ListView listView;
    /**
     * The next page to request. refreshComments resets it to 1, and onCommentsLoaded advances it
     * only after a non-empty page.
     */
    private int pageIndex = 1;
    private boolean hasMore = false;
    private View footerView;
    private View headerView;
    public ArrayList<Comment> comments = new ArrayList<Comment>();
    /**
     * Written by loadComments on the background thread and read under lock in onCommentsLoaded. It
     * is reset at the start of every load.
     */
    private Exception lastError = null;
    private final Object lock = new Object();
    /**
     * Non-null while a load runs. Both refreshComments and the scroll listener refuse to start
     * another load until onCommentsLoaded or onLoadCancelled clears it.
     */
    private CommentLoadTask loadTask;
    /**
     * Non-null while a post runs. postComment ignores new submissions until the task finishes or
     * is cancelled.
     */
    private CommentPostTask postTask;
    private CommentAdapter adapter;
    private TextView tvLoadingMore;
    private ProgressBar progressBar;
    private ImageView atIcon;
    /**
     * 评论条数
     */
    private TextView commentCountView;
    public TextView edtReply;
    private TextView sendButton;
    /**
     * 评论框的父布局
     */
    private LinearLayout layoutsend;
    /**
     * Parsed from the string given to setCommentCount. The comment-count click uses it to decide
     * whether to scroll to the first comment.
     */
    private int commentCount = 0;
    private LoadingDialog2 loadingDialog;
    private PlayerTinyUIController playerCallback;
    private View rootViewHeader;
    private View rootViewHeader2;
    private View ivLine;
    private View ivLine2;
    private StringBuffer textBuffer = new StringBuffer();
    /**
     * 记录的第一个可见项位置
     */
    private int firstVisible = 0;
    /**
     * Estimated pixel scroll of the list, refreshed on every onScroll by computeScrollOffset.
     */
    private int scrollOffset = 0;
    private Videoinfo videoInfo;
    private int itemType;
    private int screenWidth;
    private float ratio;
    /**
     * Draft text saved each time the input dialog is dismissed for a mention or focus change.
     * showInputDialog puts it back into the next dialog.
     */
    private String pendingText;
    /**
     * The reply target cid taken from the edit text's tag when a mention is triggered.
     * showInputDialog restores it so a reply stays a reply after the user picker.
     */
    private String pendingTag;
    private Object boundObject;
    /**
     * Maps each mentioned user's name to its tagged form built in onAtUsersSelected. It is passed
     * to every new dialog through setReplyUser.
     */
    private HashMap<String, String> atUsers = new HashMap<String, String>();
    private DanceInputTextDialog mInputDialog;
    /**
     * Cleared when the user picker returns an empty selection. Dialogs created later get false
     * through setShouldMention.
     */
    private boolean atEnabled = true;
    private DanceInputTextDialog.InputDialogListener mInputLisenter;
    private boolean canLoadMore=false;
    private RelativeLayout rl_action_bar;
    /**
     * Set while a like request is in flight. It blocks both a new like animation and a second
     * likeComment call.
     */
    private boolean likeInProgress=false;

    public PlayerTinyCommentWrapper(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        this.screenWidth = AppUtils2.getScreenHeight(activity);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setVideoInfo(Videoinfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setPlayerCallback(PlayerTinyUIController playerCallback) {
        this.playerCallback = playerCallback;
    }

    /**
     * Shows the count in orange followed by the label in grey, after formatting the count with
     * UrlUtils.formatCount.
     */
    private Spanned buildCountTitle(String num) {
        return Html.fromHtml("<font color='#ff9800'>" + UrlUtils.formatCount(num) + "</font>" + "<font color='#3f3f3f'> 条评论</font>");
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public CommentAdapter getAdapter() {
        return adapter;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Sets the displayed title before parsing. A non-numeric string such as "1.2w" still shows,
     * but commentCount keeps its previous value because the NumberFormatException is only printed.
     */
    public void setCommentCount(String commentCount) {

        commentCountView.setText(buildCountTitle(commentCount));
        try {
            this.commentCount = Integer.valueOf(commentCount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public Object getBoundObject() {

        return boundObject;
    }

    public void setBoundObject(Object boundObject) {
        this.boundObject = boundObject;
    }

    /**
     * initViews must run before bindClicks, because bindClicks uses sendButton, layoutsend and
     * atIcon, which initViews looks up.
     */
    public void init() {
        initViews();
        bindClicks();
    }

    private void initViews() {

        // One listener is shared by every DanceInputTextDialog that showInputDialog creates.
        mInputLisenter = new DanceInputTextDialog.InputDialogListener() {
            @Override
            public void onCommentSubmitted(String commentstring) {
                submitComment(commentstring);
            }

            @Override
            public void onLayoutChanged(View v, int l, int t,
                                        int r, int b, int oldl, int oldt,
                                        int oldr,
                                        int oldb) {

            }

            @Override
            public void onInputFocusChanged(boolean hasFocus) {

                // When focus is gained, the dialog's text is saved into pendingText 200 ms later,
                // then the keyboard is hidden and the dialog dismissed.
                if (hasFocus) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.log("DanceInputTextDialog", " 消失 22 ");

                            AppUtils2.hideKeyboard(activity);
                            pendingText = mInputDialog.getEditText().getText().toString();
                            mInputDialog.dismiss();
                        }
                    }, 200);

                }
            }

            @Override
            public void onMentionTriggered(boolean shouldMention) {

                // The tag holds the cid set by onReplyClick. Saving it before dismissing lets
                // showInputDialog restore the reply target after the picker.
                if (mInputDialog.getEditText().getTag() != null) {
                    pendingTag = mInputDialog.getEditText().getTag().toString();
                }
                pendingText = mInputDialog.getEditText().getText().toString();
                mInputDialog.dismiss();

                // Opens the @ picker only for logged-in users. The text saved above is kept for
                // when onAtUsersSelected reopens the dialog.
                if (AccountUtil.isLoggedIn()) {
                        openUserProfile();
                } else {
                    ToastUtils.getInstance().showToast(activity, "请先登录");
                    IntentUtils.showLogin(activity);
                }
            }
        };

        rl_action_bar = (RelativeLayout) rootView.findViewById(R.id.rl_action_bar);

        rootViewHeader2 = rootView.findViewById(R.id.header_root1);
        rootViewHeader = rootView.findViewById(R.id.header_root);
        ivLine = rootView.findViewById(R.id.iv_header_line);
        ivLine2 = rootView.findViewById(R.id.iv_header_line1);
        sendButton = (TextView) rootView.findViewById(R.id.tvSend);

        rl_action_bar.setOnClickListener(new ActionClickListener());
        commentCountView = (TextView) rootView.findViewById(R.id.tvCommentNum);
        commentCountView.setOnClickListener(new ActionClickListener());
        commentCountView.setText(buildCountTitle("0"));
        atIcon = (ImageView) rootView.findViewById(R.id.iv_comment_at);
        edtReply = (TextView) rootView.findViewById(R.id.edtReply);
        edtReply.setOnClickListener(new ActionClickListener());
        layoutsend = (LinearLayout) rootView.findViewById(R.id.layoutsend);

        // Inflated once and added as list position 0, so comment rows start at position 1.
        headerView = activity.getLayoutInflater().inflate(
                R.layout.activity_dance_play_tiny_header, null, false);

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.addHeaderView(headerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // firstVisible only tracks the first visible position here; its new value drives
                // nothing further.
                if (firstVisible != listView.getFirstVisiblePosition()) {
                    firstVisible = listView.getFirstVisiblePosition();
                    if (firstVisible == 0) {
                    }
                }

                try {
                    // A finger-driven scroll clears the current focus. Every scroll-state change
                    // also hides the keyboard, and any exception from these calls is only printed.
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        View current = activity.getCurrentFocus();
                        if (current != null) {
                            current.clearFocus();
                        }
                    }

                    AppUtils2.hideKeyboard(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // getCount includes the header and footer views. With 21 comments the count is 23,
                // so a load starts once the last visible position reaches 20. pageIndex > 1 keeps
                // this path away from the first page, which refreshComments requests.
                if (listView.getLastVisiblePosition() >= listView.getCount() - 3
                        && NetWorkHelper.isNetworkConnected(activity)) {
                    // 加载
                    if (hasMore && loadTask == null && pageIndex > 1) {
                        showLoadMore();
                        loadTask = new CommentLoadTask();
                        TaskExecutor.execute(loadTask, "");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                scrollOffset = computeScrollOffset(view);

                // The header crossfade applies only to tall videos whose height/width is at least
                // 1.6. A 1080x1920 video gives 1.78 and qualifies, while 720x960 gives 1.33 and
                // does not.
                if (videoInfo != null && (double) videoInfo.height / (double) videoInfo.width >= 1.6f) {
                    updateHeaderAlpha(firstVisibleItem);
                }

                // Called on every scroll. updateSendBarPosition checks the orientation itself.
                updateSendBarPosition(firstVisibleItem);
            }
        });

        initFooter();
        listView.addFooterView(footerView);

        // Without videoInfo the adapter gets no teach value and no video id.
        if (videoInfo != null) {
            adapter = new CommentAdapter(comments, activity, this.itemType, null, activity, videoInfo.teach);
            adapter.setVideoId(videoInfo.vid);

        } else {
            adapter = new CommentAdapter(comments, activity, this.itemType, null, activity, null);

        }

        adapter.setListener(new CommentAdapter.CommentAdapterListener() {
            @Override
            public void onVideoClick(Videoinfo videoinfo, String red_envelopes) {
                IntentUtils.playVideoWithSourceDetail(activity, videoinfo, "播放页", "相关推荐", "1", red_envelopes);
            }

            @Override
            public void onAdClick(int position) {

            }

        });
        adapter.setActionListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void onLikeClick(Comment comment, int position, TextView likeView) {
                praiseComment(comment, position, likeView);
            }

            @Override
            public void onCountChanged(int total) {
                commentCountView.setText(buildCountTitle(total + ""));
            }

            @Override
            public void onReplyClick(Comment comment) {
                // Opens a fresh dialog and then marks it as a reply. postComment later reads this
                // tag as the reply target cid.
                showInputDialog("", atUsers);
                mInputDialog.getEditText().setHint("回复 ：" + comment.name);
                mInputDialog.getEditText().setTag(comment.cid);

            }
        });

        adapter.setFooterVisible(true);
        listView.setAdapter(adapter);


        // Returning false leaves every touch to the ListView's own handling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        updateLayout();
    }

    /**
     * Tall videos keep the list under a transparent overlay header and only refresh its icons.
     * Other videos place the list below the player and show the second header fully opaque.
     */
    private void updateLayout() {

        if (videoInfo != null && (double) videoInfo.height / (double) videoInfo.width >= 1.6f) {
            updateHeaderIcons();
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.header_player_full);
            listView.setLayoutParams(lp);
            rootViewHeader2.setAlpha(1f);
        }
    }

    /**
     * The alpha is how far the header item has scrolled up, divided by scrollThreshold. A first
     * child top of -250 gives 0.5, so both headers sit at half opacity. Any position past the
     * first item counts as 500 and gives alpha 1.
     */
    private void updateHeaderAlpha(int firstVisibleItem) {
        int alphaOffset = 0;

        if (firstVisibleItem == 0) {
            View childAt = listView.getChildAt(0);
            if (childAt != null) {
                alphaOffset = 0 - childAt.getTop();
            }
        } else {
            alphaOffset = scrollThreshold;
        }


        float alpha = alphaOffset * 1f / scrollThreshold;
        // An overscroll (positive top) gives a negative alpha, and scrolling more than 500 px
        // within the first item gives more than 1. In both cases the alphas keep their last values
        // and only the icons are refreshed.
        if (alpha < 0 || alpha > 1 || rootViewHeader2 == null || rootViewHeader == null) {
            if (videoInfo != null && (double) videoInfo.height / (double) videoInfo.width >= 1.6f) {
                updateHeaderIcons();
            }
            return;
        }

        rootViewHeader.setAlpha(1-alpha);
        rootViewHeader2.setAlpha(alpha);
        ivLine.setAlpha(1-alpha);
        ivLine2.setAlpha(alpha);
    }

    /**
     * The favourite icon follows playerCallback.isFavorite(), and without a callback the plain
     * icon is shown. The back drawable gets explicit bounds because setCompoundDrawables, unlike
     * the WithIntrinsicBounds variant, draws nothing without them.
     */
    private void updateHeaderIcons() {
        if (playerCallback != null && playerCallback.isFavorite()) {
            ((ImageView) rootViewHeader.findViewById(R.id.iv_player_love)).setImageResource(R.drawable.btn_player_love_p);
        } else {
            ((ImageView) rootViewHeader.findViewById(R.id.iv_player_love)).setImageResource(R.drawable.btn_love);
        }
        ((ImageView) rootViewHeader.findViewById(R.id.iv_player_share)).setImageResource(R.drawable.btn_fenxiang);
        Drawable drawable= activity.getResources().getDrawable(R.drawable.ic_space_back_w_crop);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ((TextView)rootViewHeader.findViewById(com.bokecc.tinyvideo.R.id.tv_back)).setCompoundDrawables(drawable,null,null,null);
        rootViewHeader.setBackgroundResource(R.drawable.gradient_tiny_full_screen);
    }

    /**
     * Applies only when there is no videoInfo or the video is portrait. The bar starts shifted
     * down by 46 dp and rises as the list scrolls. At density 3 an offset of 100 px leaves 38 px,
     * and 138 px or more leaves 0.
     */
    private void updateSendBarPosition(int firstVisibleItem) {
        if (videoInfo == null || videoInfo.height > videoInfo.width) {

            int alphaOffset = 0;

            if (firstVisibleItem == 0) {
                View childAt = listView.getChildAt(0);
                if (childAt != null) {
                    alphaOffset = 0 - childAt.getTop();
                }
            } else {
                alphaOffset = scrollThreshold;
            }

            int translation = AppUtils2.dp2px(activity, bottomOffsetDp) - alphaOffset;


            if (translation < 0) {
                translation = 0;
            }

            ViewHelper.setTranslationY(layoutsend, translation);
        }
    }

    public void attachAdapterToPlayer() {
        if(playerCallback!=null){
            playerCallback.setCommentAdapter(adapter);
        }
    }

    /**
     * Estimates the scroll by assuming every row is as tall as the first visible child. For
     * example, position 3 with a 200 px child whose top is -50 gives 3*200 + 50 = 650. A null
     * view, or a list with no children, gives 0.
     */
    public int computeScrollOffset(AbsListView view) {
        if (view == null)
            return 0;


        int ptemp = 0;

        View firstView = view.getChildAt(0);

        if (firstView != null) {
            int firstPos = view.getFirstVisiblePosition();
            int firstTop = -firstView.getTop();
            ptemp = firstPos * firstView.getHeight() + firstTop;
        }

        return ptemp;
    }

    private void bindClicks() {

        sendButton.setOnClickListener(new ActionClickListener());
        layoutsend.setOnClickListener(new ActionClickListener());

        // A mention needs both a login and a bound phone number. Without either, the user is sent
        // to the matching screen instead.
        atIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountUtil.isLoggedIn()) {
                        if (TextUtils.isEmpty(PreferenceUtils.getMobileNo(activity))) {
                            ToastUtils.getInstance().showToast(activity, "请绑定手机号后才能评论哦");
                            IntentUtils.openBindPhone(activity, false, -1);
                        } else {
                            openUserProfile();
                        }
                } else {
                    ToastUtils.getInstance().showToast(activity, "请先登录");
                    IntentUtils.showLogin(activity);
                }

            }
        });
    }

    private void openUserProfile() {
        // boundObject, when set, is passed to openAtFans instead of the activity, together with
        // the current user id.
        IntentUtils.openAtFans(getBoundObject() == null ? activity : getBoundObject(), AccountUtil.getUserId());
    }

    /**
     * The checks run in order: login, network, then content. The send button is disabled before
     * validation. It is re-enabled here only when validation fails; otherwise the post task's
     * completion or cancellation re-enables it.
     */
    private void submitComment(String commentstring) {
        if (!AccountUtil.isLoggedIn()) {
            IntentUtils.showLogin(activity);
            return;
        }
        if (!NetWorkHelper.isNetworkConnected(activity)) {
            DialogHelper.createGeneralDialog(activity, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
            return;
        }

        sendButton.setEnabled(false);
        if (validateComment(commentstring)) {
            postComment(commentstring);
        } else {
            sendButton.setEnabled(true);
        }
    }

    /**
     * The footer starts hidden. Only showLoadMore reveals it, and onCommentsLoaded hides it again
     * once the last page is reached.
     */
    private void initFooter() {
        footerView = activity.getLayoutInflater().inflate(
                R.layout.com_loadmore, null);
        tvLoadingMore = (TextView) footerView
                .findViewById(R.id.tvLoadingMore);
        progressBar = (ProgressBar) footerView
                .findViewById(R.id.progressBar1);
        footerView.setVisibility(View.GONE);
    }

    private void hideLoadMore() {
        footerView.setVisibility(View.GONE);
    }

    private void showLoadMore() {
        footerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        tvLoadingMore.setText(R.string.loading_text);
    }

    /**
     * Does nothing while a load is running or before videoInfo is set. When offline, it still
     * resets pageIndex and hasMore but starts no request.
     */
    public void refreshComments() {
        if (videoInfo != null && loadTask == null) {
            pageIndex = 1;
            hasMore = true;
            if (NetWorkHelper.isNetworkConnected(activity)) {
                loadTask = new CommentLoadTask();
                TaskExecutor.execute(loadTask, "");
            }
        }
    }

    /**
     * Inserts at position 0 so the newest comment appears first, directly under the header view.
     */
    public void addComment(Comment comment) {

        if (comments != null) {
            comments.add(0, comment);
        }
        if (adapter != null) {
            adapter.setCurrentUserId(itemType);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty text and text longer than getMaxLength are rejected with a toast. A comment of exactly
     * 800 characters passes; one of 801 does not.
     */
    private boolean validateComment(String comment) {
        boolean valid = false;
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.getInstance().showToast(activity, "请输入回复内容");
            return false;
        } else if (comment.length() > getMaxLength()) {
            ToastUtils.getInstance().showToast(activity, "字数不能超过" + getMaxLength() + "哦");
        } else {
            valid = true;
        }

        return valid;
    }

    private int getMaxLength() {
        return 800;
    }

    /**
     * A null tag or the tag "-1" means a new top-level comment. Any other tag is sent as the cid
     * of the comment being replied to. Any exception, such as a missing dialog, is printed and no
     * task starts.
     */
    private void postComment(String commentstring) {
        try {
            if (postTask == null) {
                if (mInputDialog.getEditText().getTag() == null) {
                    postTask = new CommentPostTask(commentstring, videoInfo.vid, itemType + "", true, null);
                    TaskExecutor.execute(postTask, "");
                } else {//判断是否是回复某条评论

                    String cid = mInputDialog.getEditText().getTag().toString();
                    if (cid.equals("-1")) {
                        postTask = new CommentPostTask(commentstring, videoInfo.vid, itemType + "", true, null);
                        TaskExecutor.execute(postTask, "");
                    } else {
                        postTask = new CommentPostTask(commentstring, videoInfo.vid, itemType + "", false, cid);
                        TaskExecutor.execute(postTask, "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Likes are refused for the user's own comment, for a comment without a cid, and when the key
     * vid+cid is already stored. With vid "v1" and cid "c9" the key is "v1c9". While an earlier
     * like is still being sent, nothing happens.
     */
    private void praiseComment(final Comment comment, final int position, final TextView likeView) {

        if (comment != null) {
            final String userId = AccountUtil.getUserId();
            if (!TextUtils.isEmpty(userId) && userId.equals(comment.uid)) {
                ToastUtils.getInstance().showToast(activity, "不能给自己点赞哦~");
            } else {
                if (TextUtils.isEmpty(comment.cid)
                        || PreferenceUtils.containsZanVideoId(activity, videoInfo.vid + comment.cid)) {
                    ToastUtils.getInstance().showToast(activity, "你已经赞过");
                } else {
                    if(!likeInProgress) {
                        try {
                            AnimatorSet dv_animator = createPraiseAnimator(likeView, position, comment);
                            dv_animator.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    @NonNull
    private AnimatorSet createPraiseAnimator(TextView likeView, final int position, final Comment comment) {
        ObjectAnimator dv_scaleX = ObjectAnimator.ofFloat(likeView, "scaleX", new float[]{1.6f, 1f});
        dv_scaleX.setDuration(500L);
        ObjectAnimator dv_scaleY = ObjectAnimator.ofFloat(likeView, "scaleY", new float[]{1.6f, 1f});
        dv_scaleY.setDuration(500L);
        dv_scaleY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ToastUtils.getInstance().showToast(activity, "赞成功");
                // The count and the stored key are updated before the request is sent. The outcome
                // of likeComment does not change the displayed count.
                comments.get(position).praise++;
                PreferenceUtils.appendZanVideoId(activity, videoInfo.vid
                        + comment.cid);

                adapter.setCurrentUserId(itemType);
                adapter.notifyDataSetChanged();
                likeComment(comment.cid);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet dv_animator = new AnimatorSet();
        dv_animator.play(dv_scaleX).with(dv_scaleY);
        dv_animator.setInterpolator(new BounceInterpolator());
        return dv_animator;
    }


    /**
     * likeInProgress is set before the request and cleared in both onSuccess and onFailure. Calls
     * made in between are ignored.
     */
    private void likeComment(String cid){
        if(!likeInProgress) {
            likeInProgress=true;
            RpcClient2.getInstance().request( null, RpcClient2.getBasicService2().likeVideo(cid),
                    new SimpleResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object o, ResultCallback.PageInfo pi) throws Exception {
                            likeInProgress=false;

                        }

                        @Override
                        public void onFailure(String s, int i) throws Exception {
                            likeInProgress=false;
                        }
                    });
        }
    }

    private void showInputDialog(String textContent, HashMap<String, String> atUsers) {
        LogUtils.log("DanceInputTextDialog", "showInputDialog");
        mInputDialog = new DanceInputTextDialog(activity, R.style.Dialog_Fullscreen);
        mInputDialog.setShouldMention(atEnabled);
        mInputDialog.setListener(mInputLisenter);
        if (mInputDialog.getWindow() != null) {

            mInputDialog.setCancelable(true);
            mInputDialog.show();
            if (!TextUtils.isEmpty(textContent)) {
                if (!TextUtils.isEmpty(pendingText)) {
                    textContent = pendingText + " " + textContent;
                } else {
                    textContent = "" + textContent;
                }

                // Brings back the reply target saved in onMentionTriggered, so the next post goes
                // out as a reply.
                if (!TextUtils.isEmpty(pendingTag)) {
                    mInputDialog.getEditText().setTag(pendingTag);
                }
                mInputDialog.setReplyUser(textContent, atUsers);

            } else {
                if (!TextUtils.isEmpty(pendingText)) {
                    if (atUsers != null && atUsers.size() > 0) {
                        mInputDialog.setReplyUser(pendingText, atUsers);
                    } else {
                        mInputDialog.getEditText().setText(pendingText);
                    }

                }
            }
        }
    }

    /**
     * Releases only the ad manager the adapter returns, and only when it is not null.
     */
    public void releaseAdapter() {
        if(adapter != null && adapter.getAdManager() != null){
            adapter.getAdManager().release();
        }
    }

    /**
     * A null intent just reopens the dialog with the saved draft. Otherwise the "atuser" extra is
     * read as a list of Members.
     */
    public void onAtUsersSelected(Intent intent) {
        if (intent == null) {
            showInputDialog("", atUsers);
        } else {
            ArrayList selectedUsers = (ArrayList) intent.getSerializableExtra("atuser");
            StringBuilder builder = new StringBuilder();
            if (selectedUsers.size() > 0) {
                // 去掉输入框末尾触发选择的 @
                if (!TextUtils.isEmpty(pendingText) && atEnabled && (pendingText.endsWith("@") || pendingText.endsWith("@"))) {
                    // Removes the trailing @ that opened the picker, so "hi @" becomes "hi "
                    // before the chosen names are added.
                    pendingText = pendingText.substring(0, pendingText.length() - 1);
                }
                for (int index = 0; index < selectedUsers.size(); index++) {
                    Members members = (Members) selectedUsers.get(index);
                    // Only members flagged isAt are added. A member named Ann with id 7 adds the
                    // entry "Ann" -> "Ann(TD7)" and the text "@Ann ".
                    if (members.isAt) {
                        atUsers.put(members.getName(), members.getName() + "(TD" + members.getId() + ")");
                        builder.append("@").append(members.getName()).append(" ");
                    }
                }
                showInputDialog(builder.toString(), atUsers);
            } else {
                // An empty selection turns mentions off for every dialog created afterwards.
                atEnabled = false;
                showInputDialog("", atUsers);
            }
        }
    }

    /**
     * Loads the page at pageIndex off the UI thread and merges it into comments on the UI thread.
     */
    public class CommentLoadTask
            extends
            AsyncTask<String, Void, Comment.CommentRequestData> {

        @Override
        protected Comment.CommentRequestData doInBackground(String... params) {
            return loadComments(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @SuppressLint("NewApi")
        @Override
        protected void onCancelled(Comment.CommentRequestData result) {
            onLoadCancelled(result);
        }

        @Override
        protected void onPostExecute(Comment.CommentRequestData result) {
            onCommentsLoaded(result);
        }

        /**
         * Clearing loadTask first lets the next load start even when this result is null or an
         * error.
         */
        protected void onCommentsLoaded(Comment.CommentRequestData result) {
            super.onPostExecute(result);
            loadTask = null;

            if (result != null) {
                synchronized (lock) {
                    if (lastError == null) {
                        if (result.datas != null && result.datas.size() > 0) {
                            // The first page replaces the list and marks its first item to show
                            // the header. Later pages are appended.
                            if (pageIndex == 1) {

                                comments.clear();
                                result.datas.get(0).isShowHeader = true;
                                comments.addAll(result.datas);

                            } else {

                                comments.addAll(result.datas);

                            }

                            adapter.setCurrentUserId(itemType);
                            adapter.notifyDataSetChanged();
                            // A page shorter than pagesize is the last one. With a pagesize of 20,
                            // a page of 12 stops further loading.
                            if (result.datas.size() < result.pagesize) {//已经是最后一页

                                hasMore = false;
                                if (adapter.getCount() > 1) {
                                    hideLoadMore();
                                }

                            }

                            pageIndex++;
                        } else {
                            // An empty first page leaves one blank Comment flagged to show the
                            // header. Its empty name lets onCommentPosted recognise and remove it.
                            if (pageIndex == 1) {
                                comments.clear();
                                Comment temp = new Comment();
                                temp.isShowHeader = true;
                                comments.add(temp);
                            }

                                hasMore = false;
                                hideLoadMore();
                        }
                    } else {
                        ToastUtils.getInstance().showToast(activity, AppUtils2.getFormattedErrorMessage(activity, lastError, R.string.home_select_failed));
                    }
                }
            }
        }

        /**
         * Clearing loadTask lets the next refresh or scroll start a new load.
         */
        @SuppressLint("NewApi")
        protected void onLoadCancelled(Comment.CommentRequestData result) {
            super.onCancelled(result);
            loadTask = null;
        }

        /**
         * Runs on the background thread and reads pageIndex and the adapter without locking. Page
         * 1 sends "0" as notice_mask. Later pages send the cid of the adapter's last item. Any
         * exception is stored in lastError, and null is returned.
         */
        protected Comment.CommentRequestData loadComments(String... params) {
            Comment.CommentRequestData result = null;
            lastError = null;
            try {
                String notice_mask = "0";
                if (!(pageIndex == 1) && adapter != null && adapter.getCount() > 0) {
                    Comment comment = (Comment) adapter.getItem(adapter.getCount() - 1);

                    notice_mask = comment.cid;
                }

                    result = RpcHelper.getInstance(activity).getComments("video_comment", videoInfo.teach, pageIndex, videoInfo.vid, notice_mask);

            } catch (Exception e) {
                e.printStackTrace();
                lastError = e;
            }
            return result;
        }

    }

    /**
     * Sends one comment or reply. The outer postTask reference and the disabled send button hold
     * until onCommentPosted or onPostCancelled runs.
     */
    public class CommentPostTask extends AsyncTask<String, Void, Comment> {

        private String content;
        private String videoId;
        private String replyId;
        /**
         * itemType as a string. Only addComment receives it; replies send just the content and
         * replyId.
         */
        private String sortKey;
        private Exception error = null;
        /**
         * True for a top-level comment, false for a reply to replyId.
         */
        private boolean isComment = false;

        /**
         * Each task creates a new LoadingDialog2 in the outer field, which onCommentPosted and
         * onPostCancelled then dismiss.
         */
        public CommentPostTask(String commentString, String videoId, String sort, boolean isComment, String rid) {
            this.content = commentString;
            this.videoId = videoId;
            this.replyId = rid;
            this.sortKey = sort;
            this.isComment = isComment;
            loadingDialog = LoadingDialog2.create(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shows the dialog created in the constructor, unless it is already showing.
                // Errors from showing it are only printed.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        protected Comment doInBackground(String... params) {
            return sendComment(params);
        }

        @Override
        protected void onCancelled(Comment result) {
            onPostCancelled(result);
        }

        @Override
        protected void onPostExecute(Comment result) {

            onCommentPosted(result);
        }

        /**
         * Always dismisses the loading dialog, re-enables sending and clears postTask first, so a
         * failed post can be retried.
         */
        protected void onCommentPosted(Comment result) {
            super.onPostExecute(result);

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            sendButton.setEnabled(true);
            postTask = null;
            if (error == null) {
                if (isComment) {
                    ToastUtils.getInstance().showToast(activity, "评论成功");
                } else {
                    ToastUtils.getInstance().showToast(activity, "回复成功");
                }

                // The server result is filled in with the local user's level and name before
                // display.
                result.level = AccountUtil.getLevel();
                result.name = AccountUtil.getUserName();
                result.isShowHeader = true;


                // Only the new comment, inserted at the top, keeps the header flag.
                if (comments != null && comments.size() > 0) {
                    for (int i = 0; i < comments.size(); i++) {
                        comments.get(i).isShowHeader = false;
                    }
                }

                // Removes the placeholder that an empty first page leaves: a single entry with an
                // empty name.
                if (comments != null && comments.size() == 1 && TextUtils.isEmpty(comments.get(0).name)) {
                    comments.remove(comments.size()-1);
                }

                if (comments != null) {
                    comments.add(0, result);
                }

                adapter.setCurrentUserId(itemType);
                adapter.notifyDataSetChanged();
                PreferenceUtils.clearCommentPrefs();

                AppUtils2.hideKeyboard(activity);

                if (adapter != null) {
                    // Raises the adapter's total by one for the new comment.
                    adapter.updateCommentTotal(1);
                }


                // Resets the dialog for a new top-level comment. A null tag makes the next post a
                // comment, not a reply. The saved draft and reply target are cleared too.
                mInputDialog.getEditText().setText("");
                mInputDialog.getEditText().setHint("说点什么吧");
                mInputDialog.getEditText().setTag(null);
                pendingTag = "";
                pendingText = "";
                mInputDialog.dismiss();

                commentCountView.setVisibility(View.VISIBLE);
            } else {

                    String message = AppUtils2.getFormattedErrorMessage(activity, error, R.string.comment_failed);

                    ToastUtils.getInstance().showToast(activity,
                            message);
            }
        }

        /**
         * Restores the same UI state as the end of onCommentPosted, without changing the list.
         */
        protected void onPostCancelled(Comment result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            sendButton.setEnabled(true);
            postTask = null;

        }

        /**
         * Runs on the background thread. A top-level comment uses videoId and sortKey; a reply
         * uses replyId only. On an exception, error is set and null is returned.
         */
        protected Comment sendComment(String... params) {
            Comment result = null;
            try {

                if (isComment) {//发表评论
                    result = RpcHelper.getInstance(activity).addComment(content, videoId, sortKey);
                } else {
                    result = RpcHelper.getInstance(activity).replyComment(content, replyId);
                }

            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }
            return result;
        }
    }

    /**
     * One listener type serves several views and branches on the clicked view's id. Ids without a
     * case do nothing.
     */
    class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.layoutsend:
                // The comment box and its bar open the input dialog only for logged-in users with
                // a bound phone. Otherwise they lead to login or phone binding.
                case R.id.edtReply://点击评论框
                    if(AccountUtil.isLoggedIn()) {
                            if (TextUtils.isEmpty(PreferenceUtils.getMobileNo(activity))) {
                                    ToastUtils.getInstance().showToast(activity, "请绑定手机号后才能评论哦");
                                    IntentUtils.openBindPhone(activity,false,-1);
                                } else {
                                showInputDialog("", atUsers);
                            }
                    }else{
                        ToastUtils.getInstance().showToast(activity,
                                "请先登录，才可以发表评论哦");
                        IntentUtils.showLogin(activity);
                    }
                    break;
                case R.id.tvCommentNum://点击评论数
                    if (commentCount > 0) {// 滚动到第一个评论
                        // Position 0 is the header view, so position 1 is the first comment.
                        listView.setSelection(1);
                    }
                    break;
            }
        }
    }
}
