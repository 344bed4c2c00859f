/*
 * Adapter for the "more users" search list, extending FollowRecommendAdapter. The constructor
 * installs a FollowCallback that writes the new follow state into matching SearchUserMore entries
 * and logs avatar taps. The overridden a(...) runs the superclass first and then binds the follow
 * button, name and description for the row. A follow tap stores the tapped user in selectedModel
 * and then calls doFollow().
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.view.View;

import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.SearchMoreActivity;
import com.bokecc.dance.task.SubmitTask;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.SearchUserMore;

import java.util.List;

public class SearchUserMoreAdapter<T> extends FollowRecommendAdapter {

    public SearchUserMoreAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
        setCallback(new FollowCallback() {
            @Override
            public void onFollowStateChanged(String uid, boolean isFollow) {
                // Every entry of g whose user id equals uid is updated, duplicates included, and
                // then the whole list is redrawn. Each entry is cast to SearchUserMore, so g must
                // hold only that type.
                for (int i = 0; i < g.size(); i++) {
                    SearchUserMore user = (SearchUserMore) g.get(i);
                    if (user.getUserid().equals(uid)) {
                        if (isFollow) {
                            user.setIs_follow(1);
                        } else {
                            user.setIs_follow(0);
                        }
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onAvatarClick(int pos) {
                SearchUserMore user = ((SearchUserMore) g.get(pos));
                String keyword = ((SearchMoreActivity) SearchUserMoreAdapter.this.context).getSearchKeyword();
                // The page is 1-based from the activity's page size, e.g. pos 12 with size 10
                // gives page 2. The context must be a SearchMoreActivity for these casts.
                int page = pos / ((SearchMoreActivity) SearchUserMoreAdapter.this.context).getPageSize() + 1;
                logSearchEvent("" + page, "" + (pos + 1), AccountUtil.getUserId(), keyword, "all_user", "4", "", "relateduser", user.getUserid());
            }
        });
    }

    @Override
    protected void a(com.zhy.a.a.c holder, RecommendFollowModel followModel, int position) {
        super.a(holder, followModel, position);

        final SearchUserMore user = (SearchUserMore) g.get(position);

        // The button state comes from is_follow: 1 means followed and any other value means not
        // followed.
        updateFollowButton(user.getIs_follow() == 1, holder);
        holder.a(R.id.ll_follow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedModel must be set before doFollow(). hasFollow records the state before
                // the tap, where true means the user is currently followed.
                selectedModel = user;
                if (user.getIs_follow() == 1) {
                    selectedModel.setHasFollow(true);
                } else {
                    selectedModel.setHasFollow(false);
                }
                doFollow();
            }
        });

        holder.a(com.bokecc.tinyvideo.R.id.tvName, UrlUtils.formatName(user.getName()));

        // A blank content value is passed as an empty string rather than as the raw content.
        if (UrlUtils.isBlank(user.getContent())) {
            holder.a(R.id.tv_follow_des, "");
        } else {
            holder.a(R.id.tv_follow_des, user.getContent());
        }
    }

    /**
     * The array order is page, position, videoid, keyword, search_all_user, searchType,
     * search_content_relateduser, uid, id. onAvatarClick passes the current user's id as uid and
     * the tapped user's id last.
     */
    private void logSearchEvent(String page, String position, String uid, String keyword, String search_all_user, String searchType, String videoid, String search_content_relateduser, String id) {
        TaskExecutor.execute(new SubmitTask(context),
                new String[]{"" + page, "" + position, videoid, keyword, search_all_user, searchType, search_content_relateduser, uid, id});
    }
}
