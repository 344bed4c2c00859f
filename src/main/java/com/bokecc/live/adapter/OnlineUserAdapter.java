/*
 * Shows the online viewers of a live room as a row of round avatars in a RecyclerView. setUsers
 * replaces the adapter's own list with the given users and clearUsers empties it, each followed by
 * a full refresh. The framework callbacks delegate to createHolder and bindHolder. Tapping an
 * avatar opens a follow dialog for that user using the adapter's followEnabled, isVip and roomId
 * as they are at tap time.
 */
package com.bokecc.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.live.dialog.LiveFollowDialog;
import com.bokecc.live.model.message.OnlineUser;

import java.util.ArrayList;
import java.util.List;

public class OnlineUserAdapter extends RecyclerView.Adapter {
    private List<OnlineUser> users = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private boolean followEnabled;
    private boolean isVip;
    private String roomId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((OnlineUserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public OnlineUserAdapter(Context context, boolean followEnabled, String roomId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.followEnabled = followEnabled;
        this.roomId = roomId;
        // Computed once at construction, unlike followEnabled and roomId, which have setters.
        isVip = AccountUtil.isLoggedIn() && "8".equals(AccountUtil.getGroupId());
    }

    /**
     * Needs no refresh, because the click handler reads the field when tapped rather than when
     * bound; the same holds for setFollowEnabled.
     */
    public void setRoomId(String roomId){
        this.roomId = roomId;
    }

    public void setFollowEnabled(boolean followEnabled) {
        this.followEnabled = followEnabled;

    }

    /**
     * Copies the elements into the adapter's own list instead of keeping the caller's list, so
     * later changes to that list are not seen until setUsers runs again.
     */
    public void setUsers(List<OnlineUser> newUsers) {
        if (users != null) {
            users.clear();
            for (OnlineUser user : newUsers) {
                users.add(user);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Skips the refresh when the list is already empty.
     */
    public void clearUsers(){
        if(users != null && users.size() > 0){
            users.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return users != null && users.size() > 0 ? users.size() : 0;
    }


    public OnlineUserViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.live_item_online, parent, false);
        OnlineUserViewHolder holder = new OnlineUserViewHolder(view);
        holder.avatar = (ImageView) view.findViewById(R.id.iv_online_avatar);
        return holder;
    }

    public void bindHolder(OnlineUserViewHolder holder, int position) {
        final OnlineUser user = users.get(position);
        // The default round head shows as a placeholder until the avatar loads.
        ImageLoader.loadImageWithPlaceholder(UrlUtils.getFullUrl(user.getH()), holder.avatar, R.drawable.default_round_head);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveFollowDialog dialog = new LiveFollowDialog(context,
                        user.getUid(),
                        null,
                        followEnabled, isVip, roomId);
                dialog.show();
            }
        });
    }


    public class OnlineUserViewHolder extends RecyclerView.ViewHolder {

        public OnlineUserViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Assigned in createHolder after construction, not by the constructor.
         */
        ImageView avatar;
    }

}
