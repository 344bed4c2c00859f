/*
 * ListView adapter that shows nearby teams, one row per team, reusing rows through a holder stored
 * in the view's tag. getView fills name, creator, location, avatar and address, resetting each so
 * a recycled row keeps nothing of the team it showed before, and makes a tap on the row open that
 * team's detail page. The context is cast to Activity both for inflation and for opening the
 * detail page.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.AvatarTransformation;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.NearbyTeam;

import java.util.List;

public class NearbyTeamAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; the count and rows read it on each call.
     */
    private List<NearbyTeam> teams;

    public NearbyTeamAdapter(Context context, List<NearbyTeam> teams) {
        this.context = context;
        this.teams = teams;
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Object getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TeamViewHolder holder;

        if (null != convertView) {
            holder = (TeamViewHolder) convertView.getTag();
        } else {
            // Inflating with the parent but without attaching lets the row take layout params from
            // the list.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_near_team2, parent, false);
            holder = new TeamViewHolder(convertView);
            convertView.setTag(holder);
        }
        NearbyTeam team = teams.get(position);

        String teamName = team.getName();
        String creatorName = team.getUsername();
        String location = team.getLocation();
        String avatarImg = team.getPhoto();

        // The name and creator are cleared when empty, so a recycled row never keeps the previous
        // team's text.
        if (!TextUtils.isEmpty(teamName))
            holder.teamName.setText(teamName);
        else
            holder.teamName.setText("");
        if (!TextUtils.isEmpty(creatorName)) {
            holder.creatorName.setText(creatorName);
        } else {
            holder.creatorName.setText("");
        }

        // The location view is hidden rather than blanked when there is none.
        if (!TextUtils.isEmpty(location)) {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(location);
        } else {
            holder.location.setVisibility(View.GONE);
        }
        // Clearing the pending load first stops an image requested for the row's previous team
        // from landing after the default head is shown.
        com.bumptech.glide.Glide.clear(holder.avatar);
        holder.avatar.setImageResource(R.drawable.default_round_head);

        // Without a photo the default round head set above stays.
        if (!TextUtils.isEmpty(avatarImg)) {
            com.bumptech.glide.Glide.with(context)
                    .load(UrlUtils.getFullUrl(avatarImg))
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new AvatarTransformation(context)})
                    .placeholder(R.drawable.default_round_head)
                    .into(holder.avatar);
        }

        if (!TextUtils.isEmpty(team.getAddress())) {
            holder.address.setText(team.getAddress());
        } else {
            // A missing address shows a placeholder label instead of an empty field.
            holder.address.setText("未填写");
        }

        // The listener is replaced on every bind, so a tap opens the team the row currently shows.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openTeamDetail((Activity) context, team.getTeamid());
            }
        });

        return convertView;
    }


    public class TeamViewHolder {
        public TextView location;
        public ImageView avatar;
        public TextView creatorName;
        public TextView teamName;
        public TextView address;
        public RelativeLayout layout;

        public TeamViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.layout);
            // The avatar id comes from the tinyvideo module's resource class, unlike the other
            // ids.
            avatar = (ImageView) view.findViewById(com.bokecc.tinyvideo.R.id.avatar);
            teamName = (TextView) view.findViewById(R.id.tv_teamname);
            creatorName = (TextView) view.findViewById(R.id.tvcreater_user);
            location = (TextView) view.findViewById(R.id.tv_location);
            address = (TextView) view.findViewById(R.id.tv_address);
        }
    }
}
