/*
 * Lists DownloadTask2 entries by title and team name in reused rows; replaceSongs swaps the list
 * contents and redraws.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.dance.R;

import java.util.ArrayList;

public class SearchDanceAdapter extends BaseAdapter {
	private ArrayList<DownloadTask2> songs;
	protected Context context;

	public SearchDanceAdapter(Context context, ArrayList<DownloadTask2> songs) {
		this.context = context;
		// Keeps the caller's list itself, so replaceSongs also changes that list, and passing the
		// same list to replaceSongs leaves it empty because clear runs before addAll.
		this.songs = songs;

	}

	public int getCount() {
		// songs must not be null here.
		return songs.size();
	}

	public Object getItem(int position) {
		return songs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void replaceSongs(ArrayList<DownloadTask2> songs) {
		this.songs.clear();
		this.songs.addAll(songs);
		notifyDataSetChanged();
	}

	public View getView(final int position, View view, ViewGroup parent) {
		DownloadTask2 song = (DownloadTask2) getItem(position);

		SearchDanceViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_search_dance, parent, false);
			holder = new SearchDanceViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (SearchDanceViewHolder) view.getTag();
		}

		// The title and team name come straight from the task and are set on every bind, so
		// recycled rows never keep old text.
		holder.nameView.setText(song.getTitle());
		holder.descView.setText(song.getTeamName());

		return view;
	}

	public class SearchDanceViewHolder {
		public TextView nameView;
		public TextView descView;

		public SearchDanceViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.tv_search_dance_name);
			descView = (TextView) view.findViewById(R.id.tv_search_dance_des);
		}
	}
}
