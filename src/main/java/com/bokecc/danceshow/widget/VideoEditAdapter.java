/*
 * RecyclerView adapter that shows a strip of frame thumbnails, one fixed-width item per
 * VideoEditInfo. Items are appended one at a time through addVideo, which notifies only the
 * inserted position, and onBindViewHolder loads each saved image file with Glide into the holder's
 * ImageView.
 */
package com.bokecc.danceshow.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bokecc.dance.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class VideoEditAdapter extends RecyclerView.Adapter{
	private Context context;
	private LayoutInflater inflater;
	private int itemWidth;
	private List<VideoEditInfo> videos = new ArrayList<VideoEditInfo>();
	
	public VideoEditAdapter(Context context, int itemWidth) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemWidth = itemWidth;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new VideoViewHolder(inflater.inflate(R.layout.video_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		VideoViewHolder vHolder = (VideoViewHolder) holder;
		Glide.with(context)
	        .load("file://"+videos.get(position).path)
	        .into(vHolder.thumbnail);
	}
	
	@Override
	public int getItemCount() {
		return videos.size();
	}
	
	public void addVideo(VideoEditInfo video) {
		videos.add(video);
		// Notifying only the new last position lets RecyclerView insert one item instead of
		// rebinding all of them; like any adapter change, this has to run on the main thread.
		notifyItemInserted(videos.size() - 1);
    }
	
	private final class VideoViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnail;
		VideoViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.id_image);
			// The cast requires the item layout's ImageView to sit in a LinearLayout; forcing its
			// width to itemWidth makes every thumbnail the same width.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) thumbnail.getLayoutParams();
			linearParams.width = itemWidth;
			thumbnail.setLayoutParams(linearParams);
		}
	}
	
}
