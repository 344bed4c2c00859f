/*
 * Binds the header row of a search-history list through the MultiType ItemViewBinder. It inflates
 * item_history_header, shows or hides the tv_empty_data view from a flag held on the binder, and
 * forwards taps on tv_clear to a listener. Both the flag and the listener live on the binder, so
 * they apply to every header it binds.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.models.EmptySearchHeaderModel;

public class EmptySearchHeaderBinder extends me.drakeet.multitype.ItemViewBinder<EmptySearchHeaderModel, EmptySearchHeaderBinder.HeaderViewHolder> {

    public interface OnClearListener {
        public void onClear();
    }

    private boolean showClear = false;
    private OnClearListener clickListener;
    public Context context;

    public EmptySearchHeaderBinder(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    protected HeaderViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_history_header, parent, false);
        return new HeaderViewHolder(view);
    }

    /**
     * Read only in onBindViewHolder, so a change shows only after the header is bound again.
     */
    public void setShowClear(boolean showClear) {
        this.showClear = showClear;
    }

    @Override
    protected void onBindViewHolder(HeaderViewHolder holder, final EmptySearchHeaderModel item) {
        if (showClear) {
            holder.emptyView.setVisibility(View.VISIBLE);
        } else {
            holder.emptyView.setVisibility(View.GONE);
        }
        // The listener is looked up when the tap happens, so one set after binding still receives
        // it; with none set the tap does nothing.
        holder.clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClear();
                }
            }
        });
    }

    public void setOnClearListener(OnClearListener listener) {
        this.clickListener = listener;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final TextView clearView;
        @NonNull
        private final TextView emptyView;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            clearView = itemView.findViewById(R.id.tv_clear);
            emptyView = itemView.findViewById(R.id.tv_empty_data);
        }
    }

}
