/*
 * Search-results adapter built on AttentionRecommendAdapter. View type 0 is a header holding
 * related-user avatars, sort radio buttons and empty-state panels, and other rows are feed items
 * whose titles are highlighted with the current search keyword. createViewHolder picks the layout,
 * onBindItemViewHolder fills feed rows after the superclass, and onBindEmptyHolder wires the
 * header. Clicks open a player, collection or profile through IntentUtils and send a statistic
 * through logSearchEvent. The keyword, page size and sort type are read from the context cast to
 * SearchActivity2, so the adapter must be created with that activity.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.HighlightText;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.SearchActivity2;
import com.bokecc.dance.models.VideoAttentionModel;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.task.SubmitTask;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.model.SearchUserModel;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter<T> extends AttentionRecommendAdapter {

    /**
     * One holder class serves both layouts. tagContainer is found only in the header layout, so on
     * feed rows it stays null and the avatar setup is skipped.
     */
    public class SearchResultViewHolder extends FeedViewHolder {

        public LinearLayout tagContainer;

        public SearchResultViewHolder(View view) {
            super(view);
            tagContainer = (LinearLayout) view.findViewById(R.id.ll_container);
            if (tagContainer != null) {
                // The user list is read from the view tag that createViewHolder sets. One avatar
                // view is inflated per user, each a quarter of itemWidth wide, e.g. 270 px when
                // the screen is 1080 px wide.
                List<SearchUserModel> tags = (List<SearchUserModel>) view.getTag(R.id.header_tag_id);
                if (tags != null) {
                    LayoutInflater inflater = LayoutInflater.from(view.getContext());
                    for (int i = 0; i < tags.size(); i++) {
                        View headView = inflater.inflate(R.layout.item_search_result_header, null);
                        headView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
                        tagContainer.addView(headView);
                    }
                }
            }
        }
    }

    public interface OnSortChangeListener {
        public void onSortChanged(int sortType);
    }

    /**
     * Screen width in pixels, read once in the constructor; each avatar view is a quarter of it.
     */
    private int itemWidth = 0;

    private List<SearchUserModel> list = new ArrayList<>();
    private OnSortChangeListener listener;
    private LayoutInflater inflater;

    public SearchResultAdapter(Context context) {
        super(context);
        itemWidth = AppUtils2.getScreenWidth(this.context);
        inflater = LayoutInflater.from(this.context);
    }

    public void setOnSortChangeListener(OnSortChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the reference without notifying the adapter. A header already created keeps the
     * list object that was tagged on it in createViewHolder.
     */
    public void setSearchUsers(List list) {
        this.list = list;
    }

    @Override
    public SearchResultViewHolder createViewHolder(ViewGroup parent, int viewType, final View view) {
        SearchResultViewHolder viewHolder;
        // View type 0 gets the header layout; every other type gets item_feed_base.
        if (viewType == 0) {
            ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_header_search_result, parent, false);
            // the header holder reads the user list from this tag to pre-inflate its avatars
            layout.setTag(R.id.header_tag_id, list);
            viewHolder = new SearchResultViewHolder(layout);
        } else {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_feed_base, parent, false);
            viewHolder = new SearchResultViewHolder(convertView);
        }
        return viewHolder;
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The superclass binds first, and the lines below then hide the play count and time and
        // put the formatted good_total into commentCountText. Reversing the order would let the
        // superclass overwrite these settings.
        super.onBindItemViewHolder(holder, position);
        final SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
        final VideoAttentionModel model = (VideoAttentionModel) items.get(position);

        viewHolder.playCountText.setVisibility(View.GONE);
        viewHolder.commentCountText.setVisibility(View.VISIBLE);
        viewHolder.commentCountText.setText(UrlUtils.formatNumber(model.getGood_total()));
        viewHolder.timeText.setVisibility(View.GONE);

        // For item types 5 and 6, the plain title set below replaces this highlighted text.
        highlightKeyword(model.getTitle(), viewHolder.descText);

        // Type 5 hides the count text. Both 5 and 6 load recommend_pic sized to the column width,
        // with a height of 0.5625 times that, e.g. a 360 px column gives 202 px after truncation.
        if (model.getItem_type() == 5) {
            viewHolder.commentCountText.setVisibility(View.GONE);
            viewHolder.descText.setText(model.getTitle());

            float width = getColumnWidth();
            float img_width = (int) width;
            float img_height = (int) (width * 0.5625f);

            ImageLoader.loadImage(UrlUtils.getFullUrl(model.getRecommend_pic()), viewHolder.coverImage,
                    R.drawable.defaut_pic, R.drawable.defaut_pic, (int) img_width, (int) img_height);
        } else if (model.getItem_type() == 6) {
            float width = getColumnWidth();
            float img_width = (int) width;
            float ratio = 0.5625f;
            float img_height = (int) (width * ratio);

            viewHolder.descText.setText(model.getTitle());

            ImageLoader.loadImage(UrlUtils.getFullUrl(model.getRecommend_pic()),
                    viewHolder.coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic, (int) img_width, (int) img_height);
        }
        // Stored on the model as strings so openVideo can pass them on. The page is 1-based, e.g.
        // position 25 with pageSize 20 gives page 2.
        model.page = Integer.toString(position / pageSize + 1);
        model.position = Integer.toString(position);
        viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo(model);
                reportItemClick(model, position);
            }
        });
        viewHolder.descText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo(model);
                reportItemClick(model, position);
            }
        });
    }

    /**
     * Does nothing for an empty title, so the view keeps its old text. Otherwise it falls back to
     * the plain title when HighlightText.build() returns null.
     */
    private void highlightKeyword(String title, TextView view) {
        String mKeyWord = ((SearchActivity2) context).getSearchKeyword();
        if (!TextUtils.isEmpty(title)) {
            HighlightText text = new HighlightText(context, title, mKeyWord, R.color.ff7e00).build();

            if (text != null) {
                view.setText(text.getText());
            } else {
                view.setText(title);
            }
        }
    }

    private void openVideo(VideoAttentionModel model) {
        Videoinfo info = model.convertVideoInfo();
        // Types 6 and 3 open the lite player, 5 a video collection, 2 a user profile, and every
        // other type the detail player.
        if (model.getItem_type() == 6) {
            // fall back to a portrait size when the video has no dimensions
            if (info.height == 0 || info.width == 0) {
                info.width = 720;
                info.height = 960;
            }
            // The ratio is the video's display height when scaled to screen width, e.g. a 1080 px
            // screen with the 720 x 960 fallback gives 1080 / 720 * 960 = 1440.
            float ratio = 1.0f * AppUtils2.getScreenWidth(context) / info.width * info.height;
            IntentUtils.openDancePlayLiteWithVideo(context, info, pageName, pageId, model.page, model.position, ratio);
        } else if (model.getItem_type() == 3) {
            if (info.height == 0 || info.width == 0) {
                info.width = 720;
                info.height = 960;
            }
            float ratio = 1.0f * AppUtils2.getScreenWidth(context) / info.width * info.height;
            IntentUtils.openDancePlayLiteWithVideo(context, info, pageName, pageId, model.page, model.position, ratio);
        } else if (model.getItem_type() == 5) {
            IntentUtils.openTinyVideoCollection((Activity) context, model.getVtype(), model.getOid());
        } else if (model.getItem_type() == 2) {
            IntentUtils.openUserProfile((Activity) context, model.getUid() + "", 9);
        } else {
            IntentUtils.playVideoWithSourceDetail((Activity) context, model.convertVideoInfo(), pageName, pageId, model.page, model.position);
        }
    }

    @Override
    public void onBindEmptyHolder(final RecyclerView.ViewHolder holder, final int position) {
        SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;

        // Only the header (type 0) with its avatar container is wired here; other empty holders
        // are left untouched.
        if (getItemViewType(position) == 0 && viewHolder.tagContainer != null) {
            viewHolder.itemView.findViewById(R.id.tv_more_user).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtils.onEvent(context, "EVENT_SEARCH_RESULT_GET_MORE");
                    String keyword = ((SearchActivity2) context).getSearchKeyword();
                    // Every space is stripped before the keyword is passed to the more-users
                    // screen, e.g. "a b c" becomes "abc".
                    if (keyword.contains(" ")) {
                        keyword = keyword.replace(" ", "");
                    }
                    IntentUtils.openSearchMore(context, keyword);
                }
            });

            viewHolder.itemView.findViewById(R.id.radio_btn_hottest).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener receives sort code 1 for hottest and 2 for newest.
                        listener.onSortChanged(1);
                    }
                }
            });
            viewHolder.itemView.findViewById(R.id.radio_btn_newest).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSortChanged(2);
                    }
                }
            });
            final RadioButton rb1 = (RadioButton) viewHolder.itemView.findViewById(R.id.radio_btn_hottest);
            final RadioButton rb2 = (RadioButton) viewHolder.itemView.findViewById(R.id.radio_btn_newest);
            // The checked button mirrors the activity's current type: 1 checks hottest and any
            // other value checks newest.
            if (((SearchActivity2) context).getCurrentType() == 1) {
                rb1.setChecked(true);
            } else {
                rb2.setChecked(true);
            }

            // This is the list tagged in createViewHolder. An empty one removes the avatar views,
            // hides the container and shows the no-users panel.
            List<SearchUserModel> tags = (List<SearchUserModel>) viewHolder.itemView.getTag(R.id.header_tag_id);

            if (tags.size() == 0) {
                viewHolder.tagContainer.removeAllViews();
                viewHolder.tagContainer.setVisibility(View.GONE);
                viewHolder.itemView.findViewById(R.id.ll_header_nothing).setVisibility(View.VISIBLE);
            } else {
                viewHolder.tagContainer.setVisibility(View.VISIBLE);
                viewHolder.itemView.findViewById(R.id.ll_header_nothing).setVisibility(View.GONE);
            }

            // The no-content panel depends only on the feed items, whatever the user list holds.
            if (items.size() == 0) {
                viewHolder.itemView.findViewById(R.id.ll_content_nothing).setVisibility(View.VISIBLE);
            } else {
                viewHolder.itemView.findViewById(R.id.ll_content_nothing).setVisibility(View.GONE);
            }

            if (tags != null) {
                for (int i = 0; i < tags.size(); i++) {
                    final SearchUserModel stag = tags.get(i);
                    // Child views are reused by index. A new one is inflated only when the
                    // container has fewer children than users, e.g. after removeAllViews or when
                    // the list grows.
                    if (viewHolder.tagContainer.getChildAt(i) == null) {
                        View headerView = inflater.inflate(R.layout.item_search_result_header, null);
                        headerView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
                        viewHolder.tagContainer.addView(headerView);
                    }

                    View headerView = viewHolder.tagContainer.getChildAt(i);
                    headerView.setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) headerView.findViewById(com.bokecc.tinyvideo.R.id.iv_avatar);
                    // With no avatar URL, any pending Glide load is cleared first so it cannot
                    // later place an image into this recycled view.
                    if (TextUtils.isEmpty(stag.getAvatar())) {
                        com.bumptech.glide.Glide.clear(imageView);
                        imageView.setImageResource(R.drawable.default_round_head);
                    } else {
                        ImageLoader.loadAvatar(UrlUtils.getFullUrl(stag.getAvatar()),
                                imageView,
                                R.drawable.default_round_head,
                                R.drawable.default_round_head, 200, 200);
                    }
                    // Copied into a final local so the click handler reports the 1-based slot,
                    // e.g. the third avatar logs position 3.
                    final int pos = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsUtils.onEvent(context, "EVENT_SEARCH_RESULT_CONTENT_AVATAR");
                            IntentUtils.openUserProfile((Activity) context, stag.getUid(), 9);
                            String keyword = ((SearchActivity2) context).getSearchKeyword();
                            // Avatar clicks log page "0" and search type "4". The page name goes
                            // into the data-type slot and the user id into the rank slot.
                            logSearchEvent("0", "" + (pos + 1), keyword, "4", pageName, "", "relateduser", stag.getUid());
                        }
                    });
                    TextView tv = (TextView) headerView.findViewById(com.bokecc.tinyvideo.R.id.tv_name);
                    tv.setText(stag.getName());
                    // The name is set plain first and then replaced by the highlighted version
                    // when it is not empty.
                    highlightKeyword(stag.getName(), tv);
                }
                // hide avatar views left over from a longer previous list
                int tagsCount = viewHolder.tagContainer.getChildCount();
                int dataSize = tags.size();
                if (tagsCount > dataSize) {
                    for (int j = dataSize; j < tagsCount; j++) {
                        viewHolder.tagContainer.getChildAt(j).setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    private void reportItemClick(VideoAttentionModel model, int position) {
        StatisticsUtils.onEvent(context, "EVENT_SEARCH_CONTENT_CLICK_FOUR_FIVE");
        // The page is 1-based from the activity's page size, e.g. position 45 with size 20 gives
        // page 3; the position is logged 1-based too.
        int page = position / ((SearchActivity2) context).getPageSize() + 1;
        String keyword = ((SearchActivity2) context).getSearchKeyword();
        int searchType = ((SearchActivity2) context).getCurrentType();
        logSearchEvent("" + page, "" + (position + 1), keyword, "" + searchType, pageName, model.getVid(), pageId, "");
    }

    /**
     * Sends one statistic by running SubmitTask on TaskExecutor with a nine-string array. The
     * order is page, position, id, keyword, dataType, searchType, from, current user id,
     * search_content_rank, and callers must match it.
     */
    private void logSearchEvent(String page, String position, String keyword, String searchType, String dataType, String id, String from, String search_content_rank) {
        TaskExecutor.execute(new SubmitTask(context),
                new String[]{"" + page, "" + position, id, keyword, dataType, searchType, from, AccountUtil.getUserId(), search_content_rank});
    }

}
