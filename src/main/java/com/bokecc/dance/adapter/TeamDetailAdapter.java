/*
 * Backs a RecyclerView for a team detail screen. Position 0 is a header with the team's info,
 * sign-in button, avatar strip and activation state, and each later position is one feed entry
 * with its author and up to nine photos in a three-by-three grid. The activity feeds it through
 * setTeamInfo and setFeeds or addFeeds. Binding reads both, so the header's height and upload
 * prompt depend on whether feeds is empty, and each photo row's delete and upload buttons depend
 * on teamInfo. Requests go through RpcClient2 with the activity cast to BaseActivity, so the
 * adapter must be built with a BaseActivity.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.PhotosListActivity;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.CircleImageView;
import com.ixdatia.datasdk.model.SignInModel;
import com.ixdatia.datasdk.model.TeamFeedModel;
import com.ixdatia.datasdk.model.TeamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 战队详情adapter
 */

public class TeamDetailAdapter extends RecyclerView.Adapter {
    /**
     * View type of the header row; every other row gets the 0 that
     * RecyclerView.Adapter.getItemViewType returns. MembersAdapter reuses the value to mark its
     * first avatar.
     */
    private static final int TYPE_TITLE = 101;
    /**
     * Also cast to BaseActivity in bindHeader, signIn and deletePhoto, so it must be one.
     */
    private Activity activity;
    /**
     * Null until setTeamInfo runs. Binding and click handlers return early while it or its teamid
     * is missing, and bindHeader and isTeamActive write default values back into it.
     */
    private TeamInfo teamInfo;
    /**
     * Feed i is shown at adapter position i + 1, because position 0 is always the header.
     */
    private ArrayList<TeamFeedModel> feeds = new ArrayList<>();

    public TeamDetailAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setTeamInfo(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
        // Only the header row is rebound here.
        notifyItemChanged(0);
    }

    public void setFeeds(List<TeamFeedModel> list) {
        feeds.clear();
        feeds.addAll(list);
        // A full refresh, which also rebinds the header, because its height and upload prompt
        // depend on whether feeds is empty.
        notifyDataSetChanged();
    }

    public void addFeeds(List<TeamFeedModel> list) {
        feeds.addAll(list);
        // Start position counts the header. With 4 feeds plus 3 added, size is 7, so insertion
        // starts at 7 - 3 + 1 = 5, the adapter position of feed index 4.
        notifyItemRangeInserted(feeds.size() - list.size() + 1, list.size());
    }

