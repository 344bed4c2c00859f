/*
 * Feeds one page of a gift picker grid from a gift list shared by every page. Each adapter knows
 * its page number and a page size of two rows of the configured column count, and it maps grid
 * positions onto the shared list as page * pageSize + position. Selection lives on the GiftModel
 * objects themselves. A tap therefore clears the flag across the whole list, sets it on the tapped
 * gift, redraws this grid and reports the full-list index to the listener.
 */
package com.bokecc.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.GiftModel;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter {

    private List<GiftModel> gifts;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Zero-based number of the page this grid shows.
     */
    private int page;
    private int pageSize;
    private OnGiftClickListener listener;

    public GiftGridAdapter(Context context, List<GiftModel> gifts, int page) {
        this.context = context;
        this.gifts = gifts;
        this.inflater = LayoutInflater.from(context);
        this.page = page;
        // Two rows per page; with 4 columns a page holds 8 gifts.
        pageSize = context.getResources().getInteger(R.integer.HomePageHeaderColumn) * 2;
    }


    @Override
    public int getCount() {
        // Full pages return pageSize and the last page returns the remainder. With 10 gifts and
        // pageSize 8, page 0 gets 8 because 10 > 8, and page 1 gets 10 - 8 = 2 because 10 > 16 is
        // false.
        return gifts.size() > (page + 1) * pageSize ? pageSize : gifts.size() - page * pageSize;
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(page * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the full list, so ids stay unique across pages.
        return page * pageSize + position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.i("TAG", "position:" + position + "   :" + this);
        GiftViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_live_present_gridview, parent, false);
            holder = new GiftViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_present_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_present_img);
            holder.root = (LinearLayout) convertView.findViewById(R.id.ll_present_root);
            holder.money = (TextView) convertView.findViewById(R.id.tv_present_money);
            holder.unit = (TextView) convertView.findViewById(R.id.tv_present_unit);
            holder.continuIcon = (ImageView) convertView.findViewById(R.id.iv_gift_continu);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }
        // Index into the shared list. It is used to read the gift data and is passed to the
        // listener in place of the grid position.
        final int index = position + page * pageSize;
        // Only a bat value of exactly "1" shows continuIcon; null or any other value hides it.
        if ("1".equals(gifts.get(index).getBat())) {
            holder.continuIcon.setVisibility(View.VISIBLE);
        } else {
            holder.continuIcon.setVisibility(View.GONE);
        }
        holder.name.setText(gifts.get(index).getName());
        holder.money.setText(gifts.get(index).getGold());
        holder.unit.setText(gifts.get(index).getUnit());
        ImageLoader.loadImage(UrlUtils.getFullUrl(gifts.get(index).getPng()), holder.icon);
        // Both branches set a color because rows are reused and would otherwise keep an earlier
        // highlight.
        if (gifts.get(index).isSelect()) {
            holder.root.setBackgroundColor(Color.parseColor("#26ffffff"));
        } else {
            holder.root.setBackgroundColor(Color.parseColor("#00000000"));
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //已选中的礼物不重复处理
                if (gifts.get(index).isSelect()) {
                    return;
                }
                // Clearing every gift, not only this page's, leaves just the tapped gift selected
                // in the whole list.
                clearSelection();
                gifts.get(index).setSelect(true);
                // This redraws only this grid, updating the highlight of the old and new choice on
                // this page.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(index, v);
                }
            }
        });
        return convertView;
    }

    public void setOnGiftClickListener(OnGiftClickListener listener) {
        this.listener = listener;
    }

    public interface OnGiftClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * 清除gifts中的选择状态标记
     */
    private void clearSelection() {
        for (int i = 0; i < gifts.size(); i++) {
            gifts.get(i).setSelect(false);
        }
    }

    /**
     * 设置第一个为选中状态
     */
    public void selectFirst() {
        // Sets the flag without clearing other flags and without refreshing the grid.
        if (gifts != null && gifts.size() > 0) {
            gifts.get(0).setSelect(true);
        }
    }

    class GiftViewHolder {
        public TextView name;
        public ImageView icon;
        public TextView money;
        public TextView unit;
        public LinearLayout root;
        private ImageView continuIcon;
    }
}
