/*
 * A fragment that shows a paged list of ActiveModel items in a RecyclerView, with pull-to-refresh,
 * loading more at the bottom, and exposure reports while scrolling. onViewCreated calls setupViews
 * and then loads the first page. loadActives requests the current page with getHomeActives, and
 * its callback either replaces or extends activeList before notifying mAdapter. The loading and
 * lastPage flags gate requests: refresh and bottom loads return while a request is in flight, and
 * bottom loads stop after a short page. page only advances after a non-empty response.
 */
package com.bokecc.dance.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bokecc.basic.rpc.DnsFallbackCallBack
import com.bokecc.basic.rpc.RpcHelper
import com.bokecc.basic.utils.ToastUtils
import com.bokecc.dance.R
import com.bokecc.dance.adapter.ActiveAdapter
import com.bokecc.dance.task.StatsPostTask
import com.bokecc.dance.task.TaskExecutor
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.ActiveModel
import com.ixdatia.datasdk.model.BaseModel
import kotlinx.android.synthetic.main.fragment_home_active_list.*
import retrofit2.Call

class HomeActiveListFragment : BaseFragment() {
    companion object {
        fun newInstance(): HomeActiveListFragment {
            return HomeActiveListFragment()
        }
    }

    /**
     * Assigned in setupViews. The callback in loadActives uses it, so setupViews must run first,
     * as it does in onViewCreated.
     */
    private lateinit var mAdapter: ActiveAdapter
    private var loading = false
    private var lastPage = false
    /**
     * Given to ActiveAdapter in setupViews. The response callback changes it and then notifies
     * mAdapter.
     */
    private val activeList = ArrayList<ActiveModel>()
    /**
     * The next page to request. It starts at 1 and is reset to 1 by a pull refresh.
     */
    private var page = 1

    override fun lazyLoad() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_active_list, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        loadActives()
    }

    private fun setupViews() {

        // Pull-up is turned off. More items load through OnRcvScrollListener.onBottom instead.
        pull_layout.setPullUpEnabled(false)
        pull_layout.setOnPullListener(object : SmartPullableLayout.c {
            // Ignored while a request is in flight. Otherwise it resets page and lastPage so the
            // next response replaces the list, then calls loadActives after 500 ms.
            override fun a() {
                if (loading) {
                    return
                }
                page = 1
                lastPage = false
                pull_layout.postDelayed({
                    // If the view is gone when the delay ends, recycler_view is null and no load
                    // starts.
                    if (recycler_view == null) return@postDelayed
                    loadActives()
                }, 500)
            }

            override fun b() {
            }

        })
        recycler_view.addOnScrollListener(object : OnRcvScrollListener() {
            override fun onBottom() {
                if (loading || lastPage) {
                    return
                }

                loadActives()
            }

            // Passes the scroll callback's dx and dy on, and reportExposure uses them as the first
            // and last list indices.
            override fun onScrolled(dx: Int, dy: Int) {
                reportExposure(dx, dy)
            }
        })

        val linearlayoutmanger = LinearLayoutManager(getHostActivity())
        linearlayoutmanger.orientation = LinearLayoutManager.VERTICAL
        recycler_view.layoutManager = linearlayoutmanger
        mAdapter = ActiveAdapter(getHostActivity(), activeList)
        mAdapter.setTypeFlag(true)
        recycler_view.adapter = mAdapter
    }

    private fun loadActives() {
        // Set before the request starts and cleared in both callbacks, so a failed request does
        // not block later loads.
        loading = true
        val apiClient = ApiClient.getInstance(RpcHelper.getBaseUrl())
        val activeRpc = apiClient.basicService.getHomeActives(page)
        activeRpc.enqueue(object : DnsFallbackCallBack<List<ActiveModel>>() {
            override fun onCResponse(call: Call<BaseModel<List<ActiveModel>>>, model: BaseModel<List<ActiveModel>>?) {
                if (model != null && model.datas != null && model.datas.size > 0) {
                    // Page 1 replaces the whole list. Later pages append and announce only the new
                    // range: with 20 items held and 10 arriving, this calls
                    // notifyItemRangeInserted(20, 10).
                    if (page == 1) {
                        activeList.clear()
                        activeList.addAll(model.datas)
                        mAdapter.notifyDataSetChanged()
                    } else {
                        val position = activeList.size
                        val itemCount = model.datas.size
                        activeList.addAll(model.datas)
                        mAdapter.notifyItemRangeInserted(position, itemCount)
                    }

                    // A page shorter than pagesize marks the end: with pagesize 10 and 7 items
                    // returned, lastPage becomes true and onBottom stops loading. A null or empty
                    // response leaves page and lastPage unchanged.
                    if (model.datas.size < model.pagesize) {
                        lastPage = true
                    } else {
                        lastPage = false
                    }
                    page++
                }
                loading = false
                // Runs on success and on failure. The safe call skips it once the view is gone.
                pull_layout?.b()
            }

            override fun onCFailure(call: Call<BaseModel<List<ActiveModel>>>, t: Throwable) {
                loading = false
                pull_layout?.b()
                ToastUtils.getInstance().showToast(t.message)
            }
        })
    }

    /**
     * 上报可见区间内活动的曝光（跳过类型为 "1" 的项）
     */
    private fun reportExposure(dx: Int, dy: Int) {
        try {
            val sb = StringBuffer()
            val sb1 = StringBuffer()
            // Requires dy to be inside the list and dx no greater than dy, and negative indices
            // are skipped. With dx -1, dy 2 and 5 items, indices 0 to 2 are read. Items of type
            // "1" are left out, and the rest build matching comma lists such as "12,15" for ids
            // and "2,3" for types.
            if (activeList.size > dy && dx <= dy) {
                for (i in dx..dy) {
                    if (i >= 0) {
                        val activeModel = activeList.get(i)
                        if ("1" != activeModel.type) {
                            if (TextUtils.isEmpty(sb)) {
                                sb.append(activeModel.id)
                            } else {
                                sb.append(",").append(activeModel.id)
                            }
                            if (TextUtils.isEmpty(sb1)) {
                                sb1.append(activeModel.type)
                            } else {
                                sb1.append(",").append(activeModel.type)
                            }
                        }
                    }
                }
            }

            // Runs on every call that reaches it, including when both strings are empty.
            TaskExecutor.execute(StatsPostTask(sb.toString(), "14", sb1.toString()), "")

        } catch (e: Exception) {
            // Any exception here is printed and swallowed, so a failed report does not stop
            // scrolling.
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
