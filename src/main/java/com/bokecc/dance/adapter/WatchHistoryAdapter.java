/*
 * Binds watch-history videos one per row with a title, cover, watch date, an optional delete
 * button and, in select mode, a selection icon chosen from each item's selecttype. Taps on the
 * delete button are passed to an OnSelectListener with the row position. The select-mode flag,
 * listener and right margin are set by the caller and take effect on each later bind.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Videoinfo;

import java.util.ArrayList;

public class WatchHistoryAdapter extends BaseAdapter {
    /**
     * Fixed at construction; it decides whether the delete button is shown on every row.
     */
    private boolean showDelete;
    private Context context;
    private ArrayList<Videoinfo> items = new ArrayList<Videoinfo>();
    /**
     * A right margin in dp, converted to pixels and applied to the item layout on every bind.
     */
    private int rightMarginDp=10;
    private OnSelectListener listener;
    private boolean selectMode;

    public WatchHistoryAdapter(ArrayList<Videoinfo> mItems, Context context, boolean showDelete) {
        this.items = mItems;
        this.context = context;
        this.showDelete = showDelete;
    }

    public void setRightMarginDp(int rightMarginDp) {
        this.rightMarginDp = rightMarginDp;
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows. getItem returns null for a null list or a position past its
        // end.
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null == items ? null : (items.size() > position ? items.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * lastItem records the most recently bound video, and clearLastItem resets it to null. holder
     * is reassigned on each getView call.
     */
    Videoinfo lastItem = null;
    WatchViewHolder holder = null;

    public void clearLastItem() {
        lastItem = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item is read before any null check. This is reached only when getCount is non-zero,
        // which requires a non-null list.
        Videoinfo mItem = items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_watch_down, null);
            holder = new WatchViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WatchViewHolder)convertView.getTag();
        }
        if (showDelete){
            holder.tvDeleteFav.setVisibility(View.VISIBLE);
        }else {
            holder.tvDeleteFav.setVisibility(View.GONE);
        }
        // The listener is rebound on every bind so its captured position matches the row shown
        // now. With no listener set, taps do nothing.
        holder.tvDeleteFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });
        holder.tvTitle.setText(UrlUtils.formatTitle(mItem.title));
        String iconUrl = mItem.pic;
        if (!TextUtils.isEmpty(iconUrl)) {
            // The cover is requested at 240 by 135.
            ImageLoader.loadImage(UrlUtils.getFullUrl(iconUrl), holder.ivCover,
                    R.drawable.defaut_pic, R.drawable.defaut_pic,
                    240, 135);
        } else {
            // Cancels any pending load for a recycled row before showing the placeholder, so an
            // old cover cannot appear here.
            com.bumptech.glide.Glide.clear(holder.ivCover);
            holder.ivCover.setImageResource(R.drawable.defaut_pic);
        }

        // 展示观看记录
        if (!TextUtils.isEmpty(mItem.watchdate)) {
            holder.tvWatchTime.setText(mItem.watchdate);
            showWatchViews(holder);
            if (position == 0) {
                holder.watchView.setVisibility(View.GONE);
            }
        } else {
            hideWatchViews(holder);
        }
        // 选择按钮
        hideSelectIcon(holder);
        // watchView is hidden for every row here, after the watch-date branch, so items with a
        // watch date keep only the line and the time text visible.
        holder.watchView.setVisibility(View.GONE);
        if (selectMode) {
            showSelectIcon(holder);
            // selecttype 1 shows the selected icon and 0 the unselected one. Any other value
            // leaves whatever image the recycled view had.
            if(mItem.selecttype==1){
                holder.ivSelect.setImageResource(R.drawable.ic_watch_select);
            }else if(mItem.selecttype==0){
                holder.ivSelect.setImageResource(R.drawable.ic_watch_n);
            }
        } else {
            hideSelectIcon(holder);
        }

        // The cast requires the item layout's parent to be a RelativeLayout. The margin is
        // reapplied on every bind, so a new setRightMarginDp value shows once rows are redrawn.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.layoutItem
                .getLayoutParams();
        params.rightMargin = AppUtils2.dp2px(context,(float)rightMarginDp);
        holder.layoutItem.setLayoutParams(params);

        lastItem = mItem;
        return convertView;
    }

    public void hideWatchViews(WatchViewHolder holder) {
        holder.watchView.setVisibility(View.GONE);
        holder.watchLine.setVisibility(View.GONE);
        holder.tvWatchTime.setVisibility(View.GONE);
    }

    public void showWatchViews(WatchViewHolder holder) {
        holder.watchView.setVisibility(View.VISIBLE);
        holder.watchLine.setVisibility(View.VISIBLE);
        holder.tvWatchTime.setVisibility(View.VISIBLE);
    }

    public void showSelectIcon(WatchViewHolder holder) {
        holder.ivSelect.setVisibility(View.VISIBLE);
    }

    public void hideSelectIcon(WatchViewHolder holder) {
        holder.ivSelect.setVisibility(View.GONE);
    }

    private static class WatchViewHolder {
        TextView tvDeleteFav;
        View watchView;
        View watchLine;
        TextView tvWatchTime;
        ImageView ivSelect;
        ImageView ivCover;
        TextView tvTitle;
        RelativeLayout layoutItem;

        public WatchViewHolder(View view) {
            watchView = view.findViewById(R.id.v_watch);
            watchLine = view.findViewById(R.id.v_watch_line);
            tvWatchTime = (TextView) view.findViewById(R.id.tv_watch_time);
            ivSelect = (ImageView) view.findViewById(R.id.iv_watch_select);
            ivCover = (ImageView) view.findViewById(R.id.ivImageView);
            tvTitle = (TextView) view.findViewById(R.id.tvtitle);
            layoutItem = (RelativeLayout) view.findViewById(R.id.layout_item);
            tvDeleteFav = (TextView) view.findViewById(R.id.tv_delete_fav);
        }
    }

    /**
     * Receives the position of the row whose delete button was tapped.
     */
    public interface OnSelectListener {
        void onSelect(int position);
    }
}
