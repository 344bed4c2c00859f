/*
 * Adapter that shows one list of DanceSong items as two kinds of rows. Items whose pid is "-1"
 * become header rows that show their keyword. All other items become entry rows with a name, an
 * avatar, an optional description and tag, and a follow button. getView inflates a row or reuses
 * one, keeps a holder in the view's tag, and binds the song to it. A header row stores its keyword
 * in currentKeyword, and the entry rows bound after it read that value, so binding order matters.
 * A follow tap goes through a login check and a FollowManager request, and on success the song's
 * follow flag is flipped and the list is redrawn.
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

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.CompatArrayAdapter;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.task.FollowManager;
import com.ixdatia.datasdk.model.DanceSong;

import java.util.ArrayList;

public class DanceSongAdapter2 extends CompatArrayAdapter {

	private static final String TAG = DanceSongAdapter2.class.getSimpleName();

	private final int VIEW_TYPE_TOP = 0;
	private final int VIEW_TYPE_TEAM = 1;
	private final int VIEW_TYPE_UNKNOWN = 2;
	/**
	 * Backing list for getCount, getItem and getView; it is filled through addSongs, separately
	 * from the list handed to the superclass.
	 */
	private ArrayList<DanceSong> songs = new ArrayList<DanceSong>();
	private LayoutInflater inflater;
	/**
	 * Holds the keyword of the header row bound most recently, or null if that header's keyword
	 * was empty.
	 */
	private String currentKeyword;
	private BaseActivity baseActivity;
	private Activity activity;
	/**
	 * A new FollowManager is created on each follow tap after the login check and replaces this
	 * one.
	 */
	protected FollowManager followRequest;
	protected String sourceTag = null;
	/**
	 * Serves both as the blank text for empty labels and as the lock object for clearSongs and
	 * addSongs.
	 */
	private final String emptyText = "";

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A pid of "-1" marks a header row; a null pid would throw a NullPointerException here.
		return songs.get(position).pid.equals("-1") ? VIEW_TYPE_TOP : VIEW_TYPE_TEAM;
	}

	@Override
	public Object getItem(int position) {
		return getSong(position);
	}

	public DanceSong getSong(int position) {
		return songs.get(position);
	}

	/**
	 * The context is cast to BaseActivity, so it must be one. The given songs are also copied into
	 * the adapter's own list through addSongs.
	 */
	public DanceSongAdapter2(Context context, int resource, Activity activity, ArrayList<DanceSong> todaysongs) {
		super(context, resource, todaysongs);
		this.inflater = LayoutInflater.from(context);
		this.baseActivity = (BaseActivity) context;
		this.activity = activity;
		addSongs(todaysongs);
	}

	public void clearSongs() {
		synchronized (emptyText) {
			// Recreates the list if it is null, so clear never fails on a missing list.
			if (songs == null) {
				songs = new ArrayList<DanceSong>();
			}
			songs.clear();
			notifyDataSetChanged();
		}
	}

	public void addSongs(ArrayList<DanceSong> datas) {
		synchronized (emptyText) {
			if (songs == null) {
				songs = new ArrayList<DanceSong>();
			}
			// A null argument would throw here; after any change, notifyDataSetChanged makes the
			// list rebind its rows.
			songs.addAll(datas);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return songs != null ? songs.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopViewHolder topViewHolder = null;
		TeamViewHolder TeamViewHolder = null;
		int itemViewType = getItemViewType(position);

		// A fresh row is inflated for its type, and its holder is stored in the tag so later reuse
		// can fetch it without repeated findViewById calls.
		if (convertView == null) {
			switch (itemViewType) {
			case VIEW_TYPE_TOP:
				convertView = inflater.inflate(R.layout.item_dance_song_top, parent, false);
				topViewHolder = new TopViewHolder(convertView);
				convertView.setTag(topViewHolder);
				break;
			case VIEW_TYPE_TEAM:
				convertView = inflater.inflate(R.layout.item_dance_team, parent, false);
				TeamViewHolder = new TeamViewHolder(convertView);
				convertView.setTag(TeamViewHolder);
				break;
			default:
				break;
			}

		} else {
			// Because getItemViewType separates the two layouts, a recycled view comes back with a
			// holder of the matching type.
			switch (itemViewType) {
			case VIEW_TYPE_TOP:
				topViewHolder = (TopViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_TEAM:
				TeamViewHolder = (TeamViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}

		final DanceSong song = getSong(position);

		switch (itemViewType) {
		case VIEW_TYPE_TOP:
			if (!TextUtils.isEmpty(song.keyword)) {
				topViewHolder.title.setText(song.keyword);
				currentKeyword = song.keyword;
			} else {
				topViewHolder.title.setText(emptyText);
				currentKeyword = null;
			}
			// The first row shows no divider, so the list has no line above its first header.
			if (position == 0) {
				topViewHolder.divider.setVisibility(View.GONE);
			} else {
				topViewHolder.divider.setVisibility(View.VISIBLE);
			}
			topViewHolder.moreView.setVisibility(View.GONE);
			break;
		case VIEW_TYPE_TEAM:
			if (!TextUtils.isEmpty(song.keyword)) {
				TeamViewHolder.name.setText(song.keyword);
			} else {
				TeamViewHolder.name.setText(emptyText);
			}
			if (!TextUtils.isEmpty(song.content)) {
				TeamViewHolder.description.setVisibility(View.VISIBLE);
				TeamViewHolder.description.setText(song.content);
			} else {
				TeamViewHolder.description.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(song.tag)) { // 标签
				TeamViewHolder.tag.setVisibility(View.VISIBLE);
				TeamViewHolder.tag.setText(song.tag);
			} else {
				TeamViewHolder.tag.setVisibility(View.GONE);
			}
			// If the keyword is empty, the tag is left as it was, so a recycled row keeps whatever
			// tag it already had.
			if (!TextUtils.isEmpty(currentKeyword)) {
				TeamViewHolder.songLayout.setTag(currentKeyword);
			}
			TeamViewHolder.songLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A uid other than "0" logs an event and opens that user's profile; a uid of
					// "0" opens a list by pid, with the keyword as title.
					if (!"0".equals(song.uid)) {
						StatisticsUtils.onEvent(activity, "EVENT_A_DAREN_FOLLOW");
						IntentUtils.openUserProfile(activity, song.uid, 0);
					} else {
						IntentUtils.openSpecialTopList(activity, song.pid, "bypid", song.keyword, "");
					}

				}
			});
			if (!TextUtils.isEmpty(song.pic)) {
				ImageLoader.loadImage(UrlUtils.getFullUrl(song.pic), TeamViewHolder.avatar, R.drawable.default_round_head,
						R.drawable.default_round_head);
			} else {
				// Clears any pending image load on a recycled avatar, so a picture from an earlier
				// song cannot appear after the default image is set.
				com.bumptech.glide.Glide.clear(TeamViewHolder.avatar);
				TeamViewHolder.avatar.setImageResource(R.drawable.default_round_head);
			}
			if (song.isHasFollow()) {
				TeamViewHolder.followLayout.setVisibility(View.GONE);
				TeamViewHolder.followedIcon.setVisibility(View.VISIBLE);
			} else {
				TeamViewHolder.followText.setText("关注");
				TeamViewHolder.followLayout.setBackgroundResource(R.drawable.shape_gradient_r100);
				TeamViewHolder.followText.setTextColor(baseActivity.getResources().getColor(
						R.color.white));
				TeamViewHolder.followIcon.setVisibility(View.VISIBLE);
				TeamViewHolder.followLayout.setVisibility(View.VISIBLE);
				TeamViewHolder.followedIcon.setVisibility(View.GONE);
			}
			// The song is stored in the tag so the click handler acts on the song bound at the
			// time of the tap, not on a captured position.
			TeamViewHolder.followLayout.setTag(song);
			TeamViewHolder.followLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (view.getTag() != null) {
						DanceSong song = (DanceSong) view.getTag();
						toggleFollow(song);
					}

				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Runs only after LoginUtil confirms a login. The follow flag chooses between follow() and
	 * unfollow(); for example, a followed song calls unfollow().
	 */
	private void toggleFollow(final DanceSong song) {
		if (song != null) {
			LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
				@Override
				public void onLoggedIn() {
					followRequest = new FollowManager(new FollowManager.FollowListener() {
						@Override
						public void onFollowSuccess() {
							// The flag is read again when the callback arrives: a song that was
							// followed gets markUnfollowed, which sets "0", and an unfollowed song
							// gets markFollowed, which sets "1".
							if (song.isHasFollow()) {
								markUnfollowed(song);
							} else {
								markFollowed(song);
							}
						}

						// On failure the flag and the view stay as they were.
						@Override
						public void onFailure() {

						}
					}, baseActivity, song.getUid(), sourceTag);
					if (song.isHasFollow()) {
						followRequest.unfollow();
					} else {
						followRequest.follow();
					}
				}
			});
		}
	}

	private void markFollowed(DanceSong song) {
		if (song != null) {
			song.setIs_follow("1");
		}
		// Triggers a rebind, so getView redraws the follow button from the updated flag.
		notifyDataSetChanged();
	}

	private void markUnfollowed(DanceSong song) {
		if (song != null) {
			song.setIs_follow("0");
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches the title, divider and more-link views of a header row.
	 */
	public static class TopViewHolder {
		public TextView title;
		public View divider;
		public TextView moreView;

		public TopViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.daily_title);
			divider = view.findViewById(R.id.middleView);
			moreView = (TextView) view.findViewById(R.id.tvMore);

		}
	}

	/**
	 * Caches the views of an entry row; the name and avatar ids come from a different R class than
	 * the other ids.
	 */
	public static class TeamViewHolder {
		public TextView name;
		public ImageView avatar;
		public TextView tag;
		public TextView description; // 描述
		public LinearLayout songLayout;
		public TextView followText;
		public LinearLayout followLayout;
		public ImageView followIcon;
		public ImageView followedIcon;

		public TeamViewHolder(View view) {
			name = (TextView) view.findViewById(com.bokecc.tinyvideo.R.id.tvname);
			avatar = (ImageView) view.findViewById(com.bokecc.tinyvideo.R.id.avatar);
			tag = (TextView) view.findViewById(R.id.tv_dance_tag);
			description = (TextView) view.findViewById(R.id.tv_dance_des);
			avatar = (ImageView) view.findViewById(com.bokecc.tinyvideo.R.id.avatar);
			songLayout = (LinearLayout) view.findViewById(R.id.layout_item_song);
			followText = (TextView) view.findViewById(R.id.tvfollow);
			followLayout = (LinearLayout) view.findViewById(R.id.ll_follow);
			followIcon = (ImageView) view.findViewById(R.id.ivfollow);
			followedIcon = (ImageView) view.findViewById(R.id.ivFollowed);

		}
	}

}
