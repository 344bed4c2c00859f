/*
 * MultiType binder for one search-history row. It shows the SearchKey keyword, picks an icon from
 * the key's type, and uses the isEnd and isShowMore flags to decide whether the divider and a
 * "more" link appear. Taps on the row, the delete icon and the "more" link all go to one
 * OnSearchHistoryListener set on the binder, which is checked for null at tap time.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.SearchKey;

public class SearchHistoryBinder extends me.drakeet.multitype.ItemViewBinder<SearchKey, SearchHistoryBinder.SearchHistoryViewHolder> {

    public OnSearchHistoryListener listener;
    private Context context;

    public SearchHistoryBinder(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    protected SearchHistoryViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_history, parent, false);
        return new SearchHistoryViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(SearchHistoryViewHolder holder, final SearchKey item) {
        if (!TextUtils.isEmpty(item.keyword)) {
            holder.keywordView.setText(item.keyword);
        }
        holder.iconView.setVisibility(View.VISIBLE);
        // Type "1" maps to the music icon, "2" to the space icon, and anything else, null
        // included, to the record icon. Comparing from the literal side means a null type cannot
        // throw here.
        if ("1".equals(item.type)) {
            holder.iconView.setImageResource(R.drawable.icon_search_music);
        } else if ("2".equals(item.type)) {
            holder.iconView.setImageResource(R.drawable.icon_search_space);
        } else {
            holder.iconView.setImageResource(R.drawable.icon_search_record);
        }
        // There are three layouts. A last row with more available shows both the divider and the
        // link, a row that is not last shows only the divider, and a last row without more shows
        // neither.
        if (item.isEnd && item.isShowMore) {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.moreView.setVisibility(View.VISIBLE);
            holder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShowMore();
                    }
                }
            });
        } else if (!item.isEnd) {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.moreView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.GONE);
        }
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects inserts and removals made since
                // binding. A holder at position 0 or without a position (negative) never reports a
                // delete.
                if (listener != null && holder.getAdapterPosition() > 0) {
                    listener.onDeleteItem(item, holder.getAdapterPosition());
                }
            }
        });
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    public void setListener(OnSearchHistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for row taps; onDeleteItem receives the key together with its current adapter
     * position.
     */
    public interface OnSearchHistoryListener {
        void onShowMore();
        void onDeleteItem(SearchKey key, int pos);
        void onItemClick(SearchKey key);
    }

    static class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView keywordView;
        private TextView moreView;
        private ImageView deleteView;
        private ImageView iconView;
        private View lineView;
        private LinearLayout itemLayout;

        SearchHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            keywordView = itemView.findViewById(com.bokecc.tinyvideo.R.id.tvname);
            moreView = itemView.findViewById(R.id.tv_more);
            deleteView = itemView.findViewById(R.id.imgDelete);
            iconView = itemView.findViewById(R.id.icon);
            lineView = itemView.findViewById(R.id.line);
            itemLayout = itemView.findViewById(R.id.layout_item_key);
        }
    }
}
