/*
 * Shows a sectioned song list: entries whose pid is "-1" render as section headers with a "more"
 * link, and all others render as numbered song rows. The adapter keeps its own songs list;
 * addSongs appends to it and clearSongs empties it, and each redraws. getItemViewType picks the
 * layout for each position, and getView uses the matching holder. Rows are disabled as list items,
 * so taps reach only the listeners set on inner views, which open song screens through
 * hostActivity.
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

public class DanceSongAdapter extends CompatArrayAdapter {
	private static final String TAG = DanceSongAdapter.class.getSimpleName();
	/**
	 * Lock object shared by clearSongs and addSongs.
	 */
	private final String placeholder = "";
	private ArrayList<DanceSong> songs = new ArrayList<>();
	private LayoutInflater inflater;
	private BaseActivity activity;
	/**
	 * Keyword of the header most recently bound in getView; song rows tag their layout with it.
	 */
	private String keyword;
	private final int TYPE_TOP = 0;
	private final int TYPE_SONG = 1;
	private final int TYPE_COUNT = 2;
	private Activity hostActivity;

	public Object getItem(int position) {
		return getSong(position);
	}

	/**
	 * context must be a BaseActivity because of the cast; addSongs copies the given entries into
	 * the adapter's own list.
	 */
	public DanceSongAdapter(Context context, int resId, Activity hostActivity, ArrayList<DanceSong> songs) {
		super(context, resId, songs);
		inflater = LayoutInflater.from(context);
		activity = (BaseActivity) context;
		this.hostActivity = hostActivity;
		addSongs(songs);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false makes the list treat no row as selectable; clicks come only from the
		// listeners inside the rows.
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// A pid of "-1" marks a header row; every other pid is a song.
		return songs.get(position).pid.equals("-1") ? TYPE_TOP : TYPE_SONG;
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
		// The type is known before inflating, so a recycled view, which the list hands back only
		// for the same type out of TYPE_COUNT, casts to the right holder.
		final int type = getItemViewType(position);
		SongViewHolder viewHolder = null;
		TopSongViewHolder topSongViewHolder = null;
		if (convertView == null) {
			switch (type) {
				case TYPE_TOP:
					convertView = inflater.inflate(R.layout.item_dance_song_top, parent, false);
					topSongViewHolder = new TopSongViewHolder(convertView);
					convertView.setTag(topSongViewHolder);
					break;
				case TYPE_SONG:
					convertView = inflater.inflate(R.layout.item_dance_song, parent, false);
					viewHolder = new SongViewHolder(convertView);
					convertView.setTag(viewHolder);
					break;
			}
		} else {
			switch (type) {
				case TYPE_TOP:
					topSongViewHolder = (TopSongViewHolder) convertView.getTag();
					break;
				case TYPE_SONG:
					viewHolder = (SongViewHolder) convertView.getTag();
					break;
			}
		}

		final DanceSong song = getSong(position);

		switch (type) {
			case TYPE_TOP:
				// Title, tag and "more" listener are set only for headers with a keyword; the link
				// opens the song category using the song's type and keyword.
				if (!TextUtils.isEmpty(song.keyword)) {
					topSongViewHolder.titleView.setText(song.keyword);
					keyword = song.keyword;
					if(!TextUtils.isEmpty(keyword)) {
						topSongViewHolder.moreView.setTag(keyword);
					} else {
						topSongViewHolder.moreView.setTag(null);
					}
					topSongViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							IntentUtils.openDanceSong(hostActivity, String.valueOf(song.type),
									song.keyword);
						}
					});
				}
				// The spacer above a header is hidden for the first row and shown for later
				// headers to separate sections.
				if(position == 0) {
					topSongViewHolder.middleView.setVisibility(View.GONE);
				} else {
					topSongViewHolder.middleView.setVisibility(View.VISIBLE);
				}
				break;
			case TYPE_SONG:
				if (!TextUtils.isEmpty(song.keyword)) {
					viewHolder.indexView.setVisibility(View.VISIBLE);
					viewHolder.nameView.setText(song.keyword);
				} else {
					viewHolder.nameView.setText("");
				}
				// song.id is the displayed rank, padded to two digits: 3 shows "03" in the
				// highlight colour used for ids 1 to 3, and 4 shows "04" in the normal colour. An
				// id of 0 leaves the index text as it was.
				if (song.id != 0) {
					viewHolder.indexView.setText(UrlUtils.padNumber(String.valueOf(song.id), 2));
					if (song.id < 4) {
						viewHolder.indexView.setTextColor(
								this.activity.getResources().getColor(R.color.tab_text_p));
					} else {
						viewHolder.indexView.setTextColor(
								this.activity.getResources().getColor(R.color.dancelist_text_color1));
					}
				}
				//不显示logo
				viewHolder.iconView.setVisibility(View.GONE);

				// For [header, song, song, header, song], positions 2 and 4 hide the bottom line
				// because they are last in their section, while position 1 shows it.
				if(position==songs.size()-1 || (position != songs.size()-1 && songs.get(position+1).pid.equals("-1"))) {
					viewHolder.bottomLineView.setVisibility(View.GONE);
				} else {
					viewHolder.bottomLineView.setVisibility(View.VISIBLE);
				}
				if(!TextUtils.isEmpty(keyword)) {
					viewHolder.itemLayout.setTag(keyword);
				}
				viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the videos for this song by its keyword and pid.
						IntentUtils.openSongVideo(hostActivity, "1", song.keyword, song.pid, null, null, false, "dance", 5);
					}
				});
				break;
		}
		return convertView;
	}

	public static class SongViewHolder {
		public TextView indexView;
		public View bottomLineView;
		public TextView nameView;
		public ImageView iconView;
		public LinearLayout itemLayout;

		public SongViewHolder(View view) {
			indexView = (TextView) view.findViewById(R.id.index);
			bottomLineView = view.findViewById(R.id.bottomline);
			nameView = (TextView) view.findViewById(com.bokecc.tinyvideo.R.id.tvname);
			iconView = (ImageView) view.findViewById(R.id.icon);
			itemLayout = (LinearLayout) view.findViewById(R.id.layout_item_song);
		}
	}

	public static class TopSongViewHolder {
		public TextView titleView;
		public TextView moreView;
		public View middleView;

		public TopSongViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.daily_title);
			moreView = (TextView) view.findViewById(R.id.tvMore);
			middleView = view.findViewById(R.id.middleView);
		}
	}
}
