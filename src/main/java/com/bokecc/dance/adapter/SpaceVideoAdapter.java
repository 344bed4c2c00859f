/*
 * Adapts a user's space page to a RecyclerView: header slots carry upload progress, an empty-state
 * panel, a strip of recommended users to follow and the profile summary with video/like tabs, and
 * data rows are video cards laid out two per row. HeaderAdapterWrapper asks for holders through
 * createViewHolder, which builds a ProfileHolder from one of three layouts, then calls bindHeader
 * or bindItem. All binding reads adapter state held in fields that the owner fills through
 * setters; some setters refresh the list themselves, while setData, setShowEmpty, setEmptyText,
 * setShowSignatureHint, setShowAvatar, setUserId and setMineFragment do not, so a refresh must
 * follow them. Tab state and some navigation go to the fragment set by setMineFragment, or else to
 * the context. Follow clicks pass a login check, call FollowManager and then flip the matching
 * entries in the recommendation list.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.NetworkUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.MineSpaceFragment;
import com.bokecc.dance.interfacepack.OnItemStateListener;
import com.bokecc.dance.interfacepack.ThrottleClickListener;
import com.bokecc.dance.models.VideoUserProfile;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.task.FollowManager;
import com.bokecc.dance.views.pulltozoomview.HeaderAdapterWrapper;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.Profileinfo;
import com.ixdatia.datasdk.model.RecommendFollowModel;

import java.util.ArrayList;
import java.util.List;

/**
 * T is not constrained, but bindItem casts every element of dataList to VideoUserProfile, so any
 * other element type fails with a ClassCastException when bound.
 */
public class SpaceVideoAdapter<T> extends HeaderAdapterWrapper<RecyclerView.ViewHolder> {
    public Context context;
    private LayoutInflater inflater;
    /**
     * Measured once at construction; getItemWidth derives the card width from it, so a later
     * change in screen width is not picked up.
     */
    private int screenWidth;
    /**
     * When true, cards whose uploader uid is non-null and not "0" show that uploader's avatar in
     * iv_tag.
     */
    private boolean showAvatar = false;
    private String fromType = "FROM_TYPE_SPACE_ALBUM";
    /**
     * When set, it takes the tab state calls and the tiny-video launch instead of the context; see
     * getTabController.
     */
    private MineSpaceFragment mineFragment;
    /**
     * Sent as the owner id when opening the "more users" page and live publishing, and copied into
     * Videoinfo.intouid when a card is opened.
     */
    private int userId;
    /**
     * Passed unchanged, with fromId, to the play and live screens opened from a card.
     */
    protected String fromTag;
    protected String fromId;

    /**
     * Replaced as a whole by setData; bindItem reads it by adapter position.
     */
    public List<T> dataList = new ArrayList<>();

    /**
     * Together with uploadProgress, drives the header progress row; the bar is updated even while
     * hidden.
     */
    private boolean uploading;
    private int uploadProgress;

    /**
     * The strip shows only when this is true and recommendList is non-empty.
     */
    private boolean showRecommend;
    /**
     * Kept by reference, not copied, so markFollowed and markUnfollowed change the caller's list
     * entries in place.
     */
    private List<RecommendFollowModel> recommendList = new ArrayList<>();
    /**
     * Holds only the most recent FollowManager; each follow or unfollow click replaces it.
     */
    private FollowManager followTask;

    /**
     * While null, the whole profile section of the header is left unbound.
     */
    private Profileinfo profileInfo;
    private boolean showSignatureHint;

    private List<Mp3Rank> mp3RankList = new ArrayList<>();
    /**
     * showEmpty, showEmptyText and emptyText are read only during bindHeader, so changes take
     * effect on the next bind.
     */
    private boolean showEmpty;
    private boolean showEmptyText;
    private String emptyText;

