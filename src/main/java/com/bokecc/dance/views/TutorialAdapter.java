package com.bokecc.dance.views;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.dance.models.ActivcateModel;

import java.util.ArrayList;

/**
 * One filter row of the tutorial library: the options side by side in the given RecyclerView, the
 * selected one highlighted. A tap reports the option's position.
 */
public class TutorialAdapter extends RecyclerView.Adapter<TutorialAdapter.OptionHolder> {
    private final Activity activity;
    private final ArrayList<ActivcateModel.TutorialData> data;
    private final OnTutorialClickListener listener;
    private int selectedPosition = -1;

    public TutorialAdapter(Activity activity, RecyclerView recyclerView, ArrayList<ActivcateModel.TutorialData> data,
                           OnTutorialClickListener listener) {
        this.activity = activity;
        this.data = data;
        this.listener = listener;
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(activity);
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setGravity(Gravity.CENTER);
        return new OptionHolder(textView);
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, final int position) {
        ActivcateModel.TutorialData item = data.get(position);
        TextView textView = (TextView) holder.itemView;
        textView.setText(item.name);
        boolean selected = position == selectedPosition || "1".equals(item.type);
        textView.setTextColor(selected ? Color.parseColor("#ff9800") : Color.parseColor("#666666"));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTutorialClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        OptionHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnTutorialClickListener {
        void onTutorialClick(int position);
    }
}
