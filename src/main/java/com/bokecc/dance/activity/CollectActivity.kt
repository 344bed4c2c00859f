/*
 * Shows the signed-in user's collected videos as a list by filling in the hooks of
 * BaseRecyclerListActivity: the layout, a titled toolbar whose back button calls onBackPressed, an
 * empty-state view with its own message, and a CollectVideoAdapter over the inherited list in a
 * vertical LinearLayoutManager. The data comes from the collect-list request built in
 * loadCollectList.
 */
package com.bokecc.dance.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.bokecc.basic.BaseRecyclerListActivity
import com.bokecc.basic.rpc.RpcClient2
import com.bokecc.basic.utils.AccountUtil
import com.bokecc.dance.R
import com.bokecc.dance.adapter.CollectVideoAdapter
import com.bokecc.dance.views.TitleToolBar
import com.ixdatia.datasdk.model.VideoModel

class CollectActivity : BaseRecyclerListActivity<VideoModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_collect
    }

    override fun initTitleBar() {
        findViewById<TitleToolBar>(R.id.header_view).setTitleView("我的收藏")
        findViewById<TitleToolBar>(R.id.header_view).setBackViewOnClickListener {onBackPressed()}
    }

    override fun initEmptyView() {
        mEmptyView = layoutInflater.inflate(R.layout.empty_view, recyclerView, false)
        val tv = mEmptyView.findViewById<TextView>(R.id.tvrotate)
        tv.text = "您还没有收藏任何视频哦"
    }

    override fun initRecyclerView() {
        recyclerView = findView(R.id.rcv_list) as RecyclerView
        // The adapter gets the inherited list cast to ArrayList, so the base class's list must
        // really be an ArrayList or this cast throws.
        adapter = CollectVideoAdapter(mActivity, list as ArrayList<VideoModel>)
    }

    override fun getLayoutManager() = LinearLayoutManager(mActivity)

    /**
     * The request is keyed by AccountUtil.getUserId() at the moment this is called, so the list
     * belongs to whichever account is current then.
     */
    override fun loadCollectList() = RpcClient2.getBasicService2().getCollectList(AccountUtil.getUserId())


}
