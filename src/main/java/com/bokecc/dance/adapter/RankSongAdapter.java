/*
 * Shows a ranked song list with a single row layout. Each row shows its 1-based rank, the song
 * name and, when showCups is set, a cup icon on the first three rows. As in DanceSongAdapter,
 * addSongs and clearSongs change the adapter's own list under one lock and then redraw. Tapping a
 * row opens that song's videos through hostActivity.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.CompatArrayAdapter;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.DanceSong;

import java.util.ArrayList;

public class RankSongAdapter extends CompatArrayAdapter {
    private static final String TAG = RankSongAdapter.class.getSimpleName();
    private ArrayList<DanceSong> songs = new ArrayList<DanceSong>();
    private LayoutInflater inflater;
    private BaseActivity activity;
    private Activity hostActivity;
    /**
     * Lock object shared by clearSongs and addSongs.
     */
    private final String placeholder = "";
    private boolean showCups = false;
    private boolean flag = false;

    public Object getItem(int position) {
        return getSong(position);
    }

    /**
     * context must be a BaseActivity because of the cast; the given entries are copied into the
     * adapter's own list.
     */
    public RankSongAdapter(Context context, int resId, Activity hostActivity, ArrayList<DanceSong> songs) {
        super(context, resId, songs);
        inflater = LayoutInflater.from(context);
        activity = (BaseActivity) context;
        this.hostActivity = hostActivity;
        addSongs(songs);
    }

    public DanceSong getSong(int position) {
        return songs.get(position);
    }

    public void clearSongs() {
        synchronized (placeholder) {
            if (songs == null) {
                songs = new ArrayList<DanceSong>();
            }
            songs.clear();
            notifyDataSetChanged();
        }
    }

    public void addSongs(ArrayList<DanceSong> data) {
        synchronized (placeholder) {
            if (songs == null) {
                songs = new ArrayList<DanceSong>();
            }
            songs.addAll(data);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return songs != null ? songs.size() : 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        RankSongViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dance_song, parent, false);
            viewHolder = new RankSongViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RankSongViewHolder) convertView.getTag();
        }
        final DanceSong song = getSong(position);
        if (!TextUtils.isEmpty(song.keyword)) {
            // Position 0 shows rank 1, padded to two digits by padNumber. Index and name are set
            // only when the song has a keyword; otherwise both are cleared.
            viewHolder.indexView.setText(UrlUtils.padNumber(String.valueOf(position + 1), 2));
            viewHolder.indexView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(song.keyword);
        } else {
            viewHolder.indexView.setText("");
            viewHolder.nameView.setText("");
        }

        // When cups are shown, positions 0, 1 and 2 get cups 1, 2 and 3 and every other row hides
        // the icon; when they are off, the icon's visibility is left as the layout sets it.
        if (showCups) {
            if (position == 0 || position == 1 || position == 2) {
                switch (position) {
                    case 0:
                        viewHolder.cupIcon.setImageResource(R.drawable.selector_icon_cup1);
                        break;
                    case 1:
                        viewHolder.cupIcon.setImageResource(R.drawable.selector_icon_cup2);
                        break;
                    case 2:
                        viewHolder.cupIcon.setImageResource(R.drawable.selector_icon_cup3);
                        break;
                }
                viewHolder.cupIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cupIcon.setVisibility(View.GONE);
            }
        }

        // The listener is set again on every bind, so a recycled row opens the song it currently
        // shows.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openSongVideo(hostActivity, "1", song.keyword, song.pid, null, null, false, "dance", 6);
            }
        });
        return convertView;
    }


    /**
     * Uses the same item_dance_song layout as DanceSongAdapter's song rows, with the icon view
     * serving as the cup.
     */
    public static class RankSongViewHolder {
        public TextView indexView;
        public TextView nameView;
        public ImageView cupIcon;
        public LinearLayout itemLayout;

        public RankSongViewHolder(View view) {
            indexView = (TextView) view.findViewById(R.id.index);
            nameView = (TextView) view.findViewById(com.bokecc.tinyvideo.R.id.tvname);
            cupIcon = (ImageView) view.findViewById(R.id.icon);
            itemLayout = (LinearLayout) view.findViewById(R.id.layout_item_song);
        }
    }
}
