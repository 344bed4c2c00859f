/*
 * Binds a list of tutorial entries, one row per entry, showing each entry's name and marking the
 * row as chosen with an icon and a highlight text color when the entry's type is "1". Rows are
 * inflated once and then reused, with a holder stored as the view's tag.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.models.ActivcateModel;

import java.util.ArrayList;

public class TutorialTypeAdapter extends BaseAdapter {
	private ArrayList<ActivcateModel.TutorialData> tutorials = new ArrayList<ActivcateModel.TutorialData>();
	private Context context;
	private LayoutInflater inflater;
	public TutorialTypeAdapter(
			ArrayList<ActivcateModel.TutorialData> tutorials,
			Context context) {
		super();
		this.tutorials = tutorials;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return tutorials.size();
	}

	@Override
	public Object getItem(int position) {
		return tutorials.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position, so ids shift if the list changes.
		return position;
	}

	/**
	 * A field rather than a local, reassigned on every getView call; its value matters only within
	 * one call.
	 */
	TutorialTypeViewHolder viewHolder = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout's root layout params are not resolved
			// against the list.
			convertView = inflater.inflate(R.layout.item_video_tutorialtype, null);
			viewHolder = new TutorialTypeViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TutorialTypeViewHolder) convertView.getTag();
		}
		viewHolder.tvName.setText(tutorials.get(position).name);
		// Calling equals on the literal tolerates a null type. Both branches set the icon and the
		// color, because a recycled row keeps whatever state it had before.
		if("1".equals(tutorials.get(position).type)){
			// 已选中
			viewHolder.ivSelect.setVisibility(View.VISIBLE);
			viewHolder.tvName.setTextColor(0xFFf05426);
		}else{
			viewHolder.ivSelect.setVisibility(View.GONE);
			viewHolder.tvName.setTextColor(0xFF656565);
		}
		return convertView;
	}
	
	/**
	 * Looks up the row's child views once per inflated row so later binds skip findViewById.
	 */
	static class TutorialTypeViewHolder {
		TextView tvName;
		ImageView ivSelect;
		RelativeLayout layoutTutorial;
		public TutorialTypeViewHolder(View view) {
			tvName = (TextView) view.findViewById(R.id.tv_tutorial_name);
			ivSelect = (ImageView) view.findViewById(R.id.iv_tutorial_select);
			layoutTutorial = (RelativeLayout) view.findViewById(R.id.rl_tutorial);
		}
	}

}
