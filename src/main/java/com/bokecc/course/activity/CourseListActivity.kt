/*
 * Shows a paged list of courses in one of two tabs, featured or joined, both backed by one shared
 * list that the adapter renders. onCreate wires the views, then starts the first featured request,
 * and scrolling to the bottom calls requestNextPage, which dispatches on mCourseType. Both request
 * methods pass results to handleCourseList, which replaces or appends a page and advances mPage.
 * switchTab resets the paging state and bumps mRequestSeq, so responses to requests issued before
 * a switch are dropped. Buy and detail results flip the is_buy flag of an entry in place.
 */
package com.bokecc.course.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.bokecc.basic.rpc.ResultCallback
import com.bokecc.basic.rpc.RpcClient2
import com.bokecc.basic.rpc.SimpleResultCallback
import com.bokecc.basic.utils.AccountUtil
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.LoginUtil
import com.bokecc.basic.utils.ToastUtils
import com.bokecc.course.adapter.CourseListAdapter
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener
import com.ixdatia.datasdk.model.CourseDetail
import com.ixdatia.datasdk.model.CourseListModel
import kotlinx.android.synthetic.main.activity_course_list.*

class CourseListActivity : BaseActivity(), View.OnClickListener, CourseListAdapter.OnItemClickListener {

    // Renders mCourseList; created in onCreate and dereferenced with !! everywhere after that.
    private var mCourseListAdapter: CourseListAdapter? = null
    // Also decides which request requestNextPage sends, and is passed to the adapter's
    // setDisplayMode.
    private var mCourseType: Int = 0 // 0：精选课程，1：已加入课程
    // Set when a request is sent and cleared when it answers or the tab switches; it keeps
    // onBottom from sending a second request while one is in flight.
    private var mIsLoading: Boolean = false
    private var mEmptyView: View? = null

    // Position of the last tapped item, read back in onActivityResult to mark that entry bought.
    private var mSelectPosition = 0
    // The adapter holds this same instance, so the list is changed in place with clear and addAll
    // rather than reassigned.
    private var mCourseList: ArrayList<CourseListModel>? = ArrayList()

