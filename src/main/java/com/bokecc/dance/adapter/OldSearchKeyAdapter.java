/*
 * ListView adapter for search-key suggestions. getView inflates item_oldsearch_key only when no
 * recycled row is available, keeps the looked-up views in a holder stored as the row's tag, and
 * fills them from the SearchKey at that position. The keyword text is drawn through HighlightText
 * against the keyword field. The key's type and uid fields pick which icons and flag styling the
 * row gets.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.HighlightText;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.SearchKey;

import java.util.ArrayList;

public class OldSearchKeyAdapter extends BaseAdapter {
    protected Context context;
    ArrayList<SearchKey> items;
    private String keyword;

    public OldSearchKeyAdapter(Context context, ArrayList<SearchKey> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot and not the SearchKey when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SearchKey item = (SearchKey) getItem(position);
        OldSearchKeyViewHolder holder = null;
        // A null view means there is no recycled row; otherwise the holder saved in the tag is
        // reused instead of repeating every findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_oldsearch_key,
                    parent, false);
            holder = new OldSearchKeyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (OldSearchKeyViewHolder) view.getTag();
        }
        String search = item.keyword;
        String type = item.type;
        // An empty keyword leaves the name text as the recycled row last showed it.
        if (!TextUtils.isEmpty(search)) {
            HighlightText text = new HighlightText(context,search,keyword, R.color.ff7e00).build();
            // When build() returns null, the row falls back to the plain keyword with no
            // highlight.
            if(text != null){
                holder.nameView.setText(text.getText());
            }else{
                holder.nameView.setText(search);
            }
        }
        if (!TextUtils.isEmpty(type)) {
            // Type "1" shows the music icon and music arrow, and any other non-empty type goes to
            // the uid branch below. An empty type changes none of the icons.
            if (type.equals("1")) {
                holder.flagView.setVisibility(View.GONE);
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.arrowIcon.setImageResource(R.drawable.icon_search_open_music);
                holder.typeIcon.setImageResource(R.drawable.icon_search_music);
            } else {
                holder.flagView.setVisibility(View.GONE);
                holder.typeIcon.setVisibility(View.VISIBLE);

                // A uid of exactly "0" selects the zhuanji text and icon with the arrow hidden.
                // Any other uid, empty included, selects the team text with the space icon and
                // arrow. In both branches flagView stays GONE while its background colour and text
                // are set, and the cast requires its background to be a GradientDrawable.
                if(!TextUtils.isEmpty(item.uid) && item.uid.equals("0")){
                    ((GradientDrawable) holder.flagView.getBackground()).setColor(Color.parseColor("#3ba5f9"));
                    holder.flagView.setText(R.string.dance_zhuangji);
                    holder.typeIcon.setImageResource(R.drawable.ic_search_zhuanji);
                    holder.arrowIcon.setVisibility(View.GONE);
                }else{
                    ((GradientDrawable) holder.flagView.getBackground()).setColor(Color.parseColor("#ff7800"));
                    holder.flagView.setText(R.string.dance_team);
                    holder.typeIcon.setImageResource(R.drawable.icon_search_space);
                    holder.arrowIcon.setImageResource(R.drawable.icon_search_open_space);
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }

    public class OldSearchKeyViewHolder {
        public TextView nameView;
        public TextView flagView;
        public LinearLayout keyLayout;
        public ImageView typeIcon;
        public ImageView arrowIcon;

        public OldSearchKeyViewHolder(View view) {
            nameView = (TextView) view.findViewById(com.bokecc.tinyvideo.R.id.tvname);
            flagView = (TextView) view.findViewById(R.id.tvflag);
            keyLayout = (LinearLayout) view.findViewById(R.id.layout_item_key);
            typeIcon = (ImageView) view.findViewById(R.id.ivSearch);
            arrowIcon = (ImageView) view.findViewById(R.id.arrow);
        }
    }

}
