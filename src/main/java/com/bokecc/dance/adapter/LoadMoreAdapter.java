/*
 * Base RecyclerView adapter that appends one load-more footer after the data rows. Subclasses
 * supply the data count, view types, holders and binding; the final overrides send position
 * getDataCount() to the footer and every other position to the subclass. setHasMore switches the
 * footer between a spinner with loading text and a no-more message.
 */
package com.bokecc.dance.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.dance.R;

public abstract class LoadMoreAdapter extends RecyclerView.Adapter {

    /**
     * Footer view type; subclass data types must not use this value or their rows would be created
     * as footers.
     */
    private static final int VTYPE_FOOTER = 10001;
    private boolean hasMore = true;
    public String tag = getClass().getSimpleName();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VTYPE_FOOTER) {
            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_loadmore,
                    parent, false);
            return new LoadMoreHolder(itemLayout);
        }
        return createDataViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer's position equals the data count: with 10 data rows, positions 0 to 9 go to
        // the subclass and 10 is the footer.
        if (getItemViewType(position) != VTYPE_FOOTER) {
            bindDataViewHolder(holder, position);
        } else {
            bindLoadMore(holder, position);
        }
    }

    private void bindLoadMore(RecyclerView.ViewHolder holder, int position) {
        LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
        if (hasMore) {
            // Text is reset only when the bar becomes visible again, so repeated binds while
            // loading leave the footer as it is.
            if (loadMoreHolder.progressBar.getVisibility() != View.VISIBLE) {
                loadMoreHolder.progressBar.setVisibility(View.VISIBLE);
                loadMoreHolder.loadingText.setText(R.string.loading_text);
            }
        } else {
            loadMoreHolder.progressBar.setVisibility(View.GONE);
            loadMoreHolder.loadingText.setText("没有更多了");
        }
    }

    @Override
    public final int getItemCount() {
        int itemCount = getDataCount();
        // The footer is counted even with no data, so an empty list still has one row.
        int loadMoreCount = 1;  //加载更多
        return itemCount + loadMoreCount;
    }

    @Override
    public final int getItemViewType(int position) {
        return position == getDataCount() ? VTYPE_FOOTER : getDataViewType(position);
    }

    static class LoadMoreHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView loadingText;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
            loadingText = (TextView) itemView.findViewById(R.id.tvLoadingMore);
            //StaggeredGridLayoutManager下占满整行
            if (null != itemView.getLayoutParams()
                    && (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams())
                        .setFullSpan(true);
            }
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // The footer is the last row, so only it is rebound.
        notifyItemChanged(getItemCount() - 1);
    }

    public abstract int getDataCount();

    public abstract int getDataViewType(int position);

    public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType);

    public abstract void bindDataViewHolder(RecyclerView.ViewHolder holder, int position);
}
