/*
 * Shows team messages in a pull-to-refresh list. BaseListActivity does the loading and paging,
 * while this class supplies the layout, empty view, adapter and page request. Each row is a
 * TeamInfo. Rows whose is_admin is "1" can be acted on, and the rest only show verify_message. On
 * a pending admin row, the action button sets the item's isPadding flag, which reveals agree and
 * refuse buttons. Each of these sends teamMessage with the new status. On success the item is
 * updated in place and the adapter redrawn, so the row shows the new status without a reload.
 */
package com.bokecc.dance.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.BaseListActivity;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.TimeAgoUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TeamInfo;

import io.reactivex.Observable;

import java.util.List;

public class TeamMsgListActivity extends BaseListActivity<TeamInfo> {
    private TextView backButton, titleView;
    private ImageView backIcon;
    private String tag = "TeamMsgListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_team_messagelist;
    }

    @Override
    protected void initViews() {
        // The shared title bar shows the text back button and hides the back icon; both back views
        // finish the activity.
        backButton = (TextView) findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        backIcon = (ImageView) findViewById(com.bokecc.tinyvideo.R.id.ivback);
        titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        titleView.setText("\u821E\u961F\u6D88\u606F");
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * The empty override skips the superclass call, so this screen saves no instance state,
     * including view state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void initEmptyView() {
        // Inflated against listView for layout params but not attached; BaseListActivity decides
        // when it shows.
        emptyView = getLayoutInflater().inflate(R.layout.empty_team_message_view, listView, false);
    }

    @Override
    protected void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // The adapter reads the inherited dataList directly and keeps no copy of the rows.
        listAdapter = new TeamMsgListAdapter(this);
    }

    @Override
    protected Observable<BaseModel<List<TeamInfo>>> requestList() {
        // page and endId come from BaseListActivity, which drives paging through this call.
        return RpcClient2.getBasicService2().getTeamMessageList(page, endId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class TeamMsgListAdapter extends BaseAdapter {
        protected Context context;
        /**
         * Status codes are compared as strings in getView's switch; a value other than these three
         * matches no case and leaves the action and status views as the recycled row had them.
         */
        private final String statusPending = "0";  //待处理  0
        private final String statusAgreed = "1";  //已同意   1
        private final String statusRejected = "2";  //已拒绝   2

        public TeamMsgListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // For admin rows, status must not be null, because a switch on a null String throws
            // NullPointerException.
            final TeamInfo info = dataList.get(position);
            final String status = info.status;  //0(待处理) 1(已同意) 2(已拒绝)
            final ViewHolder holder;
            // Standard recycling: the holder rides in the row's tag so view lookups happen once
            // per inflated row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_dancefeedback, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (!TextUtils.isEmpty(info.name)) {
                holder.nameView.setText(info.name);
            }
            // The default avatar is reset first so a recycled row never keeps the previous user's
            // image while the new one loads.
            holder.avatarView.setImageResource(R.drawable.default_round_head);
            if (!TextUtils.isEmpty(info.avatar)) {
                ImageLoader.displayImage(UrlUtils.getFullUrl(info.avatar), holder.avatarView, R.drawable.default_round_head, R.drawable.default_round_head);
            }
            if ("1".equals(info.is_admin)) { // 管理员
                holder.contentView.setText("\u7533\u8BF7\u52A0\u5165" + info.team_name);
                switch (status) {
                    case statusPending:
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.statusView.setVisibility(View.GONE);
                        // This button makes no request; it only flips isPadding and redraws, which
                        // makes the isPadding check below show the agree/refuse layout.
                        holder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                              info.isPadding = true;
                              notifyDataSetChanged();
                            }
                        });

                        break;
                    case statusAgreed:
                        holder.actionButton.setVisibility(View.GONE);
                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setText("\u5DF2\u540C\u610F");
                        holder.statusView.setTextColor(getResources().getColor(R.color.c_148e00));
                        break;
                    case statusRejected:
                        holder.actionButton.setVisibility(View.GONE);
                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setText("\u5DF2\u62D2\u7EDD");
                        holder.statusView.setTextColor(getResources().getColor(R.color.c_ff001f));
                        break;
                }
                // isPadding does not depend on status; once set, it stays until a successful
                // sendStatusUpdate clears it.
                if (info.isPadding) {
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                    holder.agreeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Listeners are reassigned on every bind so they capture this row's
                            // info rather than the row the view was recycled from.
                            sendStatusUpdate(info,statusAgreed);
                        }
                    });
                    holder.refuseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendStatusUpdate(info,statusRejected);
                        }
                    });
                }
                else {

                    holder.buttonLayout.setVisibility(View.GONE);
                }
            }
            else {  //非管理员
                // Non-admin rows hide the decision buttons, action button and status text,
                // whatever a recycled view showed before.
                holder.contentView.setText(info.verify_message);
                holder.buttonLayout.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
            }
            // uptime is turned into relative time text by TimeAgoUtils.
            String time = TimeAgoUtils.formatTimeAgo(info.uptime);
            holder.timeView.setText(time);
            holder.bottomLine.setVisibility(View.VISIBLE);
            return convertView;
        }

        private void sendStatusUpdate(final TeamInfo info , final String status) {
            // Sends the applicant uid, teamid, chosen status and message id; the response body is
            // ignored.
            RpcClient2.getInstance().request(mActivity, RpcClient2.getBasicService2().teamMessage(info.uid,info.teamid,status,info.id), new SimpleResultCallback<Object>() {
                @Override
                public void onSuccess(Object o, ResultCallback.PageInfo pageInfo) throws Exception {
                    // The local item mirrors the server: with status now "1" or "2" and isPadding
                    // false, the next bind takes the agreed or rejected case and shows the
                    // coloured status text. On failure the item is unchanged, so the buttons stay
                    // visible for a retry.
                    info.status = status;
                    info.isPadding = false;
                    notifyDataSetChanged();
                    ToastUtils.getInstance().show("\u5904\u7406\u6210\u529f");
                }

                @Override
                public void onFailure(String s, int i) throws Exception {
                    ToastUtils.getInstance().show(s);

                }
            });
        }

        public class ViewHolder {
            public TextView nameView;// 名字
            public TextView contentView;// 内容
            public TextView timeView;// 时间
            public TextView newBadge;
            public TextView actionButton;// 按钮
            public View bottomLine;// 底部分割线
            public ImageView avatarView;// 头像
            public TextView statusView;// 状态
            public TextView agreeButton;// 同意
            public TextView refuseButton;// 拒绝
            public RelativeLayout fansLayout;// 布局
            public LinearLayout buttonLayout;// 是否同意 布局

            /**
             * Ids come from three R classes; each must exist in item_dancefeedback or the lookup
             * returns null.
             */
            public ViewHolder(View view) {
                nameView = (TextView) view.findViewById(com.bokecc.tinyvideo.R.id.tvName);
                contentView = (TextView) view.findViewById(R.id.tvContent);
                timeView = (TextView) view.findViewById(R.id.tvtime);
                newBadge = (TextView) view.findViewById(R.id.tv_new);
                actionButton = (TextView) view.findViewById(R.id.tvButton);
                statusView = (TextView) view.findViewById(R.id.tvStatus);
                agreeButton = (TextView) view.findViewById(R.id.tvAgree);
                refuseButton = (TextView) view.findViewById(R.id.tvRefuse);
                bottomLine = view.findViewById(com.bokecc.tinyvideo.R.id.line_bottom);
                avatarView = (ImageView) view.findViewById(com.bokecc.tinyvideo.R.id.avatar);
                fansLayout = (RelativeLayout) view.findViewById(R.id.layout_fans);
                buttonLayout = (LinearLayout) view.findViewById(R.id.ll_button);
            }

        }
    }
}
