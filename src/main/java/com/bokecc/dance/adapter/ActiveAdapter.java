/*
 * Shows a list of activity entries in a RecyclerView, with an optional header view before the data
 * rows and an optional footer view after them. getItemViewType returns type 0 for the header at
 * position 0 and type 2 for the footer at the last position, and getItemCount adds one slot for
 * each one present. getDataPosition removes the header offset before activeList is indexed. A row
 * click builds an ItemTypeInfoModel from the entry and lets it navigate, then sends a stats task,
 * tells the optional listener and logs an analytics event. The context must be an Activity,
 * because the click handler casts it.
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
import android.widget.TextView;

import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.ItemTypeInfoModel;
import com.bokecc.dance.task.StatsTask;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.model.ActiveModel;

import java.util.ArrayList;

/**
 * @Description 动态活动列表adapter
 */
public class ActiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Chooses which of two type codes sendActiveStat reports; set through setTypeFlag.
     */
    private boolean typeFlag = false;
    private Context context;
    private ArrayList<ActiveModel> activeList;
    private OnActiveClickListener listener;

    private View headerView;
    private View footerView;

    public ActiveAdapter(Context context, ArrayList<ActiveModel> list) {
        this.context = context;
        this.activeList = list;
    }

    public void setTypeFlag(boolean isNew) {
        this.typeFlag = isNew;
    }

    public void setOnActiveClickListener(OnActiveClickListener listener) {
        this.listener = listener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // The header takes position 0, so every data row moves down one slot; notifying an insert
        // at 0 lets the RecyclerView shift the rows it already shows.
        notifyItemInserted(0);
    }

    public int getItemViewType(int position) {
        if(headerView != null && position == 0) {
            return 0;
        }
        // Checked after the header. Example: with a header, one data row and a footer the count is
        // 3, so position 0 is the header, 1 the row and 2 the footer.
        if(footerView != null && position == getItemCount() -1){
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ActiveViewHolder holder;
        // Header and footer holders wrap the caller's views unchanged; only type 1 inflates the
        // row layout.
        if(headerView != null && viewType == 0){
            holder = new ActiveViewHolder(headerView);
        }else if(footerView != null && viewType == 2){
            holder = new ActiveViewHolder(footerView);
        }else{
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_message_item, parent, false);
            holder = new ActiveViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders have no title or picture fields, so binding stops here for
        // them.
        if(getItemViewType(position) == 0 || getItemViewType(position) == 2) {
            return;
        }
        // Computed once at bind time and captured by the click handler, so the listener gets the
        // index as of the last bind. Example: with a header, layout position 3 gives data index 2.
        final int dataPosition = getDataPosition(holder);
        final ActiveModel active = activeList.get(dataPosition);
        if(holder instanceof ActiveViewHolder) {
            ((ActiveViewHolder) holder).titleView.setText(active.getTitle());
            // An entry with no picture gets the default drawable directly instead of a URL load.
            if (!TextUtils.isEmpty(active.getPic())) {
                ImageLoader.loadImage(UrlUtils.getFullUrl(active
                        .getPic()), ((ActiveViewHolder) holder).picView, R.drawable.defaut_pic, R.drawable.defaut_pic);
            } else {
                ImageLoader.loadDrawable(R.drawable.defaut_pic, ((ActiveViewHolder) holder).picView);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemTypeInfoModel item = new ItemTypeInfoModel();
                    item.setActivitype(ItemTypeInfoModel.ActivityType.MESSAGE);
                    item.setType(active.getType());
                    item.setId(active.getVal());
                    item.setName(active.getTitle());
                    item.setActivity((Activity) context);
                    item.itemOnclick();
                    sendActiveStat(active.getId(), active.getType());
                    if (listener != null) {
                        listener.onActiveClick(dataPosition, active);
                    }

                    StatisticsUtils.onEventWithValue(context, "EVENT_MESSAGE_ACTIVE_ONCLICK", active.getId());
                }
            });
        }
    }

    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        if(headerView != null) {
            return position - 1;
        }
        return position;
    }

    @Override
    public int getItemCount() {
        if(headerView != null && footerView != null) {
            return activeList.size() + 2;
        }else if(headerView == null && footerView == null) {
            return activeList.size();
        }else{
            return activeList.size() + 1;
        }
    }

    private void sendActiveStat(String activeId, String itemType) {
        try {
            // typeFlag picks one of two codes for the stats task; any exception while building or
            // running the task is printed and does not reach the click handler.
            String type = typeFlag ? "15" : "8";
            TaskExecutor.execute(new StatsTask(activeId, type, itemType), new String[]{""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ActiveViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView joinView;
        public ImageView picView;

        public ActiveViewHolder(View v) {
            super(v);
            // Header and footer views are compared by identity and left unbound, so their fields
            // stay null.
            if (v != headerView && v != footerView) {
                titleView = (TextView) v.findViewById(com.bokecc.tinyvideo.R.id.tv_title);
                joinView = (TextView) v.findViewById(com.bokecc.tinyvideo.R.id.tv_join);
                picView = (ImageView) v.findViewById(R.id.iv_pic);
            }
        }
    }

    public interface OnActiveClickListener {
        void onActiveClick(int position, ActiveModel active);
    }
}