    // One-based page number for the next request; it only advances after a non-empty page, so a
    // failed request retries the same page.
    private var mPage = 1
    private var mHasMore = true
    // Request generation counter: each callback captures it when the request is sent and ignores
    // its result if it has changed since. For example, a featured request sent with seq 0 is still
    // pending when the user switches tabs (seq becomes 1); its late reply sees 0 != 1 and returns.
    private var mRequestSeq = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_list)
        header_view.setTitleView("精品课程")
        header_view.setBackViewOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })
        tv_featured.setOnClickListener(this)
        tv_bought.setOnClickListener(this)
        mCourseListAdapter = CourseListAdapter(this, mCourseList!!)
        mCourseListAdapter?.setOnItemClickListener(this)
        rcv_attention.layoutManager = LinearLayoutManager(this)
        rcv_attention.itemAnimator = null
        rcv_attention.adapter = mCourseListAdapter
        // This must run before the first load, because requestFeaturedCourses dereferences mEmptyView
        // with !!.
        initEmptyView()
        requestFeaturedCourses()

        rcv_attention.addOnScrollListener(object : OnRcvScrollListener() {
            override fun onBottom() {
                super.onBottom()
                // Load more only when nothing is in flight and the last page did not mark the list
                // as finished.
                if (!mIsLoading && mHasMore) {
                    requestNextPage()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    private fun initEmptyView() {
        mEmptyView = findViewCast(R.id.layout_empty)
        rcv_attention.setEmptyView(mEmptyView)
    }

    private fun requestNextPage() {
        if (mCourseType == 0) {
            requestFeaturedCourses()
        } else {
            requestBoughtCourses()
        }
    }

    /**
     * 课程列表请求
     */
    private fun requestFeaturedCourses() {
        mIsLoading = true
        // Hidden while loading; handleCourseList shows it again if the first page comes back
        // empty.
        mEmptyView!!.visibility = View.GONE
        val seq = mRequestSeq
        RpcClient2.getInstance().request(activity as BaseActivity, RpcClient2.getBasicService2().getCourseList(mPage),
            object : SimpleResultCallback<java.util.ArrayList<com.ixdatia.datasdk.model.CourseListModel>>() {
                override fun onSuccess(list: ArrayList<CourseListModel>?, entryBody: ResultCallback.PageInfo) {
                    // Drops replies that belong to a tab the user has already left.
                    if (seq != mRequestSeq) return
                    handleCourseList(list, entryBody)
                }

                override fun onFailure(message: String?, code: Int) {
                    if (seq != mRequestSeq) return
                    // On failure mPage is left as is, so the next bottom scroll asks for the same
                    // page again.
                    mIsLoading = false
                    mCourseListAdapter!!.notifyDataSetChanged()
                    mEmptyView!!.findViewById<TextView>(R.id.tv_rotate).text = "暂无精选课程"
                    mEmptyView!!.findViewById<TextView>(R.id.tv_login).visibility = View.GONE
                }
            })
    }

    /**
     * 已加入课程请求
     */
    private fun requestBoughtCourses() {
        mEmptyView!!.visibility = View.GONE
        // A logged-out user gets no request at all: the empty view becomes a login prompt, and
        // mIsLoading is left as it was.
        if (!AccountUtil.isLoggedIn()) {
            mEmptyView!!.visibility = View.VISIBLE
            mEmptyView!!.findViewById<TextView>(R.id.tv_rotate).text = "登录后查看您加入的课程"
            mEmptyView!!.findViewById<TextView>(R.id.tv_login).visibility = View.VISIBLE
            mEmptyView!!.findViewById<View>(R.id.tv_login).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    LoginUtil.checkLogin(activity, 0x1002, object : LoginUtil.LoginCallback {
                        override fun onLoggedIn() {
                            // After login this runs again and now takes the logged-in branch that
                            // sends the request.
                            requestBoughtCourses()
                        }
                    })
                }
            })
            mCourseListAdapter!!.notifyDataSetChanged()
        } else {
            mIsLoading = true
            val seq = mRequestSeq
            RpcClient2.getInstance().request(activity as BaseActivity, RpcClient2.getBasicService2().getCourseBoughtList(mPage),
                object : SimpleResultCallback<java.util.ArrayList<com.ixdatia.datasdk.model.CourseListModel>>() {
                    override fun onSuccess(list: ArrayList<CourseListModel>?, entryBody: ResultCallback.PageInfo) {
                        if (seq != mRequestSeq) return
                        handleCourseList(list, entryBody)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        if (seq != mRequestSeq) return
                        mIsLoading = false
                        mCourseListAdapter!!.notifyDataSetChanged()
                        mEmptyView!!.findViewById<TextView>(R.id.tv_rotate).text = "您当前还没有加入任何课程"
                        mEmptyView!!.findViewById<TextView>(R.id.tv_login).visibility = View.GONE
                    }
                })
        }
    }

    // Applies one page of results. A non-empty first page replaces the list, and a later page is
    // appended; then mPage advances. With a pagesize of 20, page 1 returning 20 items gives mPage
    // 2 with more expected, and page 2 returning 7 gives mPage 3 with mHasMore false. An empty
    // first page shows the tab's empty message, while an empty later page just ends paging.
    private fun handleCourseList(body: ArrayList<CourseListModel>?, page: ResultCallback.PageInfo) {
        mIsLoading = false
        if (body != null && !body.isEmpty()) {
            if (mPage == 1) {
                mCourseList?.clear()
                mCourseList?.addAll(body as ArrayList<CourseListModel>)
                if (mCourseList!!.isEmpty()) {
                    mEmptyView!!.visibility = View.VISIBLE
                    (if (mCourseType == 0) mEmptyView!!.findViewById<View>(R.id.tv_rotate) as TextView else mEmptyView!!.findViewById<View>(
                        R.id.tv_rotate
                    ) as TextView).text = if (mCourseType == 0) "暂无精选课程" else "您当前还没有加入任何课程"
                    mEmptyView!!.findViewById<TextView>(R.id.tv_login).visibility = View.GONE
                }
            } else {
                mCourseList?.addAll(body)
            }
            mCourseListAdapter!!.notifyDataSetChanged()
            mPage += 1
            // A page shorter than the server's pagesize is taken as the last one.
            if (body.size < page.pagesize) {
                mHasMore = false
            }
        } else {
            // The empty-view text depends on the tab, and the list is cleared so nothing from an
            // earlier load stays on screen.
            if (mPage == 1) {
                mEmptyView!!.visibility = View.VISIBLE
                (if (mCourseType == 0) mEmptyView!!.findViewById<View>(R.id.tv_rotate) as TextView else mEmptyView!!.findViewById<View>(
                    R.id.tv_rotate
                ) as TextView).text = if (mCourseType == 0) "暂无精选课程" else "您当前还没有加入任何课程"
                mEmptyView!!.findViewById<TextView>(R.id.tv_login).visibility = View.GONE
                mCourseList?.clear()
                mCourseListAdapter!!.notifyDataSetChanged()
            } else {
                mHasMore = false
            }
        }
    }

    /**
     * 购买按钮点击事件
     */
    override fun onBuyClick(position: Int) {
        // Builds a CourseDetail from the tapped entry for the pay dialog; on success that entry is
        // marked bought in place, without a reload.
        if (AccountUtil.isLoggedIn()) {
            val course = CourseDetail()
            course.name = mCourseList!![position].name
            course.price = mCourseList!![position].price
            course.id = mCourseList!![position].id
            val dialog = CoursePayDialog(activity, course)
            dialog.listener = object : CoursePayDialog.PayResultListener {
                override fun onPaySuccess() {
                    ToastUtils.getInstance().show("购买成功")
                    mCourseList!![position].is_buy = 1
                    mCourseListAdapter!!.notifyDataSetChanged()
                }

                override fun onPayFailure() {
                    ToastUtils.getInstance().show("购买失败")
                }
            }
            dialog.show()
        } else {
            LoginUtil.checkLogin(activity, 0x1001, object : LoginUtil.LoginCallback {
                override fun onLoggedIn() {
                    // The reset runs first so that the request below starts at page 1 under a new
                    // sequence number.
                    switchTab(0)
                    requestFeaturedCourses()
                }
            })
        }
    }

    /**
     * Item点击事件
     */
    override fun onItemClick(position: Int) {
        // Remembered so that onActivityResult can update this entry when the detail screen
        // returns.
        mSelectPosition = position
        val p = mCourseList!![position]
        IntentUtils.openCourseDetail(this, p.id)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_featured -> { // 精品课程
                if (mCourseType != 0) {
                    tv_select_featured.visibility = View.VISIBLE
                    tv_select_bought.visibility = View.GONE
                    tv_featured.setTextColor(resources.getColor(R.color.c_4a4a4a))
                    tv_bought.setTextColor(resources.getColor(R.color.c_999999))
                    switchTab(0)

                    requestFeaturedCourses()
                }
            }
            R.id.tv_bought -> { // 已加入课程
                if (mCourseType != 1) {
                    tv_select_featured.visibility = View.GONE
                    tv_select_bought.visibility = View.VISIBLE
                    tv_featured.setTextColor(resources.getColor(R.color.c_999999))
                    tv_bought.setTextColor(resources.getColor(R.color.c_4a4a4a))
                    switchTab(1)

                    requestBoughtCourses()
                }
            }
        }
    }

    // Resets paging for a fresh load of the given tab. Call it before sending that tab's request,
    // because the request reads mPage and captures mRequestSeq; the increment here makes any reply
    // still in flight stale.
    private fun switchTab(type: Int) {
        // Scrolls back to the top so the new tab starts at its first item.
        rcv_attention.scrollToPosition(0)
        mCourseList!!.clear()
        mCourseType = type
        mCourseListAdapter!!.setDisplayMode(mCourseType)
        mPage = 1
        mHasMore = true
        mRequestSeq++
        mIsLoading = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0x00EE -> {
                // The bounds check guards the remembered position, since the list may have been
                // cleared or shortened since the tap; on RESULT_OK that entry is marked bought and
                // the method returns early.
                if (!mCourseList!!.isEmpty() && mCourseList!!.size > mSelectPosition) {
                    if (resultCode == Activity.RESULT_OK) { // 购买成功
                        mCourseList!![mSelectPosition].is_buy = 1
                        mCourseListAdapter!!.notifyDataSetChanged()
                        return
                    }
                }
                // This result code resets to the featured tab and reloads it from page 1.
                if (resultCode == 0xEF) {
                    switchTab(0)
                    requestFeaturedCourses()
                }
            }
        }
    }
}
