/*
 * MultiType item binder that shows search keywords as a tag cloud inside a single header row.
 * onCreateViewHolder inflates the header and builds a TagAdapter over the binder's own
 * searchResults list, so later in-place changes to that list show up through the tag adapter.
 * Binding attaches a click listener that looks up the tapped tag's keyword in the same list and
 * passes it to the KeywordListener.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.EmptyModel;
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout;
import com.ixdatia.datasdk.model.SearchNear;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 历史记录
 * <p>
 */
public class HistorySearchAdapter extends me.drakeet.multitype.ItemViewBinder {
    /**
     * Filled from the constructor argument; the same instance is handed to TagAdapter, so it must
     * be changed in place rather than replaced.
     */
    private ArrayList<SearchNear> searchResults = new ArrayList<>();
    public Context context;
    private KeywordListener listener;
    /**
     * Set only when onCreateViewHolder runs; each new holder replaces it, so notifications reach
     * the most recently created tag cloud.
     */
    private TagAdapter tagAdapter;

    public HistorySearchAdapter(Context context, ArrayList<SearchNear> list,
                                KeywordListener listener) {
        this.context = context;
        this.searchResults.addAll(list);
        this.listener = listener;
    }

    public void setSearchResults(ArrayList<SearchNear> list){
        // A null or empty list is ignored and the old tags stay; a non-empty list needs
        // tagAdapter, so this must run after a holder has been created.
        if(list!=null&&list.size()>0){
            searchResults.clear();
            searchResults.addAll(list);
            tagAdapter.notifyDataSetChanged();
        }

    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                        @NonNull ViewGroup viewGroup) {
        return buildHeaderHolder(inflater, viewGroup);
    }

    @NonNull
    protected TagHolder buildHeaderHolder(@NonNull LayoutInflater inflater,
                                          @NonNull ViewGroup viewGroup) {

        View headerView = inflater.inflate(R.layout.com_header_history_search, viewGroup, false);
        // TagAdapter reads searchResults directly, so tag positions match the indexes used in the
        // click listener.
        tagAdapter = new HistorySearchAdapter.TagAdapter(context,  searchResults);

        TagCloudLayout cloudLayout = (TagCloudLayout) headerView.findViewById(R.id.container);
        cloudLayout.setAdapter(tagAdapter);

        TagHolder headerHolder = new TagHolder(headerView);
        return headerHolder;
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object item) {
        // The bound item itself is not read; the tags come from searchResults.
        bindHeaderHolder((TagHolder)viewHolder,(EmptyModel)item);
    }

    protected void bindHeaderHolder(TagHolder tagHolder,EmptyModel header) {
        tagHolder.cloudLayout.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                LogUtils.d("", "itemClick: " + position);
                // The stats event and the keyword callback both run only when a listener was
                // given.
                if (listener != null) {
                    StatisticsUtils.onEvent(context, "EVENT_XBGCW_HOME_SEARCH_FUJIN");
                    listener.onKeywordClick(searchResults.get(position).keyword);
                }

            }
        });
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final TagCloudLayout cloudLayout;

        TagHolder(@NonNull View itemView) {
            super(itemView);
            cloudLayout = (TagCloudLayout) itemView.findViewById(R.id.container);
        }
    }

    private class TagAdapter extends BaseAdapter {
        private Context context;
        private List<SearchNear> keywords;

        public TagAdapter(Context context,
                          List<SearchNear> keywords) {
            this.context = context;
            this.keywords = keywords;
        }

        public int getCount() {
            return keywords.size();

        }

        public Object getItem(int i) {
            return getKeyword(i);
        }

        public long getItemId(int i) {
            return (long) i;
        }

        public String getKeyword(int i) {
            return keywords.get(i).keyword;
        }

        public View getView(final int i, View view, ViewGroup viewGroup) {
            TagViewHolder holder = null;
            // A recycled view already carries its TagViewHolder as its tag, so only a new view is
            // inflated and looked up.
            if (view != null) {
                holder = (TagViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.tagview, null, false);
                holder = new TagViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.tag_btn);
                view.setTag(holder);
            }
            final String item = getKeyword(i);
            holder.textView.setText(item);
            holder.textView.setTag(item);
            return view;
        }

        public class TagViewHolder {
            TextView textView;
        }
    }

    public interface KeywordListener {
        void onKeywordClick(String keyword);
    }
}
