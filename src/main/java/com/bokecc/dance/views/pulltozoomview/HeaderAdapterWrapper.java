package com.bokecc.dance.views.pulltozoomview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that shows its header items first and the subclass's data rows after them.
 * A header row has its HeaderItem's view type and is bound through onBindEmptyHolder (by default
 * bindHeader) with its adapter position; a data row has type 1 and is bound through
 * onBindItemViewHolder (by default bindItem) with its index in the data.
 */
public abstract class HeaderAdapterWrapper<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final int TYPE_ITEM = 1;
    private final Context context;
    private final List<HeaderItem<VH>> headers = new ArrayList<>();
    private boolean showHeader = true;

    public HeaderAdapterWrapper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract int getDataCount();

    /**
     * headerView is the view of the first header item of this type, or null for data rows.
     */
    public abstract VH createViewHolder(ViewGroup parent, int viewType, View headerView);

    public void onBindItemViewHolder(VH holder, int position) {
        bindItem(holder, position);
    }

    public void onBindEmptyHolder(VH holder, int position) {
        bindHeader(holder, position);
    }

    public void bindItem(VH holder, int position) {
    }

    public void bindHeader(VH holder, int position) {
    }

    public void addHeader(HeaderItem<VH> header) {
        if (header != null && !headers.contains(header)) {
            headers.add(header);
        }
    }

    public void addHeaderItem(HeaderItem<VH> header) {
        addHeader(header);
    }

    public void setHeaderItem(HeaderItem<VH> header) {
        headers.clear();
        addHeader(header);
    }

    public void removeHeader(HeaderItem<VH> header) {
        headers.remove(header);
    }

    public HeaderItem<VH> getHeader(int index) {
        return index >= 0 && index < headers.size() ? headers.get(index) : null;
    }

    public int getHeaderCount() {
        return showHeader ? headers.size() : 0;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return headers.get(position).type;
        }
        return TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View headerView = null;
        for (HeaderItem<VH> header : headers) {
            if (header.type == viewType) {
                headerView = header.holder.itemView;
                break;
            }
        }
        return createViewHolder(parent, viewType, headerView);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (position < getHeaderCount()) {
            onBindEmptyHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position - getHeaderCount());
        }
    }

    public static class HeaderItem<VH extends RecyclerView.ViewHolder> {
        public final int type;
        public final VH holder;

        public HeaderItem(int type, VH holder) {
            this.type = type;
            this.holder = holder;
        }
    }
}
