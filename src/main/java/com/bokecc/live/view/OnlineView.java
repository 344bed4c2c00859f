/*
 * Horizontal strip of online users backed by OnlineUserAdapter. The adapter is created in
 * onFinishInflate with the room id and anchor flag held at that moment, and setRoomId and
 * setAnchor push later values into it. updateOnlineList may narrow the strip so that a partial
 * avatar shows at its edge.
 */
package com.bokecc.live.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.dance.R;
import com.bokecc.live.adapter.OnlineUserAdapter;
import com.bokecc.live.model.message.OnlineUser;

import java.util.List;

public class OnlineView extends RelativeLayout {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private OnlineUserAdapter mOnlineAdapter;
    private String mRoomId;
    private boolean isAnchor;

    public OnlineView(Context context) {
        super(context);
        mContext = context;
        initUI();
    }

    public OnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }

    public OnlineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initUI();
    }

    private void initUI() {
        inflate(mContext, R.layout.live_layout_online_pannel, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_online);
        LinearLayoutManager ll =  new LinearLayoutManager(mContext);
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(ll);
        // Gets the current isAnchor and mRoomId; setAnchor and setRoomId update the adapter
        // afterwards.
        mOnlineAdapter = new OnlineUserAdapter(mContext, isAnchor, mRoomId);
        mRecyclerView.setAdapter(mOnlineAdapter);
    }

    public void updateOnlineList(List<OnlineUser> list) {
        if (list == null) return;
        RelativeLayout.LayoutParams params = (LayoutParams) mRecyclerView
                .getLayoutParams();
        // Example: 38dp = 114px and a width of 600px give 5 whole avatars and mod of about 0.26,
        // below 0.6, so the width becomes 114/3*2 + 4*114 = 76 + 456 = 532px, four full avatars
        // and two thirds of a fifth. For mod from 0.6 to 0.9 the width stays as it was. Before
        // layout getWidth() is 0, so resCountPer is 0 and nothing is resized.
        int itemWidth = AppUtils2.dp2px(getContext(),38);
        double mod = getWidth()*1.0/itemWidth - getWidth()/itemWidth;
        int resCountPer = getWidth()/itemWidth;
        if (resCountPer > 0 && list.size()>resCountPer){
            //根据宽度 动态计算头像是否有半位漏出来
            if (mod<0.6){//比0.6小的话，少显示一个完整头像，再露出2/3个头像
                params.width=itemWidth/3*2+(resCountPer-1)*itemWidth;
            }else if (mod>0.9){
                //比0.9大的话，显示全部完整头像，再露出2/3个头像
                params.width=itemWidth/3*2+resCountPer*itemWidth;

            }
            mRecyclerView.setLayoutParams(params);
        }
        mOnlineAdapter.setUsers(list);
    }

    public void clearOnlineList() {
        mOnlineAdapter.clearUsers();
    }

    public void setAnchor(boolean isAnchor) {
        this.isAnchor = isAnchor;
        if (mOnlineAdapter != null) {
            mOnlineAdapter.setFollowEnabled(this.isAnchor);
        }
    }

    public void setRoomId(String roomId) {
        this.mRoomId = roomId;
        // Unlike setAnchor there is no null check, so onFinishInflate must already have created
        // the adapter.
        mOnlineAdapter.setRoomId(mRoomId);
    }
}