    @Override
    public int getItemCount() {
        // The header row is counted even when there are no feeds, so the count is never below 1.
        return feeds.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TITLE : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_TITLE) {
            holder = new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                                                        .inflate(R.layout.header_team_detail,
                                                                 parent,
                                                                 false));
        } else {
            holder = new PhotoViewHolder(LayoutInflater.from(parent.getContext())
                                                       .inflate(R.layout.item_team_detail_photos,
                                                                parent,
                                                                false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_TITLE) {
            bindHeader(holder);
        } else {
            bindPhoto(holder, position);
        }
    }

    /**
     * Fills the header from teamInfo and picks one of three layouts: non-member, member of an
     * activated team, or member of a team still short of last_num members. Does nothing until
     * teamInfo has a teamid, so the header keeps its inflated state.
     */
    private void bindHeader(RecyclerView.ViewHolder holder) {
        if (this.teamInfo == null || TextUtils.isEmpty(this.teamInfo.teamid)) {
            return;
        }
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        headerViewHolder.tvTeamTitle.setText(this.teamInfo.name);
        // An empty address is shown as "未填写" (not filled in).
        headerViewHolder.tvTeamLocation.setText(TextUtils.isEmpty(this.teamInfo.address) ? "未填写"
                                                        : this.teamInfo.address);
        // Without a photo the header image is left as it is.
        if (!TextUtils.isEmpty(this.teamInfo.photo)) {
            ImageLoader.loadRoundImage(UrlUtils.getFullUrl(this.teamInfo.photo),
                                   headerViewHolder.ivTeamHeader,
                                   R.drawable.default_round_head,
                                   R.drawable.default_round_head);
        }
        if (!TextUtils.isEmpty(this.teamInfo.week_active)) {
            // "本周活跃度 " is 6 characters long. With week_active "120", characters 6 to 9 are
            // colored, which is only the number.
            headerViewHolder.tvTeamLiveness.setText(colorText("本周活跃度 "
                                                                      + this.teamInfo.week_active,
                                                              "本周活跃度 ".length(),
                                                              this.teamInfo.week_active.length()));
        }
        if (!TextUtils.isEmpty(this.teamInfo.city_ranking)) {
            // "本市排名 " is 5 characters long, so the color starts right after the prefix and covers
            // only the ranking value.
            headerViewHolder.tvTeamRanking.setText(colorText("本市排名 "
                                                                     + this.teamInfo.city_ranking,
                                                             "本市排名 ".length(),
                                                             this.teamInfo.city_ranking.length()));
        }

        // An empty member count is treated as "0".
        if (TextUtils.isEmpty(this.teamInfo.total_user)) {
            // Written back into teamInfo so the Integer.valueOf calls below and in isTeamActive
            // always get a numeric string here.
            this.teamInfo.total_user = "0";
        }

        if (this.teamInfo.members != null && !this.teamInfo.members.isEmpty()) {
            // The shown count is the larger of the server count and the members list size;
            // total_user "3" with 5 members becomes "5". This updated value also drives the
            // activation test further down.
            this.teamInfo.total_user = Integer.toString(Math.max(Integer.valueOf(this.teamInfo
                                                                                         .total_user),
                                                                 this.teamInfo.members.size()));
            LinearLayoutManager layoutManager =
                    new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            // A fresh adapter and layout manager are built on every header bind. setMembers runs
            // before setAdapter, so no change notification is needed.
            MembersAdapter adapter = new MembersAdapter();
            adapter.setMembers(this.teamInfo.members);
            headerViewHolder.rvTeamMembers.setLayoutManager(layoutManager);
            headerViewHolder.rvTeamMembers.setAdapter(adapter);
            ((BaseActivity) activity).addChildSlideView(headerViewHolder.rvTeamMembers);
        }

        headerViewHolder.tvTeamMember.setText("舞队成员 " + this.teamInfo.total_user);

        // issign "1" restyles the button as signed in: grey text, a stroke background, and 8dp
        // horizontal by 5dp vertical padding, matching signIn's success path. The label "已签到" is
        // also what the click listener checks to ignore further taps.
        if (TextUtils.equals("1", teamInfo.issign)) {
            headerViewHolder.tvSigned.setText("已签到");
            headerViewHolder.tvSigned.setTextColor(Color.parseColor("#9B9B9B"));
            headerViewHolder.tvSigned
                    .setBackgroundDrawable(ContextCompat.getDrawable(activity.getApplicationContext(),
                                                                     R.drawable
                                                                             .shape_stroke_dddddd_r100));
            // left holds the vertical padding and right the horizontal one; setPadding takes left,
            // top, right, bottom in that order.
            int left = AppUtils2.dipToPx(activity, 5f);
            int right = AppUtils2.dipToPx(activity, 8f);
            headerViewHolder.tvSigned.setPadding(right, left, right, left);
        }

        // is_member "1" is what shows the sign-in button and selects between the layouts below.
        boolean active = TextUtils.equals("1", teamInfo.is_member);
        headerViewHolder.tvSigned.setVisibility(active ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(teamInfo.last_num)) {
            // When the server sends no threshold, 5 members is assumed and stored back into
            // teamInfo.
            teamInfo.last_num = "5";
        }
        // Member of an activated team, for example total_user "6" with last_num "5". With no feeds
        // there is no first photo row to carry an upload button, so the header shows its own and
        // fills the list height.
        if (active
                && (Integer.valueOf(teamInfo.total_user) >= Integer.valueOf(teamInfo.last_num))) {
            headerViewHolder.tvReach5.setVisibility(View.GONE);
            if (feeds.isEmpty()) {
                headerViewHolder.tvHeaderUploadPhoto.setVisibility(View.VISIBLE);
                headerViewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                headerViewHolder.tvHeaderUploadPhoto.setVisibility(View.GONE);
                headerViewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else if (!active) {
            headerViewHolder.tvReach5.setVisibility(View.GONE);
            headerViewHolder.tvHeaderUploadPhoto.setVisibility(View.GONE);
            headerViewHolder.tvSigned.setVisibility(View.GONE);
            headerViewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            headerViewHolder.tvHeaderUploadPhoto.setVisibility(View.GONE);
            headerViewHolder.tvReach5.setVisibility(View.VISIBLE);
            String text = "舞队成员达到" + teamInfo.last_num + "人才可激活舞队";
            // "舞队成员达到" is 6 characters long, so start 6 colors exactly the last_num digits, such
            // as the "5" in "舞队成员达到5人才可激活舞队".
            headerViewHolder.tvReach5.setText(colorText(text, 6, teamInfo.last_num.length()));
            headerViewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Binds feed position - 1 into a photo row: the photo grid, author avatar, name, time, top
     * divider, and the delete and upload buttons.
     */
    private void bindPhoto(RecyclerView.ViewHolder holder, int position) {
        if (feeds.isEmpty()) {
            return;
        }
        final TeamFeedModel photo = feeds.get(position - 1);
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        // Holders are recycled, so every cell is hidden first. INVISIBLE rather than GONE keeps
        // each hidden cell's space, so a partly filled row stays aligned with the grid. The loop
        // uses llPhotos1's child count for all three rows, so llPhotos2 and llPhotos3 need at
        // least that many children.
        for (int i = 0; i < photoViewHolder.llPhotos1.getChildCount(); i++) {
            photoViewHolder.llPhotos1.getChildAt(i).setVisibility(View.INVISIBLE);
            photoViewHolder.llPhotos2.getChildAt(i).setVisibility(View.INVISIBLE);
            photoViewHolder.llPhotos3.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        if (photo.pics != null && !photo.pics.isEmpty()) {

            // The number of rows follows the picture count: 1 to 3 pictures use one row, 4 to 6
            // use two, and 7 or more use three.
            if (photo.pics.size() <= 3) {
                photoViewHolder.llPhotos1.setVisibility(View.VISIBLE);
                photoViewHolder.llPhotos2.setVisibility(View.GONE);
                photoViewHolder.llPhotos3.setVisibility(View.GONE);
            } else if (photo.pics.size() <= 6) {
                photoViewHolder.llPhotos1.setVisibility(View.VISIBLE);
                photoViewHolder.llPhotos2.setVisibility(View.VISIBLE);
                photoViewHolder.llPhotos3.setVisibility(View.GONE);
            } else {
                photoViewHolder.llPhotos1.setVisibility(View.VISIBLE);
                photoViewHolder.llPhotos2.setVisibility(View.VISIBLE);
                photoViewHolder.llPhotos3.setVisibility(View.VISIBLE);
            }

            // urls holds every picture, including any past the ninth that get no cell, so the
            // viewer receives the whole list.
            final String[] urls = new String[photo.pics.size()];
            for (int i = 0; i < photo.pics.size(); i++) {
                ImageView imageView = null;
                final String url = UrlUtils.getFullUrl(photo.pics.get(i));
                // The viewer gets each URL cut before its first "!", while the grid cell below
                // loads the uncut URL.
                urls[i] = url.substring(0, url.indexOf("!"));
                // Picture i goes to row i / 3, cell i % 3, so i = 4 lands in llPhotos2 child 1.
                // From i = 9 on, imageView stays null and no cell is filled.
                if (i < 3) {
                    imageView = (ImageView) photoViewHolder.llPhotos1.getChildAt(i);
                } else if (i < 6) {
                    imageView = (ImageView) photoViewHolder.llPhotos2.getChildAt(i - 3);
                } else if (i < 9) {
                    imageView = (ImageView) photoViewHolder.llPhotos3.getChildAt(i - 6);
                }
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    // Copied per cell so each click opens the viewer at its own picture.
                    final int index = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotosListActivity.Companion.start(activity, urls, index);
                        }
                    });
                    ImageLoader.loadImage(url,
                            imageView,
                            R.drawable.default_pic_small,
                            R.drawable.default_pic_small);
                }
            }
        }

        ImageLoader.loadCircleImage(UrlUtils.getFullUrl(photo.avatar), photoViewHolder.ivHeader, R.drawable.default_round_head, R.drawable.default_round_head);
        // The author's profile opens only when the feed carries a uid.
        photoViewHolder.ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(photo.uid)) {
                    IntentUtils.openUserProfile(activity,
                                            photo.uid,
                                            32);
                }
            }
        });
        photoViewHolder.tvName.setText(photo.name);
        photoViewHolder.tvTime.setText(photo.addtime);
        // The divider above the row is hidden only for the first feed, which sits directly under
        // the header.
        if (position == 1) {
            photoViewHolder.vTopLine.setVisibility(View.GONE);
        } else {
            photoViewHolder.vTopLine.setVisibility(View.VISIBLE);
        }
        // Delete and upload visibility are set only once teamInfo has a teamid.
        if (this.teamInfo == null || TextUtils.isEmpty(this.teamInfo.teamid)) {
            return;
        }

        // The holder is stored on the button, so a click reads the row's current layout position
        // rather than the position captured at bind time.
        photoViewHolder.tvDeletePhoto.setTag(holder);

        boolean isAdmin = TextUtils.equals("1", this.teamInfo.is_admin);
        boolean isActive = TextUtils.equals("1", this.teamInfo.is_member);

        // An admin may delete any feed. A member may delete only feeds whose uid equals the
        // logged-in user's id.
        if (isAdmin || (isActive && TextUtils.equals(photo.uid, AccountUtil.getUserId()))) {
            photoViewHolder.tvDeletePhoto.setVisibility(View.VISIBLE);
            photoViewHolder.tvDeletePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled until the dialog is cancelled or the request ends,
                    // which blocks a second delete from repeated taps.
                    v.setEnabled(false);
                    // Layout position minus one for the header gives the feed index at the moment
                    // of the click.
                    int position = ((RecyclerView.ViewHolder) v.getTag()).getLayoutPosition() - 1;
                    deletePhoto(photo, v, position);
                }
            });
        } else {
            photoViewHolder.tvDeletePhoto.setVisibility(View.GONE);
        }


        // Only the first feed row carries the upload button, and only for members. With no feeds,
        // the header shows its own instead.
        if (isActive && position == 1) {
            photoViewHolder.tvUploadPhoto.setVisibility(View.VISIBLE);
        } else {
            photoViewHolder.tvUploadPhoto.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation, then deletes on the server. position is the feed index taken when the
     * button was clicked. The feed's current index is looked up again when the request returns.
     */
    private void deletePhoto(final TeamFeedModel photo, final View v, final int position) {
        if (this.teamInfo == null
                || TextUtils.isEmpty(this.teamInfo.teamid)
                || TextUtils.isEmpty(photo.id)) {
            return;
        }
        final String photoId = photo.id;
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the confirm button sends the request, passing the team id and the photo id
                // captured above.
                RpcClient2.getInstance()
                          .request((BaseActivity) activity,
                                                  RpcClient2.getBasicService2()
                                                            .deletePhoto(teamInfo.teamid, photoId),
                                                  new SimpleResultCallback<Object>() {
                                                      @Override
                                                      public void onSuccess(Object object,
                                                                            ResultCallback.PageInfo pageInfo) throws
                                                              Exception {
                                                          ToastUtils.getInstance().showToast("删除成功");
                                                          int position = feeds.indexOf(photo);
                                                          // The feed is no longer in the list, for example
                                                          // after setFeeds replaced it while the request ran,
                                                          // so only the button is restored.
                                                          if (position < 0) {
                                                              v.setEnabled(true);
                                                              return;
                                                          }
                                                          // 删除图片
                                                          feeds.remove(position);
                                                          notifyItemRemoved(position + 1); // 第 0 项是 header
                                                          // If the first feed was removed, the row that is now
                                                          // first must be rebound. That is the next feed at
                                                          // position 1, so it hides its divider and shows the
                                                          // upload button, or the header when no feeds remain,
                                                          // so it switches to its empty-list layout.
                                                          if (position == 0) {
                                                              if (feeds.isEmpty()) {
                                                                  notifyItemChanged(0);
                                                              } else {
                                                                  notifyItemChanged(1);
                                                              }
                                                          }

                                                          v.setEnabled(true);
                                                      }

                                                      @Override
                                                      public void onFailure(String msg,
                                                                            int code) throws
                                                              Exception {
                                                          // Shows the server's message and leaves the list
                                                          // unchanged.
                                                          ToastUtils.getInstance().showToast(msg);

                                                          v.setEnabled(true);
                                                      }
                                                  });
            }
        };
        DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only re-enables the delete button; nothing is sent.
                v.setEnabled(true);
            }
        };
        DialogHelper.createGeneralDialog(activity, positive, negative, "删除照片", "确定删除当前的照片？", "确定", "取消");
    }

    /**
     * Returns text with characters start to start + lenth colored c_ff9800. Callers pass the
     * prefix length as start and the value length as lenth, so only the trailing value is colored.
     * SPAN_EXCLUSIVE_INCLUSIVE lets the color extend to text inserted later at the span's end.
     */
    private CharSequence colorText(String text, int start, int lenth) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity.getApplicationContext(),
                                                                               R.color.c_ff9800)),
                                start,
                                (start + lenth),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Horizontal avatar strip for teamInfo.members. The first avatar is larger and bordered, and
     * each later one is smaller with a gap on its left.
     */
    class MembersAdapter extends RecyclerView.Adapter {
        private List<TeamInfo.MembersBean> members;

        public void setMembers(List<TeamInfo.MembersBean> members) {
            // Stores the list without notifying, so it is meant to be called before the adapter is
            // attached, as bindHeader does.
            this.members = members;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PhotoItemViewHolder holder = null;
            if (parent instanceof RecyclerView) {
                // 34 36
                int width1 = AppUtils2.dipToPx(activity, 34f);
                int width2 = AppUtils2.dipToPx(activity, 36f);
                int horMargin = AppUtils2.dipToPx(activity, 4f);

                // TYPE_TITLE comes from getItemViewType below, which returns it for position 0
                // only.
                if (viewType == TYPE_TITLE) {
                    // Only the first avatar is a CircleImageView, which onBindViewHolder relies on
                    // when it casts to set the border.
                    CircleImageView view = new CircleImageView(parent.getContext());
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width2,
                                                                                     width2);
                    params.leftMargin = 0;
                    view.setLayoutParams(params);
                    holder = new PhotoItemViewHolder(view);
                } else {
                    ImageView view = new ImageView(parent.getContext());
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width1,
                                                                                     width1);
                    params.leftMargin = horMargin;
                    view.setLayoutParams(params);
                    holder = new PhotoItemViewHolder(view);
                }

            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final PhotoItemViewHolder photoItemViewHolder = (PhotoItemViewHolder) holder;
            if (getItemViewType(position) == TYPE_TITLE) {
                // First avatar: a 1dp orange border drawn by CircleImageView. The default head is
                // set first so a recycled view does not show an old avatar while the new one
                // loads.
                int borderWidth = AppUtils2.dipToPx(activity, 1f);
                ((CircleImageView) photoItemViewHolder.imageView).setBorderColor(ContextCompat.getColor(activity,
                                                                                                        R.color
                                                                                                                  .c_ff9800));
                ((CircleImageView) photoItemViewHolder.imageView).setBorderWidth(borderWidth);

                photoItemViewHolder.imageView.setImageResource(R.drawable.default_round_head);
                ImageLoader.loadImageWithSize(UrlUtils.getFullUrl(members.get(position).getAvatar()),
                                                  photoItemViewHolder.imageView,
                                                  R.drawable.default_round_head,
                                                  R.drawable.default_round_head,
                                                  200,
                                                  200);
            } else {
                ImageLoader.loadCircleImage(UrlUtils.getFullUrl(members.get(position).getAvatar()),
                                              photoItemViewHolder.imageView,
                                              R.drawable.default_round_head,
                                              R.drawable.default_round_head);
            }

            // position is the bind-time position, captured as final; it picks which member's
            // profile opens.
            photoItemViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openUserProfile(activity,
                                            members.get(position).getUid(),
                                            32);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports zero items until setMembers has run.
            return members == null ? 0 : members.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_TITLE : super.getItemViewType(position);
        }
    }

    /**
     * Binds the header views and wires their clicks once, at creation. The handlers read the
     * adapter's current teamInfo when clicked, so they follow later setTeamInfo calls.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_team_header)
        ImageView ivTeamHeader;
        @BindView(R.id.tv_signed)
        TextView tvSigned;
        @BindView(R.id.tv_team_title)
        TextView tvTeamTitle;
        @BindView(R.id.tv_team_location)
        TextView tvTeamLocation;

        @BindView(R.id.tv_team_liveness)
        TextView tvTeamLiveness;
        @BindView(R.id.tv_team_ranking)
        TextView tvTeamRanking;
        @BindView(R.id.fl_team_ranking)
        FrameLayout flTeamRanking;
        @BindView(R.id.iv_team_ranking_more)
        ImageView ivTeamRankingMore;
        @BindView(R.id.tv_team_member)
        TextView tvTeamMember;
        @BindView(R.id.iv_team_member_more)
        ImageView ivTeamMemberMore;
        @BindView(R.id.ll_team_members)
        LinearLayout llTeamMembers;
        @BindView(R.id.rv_team_members)
        RecyclerView rvTeamMembers;

        @BindView(R.id.tv_reach5)
        TextView tvReach5;
        @BindView(R.id.tv_header_upload_photo)
        TextView tvHeaderUploadPhoto;


        /**
         * Refers to the same view passed to super; bindHeader sets the header's height through it.
         */
        View itemView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
            initListeners();
        }

        private void initListeners() {
            tvSigned.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label text doubles as the signed-in flag: once it reads "已签到" (signed
                    // in), taps do nothing.
                    if (TextUtils.equals("已签到", tvSigned.getText())) {
                        return;
                    }
                    if (teamInfo == null || TextUtils.isEmpty(teamInfo.teamid)) {
                        return;
                    }

                    // Sign-in needs isTeamActive to hold; otherwise a toast asks the user to
                    // activate the team first.
                    if (isTeamActive()) {
                        signIn(teamInfo.teamid);
                    } else {
                        ToastUtils.getInstance().showToast("你的舞队还未激活，请激活后再试");
                    }
                }
            });

            // The ranking screen opens under the same activation rule as sign-in.
            flTeamRanking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teamInfo == null || TextUtils.isEmpty(teamInfo.teamid)) {
                        return;
                    }
                    if (isTeamActive()) {
                        IntentUtils.openTeamRanking(activity, teamInfo.teamid);
                    } else {
                        ToastUtils.getInstance().showToast("你的舞队还未激活，请激活后再试");
                    }
                }
            });

            tvHeaderUploadPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teamInfo == null || TextUtils.isEmpty(teamInfo.teamid)) {
                        return;
                    }
                    // The same image selector call as the first photo row's upload button.
                    IntentUtils.openTeamImageSelector(activity, 1011, teamInfo.teamid, false, 9, null);
                }
            });

            llTeamMembers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teamInfo == null || TextUtils.isEmpty(teamInfo.teamid)) {
                        return;
                    }
                    IntentUtils.openTeamMembers(activity,
                                                    teamInfo.teamid,
                                                    TextUtils.equals("1", teamInfo.is_admin));
                }
            });

            // 成员列表上的点击（未滑动）转给 llTeamMembers 处理
            rvTeamMembers.setOnTouchListener(new View.OnTouchListener() {
                // Where the current gesture started, kept between its events.
                float downX = 0f;
                float downY = 0f;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A release within 5 pixels of the press on both axes counts as a tap.
                        // Down at (100, 20) and up at (103, 22) forwards the click; up at (120,
                        // 20) is a swipe and does not.
                        if (Math.abs(downX - event.getX()) <= 5f && Math.abs(downY - event.getY()) <= 5f) {
                            llTeamMembers.callOnClick();

                        }
                    }

                    // Returning false leaves the events to the RecyclerView, so the strip still
                    // scrolls.
                    return false;
                }
            });
        }

        /**
         * Fills the same defaults as bindHeader, then returns false only for a member whose
         * total_user is below last_num, for example "3" of "5". Non-members and members at or
         * above the threshold get true.
         */
        private boolean isTeamActive() {
            if (TextUtils.isEmpty(teamInfo.total_user)) {
                teamInfo.total_user = "0";
            }
            if (TextUtils.isEmpty(teamInfo.last_num)) {
                teamInfo.last_num = "5";
            }
            return !TextUtils.equals("1", teamInfo.is_member)
                    || (Integer.valueOf(teamInfo.total_user) >= Integer.valueOf(teamInfo.last_num));
        }

        private void signIn(String teamid) {
            // Disabled while the request runs, and both callbacks re-enable it. After success, the
            // "已签到" label blocks further sign-ins.
            tvSigned.setEnabled(false);
            RpcClient2.getInstance()
                      .request((BaseActivity) activity,
                                              RpcClient2.getBasicService2().signin(teamid),
                                              new SimpleResultCallback<SignInModel>() {
                                                  @Override
                                                  public void onSuccess(SignInModel obj,
                                                                        ResultCallback.PageInfo pageInfo) throws Exception {
                                                      // A null result leaves the button's label and style
                                                      // as they were.
                                                      if (obj != null) {
                                                          IntentUtils.openSignInSuccess(activity, obj);
                                                          tvSigned.setText("已签到");
                                                          tvSigned.setTextColor(Color.parseColor("#9B9B9B"));
                                                          tvSigned.setBackgroundDrawable(ContextCompat.getDrawable(activity.getApplicationContext(),
                                                                                                                   R.drawable
                                                                                                                           .shape_stroke_dddddd_r100));
                                                          int left = AppUtils2.dipToPx(activity, 5f);
                                                          int right = AppUtils2.dipToPx(activity, 8f);
                                                          tvSigned.setPadding(right, left, right, left);
                                                          if (!TextUtils.isEmpty(obj.getTeam_vitality())) {
                                                              // The new vitality and city ranking are also stored
                                                              // in teamInfo, so a later bindHeader shows them
                                                              // rather than the old values.
                                                              teamInfo.week_active = obj.getTeam_vitality();
                                                              tvTeamLiveness.setText(colorText("本周活跃度 "
                                                                                                       + teamInfo.week_active,
                                                                                               "本周活跃度 ".length(),
                                                                                               teamInfo.week_active.length()));
                                                          }
                                                          if (!TextUtils.isEmpty(obj.getCity_top())) {
                                                              teamInfo.city_ranking = obj.getCity_top();
                                                              tvTeamRanking.setText(colorText("本市排名 "
                                                                                                      + teamInfo.city_ranking,
                                                                                              "本市排名 ".length(),
                                                                                              teamInfo.city_ranking.length()));
                                                          }
                                                      }

                                                      tvSigned.setEnabled(true);
                                                  }

                                                  @Override
                                                  public void onFailure(String msg,
                                                                        int code) throws Exception {
                                                      tvSigned.setEnabled(true);
                                                      // Shows the server's failure message; the button
                                                      // keeps its unsigned label, so the user can retry.
                                                      ToastUtils.getInstance()
                                                                .showToast(GlobalApplication.getAppContext().getApplicationContext(),
                                                                           msg);
                                                  }
                                              });
        }
    }

    /**
     * The item view itself is the ImageView built in MembersAdapter.onCreateViewHolder, which the
     * cast below requires.
     */
    class PhotoItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public PhotoItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }

    /**
     * Binds one feed row. Its upload listener is set once here, while bindPhoto decides when the
     * button is visible.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.v_top_line)
        View vTopLine;
        @BindView(R.id.iv_header)
        ImageView ivHeader;
        @BindView(com.bokecc.tinyvideo.R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_delete_photo)
        TextView tvDeletePhoto;
        @BindView(R.id.tv_upload_photo)
        TextView tvUploadPhoto;

        @BindView(R.id.iv_photo1)
        ImageView ivPhoto1;
        @BindView(R.id.iv_photo2)
        ImageView ivPhoto2;
        @BindView(R.id.iv_photo3)
        ImageView ivPhoto3;
        @BindView(R.id.ll_photos1)
        LinearLayout llPhotos1;
        @BindView(R.id.iv_photo4)
        ImageView ivPhoto4;
        @BindView(R.id.iv_photo5)
        ImageView ivPhoto5;
        @BindView(R.id.iv_photo6)
        ImageView ivPhoto6;
        @BindView(R.id.ll_photos2)
        LinearLayout llPhotos2;
        @BindView(R.id.iv_photo7)
        ImageView ivPhoto7;
        @BindView(R.id.iv_photo8)
        ImageView ivPhoto8;
        @BindView(R.id.iv_photo9)
        ImageView ivPhoto9;
        @BindView(R.id.ll_photos3)
        LinearLayout llPhotos3;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            initListeners();
        }

        private void initListeners() {
            tvUploadPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teamInfo == null || TextUtils.isEmpty(teamInfo.teamid)) {
                        return;
                    }
                    IntentUtils.openTeamImageSelector(activity, 1011, teamInfo.teamid, false, 9, null);
                }
            });
        }
    }
}