    /**
     * Caches the screen width and an inflater; click handlers later cast context to Activity, so
     * an Activity context is expected.
     */
    public SpaceVideoAdapter(Context context) {
        super(context);
        this.context = context;
        this.screenWidth = AppUtils.getScreenWidth(this.context);
        inflater = LayoutInflater.from(this.context);
    }
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup v, int viewType,View view) {
        return createHeaderHolder(v,viewType,view);
    }

    /**
     * Clears and then copies, so the adapter keeps its own list; a null argument makes addAll
     * throw a NullPointerException after the old items were already cleared. No refresh is
     * requested.
     */
    public void setData(List<T> list) {
        dataList.clear();
        dataList.addAll(list);
    }

    public void setFromInfo(String fromTag, String fromId) {
        this.fromTag = fromTag;
        this.fromId = fromId;
    }

    /**
     * A null list is accepted; bindHeader then skips the whole empty-state and recommendation
     * block.
     */
    public void setRecommendList(List<RecommendFollowModel> list) {
        this.recommendList = list;
        notifyDataSetChanged();
    }
    public void setShowRecommend(boolean b) {
        this.showRecommend = b;
        notifyDataSetChanged();
    }
    public void setProfileInfo(Profileinfo info) {
        this.profileInfo = info;
        notifyDataSetChanged();
    }

    /**
     * Read only when the signature is empty; no refresh is requested here.
     */
    public void setShowSignatureHint(boolean b) {
        this.showSignatureHint = b;
    }
    /**
     * Resets the progress to 0 so that a new upload does not start from the previous percentage.
     */
    public void setUploading(boolean b) {
        this.uploading = b;
        uploadProgress = 0;
        notifyDataSetChanged();
    }
    /**
     * Shown verbatim as text followed by "%", so callers pass a percentage such as 0 to 100.
     */
    public void setUploadProgress(int v) {
        this.uploadProgress = v;
        notifyDataSetChanged();
    }
    public void setShowEmpty(boolean b) {
        this.showEmpty = b;
    }
    public void setEmptyText(boolean b, String s) {
        this.showEmptyText = b;
        this.emptyText = s;
    }

    @Override
    public int getDataCount() {
        return dataList.size();
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    /**
     * Picks a layout by viewType: 0 wraps the supplied view in a header container, 2 inflates the
     * profile header, and any other value inflates the video card layout.
     */
    public ProfileHolder createHeaderHolder(ViewGroup parent, int viewType,View itemView) {
        ViewGroup layoutContainer ;
        ProfileHolder holder=null;
        if (viewType==0){
           layoutContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.recycler_header_container, parent, false);
            // A View can have only one parent and addView throws IllegalStateException otherwise;
            // note that removeAllViews also detaches any siblings in that old parent.
            if (itemView.getParent()!=null){
                ((ViewGroup)itemView.getParent()).removeAllViews();
            }
            layoutContainer .addView(itemView);
            holder = new ProfileHolder(layoutContainer );
        }else if (viewType==2){
            layoutContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_header_user_profile, parent, false);
            holder = new ProfileHolder(layoutContainer );
        }else {
            View itemViews = LayoutInflater.from(getContext()).inflate(R.layout.item_attention_activity, parent, false);
            holder = new ProfileHolder(itemViews);
        }

        return  holder;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder v, int position) {
        // Each group below starts with a null check on its views, because ProfileHolder fills only
        // the views found in the layout it was built from.
        final ProfileHolder holder = (ProfileHolder) v;
        // 更新进度条
        if (holder.ll_progress_container != null) {
            LogUtils.d("upload_tag", "onBindViewHeader mProgress :" + uploadProgress);
            if (uploading) {
                holder.ll_progress_container.setVisibility(View.VISIBLE);
            } else {
                holder.ll_progress_container.setVisibility(View.GONE);
            }
            // Set even when the row is hidden so the value is already current when uploading
            // becomes true.
            holder.pb_progress.setProgress(uploadProgress);
            holder.tv_percent.setText(uploadProgress + "%");
        }
        // 更新推荐关注
        if (recommendList != null && holder.ll_hs_container != null && holder.rl_sub_header_container != null) {
            if (showEmpty) {
                holder.ll_space_empty.setVisibility(View.VISIBLE);
            } else {
                holder.ll_space_empty.setVisibility(View.GONE);
            }
            // The listener is set again on every bind; the handler casts context to Activity and
            // opens the tiny-video recorder with source "5" when a network is available, otherwise
            // it only shows a toast.
            holder.ll_space_empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtils.onEvent(context, "EVENT_PROFILE_SPACE_VIDEO_RECORD");
                    PreferenceUtils.getAbFlag2(GlobalApplication.getAppContext());
                    if (NetworkUtils.isAvailable()) {
                        IntentUtils.openTinyVideo((Activity) context, "5");
                    } else {
                        ToastUtils.getInstance().show("拍小视频");
                    }
                }
            });
            if (showEmptyText) {
                holder.tv_empty.setVisibility(View.VISIBLE);
                holder.tv_empty.setText(emptyText);
            } else {
                holder.tv_empty.setVisibility(View.GONE);
            }
            if (showRecommend) {
                if (recommendList.size() > 0) {
                    holder.rl_sub_header_container.setVisibility(View.VISIBLE);
                    // findViewById checks the view's own id first, so this returns tv_more_user
                    // itself; the handler reads userId when clicked, not when bound.
                    holder.tv_more_user.findViewById(R.id.tv_more_user).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtils.openUserProfileMore(context, "" + userId);
                        }
                    });
                    // Matches the row count to the list without rebuilding it: with 3 rows and 5
                    // models, rows 3 and 4 are inflated; with 6 rows and 4 models, rows 5 and then
                    // 4 are removed. Removing from the end keeps the earlier indexes valid.
                    if (holder.ll_hs_container.getChildCount() < recommendList.size()) {
                        for (int i = holder.ll_hs_container.getChildCount(); i < recommendList.size(); i++) {
                            View view = inflater.inflate(R.layout.item_user_profile_header, null);
                            holder.ll_hs_container.addView(view);
                        }
                    } else {
                        for (int i = holder.ll_hs_container.getChildCount() - 1; i >= recommendList.size(); i--) {
                            View view = holder.ll_hs_container.getChildAt(i);
                            ((LinearLayout) view.getParent()).removeView(view);
                        }
                    }

                    // After the step above there is exactly one child per model, so getChildAt(i)
                    // is never null here.
                    for (int i = 0; i < recommendList.size(); i++) {
                        final RecommendFollowModel model = recommendList.get(i);
                        View view = holder.ll_hs_container.getChildAt(i);
                        View v_first = view.findViewById(R.id.v_first);
                        // v_first is shown only on row 0 and hidden on the rest, which matters
                        // because rows are reused across binds.
                        if (i == 0) {
                            v_first.setVisibility(View.VISIBLE);
                        } else {
                            v_first.setVisibility(View.GONE);
                        }
                        ImageView iv_avatar = (ImageView) view.findViewById(com.bokecc.tinyvideo.R.id.iv_avatar);
                        // Loads the avatar at 200 by 200 with the round default head as both
                        // placeholder and error image.
                        ImageLoader.displayImage(UrlUtils.getFullUrl(model.getAvatar()), iv_avatar, R.drawable.default_round_head, R.drawable.default_round_head, 200, 200);
                        iv_avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatisticsUtils.onEvent(context, "EVENT_PROFILE_SPACE_RECOMMEND_PANEL_AVATAR_CLICK");
                                // Opens the recommended user's profile with source code 24, after
                                // logging the click event.
                                IntentUtils.openUserProfile((Activity) context, model.getUserid(), 24);
                            }
                        });
                        TextView tv_name = (TextView) view.findViewById(com.bokecc.tinyvideo.R.id.tv_name);
                        TextView tv_des = (TextView) view.findViewById(R.id.tv_des);
                        tv_name.setText(model.getTitle());
                        tv_des.setText(model.getContent());

                        TextView tvfollow = (TextView) view.findViewById(R.id.tvfollow);
                        LinearLayout ll_follow = (LinearLayout) view.findViewById(R.id.ll_follow);
                        ImageView ivfollow = (ImageView) view.findViewById(R.id.ivfollow);

                        // 设置是否关注
                        if (model.isHasFollow()) {
                            tvfollow.setText("已关注");
                            ll_follow.setBackgroundResource(R.drawable.shape_stroke_aaaaaa_r100);
                            tvfollow.setTextColor(view.getResources().getColor(R.color.c_aaaaaa));
                            ivfollow.setVisibility(View.GONE);
                        } else {
                            tvfollow.setText("关注");
                            ll_follow.setBackgroundResource(R.drawable.shape_gradient_r100);
                            tvfollow.setTextColor(view.getResources().getColor(R.color.white));
                            ivfollow.setVisibility(View.VISIBLE);
                        }
                        // 关注用户
                        ll_follow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                followUser(model);
                            }
                        });
                    }
                } else {
                    holder.rl_sub_header_container.setVisibility(View.GONE);
                }
            } else {
                holder.rl_sub_header_container.setVisibility(View.GONE);
            }

        }
        // 更新用户信息
        if (holder.tv_profile_marks != null && profileInfo != null) {
            // Order of precedence: the real signature, then the edit hint when showSignatureHint
            // is true, else the line is hidden.
            if (!TextUtils.isEmpty(profileInfo.signature)) {
                holder.tv_profile_marks.setVisibility(View.VISIBLE);
                holder.tv_profile_marks.setText(profileInfo.signature);
            } else if (showSignatureHint) {
                holder.tv_profile_marks.setVisibility(View.VISIBLE);
                holder.tv_profile_marks.setText("还没有个人说明,点上方\"修改个人资料\"填写吧");
            } else {
                holder.tv_profile_marks.setVisibility(View.GONE);
            }

            // City is appended to province only when it is non-empty and differs from it: province
            // "A" with city "B" shows "AB", while city "A" or an empty city shows just "A".
            if (!TextUtils.isEmpty(profileInfo.city) && !profileInfo.city.equals(profileInfo.province)) {
                holder.tv_profile_local.setText(profileInfo.province + profileInfo.city);
            } else {
                holder.tv_profile_local.setText(profileInfo.province);
            }

            // When both parts are empty the line is hidden, which also covers the case where the
            // text above was set from a null or empty province.
            if (TextUtils.isEmpty(profileInfo.city) && TextUtils.isEmpty(profileInfo.province)) {
                holder.tv_profile_local.setVisibility(View.GONE);
            } else {
                holder.tv_profile_local.setVisibility(View.VISIBLE);
            }

            String zan = UrlUtils.formatCount(profileInfo.goods_receive + "");
            holder.tv_profile_zan.setText(zan);
            // A team id of empty or "0" hides both team views; team_name must be non-null when a
            // team id is present.
            if (!TextUtils.isEmpty(profileInfo.teamid) && !"0".equals(profileInfo.teamid)) {
                holder.rl_space_team.setVisibility(View.VISIBLE);
                holder.l_space_team.setVisibility(View.VISIBLE);
                // Writes the suffix back into profileInfo, and the contains check stops a repeated
                // bind from appending it twice.
                if (!(profileInfo.team_name.contains("舞队"))) {
                    profileInfo.team_name = profileInfo.team_name.concat("舞队");
                }
                holder.tv_profile_team.setText(profileInfo.team_name);
                // super.onClick runs first so the throttling in ThrottleClickListener is applied
                // before the event and the navigation.
                holder.rl_space_team.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void onClick(View view) {
                        super.onClick(view);
                        StatisticsUtils.onEvent(context, "EVENT_PROFILE_SPACE_WUDUI");
                        IntentUtils.openTeamDetail((Activity) context, profileInfo.teamid);
                    }
                });
            } else {
                holder.l_space_team.setVisibility(View.GONE);
                holder.rl_space_team.setVisibility(View.GONE);
            }

            // The tab controller must implement OnItemStateListener, otherwise this cast throws
            // ClassCastException; state 0 means the video tab and any other value the like tab.
            if (((OnItemStateListener) getTabController()).getState() == 0) {
                highlightVideoTab(holder);
            } else {
                highlightLikeTab(holder);
            }

            holder.tv_profile_video.setText("视频  " + profileInfo.video_num);
            // The click tells the controller about state 0, then recolours the tabs directly on
            // this holder without waiting for a rebind.
            holder.rl_profile_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnItemStateListener) getTabController()).onStateChanged(0, false);
                    highlightVideoTab(holder);
                }
            });
            holder.tv_profile_like.setText("喜欢  " + profileInfo.flower_video_num);
            // The same as the video tab, with state 1 and the like tab highlighted.
            holder.rl_profile_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnItemStateListener) getTabController()).onStateChanged(1, false);
                    highlightLikeTab(holder);
                }
            });
        }

    }

    /**
     * Returns the fragment when one was set, otherwise the context; callers cast the result to
     * OnItemStateListener or pass it on to IntentUtils.
     */
    private Object getTabController() {
        return mineFragment == null ? context : mineFragment;
    }

    /**
     * The two tab methods are exact mirrors: the active tab gets the highlight colour and a
     * visible underline, the other gets grey text and an INVISIBLE underline that still keeps its
     * space.
     */
    private void highlightVideoTab(ProfileHolder holder) {
        holder.tv_profile_video.setTextColor(context.getResources().getColor(R.color.c_ff9800));
        holder.v_profile_video.setVisibility(View.VISIBLE);
        holder.tv_profile_like.setTextColor(context.getResources().getColor(R.color.c_666666));
        holder.v_profile_like.setVisibility(View.INVISIBLE);
    }

    private void highlightLikeTab(ProfileHolder holder) {
        holder.tv_profile_video.setTextColor(context.getResources().getColor(R.color.c_666666));
        holder.v_profile_video.setVisibility(View.INVISIBLE);
        holder.tv_profile_like.setTextColor(context.getResources().getColor(R.color.c_ff9800));
        holder.v_profile_like.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder v, int position) {
        final ProfileHolder holder = (ProfileHolder) v;

        final VideoUserProfile profile = (VideoUserProfile) dataList.get(position);
        // 注意修改的是容器内的imageview，不是整个item
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iv_cover.getLayoutParams();
        layoutParams.height = (int) (0.5625f * layoutParams.width);

        holder.tv_des.setText(profile.getTitle());
        // Height over width, close to 4:3 portrait; it is used when the item has no width, which
        // also avoids dividing by zero below.
        double ratio = 1.3333333730697632d;
        // For example a 720 by 1280 item gives a ratio of about 1.78; a zero height gives 0.
        if (profile.getWidth() != 0 ) {
            ratio = profile.getHeight() * 1.0 / profile.getWidth();
        }
        float itemWidth = getItemWidth();
        // Type 3 is the tall card sized by the item's own ratio, type 2 is a live card, and every
        // other type is a 16:9 video card.
        if (profile.getItem_type() == 3) {
            holder.tv_des.setVisibility(View.GONE);
            holder.tv_live_name.setVisibility(View.GONE);
            getItemHeight(profile.getWidth(),profile.getHeight());
            // Overrides the 16:9 height set above; for example width 360 with ratio 1.33 gives
            // 479.
            layoutParams.height = (int) (layoutParams.width * ratio);
            holder.iv_cover.setLayoutParams(layoutParams);
            holder.iv_cover.setRatio((float) ratio);
            holder.iv_pending.setLayoutParams(layoutParams);
            holder.iv_pending.setRatio((float) ratio);
            holder.tv_time.setVisibility(View.GONE);
            holder.tv_play_count.setVisibility(View.VISIBLE);
            // An empty count shows "0", where the default branch below passes the value to
            // formatCount as is.
            if (TextUtils.isEmpty(profile.getGood_total())) {
                holder.tv_play_count.setText("0");
            } else {
                holder.tv_play_count.setText(UrlUtils.formatCount(profile.getGood_total()));
            }
            holder.tv_comments_count.setVisibility(View.GONE);
            if (showAvatar) {
                // The avatar shows only when showAvatar is on and the uid is non-null and not "0";
                // otherwise iv_tag is hidden, which clears any state left over from a reused
                // holder.
                if (!"0".equals(profile.getUid()) && profile.getUid() != null) {
                    holder.iv_tag.setVisibility(View.VISIBLE);
                    loadAvatar(profile.getAvatar(), holder.iv_tag);
                } else {
                    holder.iv_tag.setVisibility(View.GONE);
                }
            } else {
                holder.iv_tag.setVisibility(View.GONE);
            }
            holder.tv_living.setVisibility(View.GONE);
        } else if (profile.getItem_type() == 2) {
            holder.tv_des.setVisibility(View.GONE);
            holder.tv_live_name.setText(profile.getName());
            holder.tv_live_name.setVisibility(View.VISIBLE);
            holder.iv_cover.setLayoutParams(layoutParams);
            holder.iv_cover.setRatio(0.5625f);
            holder.iv_pending.setLayoutParams(layoutParams);
            holder.iv_pending.setRatio(0.5625f);

            holder.tv_time.setVisibility(View.GONE);
            holder.tv_play_count.setVisibility(View.GONE);
            holder.tv_comments_count.setVisibility(View.GONE);

            holder.tv_living.setVisibility(View.VISIBLE);
            // Places the live badge from the 16:9 cover height of one column; see
            // setPendingTopMargin for the calculation.
            setPendingTopMargin(holder.tv_living, (int) (0.5625f * itemWidth));

            holder.iv_tag.setVisibility(View.GONE);
        } else {
            holder.tv_living.setVisibility(View.GONE);
            holder.tv_live_name.setVisibility(View.GONE);
            holder.tv_des.setVisibility(View.VISIBLE);
            holder.iv_cover.setLayoutParams(layoutParams);
            holder.iv_cover.setRatio(0.5625f);
            holder.iv_pending.setLayoutParams(layoutParams);
            holder.iv_pending.setRatio(0.5625f);

            holder.tv_time.setVisibility(View.GONE);
            holder.tv_play_count.setVisibility(View.VISIBLE);
            holder.tv_play_count.setText(UrlUtils.formatCount(profile.getGood_total()));
            holder.tv_comments_count.setVisibility(View.GONE);

            // Hidden first and shown again only when all conditions hold, so a reused holder never
            // keeps a previous avatar.
            holder.iv_tag.setVisibility(View.GONE);
            if (showAvatar && !"0".equals(profile.getUid()) && profile.getUid() != null) {
                holder.iv_tag.setVisibility(View.VISIBLE);
                loadAvatar(profile.getAvatar(), holder.iv_tag);
            }
        }
        // Reset on every bind because only the draft placeholder below hides the info row and
        // shows the drafts label.
        holder.ll_user_video_info.setVisibility(View.VISIBLE);
        holder.tv_drafts.setVisibility(View.GONE);
        // Status "1", "2" or "3" puts a dark overlay over the cover and removes the cover and
        // title click listeners further down, so the item cannot be opened.
        if (!TextUtils.isEmpty(profile.getStatus()) && ("1".equals(profile.getStatus()) || "2".equals(profile.getStatus()) || "3".equals(profile.getStatus()))) {
            holder.iv_pending.setVisibility(View.VISIBLE);
            holder.tv_pending.setVisibility(View.VISIBLE);
            holder.iv_pending.setBackgroundResource(R.color.c_000000_80);
            holder.iv_pending.setOnClickListener(null);
            // The uploading and pending placeholder ids get their own label; any other item with
            // these statuses is labelled as publishing. The cover is cleared to transparent before
            // any new image is loaded.
            if (!TextUtils.isEmpty(profile.getId()) && MineSpaceFragment.UPLOADING_VIDEO_ID.equals(profile.getId())) {
                holder.tv_pending.setText("上传中");
                holder.iv_cover.setImageDrawable(new ColorDrawable(0));
            } else if (!TextUtils.isEmpty(profile.getId()) && MineSpaceFragment.PENDING_VIDEO_ID.equals(profile.getId())) {
                holder.tv_pending.setVisibility(View.GONE);
                holder.ll_user_video_info.setVisibility(View.GONE);
                holder.tv_drafts.setVisibility(View.VISIBLE);
                holder.iv_cover.setImageDrawable(new ColorDrawable(0));
            } else {
                holder.tv_pending.setText("发布中");
                holder.iv_cover.setImageDrawable(new ColorDrawable(0));
            }
            if (!TextUtils.isEmpty(profile.getPic())) {
                // Requests width by 4:3 of the card for type 3 and 16:9 otherwise; unlike the
                // published branch, the item's own ratio is not used here.
                ImageLoader.loadImage(UrlUtils.getFullUrl(profile.getPic()), holder.iv_cover, R.drawable.defaut_pic, R.drawable.defaut_pic,
                          (int) itemWidth, (int) (profile.getItem_type() == 3 ? itemWidth * 1.33333333f :itemWidth*0.5625f));
            } else {
                // Only status "3" without a picture gets the draft image, a lighter overlay and a
                // click that opens the drafts screen; statuses "1" and "2" without a picture keep
                // the transparent cover.
                if ("3".equals(profile.getStatus())) {
                    ImageLoader.displayResource(R.drawable.bg_craft, holder.iv_cover, 168, 224);
                    holder.iv_pending.setBackgroundResource(R.color.c_000000_33);
                    holder.iv_pending.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtils.openDrafts((Activity) context);
                        }
                    });
                }
            }
            holder.iv_cover.setOnClickListener(null);
            holder.tv_des.setOnClickListener(null);
        } else {
            // Published items: the overlay is hidden, and Glide loads a centre-cropped image at
            // the card size, for example item width 522 with ratio 1.5 requests 522 by 783 for
            // type 3.
            holder.iv_pending.setVisibility(View.GONE);
            holder.tv_pending.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(profile.getPic())) {
                com.bumptech.glide.Glide.with(GlobalApplication.getAppContext()).load(UrlUtils.getFullUrl(profile.getPic())).error(R.drawable.defaut_pic)
                        .centerCrop().placeholder(R.drawable.defaut_pic).override((int) itemWidth, (int) (profile.getItem_type() == 3 ? itemWidth * ratio : itemWidth * 0.5625f)).into(holder.iv_cover);
            } else {
                // Clearing the Glide request stops an earlier load meant for this reused view from
                // filling it after the picture has been emptied.
                com.bumptech.glide.Glide.clear(holder.iv_cover);
                holder.iv_cover.setImageDrawable(new ColorDrawable(0));
            }
            String choice = profile.getChoice();
            // Only the value "1" shows the iv_remen badge; any other value or an empty one hides
            // it.
            if (!TextUtils.isEmpty(choice) && "1".equals(choice)) {
                holder.iv_remen.setVisibility(View.VISIBLE);
            } else {
                holder.iv_remen.setVisibility(View.GONE);
            }
            // The cover and the title open the item the same way.
            holder.iv_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfileItem(profile);
                }
            });
            holder.tv_des.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfileItem(profile);
                }
            });
        }
        // Set for every status, but the handler does nothing when the uid is empty.
        holder.iv_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(profile.getUid())) {
                    IntentUtils.openUserProfile((Activity) context, profile.getUid(), 0);
                }
            }
        });
    }

    /**
     * Uploading and failed placeholders are never opened; every other id is converted and routed
     * by item type.
     */
    private void openProfileItem(VideoUserProfile profile) {
        if (!MineSpaceFragment.UPLOADING_VIDEO_ID.equals(profile.getId())
                && !MineSpaceFragment.UPLOAD_FAILED_VIDEO_ID.equals(profile.getId())) {
            Videoinfo videoinfo = profile.convertVideoInfo();
            videoinfo.intouid = userId;

            if (profile.getItem_type() == 3) {
                // Missing dimensions are written back into the profile as 720 by 960, so later
                // binds use that 3:4 ratio as well.
                if (profile.getWidth() == 0 || profile.getHeight() == 0) {
                    profile.setWidth(720);
                    profile.setHeight(960);
                }
                // Scales the item to the screen width: a 1080 px screen with 720 by 960 gives 1080
                // / 720 * 960 = 1440.
                float height = 1.0f * AppUtils.getScreenWidth(context) / profile.getWidth() * profile.getHeight();
                // Receives the fragment when one is set, otherwise the context, together with the
                // item's page and position.
                IntentUtils.openDancePlayLiteWithVideo(getTabController(), videoinfo, fromTag, fromId, profile.page, profile.position, height);
                StatisticsUtils.onEvent(context, "EVENT_PROFILE_SPACE_TINYVIDEO_CLICK");
            } else if (profile.getItem_type() == 2) {
                // Type 2 opens live publishing for the space owner's userId rather than playing
                // the converted video.
                IntentUtils.openLivePublishWithSource((Activity) context, "" + userId, fromTag, fromId);
            } else {
                IntentUtils.playVideoWithSourceDetail((Activity) context, videoinfo, fromTag, fromId, profile.page, profile.position);
                StatisticsUtils.onEvent(context, "EVENT_PROFILE_SPACE_VIDEO_CLICK");
            }
        }
    }

    /**
     * The default head is set first so a reused view does not show the previous avatar while the
     * new one loads.
     */
    private void loadAvatar(String avatar, ImageView view) {
        view.setImageResource(R.drawable.default_round_head);
        ImageLoader.loadImageWithoutSize(UrlUtils.getFullUrl(avatar), view, R.drawable.default_round_head, R.drawable.default_round_head);
    }

    /**
     * Sets the badge top margin to the given height minus half of dp2px(40) and minus dp2px(5);
     * with height 196, dp2px(40) of 120 and dp2px(5) of 15 the margin is 196 - 60 - 15 = 121.
     */
    private void setPendingTopMargin(TextView tv_pending, int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv_pending.getLayoutParams();
        // 顶部  高度 - textview高度的一半 - 上面 textview下移量
        int margin = height - AppUtils.dp2px(context, 40.0f) / 2 - AppUtils.dp2px(context, 5.0f);
        lp.topMargin = margin;
        tv_pending.setLayoutParams(lp);
    }

    /**
     * Half of the screen width left after dp2px(12) of spacing, for two columns; a 1080 px screen
     * with dp2px(12) of 36 gives 522.
     */
    public float getItemWidth() {
        return ((screenWidth - AppUtils.dp2px(context, 12.0f)) / 2f);
    }

    // 宽高参数未使用，固定按 3:4 计算
    public float getItemHeight(int width,int height) {
           // For example an item width of 522 gives 696.
           return  getItemWidth() * 4.0f / 3.0f;
    }


    /**
     * One holder class serves all three layouts; any view that its layout lacks stays null, which
     * is why bindHeader checks its views before use.
     */
    public static class ProfileHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RelativeLayout containerLayout;

        /**
         * Assigned only in the profile header layout; they stay null in the others.
         */
        private LinearLayout ll_hs_container;
        private RelativeLayout rl_sub_header_container;
        private TextView tv_more_user;
        // 上传进度
        private LinearLayout ll_progress_container;
        private ProgressBar pb_progress;
        private TextView tv_percent;
        // 用户信息
        private TextView tv_profile_marks;
        private TextView tv_profile_local;

        private TextView tv_profile_zan;
        private TextView tv_profile_team;
        private RelativeLayout rl_space_team;
        private View l_space_team;
        private RelativeLayout rl_profile_video;
        private TextView tv_profile_video;
        private View v_profile_video;
        private RelativeLayout rl_profile_like;
        private TextView tv_profile_like;
        private View v_profile_like;
        //为空的时候显示
        private LinearLayout ll_space_empty;
        private TextView tv_empty;

        // item本身
        ImageView iv_tag;
        DynamicHeightImageView iv_cover;
        TextView tv_des;
        TextView tv_time;
        TextView tv_play_count;
        TextView tv_comments_count;
        TextView tv_pending;
        TextView tv_drafts;
        DynamicHeightImageView iv_pending;
        TextView tv_living;
        TextView tv_live_name;
        ImageView iv_remen;
        LinearLayout ll_user_video_info;

        ProfileHolder(View itemView) {
            super(itemView);
            if (itemView.findViewById(R.id.rl_container) != null) {
                containerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            }

            // The presence of ll_hs_container marks the profile header layout, and only then are
            // the header views looked up.
            if (itemView.findViewById(R.id.ll_hs_container) != null) {
                //空间头部
                ll_hs_container = (LinearLayout) itemView.findViewById(R.id.ll_hs_container);
                rl_sub_header_container = (RelativeLayout) itemView.findViewById(R.id.rl_sub_header_container);
                tv_more_user = (TextView) itemView.findViewById(R.id.tv_more_user);
                ll_progress_container = (LinearLayout) itemView.findViewById(R.id.ll_Progress_container);
                pb_progress = (ProgressBar) itemView.findViewById(R.id.tvSeekbar);
                tv_percent = (TextView) itemView.findViewById(R.id.tvPrencent);
                tv_profile_marks = (TextView) itemView.findViewById(R.id.tv_profile_marks);
                tv_profile_local = (TextView) itemView.findViewById(R.id.tv_profile_local);
                tv_profile_zan = (TextView) itemView.findViewById(R.id.tv_profile_zan);
                tv_profile_team = (TextView) itemView.findViewById(R.id.tv_profile_team);
                rl_space_team = (RelativeLayout) itemView.findViewById(R.id.rl_space_team);
                l_space_team = itemView.findViewById(R.id.l_space_team);

                rl_profile_video = (RelativeLayout) itemView.findViewById(R.id.rl_profile_video);
                tv_profile_video = (TextView) itemView.findViewById(R.id.tv_profile_video);
                v_profile_video = itemView.findViewById(R.id.v_profile_video);
                rl_profile_like = (RelativeLayout) itemView.findViewById(R.id.rl_profile_like);
                tv_profile_like = (TextView) itemView.findViewById(R.id.tv_profile_like);
                v_profile_like = itemView.findViewById(R.id.v_profile_like);
                ll_space_empty = (LinearLayout) itemView.findViewById(R.id.ll_space_empty);
                tv_empty = (TextView) itemView.findViewById(R.id.tvempty);

            }
            // Looked up in every layout; findViewById returns null for ids the layout lacks, so
            // these are null in the header layouts.
            iv_tag = (ImageView) itemView.findViewById(R.id.iv_tag);
            iv_cover = (DynamicHeightImageView) itemView.findViewById(R.id.iv_cover);
            tv_des = (TextView) itemView.findViewById(R.id.tv_des);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_play_count = (TextView) itemView.findViewById(R.id.tv_play_count);
            tv_comments_count = (TextView) itemView.findViewById(R.id.tv_comments_count);
            tv_pending = (TextView) itemView.findViewById(R.id.tv_pending);
            tv_drafts = (TextView) itemView.findViewById(R.id.tv_drafts);
            iv_pending = (DynamicHeightImageView) itemView.findViewById(R.id.iv_pending);
            tv_living = (TextView) itemView.findViewById(R.id.tvLiving1);
            tv_live_name = (TextView) itemView.findViewById(R.id.tv_live_name);
            iv_remen = (ImageView) itemView.findViewById(R.id.iv_remen);
            ll_user_video_info = (LinearLayout) itemView.findViewById(R.id.ll_user_video_info);

            decorateTitle();
        }

        /**
         * Adds two leading spaces and puts an ImageSpan on the first one, so the warning icon
         * shows before the text, aligned to its baseline.
         */
        private void decorateTitle() {
            if (titleView != null) {
                String textValue = "  " + titleView.getText().toString();
                SpannableString text = new SpannableString(textValue);
                ImageSpan imageSpan = new ImageSpan(titleView.getContext().getApplicationContext(), R.drawable.btn_warning,
                        ImageSpan.ALIGN_BASELINE);
                text.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(text);
            }
        }
    }

    /**
     * Stored for later clicks and intents; no refresh is requested.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Changes where tab state calls and the tiny-video launch are sent; no refresh is requested.
     */
    public void setMineFragment(MineSpaceFragment fragment) {
        this.mineFragment = fragment;
    }

    // 关注 取消关注 用户
    public void followUser(final RecommendFollowModel model) {
        // A null model is ignored; otherwise the follow request is sent only after LoginUtil
        // reports a logged-in user.
        if (model != null) {
            LoginUtil.checkLogin(context, new LoginUtil.LoginCallback() {
                @Override
                public void onLoggedIn() {
                    followTask = new FollowManager(new FollowManager.FollowListener() {
                        @Override
                        public void onFollowSuccess() {
                            // isHasFollow still holds the value from before the request, so
                            // success flips it: a followed user becomes unfollowed and the
                            // reverse.
                            if (model.isHasFollow()) {
                                markUnfollowed(model);
                            } else {
                                markFollowed(model);
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    }, context, model.getUserid(), "");
                    // The direction comes from the current flag, which changes only after
                    // onFollowSuccess.
                    if (model.isHasFollow()) {
                        followTask.unfollow();
                    } else {
                        followTask.follow();
                    }
                }
            });
        }
    }
    /**
     * Marks as followed every entry with the same user id, so duplicate entries stay in step, and
     * logs the event once per match; each entry's user id must be non-null for equals to work.
     */
    private void markFollowed(RecommendFollowModel model) {
        for (int i = 0; i < recommendList.size(); i++) {
            RecommendFollowModel iModel = recommendList.get(i);
            if (!TextUtils.isEmpty(model.getUserid()) && iModel.getUserid().equals(model.getUserid())) {
                iModel.setHasFollow(true);
                StatisticsUtils.onEvent(context, "EVENT_PROFILE_SPACE_RECOMMEND_PANEL_FOLLOW_CLICK");
            }
        }
        // A full refresh rebinds the header, where the row styles are rebuilt from the updated
        // flags.
        notifyDataSetChanged();
    }

    /**
     * The mirror of markFollowed: it clears the flag on every matching entry and logs no event.
     */
    private void markUnfollowed(RecommendFollowModel model) {
        for (int i = 0; i < recommendList.size(); i++) {
            RecommendFollowModel iModel = recommendList.get(i);
            if (!TextUtils.isEmpty(model.getUserid()) && iModel.getUserid().equals(model.getUserid())) {
                iModel.setHasFollow(false);
            }
        }
        notifyDataSetChanged();
    }
}
