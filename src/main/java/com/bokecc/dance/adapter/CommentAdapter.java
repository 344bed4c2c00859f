/*
 * Fills a list under a video with comment rows, recommended-video rows and ad rows. Each row's
 * layout comes from the Comment's local_item_type, and an empty list shows one placeholder row.
 * Touches on row parts go through CommentTouchListener, which sends short taps to the like action,
 * a user profile, the recommend or ad handlers, or onCommentClick. onCommentClick opens a
 * SingleChoiceDialog whose items depend on whether the viewer wrote the comment or matches
 * currentUserId. Menu choices lead to reply callbacks, the report screen, a blacklist request or
 * deleteComment, which edits the shared comments list and commentTotal and then redraws.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.dialog.SingleChoiceDialog;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MapUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.TimeAgoUtils;
import com.bokecc.basic.utils.TimeFormatUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.FeedAdLoader;
import com.bokecc.dance.interfacepack.ClickableLinkSpan;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.bokecc.dance.views.SmallLevelView;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class CommentAdapter extends BaseAdapter {
    private final String TAG = "CommentAdapter";
    /**
     * Held by reference as passed to the constructor, so the removals and the placeholder append
     * in deleteComment also change the caller's list.
     */
    private ArrayList<Comment> comments;
    private LayoutInflater inflater;
    private FeedAdLoader adManager;
    /**
     * Zero turns the id matches off. Otherwise its decimal string is compared with comment uids in
     * getView, where a match colours the name orange, and with the logged-in id in onCommentClick,
     * where a match chooses between the self and owner menus.
     */
    private int currentUserId = 0;
    /**
     * Inflated again on every getView call while the list is empty; convertView is never reused
     * for the placeholder.
     */
    private View emptyView;
    /**
     * Read only while the list is empty, to show or hide the inflated placeholder.
     */
    private boolean showEmptyView = true;
    private String videoId;
    /**
     * Used for the menu and delete dialogs, keyboard hiding, the login prompt in onCommentClick
     * and the report screen.
     */
    private Activity hostActivity;
    /**
     * Supplies the inflater and is used to find the reply box, open profiles, show the blacklist
     * dialog, and be finished when a tapped link or name does not count as another user.
     */
    private Activity activity;

    private CommentAdapterListener listener;

    /**
     * The item order matters: showCommentMenu reads the tapped index with menuType, so here 0 is
     * reply, 1 is delete and 2 is blacklist.
     */
    final String[] menuVideoOwner = new String[]{"回复评论", "删除评论", "拉入黑名单"}; //视频主人
    /**
     * Index 0 is reply and index 1 is report, as read by showCommentMenu under MENU_OTHER.
     */
    final String[] menuOther = new String[]{"回复评论", "举报评论"}; // 其他
    /**
     * The single item sits at index 0, which showCommentMenu treats as delete under MENU_SELF.
     */
    final String[] menuSelf = new String[]{"删除评论"}; // 自己发表的评论
    /**
     * These values are passed as menuType to showCommentMenu and decide what each tapped index
     * does.
     */
    final int MENU_SELF = 0, MENU_OWNER = 1, MENU_OTHER = 2;
    private String sourceTag = "";

    private FeedAdLoader adTracker;
    /**
     * Parsed with Integer.valueOf into Videoinfo.intouid before each isOtherUser check. A null or
     * non-numeric value leaves intouid at its default, and the exception is caught.
     */
    private String ownerUid; // 视频作者id

    /**
     * Does not redraw; the value takes effect on the next getView. It controls the second bottom
     * line on the last row and whether onCommentClick first clears a pending reply target.
     */
    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    private boolean footerVisible;

    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    /**
     * On a header row the header line shows when this or recommendHidden is true.
     */
    private boolean headerVisible;

    /**
     * Does not call notifyDataSetChanged, so rows already drawn keep their header line until they
     * are bound again.
     */
    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }


    /**
     * Receives count changes, reply requests and like taps. It is called in the reply menu path,
     * and in the like and count paths only when non-null.
     */
    private CommentActionListener actionListener;

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Stores every argument as given; only the inflater is derived, taken from activity.
     */
    public CommentAdapter(ArrayList<Comment> comments, Activity activity, int currentUserId, String videoId, Activity hostActivity, String sourceTag) {
        this.comments = comments;
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.currentUserId = currentUserId;
        this.hostActivity = hostActivity;
        this.videoId = videoId;
        this.sourceTag = sourceTag;
    }

    /**
     * Redraws every row, because the value is shown in the header row, decides the no-comment
     * layout, and gates onCommentClick.
     */
    public void setCommentTotal(String commentTotal) {
        this.commentTotal = commentTotal;
        notifyDataSetChanged();
    }

    /**
     * Inserts count into the HTML unescaped, as an orange number followed by a grey label. For
     * example, "12" shows as an orange 12 then the label text.
     */
    public Spanned formatCommentCount(String count) {
        return Html.fromHtml("<font color='#ff9800'>" + count + "</font>"
                + "<font color='#3f3f3f'>" + " 条评论" + "</font>");
    }

    public FeedAdLoader getAdManager() {
        return adManager;
    }

    public void setListener(CommentAdapterListener listener) {
        this.listener = listener;
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }


    /**
     * Positions past the list end fall back to the base value 0. This covers the single
     * placeholder row when the list is empty, and getView treats 0 the same as a comment row.
     */
    @Override
    public int getItemViewType(int position) {
        if (comments != null && position < comments.size()) {
            return comments.get(position).local_item_type;
        }
        return super.getItemViewType(position);
    }

    /**
     * ListView requires every getItemViewType result to lie in 0..2, so local_item_type values
     * must stay within that range.
     */
    private final int VIEW_TYPE_COUNT = 3;
    private final int VIEW_TYPE_RECOMMEND = 2;
    private final int VIEW_TYPE_COMMENT = 1;

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * An empty list reports one row, so getView can draw the placeholder; otherwise there is one
     * row per comment.
     */
    @Override
    public int getCount() {
        return comments.size() == 0 ? 1 : (comments != null && comments.size() > 0) ? comments.size() : 0;
    }

    /**
     * Returns null for any position past the list end, such as the placeholder row.
     */
    @Override
    public Object getItem(int position) {
        return comments != null && comments.size() > position ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Kept as a decimal string. The parses in getView and updateCommentTotal, and the "0" checks
     * in getView and onCommentClick, all read this value.
     */
    private String commentTotal = "0";
    /**
     * When true, recommend rows collapse their title, container and top line, and header rows show
     * the header line.
     */
    private boolean recommendHidden = false;

    public boolean isRecommendHidden() {
        return recommendHidden;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final Comment temp;
        CommentHolder holder = null;
        RecommendHolder recommendHolder = null;
        int itemType = getItemViewType(position);
        // Empty-list branch: a new placeholder is built each time, its visibility is set from
        // showEmptyView, and no holder is attached.
        if (comments.size() == 0) {
            emptyView = inflater.inflate(R.layout.empty_comment_view, parent, false);
            if (showEmptyView) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            rowView = emptyView;
        } else {
            // Row 0 is never recycled: the recycled view is dropped so the first row is always
            // inflated fresh.
            if (position == 0) {
                rowView = null;
            }

            // Reuse path. It casts the tag to the holder class matching itemType, which relies on
            // ListView handing back a view of the same type for the position.
            if (rowView != null && rowView.getTag() != null) {
                if (itemType == VIEW_TYPE_COMMENT || itemType == 0) {
                    holder = (CommentHolder) rowView.getTag();
                } else if (itemType == VIEW_TYPE_RECOMMEND) {
                    recommendHolder = (RecommendHolder) rowView.getTag();
                }
            } else {
                // No reusable view: inflate the layout for this type and cache a new holder in the
                // view's tag so later calls can skip findViewById.
                if (itemType == VIEW_TYPE_COMMENT || itemType == 0) {
                    rowView = inflater.inflate(R.layout.item_comment2, parent, false);
                    holder = new CommentHolder(rowView);
                    rowView.setTag(holder);
                } else if (itemType == VIEW_TYPE_RECOMMEND) {
                    rowView = inflater.inflate(R.layout.item_video_recommend, parent, false);
                    recommendHolder = new RecommendHolder(rowView);
                    rowView.setTag(recommendHolder);
                }
            }
            temp = (Comment) getItem(position);
            if (itemType == VIEW_TYPE_COMMENT || itemType == 0) {
                //显示评论头部
                if (temp == null) {
                    return rowView;
                }
                // Visibilities are reset on every bind because recycled rows keep the state of
                // whatever comment they showed before.
                holder.headerLine.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
                // The row flagged isShowHeader shows the total count and no divider, and its
                // divider margin is 7dp top only. Other rows indent the divider 60dp from the left
                // under the avatar.
                if (temp.isShowHeader) {
                    if (headerVisible || recommendHidden) {
                        holder.headerLine.setVisibility(View.VISIBLE);
                    } else {
                        holder.headerLine.setVisibility(View.GONE);
                    }
                    params.setMargins(0, AppUtils2.dp2px(activity, 7), 0, 0);
                    holder.commentCount.setVisibility(View.VISIBLE);
                    holder.commentCount.setText(formatCommentCount(commentTotal));
                    holder.divider.setVisibility(View.GONE);
                } else {
                    params.setMargins(AppUtils2.dp2px(activity, 60), AppUtils2.dp2px(activity, 7), 0, 0);
                    holder.commentCount.setVisibility(View.GONE);
                    holder.headerLine.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                }

                // A total of exactly 0 swaps the comment body for the no-comment layout. A
                // non-numeric total shows the comment body.
                try {
                    long commentTotalInt = Long.valueOf(commentTotal);
                    if (commentTotalInt == 0) {
                        holder.noCommentLayout.setVisibility(View.VISIBLE);
                        holder.commentContainer.setVisibility(View.GONE);
                    } else {
                        holder.noCommentLayout.setVisibility(View.GONE);
                        holder.commentContainer.setVisibility(View.VISIBLE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    holder.noCommentLayout.setVisibility(View.GONE);
                    holder.commentContainer.setVisibility(View.VISIBLE);
                }
                // The margins above were changed on the live params object, so they are set back
                // here to make the view apply them.
                holder.divider.setLayoutParams(params);
                if (!TextUtils.isEmpty(temp.name)) {
                    holder.nameView.setText(temp.name);
                } else {
                    holder.nameView.setText("");
                }
                // Any level that fails to parse, or is empty, shows as level 0.
                try {
                    if (!TextUtils.isEmpty(temp.level))
                        holder.levelBadge.setLevel(Integer.valueOf(temp.level));
                    else
                        holder.levelBadge.setLevel(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.levelBadge.setLevel(0);
                }
                // Highlights comments whose uid string equals currentUserId. For example,
                // currentUserId 42 matches uid "42".
                if (currentUserId != 0) {
                    if ((currentUserId + "").equals(temp.uid)) {
                        holder.nameView.setTextColor(Color.parseColor("#ff9800"));
                    } else {
                        holder.nameView.setTextColor(Color.parseColor("#333333"));
                    }
                } else {
                    holder.nameView.setTextColor(Color.parseColor("#333333"));
                }
                if (!TextUtils.isEmpty(temp.content)) {
                    // Tapping the text goes through the same menu path as tapping the row.
                    holder.descText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCommentClick(temp, position);
                        }
                    });
                    //内容带# @
                    if (TextUtils.isEmpty(temp.recontent)) {
                        // No quoted reply: the third flag is false. A tapped link id opens that
                        // user's profile, with the argument 22, when UrlUtils.isOtherUser says it
                        // differs from the parsed ownerUid; otherwise the activity is finished.
                        UrlUtils.setLinkText(activity, temp, holder.descText, false, false, new ClickableLinkSpan.OnLinkClickListener() {
                            @Override
                            public void onLinkClick(View view, String id) {
                                Videoinfo obj = new Videoinfo();
                                try {
                                    obj.intouid = Integer.valueOf(ownerUid);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (UrlUtils.isOtherUser(obj, id))
                                    IntentUtils.openUserProfile(activity, id, 22);
                                else {
                                    activity.finish();
                                }
                            }
                        });
                    } else {
                        // Same link handling, but the third flag is true because this comment also
                        // quotes a reply.
                        UrlUtils.setLinkText(activity, temp, holder.descText, true, false, new ClickableLinkSpan.OnLinkClickListener() {
                            @Override
                            public void onLinkClick(View view, String id) {
                                Videoinfo obj = new Videoinfo();
                                try {
                                    obj.intouid = Integer.valueOf(ownerUid);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (UrlUtils.isOtherUser(obj, id))
                                    IntentUtils.openUserProfile(activity, id, 22);
                                else {
                                    activity.finish();
                                }
                            }
                        });
                    }
                } else {
                    holder.descText.setText("");
                }
                //считаем что если есть поле содержимое которого нужно показать в гквадратных скобках,значит этот поле нужно показать
                if (!TextUtils.isEmpty(temp.recontent)) {
                    holder.replyText.setVisibility(View.VISIBLE);
                    holder.replyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCommentClick(temp, position);
                        }
                    });

                    UrlUtils.setLinkText(activity, temp, holder.replyText, false, true, new ClickableLinkSpan.OnLinkClickListener() {
                        @Override
                        public void onLinkClick(View view, String id) {
                            Videoinfo obj = new Videoinfo();
                            try {
                                obj.intouid = Integer.valueOf(ownerUid);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (UrlUtils.isOtherUser(obj, id))
                                IntentUtils.openUserProfile(activity, id, 22);
                            else {
                                activity.finish();
                            }
                        }
                    });
                } else {
                    holder.replyText.setVisibility(View.GONE);
                }

                // An empty time clears the text so a recycled row does not show the previous
                // comment's time.
                if (!TextUtils.isEmpty(temp.time)) {
                    holder.timeText.setText(TimeAgoUtils.formatTimeAgo(temp.time));
                } else {
                    holder.timeText.setText("");
                }
                // The raw praise count is shown, but counts above 10000 are capped at a fixed
                // label. For example, 10000 shows "10000" while 10001 shows the capped text.
                holder.likeCount.setText("" + temp.praise);
                if (temp.praise > 10000) {
                    holder.likeCount.setText("1万+");
                }
                if (!TextUtils.isEmpty(temp.cid)) {
                    // Liked state is looked up by videoId concatenated with cid. For example,
                    // video "88" and comment "5" give the key "885". A comment without a cid
                    // always shows as not liked.
                    if (PreferenceUtils.containsZanVideoId(activity, videoId + temp.cid)) {
                        AppUtils2.setDrawableLeft(holder.likeCount, R.drawable.btn_like_pre, activity);
                        holder.likeCount.setTextColor(Color.parseColor("#ff5722"));
                    } else {
                        AppUtils2.setDrawableLeft(holder.likeCount, R.drawable.btn_like, activity);
                        holder.likeCount.setTextColor(Color.parseColor("#999999"));
                    }
                } else {
                    AppUtils2.setDrawableLeft(holder.likeCount, R.drawable.btn_like, activity);
                    holder.likeCount.setTextColor(Color.parseColor("#999999"));
                }
                // Reset to the default head first so a recycled row never shows another user's
                // avatar. Rows of type "2" never load a remote avatar.
                holder.avatar.setImageResource(R.drawable.default_round_head);
                if (!TextUtils.isEmpty(temp.avatar) && !"2".equals(temp.type)) {
                    ImageLoader.loadCircleImage(UrlUtils.getFullUrl(temp.avatar), holder.avatar, R.drawable.default_round_head, R.drawable.default_round_head);
                }
                if (!TextUtils.isEmpty(temp.head_effect_url)) {
                    holder.avatarMask.setVisibility(View.VISIBLE);
                    // Loaded only when head_effect_url is set, with 120 and 128 passed as given;
                    // otherwise the mask is hidden.
                    ImageLoader.loadAnimatedImage(temp.head_effect_url, holder.avatarMask, 120, 128);
                } else holder.avatarMask.setVisibility(View.GONE);

                // Each bind attaches new listeners bound to this comment and position, replacing
                // those of the row's previous comment.
                holder.commentLayout.setOnTouchListener(new CommentTouchListener(temp, position));
                holder.likeCount.setOnTouchListener(new CommentTouchListener(temp, position));
                holder.nameView.setOnTouchListener(new CommentTouchListener(temp, position));
                holder.avatar.setOnTouchListener(new CommentTouchListener(temp, position));

                if (temp.hot == 1) {
                    holder.essenceIcon.setVisibility(View.VISIBLE);
                    holder.essenceLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.essenceIcon.setVisibility(View.GONE);
                    holder.essenceLayout.setVisibility(View.GONE);
                }

                // Only the last list row shows the bottom line; the second line also needs
                // footerVisible.
                if (position == comments.size() - 1) {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                    if (footerVisible) {
                        holder.bottomLine2.setVisibility(View.VISIBLE);
                    } else {
                        holder.bottomLine2.setVisibility(View.GONE);
                    }
                } else {
                    holder.bottomLine.setVisibility(View.GONE);
                    holder.bottomLine2.setVisibility(View.GONE);
                }

                // Comment rows always hide the ad text and icon and show the level, like and time
                // views, resetting what a recycled row may hold.
                holder.adText.setVisibility(View.GONE);
                holder.adIcon.setVisibility(View.GONE);
                holder.levelLayout.setVisibility(View.VISIBLE);
                holder.likeCount.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.VISIBLE);
                // A comment with no title, pic or name is hidden unless the total is "0". The
                // blank placeholder that deleteComment appends stays visible because deleteComment
                // sets the total to "0" first, so its no-comment layout shows.
                if (TextUtils.isEmpty(temp.title) && TextUtils.isEmpty(temp.pic) && TextUtils.isEmpty(temp.name) && !"0".equals(commentTotal)) {
                    holder.commentLayout.setVisibility(View.GONE);
                } else {
                    holder.commentLayout.setVisibility(View.VISIBLE);
                }

                if (temp.lite_medal == 1) {
                    holder.liteMedal.setVisibility(View.VISIBLE);
                } else {
                    holder.liteMedal.setVisibility(View.GONE);
                }

                if (temp.goods_medal == 1) {
                    holder.goodsMedal.setVisibility(View.VISIBLE);
                } else {
                    holder.goodsMedal.setVisibility(View.GONE);
                }
            } else if (itemType == VIEW_TYPE_RECOMMEND) {
                // Recommend rows collapse completely while recommendHidden is set, and skip all
                // binding and touch setup.
                if (recommendHidden) {
                    recommendHolder.recommendTitle.setVisibility(View.GONE);
                    recommendHolder.container.setVisibility(View.GONE);
                    recommendHolder.topLine.setVisibility(View.GONE);
                } else {
                    // Only a recommend row at position 0 shows the section title.
                    if (position == 0)
                        recommendHolder.recommendTitle.setVisibility(View.VISIBLE);
                    else
                        recommendHolder.recommendTitle.setVisibility(View.GONE);
                    recommendHolder.title.setText(temp.title);
                    recommendHolder.followCommentCount.setText(temp.comment_total);
                    // comment_total is shown as raw text, while good_total goes through
                    // UrlUtils.formatCount.
                    recommendHolder.followPlayCount.setText(UrlUtils.formatCount(temp.good_total));
                    // Duration is in seconds and is converted to milliseconds for formatting. For
                    // example, "90" is passed as 90000. A non-numeric value shows a zero duration,
                    // and an empty value leaves the text unchanged.
                    try {
                        if (!TextUtils.isEmpty(temp.duration)) {
                            recommendHolder.durationTag.setText(TimeFormatUtils.formatDuration(Integer.valueOf(temp.duration) * 1000));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        recommendHolder.durationTag.setText(TimeFormatUtils.formatDuration(0));
                    }
                    if (temp.isad) {
                        // The container is recorded on the comment and handed to
                        // mmuAdInfo.attachAdView before the cover is loaded.
                        temp.adContainer = recommendHolder.container;
                        temp.mmuAdInfo.attachAdView(recommendHolder.container);
                        recommendHolder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (!TextUtils.isEmpty(temp.pic)) {
                            // Ads named "voice" load their cover through a separate loader. An ad
                            // without a pic falls back to the default ad image.
                            if ("voice".equals(temp.adname)) {
                                ImageLoader.loadVoiceAdImage(UrlUtils.getFullUrl(temp.pic), recommendHolder.cover, R.drawable.defaut_pic, R.drawable.defaut_pic);
                            } else
                                ImageLoader.loadImage(UrlUtils.getFullUrl(temp.pic), recommendHolder.cover, R.drawable.defaut_pic, R.drawable.defaut_pic);
                        } else {
                            recommendHolder.cover.setImageResource(R.drawable.ic_ad_default);
                        }
                        // An ad with its own logo shows it and hides the small logo. Otherwise the
                        // small logo appears only for one particular ration_name value.
                        if (!TextUtils.isEmpty(temp.logo)) {
                            ImageLoader.displayImage(temp.logo, recommendHolder.adLogo);
                            recommendHolder.adLogo.setVisibility(View.VISIBLE);
                            recommendHolder.adLogoSmall.setVisibility(View.GONE);
                        } else {
                            recommendHolder.adLogo.setVisibility(View.GONE);
                            if ("广点通sdk".equals(temp.mmuAdInfo.getContentValue("ration_name"))) {
                                recommendHolder.adLogoSmall.setVisibility(View.VISIBLE);
                            } else recommendHolder.adLogoSmall.setVisibility(View.GONE);
                        }
                        // Ad layout: the duration, stats and cover overlay are hidden and the ad
                        // text block is shown. The title falls back to the ad content when empty.
                        recommendHolder.durationTag.setVisibility(View.GONE);
                        recommendHolder.leftLayout.setVisibility(View.GONE);
                        recommendHolder.coverImage.setVisibility(View.GONE);
                        recommendHolder.adContainer.setVisibility(View.VISIBLE);
                        recommendHolder.title.setText(TextUtils.isEmpty(temp.title) ? temp.content : temp.title);
                        recommendHolder.adText.setText(temp.content);
                    } else {
                        // item_type 5 uses recommend_pic as the cover and hides the duration,
                        // stats and overlay.
                        if (temp.item_type == 5) {
                            recommendHolder.adLogo.setVisibility(View.GONE);
                            recommendHolder.adLogoSmall.setVisibility(View.GONE);
                            ImageLoader.loadWithPlaceholder(UrlUtils.getFullUrl(temp.recommend_pic), recommendHolder.cover, R.drawable.defaut_pic);
                            recommendHolder.durationTag.setVisibility(View.GONE);
                            recommendHolder.leftLayout.setVisibility(View.GONE);
                            recommendHolder.coverImage.setVisibility(View.GONE);
                            recommendHolder.adContainer.setVisibility(View.GONE);
                        } else if (temp.item_type == 6) {
                            recommendHolder.adLogo.setVisibility(View.GONE);
                            recommendHolder.adLogoSmall.setVisibility(View.GONE);
                            ImageLoader.loadWithPlaceholder(UrlUtils.getFullUrl(temp.recommend_pic), recommendHolder.cover, R.drawable.defaut_pic);
                            recommendHolder.durationTag.setVisibility(View.VISIBLE);
                            recommendHolder.leftLayout.setVisibility(View.VISIBLE);
                            recommendHolder.coverImage.setVisibility(View.VISIBLE);
                            recommendHolder.adContainer.setVisibility(View.GONE);
                        } else {
                            // Any other non-ad item uses pic as the cover, with the full overlay.
                            recommendHolder.adLogo.setVisibility(View.GONE);
                            recommendHolder.adLogoSmall.setVisibility(View.GONE);
                            ImageLoader.loadWithPlaceholder(UrlUtils.getFullUrl(temp.pic), recommendHolder.cover, R.drawable.defaut_pic);
                            recommendHolder.durationTag.setVisibility(View.VISIBLE);
                            recommendHolder.leftLayout.setVisibility(View.VISIBLE);
                            recommendHolder.coverImage.setVisibility(View.VISIBLE);
                            recommendHolder.adContainer.setVisibility(View.GONE);
                        }
                    }
                    // The container's id lets CommentTouchListener send taps on it to
                    // onRecommendClick.
                    recommendHolder.container.setOnTouchListener(new CommentTouchListener(temp, position));

                }
            }
        }
        return rowView;
    }

    private void onCommentClick(Comment temp, int position) {
        // Nothing happens while the total is empty or "0", so tapping the placeholder row does
        // nothing.
        if (!TextUtils.isEmpty(commentTotal)
                && !"0".equals(commentTotal)) {
            // Type "2" comments are handled as ads: the click is reported to mmuAdInfo and, if
            // set, to the listener with the row position.
            if ("2".equals(temp.type)) {
                if (null != temp.mmuAdInfo) {
                    temp.mmuAdInfo.onClickAd();
                    if (listener != null) {
                        listener.onAdClick(position);
                    }
                }
            } else {
                if (!AccountUtil.isLoggedIn()) {
                    ToastUtils.getInstance().showToast(activity.getApplicationContext(), "请先登录，才可以发表评论哦");
                    IntentUtils.showLogin((Context) hostActivity);
                } else {
                    AppUtils2.hideKeyboard(hostActivity);
                    try {
                        // With the footer shown, a reply box carrying a tag holds a pending reply
                        // target. Such a tap only clears the tag and restores the hint, so a
                        // second tap is needed to open the menu. Any exception here, for example a
                        // missing reply box, is swallowed and the menu opens.
                        if (footerVisible) {
                            AppCompatEditText reply = (AppCompatEditText) activity.findViewById(R.id.edtReply);
                            if (reply.getTag() != null) {
                                reply.setHint("说点什么吧");
                                reply.setTag(null);
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Menu choice. For example, with a viewer id of "7": if currentUserId is 7, a
                    // comment by "7" gets the self menu and one by "9" gets the owner menu. If
                    // currentUserId is anything else, a comment by "7" gets the self menu and all
                    // others get the other menu.
                    String userId = AccountUtil.getUserId();
                    if (!TextUtils.isEmpty(userId) && currentUserId != 0
                            && userId.equals(currentUserId + "")) {
                        if (!TextUtils.isEmpty(userId)
                                && !TextUtils.isEmpty(temp.uid)
                                && userId.equals(temp.uid)) {
                            showCommentMenu(temp, position, menuSelf, MENU_SELF);
                        } else if (!TextUtils.isEmpty(userId) && userId.equals(currentUserId + "")) { // 视频主人
                            showCommentMenu(temp, position, menuVideoOwner, MENU_OWNER);
                        } else {
                            showCommentMenu(temp, position, menuOther, MENU_OTHER);
                        }
                    } else if (!TextUtils.isEmpty(userId)
                            && !TextUtils.isEmpty(temp.uid)
                            && userId.equals(temp.uid)) {
                        showCommentMenu(temp, position, menuSelf, MENU_SELF);
                    } else {
                        showCommentMenu(temp, position, menuOther, MENU_OTHER);
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless a listener is set. Non-ad rows are turned into a Videoinfo and passed
     * on; ad rows forward the last touch coordinates and report the click.
     */
    private void onRecommendClick(Comment temp, int position) {
        if (listener != null) {
            if (!temp.isad) {
                Videoinfo videoinfo = new Videoinfo();
                videoinfo.pic = temp.pic;
                videoinfo.degree = temp.degree;
                videoinfo.title = temp.title;
                // Numeric string fields that fail to parse leave the Videoinfo defaults in place
                // instead of aborting the click.
                try {
                    videoinfo.hits_total = Integer.valueOf(temp.hits_total);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                videoinfo.user_hits = temp.user_hits;
                videoinfo.videourl = temp.videourl;
                videoinfo.siteid = temp.siteid;
                videoinfo.vid = temp.vid;
                videoinfo.mp3url = temp.mp3url;
                videoinfo.rsource = temp.rsource;
                videoinfo.item_type = temp.item_type;
                videoinfo.oid = temp.oid;
                videoinfo.vtype = temp.vtype;

                videoinfo.width = temp.width;
                videoinfo.height = temp.height;
                videoinfo.rank = temp.rank;

                videoinfo.ruuid = temp.ruuid;
                videoinfo.avatar = temp.avatar;
                videoinfo.rmodelid = temp.rmodelid;
                videoinfo.teach = temp.teach;
                videoinfo.uid = temp.uid;
                videoinfo.head_t = temp.head_t;
                videoinfo.strategyid = temp.strategyid;
                videoinfo.createtime = temp.createtime;

                try {
                    videoinfo.comment_total = Integer.valueOf(temp.comment_total);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    // The position is passed 1-based as a string. For example, row 0 is sent as
                    // "1".
                    listener.onVideoClick(videoinfo, (position + 1) + "");
                }
            } else {
                if (null != adTracker) {
                    // Forwards the most recent down and up coordinates, which any row's
                    // CommentTouchListener may have written.
                    adTracker.dispatchEvent(downX, downY, upX, upY);
                }
                if (null != temp.mmuAdInfo) {
                    temp.mmuAdInfo.onClickAd();
                    if (listener != null) {
                        listener.onAdClick(position);
                    }
                }
            }
        }
    }

    /**
     * Shared by all CommentTouchListener instances, so they always hold the latest gesture in the
     * list, whichever row it touched.
     */
    private int downX, downY, upX, upY;

    /**
     * One instance per touched view. It decides on ACTION_UP whether the gesture was a tap and
     * then dispatches by the view's id.
     */
    class CommentTouchListener implements View.OnTouchListener {
        private long upTime = 0;
        private long downTime = 0;
        private Comment temp;
        private int position = 0;

        public CommentTouchListener(Comment temp, int position) {
            this.temp = temp;
            this.position = position;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Ads with one specific ration_name report a click on every ACTION_UP with no timing
            // check. The listener returns false so the view's own touch handling still runs.
            if (temp.isad && null != temp.mmuAdInfo && "联意无线SDK".equals(temp.mmuAdInfo.getContentValue("ration_name"))) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (null != temp.mmuAdInfo) {
                            temp.mmuAdInfo.onClickAd();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                }
                return false;
            }

            // All other events are consumed by returning true, so the views' own click handling
            // never runs; every tap action on these views is started from here.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) motionEvent.getX();
                    downY = (int) motionEvent.getY();
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    upTime = System.currentTimeMillis();
                    upX = (int) motionEvent.getX();
                    upY = (int) motionEvent.getY();
                    // A tap is an up within 800 ms of the down, with no distance check. For
                    // example, a down at 1000 ms and an up at 1700 ms counts as a tap; an up at
                    // 1900 ms is ignored.
                    if (upTime - downTime < 800) {
                        if (view.getId() == R.id.rl_recommend_video) {
                            onRecommendClick(temp, position);
                        } else if (view.getId() == R.id.tvzan) {
                            if (!AccountUtil.isLoggedIn()) {
                                ToastUtils.getInstance().showToast(activity.getApplicationContext(), "请先登录，才可以赞TA哦");
                                IntentUtils.showLogin((Context) activity);
                            } else {
                                // A like is forwarded only for comments with a cid, on either
                                // player activity, and when an actionListener is set. The tapped
                                // TextView is passed along so it can be restyled.
                                if (!TextUtils.isEmpty(temp.cid)
                                        && (hostActivity instanceof DancePlayActivity || hostActivity instanceof DancePlayLiteTinyActivity)
                                        && actionListener != null) {
                                    actionListener.onLikeClick(temp, position, (TextView) view);
                                }
                            }
                        } else if (view.getId() == R.id.tvCommentName
                                || view.getId() == com.bokecc.tinyvideo.R.id.avatar) {
                            // A name or avatar on a normal comment opens the author's profile, or
                            // finishes the activity when isOtherUser says otherwise. On an ad row
                            // it reports the click like onRecommendClick does.
                            if (!"2".equals(temp.type)) {
                                Videoinfo obj = new Videoinfo();
                                try {
                                    obj.intouid = Integer.valueOf(ownerUid);
                                } catch (NumberFormatException e) {
                                }
                                if (UrlUtils.isOtherUser(obj, temp.uid))
                                    IntentUtils.openUserProfile(activity, temp.uid, 22);
                                else {
                                    activity.finish();
                                }
                            } else {
                                if (null != adTracker) {
                                    adTracker.dispatchEvent(downX, downY, upX, upY);
                                }
                                if (null != temp.mmuAdInfo) {
                                    temp.mmuAdInfo.onClickAd();
                                    if (listener != null) {
                                        listener.onAdClick(position);
                                    }
                                }
                            }
                        } else if (view.getId() == R.id.rela_CommentView) {
                            onCommentClick(temp, position);
                        }
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * @param menuType 0自己的评论，1 自己作品的评论，2 非自己作品的评论
     */
    public void showCommentMenu(Comment temp, int position, String[] items, int menuType) {
        // Icons stay 0 and checks stay null for every item. Colors are grey for items 0 and 1 and
        // red for item 2; any later item would keep 0. For example, the owner menu shows grey,
        // grey, then a red blacklist item.
        int[] icons = new int[items.length];
        Boolean[] checks = new Boolean[items.length];
        int[] colors = new int[items.length];
        try {
            for (int i = 0, i_len = colors.length; i < i_len; i++) {
                if (i == 0) {
                    colors[0] = 0xff666666;
                } else if (i == 1) {
                    colors[1] = 0xff666666;
                } else if (i == 2) {
                    colors[2] = 0xffff293f;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SingleChoiceDialog menu = new SingleChoiceDialog(hostActivity, icons, items, checks, colors);
        menu.setOnItemClickListener(new DialogHelper.ItemClickListener() {
            @Override
            public void onItemClick(Dialog dialog, int which) {
                // The tapped index means different actions depending on menuType, matching the
                // item order of the three menu arrays.
                switch (which) {
                    case 0:
                        if (menuType == MENU_SELF) { // 自己的评论
                            confirmDelete(temp, position);
                        } else {
                            // For rows 0 to 2 the reply callback is posted 300 ms later on a
                            // Handler bound to the calling thread's looper; later rows call it at
                            // once.
                            if (position < 3) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        actionListener.onReplyClick(temp);
                                    }
                                }, 300);
                            } else {
                                actionListener.onReplyClick(temp);
                            }
                        }
                        break;
                    case 1:
                        if (menuType == MENU_OTHER) { // 非自己的评论
                            openReport(temp, position);
                        } else if (menuType == MENU_OWNER) {
                            confirmDelete(temp, position);
                        }
                        break;
                    case 2:
                        if (menuType == MENU_OWNER) {
                            // Blacklisting needs a second confirmation; only the positive button
                            // sends the request.
                            DialogHelper.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addToBlacklist(temp.uid);
                                }
                            }, null, null, "确定拉入黑名单吗？TA将无法评论你的作品", "确定", "取消");
                        }
                        break;
                }
            }
        });
        menu.show();


    }

    public void confirmDelete(Comment temp, int position) {
        // Only the positive button deletes, using the videoId current at that moment. The negative
        // listener does nothing beyond the dialog's own closing.
        DialogHelper.createGeneralDialog(hostActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteComment(temp, videoId);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, null, "确定要删除吗？", "确定", "取消");
    }

    public void openReport(Comment temp, int position) {
        // The report screen receives the comment cid and the current videoId.
        IntentUtils.openReportComment(hostActivity, temp.cid, videoId);
    }

    /**
     * 拉入黑名单
     */
    private void addToBlacklist(String uid) {
        // Sent asynchronously; all outcomes are reported only through toasts or the login screen,
        // and no local state changes.
        Call<BaseModel<Object>> call = ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().addBlackList(uid);
        call.enqueue(new DnsFallbackCallBack<Object>() {

            @Override
            public void onCResponse(Call<BaseModel<Object>> call, BaseModel<Object> response) {
                // Both result codes show the server's message as the toast text.
                if (response.getCode() == 0) {
                    ToastUtils.getInstance().show(response.getMsg(), Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.getInstance().show(response.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onCFailure(Call<BaseModel<Object>> call, Throwable t) {
                ToastUtils.getInstance().show("加入黑名单失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onRepeatLogin() {
                // A repeat-login signal asks the user to log in after the base handling.
                super.onRepeatLogin();
                ToastUtils.getInstance().showToast(activity, "请先登录");
                IntentUtils.showLogin((Context) activity);
            }

            @Override
            public void onErrorMessage(String errorMsg) {
                super.onErrorMessage(errorMsg);
                ToastUtils.getInstance().showToast(activity, errorMsg);
            }
        });
    }

    /**
     * Sends the delete request for one comment. On success the local list is patched in place
     * rather than reloaded, at the comment's position when the reply arrives.
     */
    private void deleteComment(final Comment comment, final String videoId) {
        Map<String, Object> map = new HashMap<>();
        // Entries are passed through MapUtil.removeEmptyValues before the request is built.
        map.put("vid", videoId);
        map.put("cid", comment.cid);
        MapUtil.removeEmptyValues(map);
        RpcClient2.getInstance().request(null, RpcClient2.getBasicService2().deleteComment(map), new SimpleResultCallback<Object>() {

            @Override
            public void onSuccess(Object data, ResultCallback.PageInfo pageInfo) throws Exception {
                ToastUtils.getInstance().showToast(activity, "删除成功");
                // The total is lowered first, so the count and onCountChanged update even if the
                // comment is no longer found in the list.
                updateCommentTotal(-1);
                // The comment is looked up again at reply time because the list may have changed
                // while the request was in flight. If it is gone, nothing else changes.
                int position = comments.indexOf(comment);
                if (position < 0) {
                    return;
                }
                // The header flag must survive the removal. The next row inherits it, or, if the
                // deleted row was last, a blank header comment is appended and the total forced to
                // "0". For example, [A(header)] becomes [A, blank], then [blank], which shows the
                // no-comment layout.
                if (comments.get(position).isShowHeader) {
                    if (position < comments.size() - 1)
                        comments.get(position + 1).isShowHeader = true;
                    else if (position == comments.size() - 1) {
                        commentTotal = "0";
                        Comment temp = new Comment();
                        temp.isShowHeader = true;
                        comments.add(temp);
                    }
                }
                comments.remove(position);
                CommentAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) throws Exception {
                ToastUtils.getInstance().showToast(hostActivity, errorMsg);
            }
        });
    }

    public void updateCommentTotal(int del) {
        try {
            // Adds del to the parsed total and keeps the result only when non-negative. For
            // example, "5" with -1 gives "4", while "0" with -1 stays "0". Either way the adapter
            // redraws and the listener gets the stored value. A non-numeric total aborts the whole
            // update.
            int newTotal = Integer.valueOf(commentTotal) + del;
            if (newTotal >= 0) commentTotal = newTotal + "";
            setCommentTotal(commentTotal);
            if (actionListener != null) {
                actionListener.onCountChanged(Integer.valueOf(commentTotal));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the views of one comment row. It is an inner class because it builds levelBadge from
     * the adapter's activity.
     */
    public class CommentHolder {
        public TextView commentCount;
        public TextView nameView;
        public TextView levelText;
        public TextView descText;
        public TextView replyText;
        public TextView timeText;
        public TextView likeCount;
        public View bottomLine;
        public View bottomLine2;
        public ImageView avatar;
        public ImageView avatarMask;
        public RelativeLayout commentLayout;
        public ImageView essenceIcon;
        public RelativeLayout essenceLayout;
        public View levelLayout;
        public SmallLevelView levelBadge;
        public TextView adText;
        public ImageView adIcon;
        public View divider;
        public View headerLine;
        public LinearLayout noCommentLayout;
        public RelativeLayout commentContainer;
        public ImageView liteMedal;
        public ImageView goodsMedal;

        public CommentHolder(View v) {
            commentCount = (TextView) v.findViewById(R.id.tvcommentnum);
            nameView = (TextView) v.findViewById(R.id.tvCommentName);
            levelText = (TextView) v.findViewById(R.id.tvlevel);
            descText = (TextView) v.findViewById(R.id.tvDesc);
            replyText = (TextView) v.findViewById(R.id.tvReDesc);
            timeText = (TextView) v.findViewById(R.id.tvTime);
            likeCount = (TextView) v.findViewById(R.id.tvzan);
            bottomLine = v.findViewById(com.bokecc.tinyvideo.R.id.line_bottom);
            bottomLine2 = v.findViewById(R.id.line_bottom2);
            avatar = (ImageView) v.findViewById(com.bokecc.tinyvideo.R.id.avatar);
            avatarMask = (ImageView) v.findViewById(R.id.avatar_mask);
            commentLayout = (RelativeLayout) v.findViewById(R.id.rela_CommentView);
            essenceIcon = (ImageView) v.findViewById(R.id.iv_jinghua);
            essenceLayout = (RelativeLayout) v.findViewById(R.id.rl_jinghua);
            levelLayout = v.findViewById(com.bokecc.tinyvideo.R.id.layout_small_level);
            // Wraps the level layout so getView can set a level number instead of editing the
            // views directly.
            levelBadge = new SmallLevelView(activity, levelLayout);
            adText = (TextView) v.findViewById(R.id.tv_comment_ads);
            adIcon = (ImageView) v.findViewById(R.id.iv_comment_ads);
            divider = v.findViewById(R.id.line);
            headerLine = v.findViewById(R.id.v_comment_line);
            noCommentLayout = (LinearLayout) v.findViewById(R.id.ll_nocomment);
            commentContainer = (RelativeLayout) v.findViewById(R.id.rl_CommentView);
            liteMedal = (ImageView) v.findViewById(R.id.iv_user_medal);
            goodsMedal = (ImageView) v.findViewById(R.id.iv_good_medal);
        }
    }

    /**
     * Caches the views of one recommend or ad row. getView switches cover, overlay and ad parts
     * between video and ad forms on every bind.
     */
    public class RecommendHolder {
        public ImageView cover;
        public TextView title;
        public ImageView followPlayIcon;
        public ImageView maskView;
        public ImageView followCommentIcon;
        public TextView followPlayCount;
        public TextView followCommentCount;
        public TextView recommendTitle;
        public TextView durationTag;
        public RelativeLayout container;
        public LinearLayout leftLayout;
        public LinearLayout adContainer;
        public TextView adText;
        public ImageView coverImage;
        public ImageView adLogo;// 广告logo
        public ImageView adLogoSmall;// 小logo
        private View topLine;


        public RecommendHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.ivImageView);
            title = (TextView) view.findViewById(R.id.tvContent1);
            followPlayIcon = (ImageView) view.findViewById(R.id.iv_follow_play_left);
            maskView = (ImageView) view.findViewById(R.id.ivmaskbg);
            followCommentIcon = (ImageView) view.findViewById(R.id.iv_follow_comment_left);
            followPlayCount = (TextView) view.findViewById(R.id.tv_follow_play_left);
            followCommentCount = (TextView) view.findViewById(R.id.tv_follow_comment_left);
            recommendTitle = (TextView) view.findViewById(R.id.tv_recommend_title);
            durationTag = (TextView) view.findViewById(R.id.tvTag1);
            container = (RelativeLayout) view.findViewById(R.id.rl_recommend_video);
            leftLayout = (LinearLayout) view.findViewById(R.id.ll_follow_bleft);
            adContainer = (LinearLayout) view.findViewById(R.id.ll_item_content_ad);
            adText = (TextView) view.findViewById(R.id.tv_item_content_ad);
            coverImage = (ImageView) view.findViewById(R.id.ivCover1);
            adLogo = (ImageView) view.findViewById(R.id.iv_ad_logo);
            adLogoSmall = (ImageView) view.findViewById(R.id.ivAdLogo);
            topLine = view.findViewById(R.id.v_top);
        }
    }

    /**
     * Implemented by the screen that hosts the list. Counts come from updateCommentTotal, reply
     * requests from the comment menu, and like taps from CommentTouchListener.
     */
    public interface CommentActionListener {

        void onCountChanged(int commentCount);

        void onReplyClick(Comment comment);

        /**
         * view is the tapped like label, so the implementer can update its count and icon in
         * place.
         */
        void onLikeClick(Comment comment, int position, TextView view);
    }

    /**
     * onVideoClick receives the 1-based position as a string, while onAdClick receives the raw
     * 0-based row position.
     */
    public interface CommentAdapterListener {
        void onVideoClick(Videoinfo video, String departString);

        void onAdClick(int position);
    }
}
