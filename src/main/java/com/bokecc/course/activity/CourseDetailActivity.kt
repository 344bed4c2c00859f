/*
 * Shows one course's details: it takes a course id from the launching intent, or from the scheme
 * URI when the extra is absent, and fetches the detail over RPC. A successful fetch builds the
 * list, the share button and the price/join bar, in that order. A play request from the adapter
 * arrives in onPlay, which overlays a FragmentPlayer; isPlayerShown tracks that overlay so back
 * presses and playback completion go through closePlayer. Joining either runs a login check and
 * refetches, or opens a pay dialog whose success also refetches.
 */
package com.bokecc.course.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import com.bokecc.basic.rpc.ResultCallback
import com.bokecc.basic.rpc.RpcClient2
import com.bokecc.basic.rpc.SimpleResultCallback
import com.bokecc.basic.utils.AccountUtil
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.LoginUtil
import com.bokecc.basic.utils.StatisticsUtils
import com.bokecc.basic.utils.ToastUtils
import com.bokecc.basic.utils.UrlUtils
import com.bokecc.course.adapter.CourseDetailAdapter
import com.bokecc.course.fragment.FragmentPlayer
import com.bokecc.course.player.interfaces.PlaybackListener
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.CourseDetail
import com.ixdatia.datasdk.model.CourseInfo
import kotlinx.android.synthetic.main.activity_course_detail.*

class CourseDetailActivity : BaseActivity(), CourseDetailAdapter.PlayListener {

    // Created anew on each onPlay and removed in closePlayer, which dereferences it with a
    // non-null assertion, so closePlayer relies on onPlay having run first.
    private var fragmentPlayer: FragmentPlayer? = null

    // Set only when a fetch returns a non-null body; bindPriceView reads its purchase flag and
    // price, and the pay dialog receives it.
    var mCourseDetail: CourseDetail? = null

    // Kept after the first load so login and payment reloads fetch the same course again.
    var detailId: String? = null

    // True from onPlay until closePlayer, which lets onBackPressed close the overlay instead of
    // leaving the screen.
    private var isPlayerShown: Boolean = false

    // Assigned only in initView, so reading it before the first successful fetch throws
    // UninitializedPropertyAccessException.
    lateinit var mAdapter: CourseDetailAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)

        detailId = intent.getStringExtra("id")

        // The intent extra wins; the scheme is consulted only when the extra is missing or empty.
        if (!TextUtils.isEmpty(detailId)) {
            initData(detailId)
        } else {
            loadFromScheme()
        }

        StatisticsUtils.onEvent(this, "EVENT_COURSE_DETAIL_SHOW")
    }

    // Runs on every successful fetch, so each reload gets a fresh adapter with one header and one
    // footer instead of adding more to the old one. The share listener captures this particular
    // detail object.
    fun initView(detail: CourseDetail) {
        detaillist.layoutManager = LinearLayoutManager(this)
        mAdapter = CourseDetailAdapter(this, detail)
        detaillist.adapter = mAdapter
        detaillist.setHasFixedSize(true)
        mAdapter.notifyDataSetChanged()

        // Inflating with the list as parent but without attaching gives the header the list's
        // layout params while leaving the adapter to place it.
        val header = LayoutInflater.from(this).inflate(R.layout.item_course_detail_header, detaillist, false)
        mAdapter.addHeader(header)
        val footer = LayoutInflater.from(this).inflate(R.layout.item_course_detail_footer, detaillist, false)
        mAdapter.addFooter(footer)
        mAdapter.setPlayListener(this)

        mIvShare.setOnClickListener {
            shareCourse(detail)
        }
    }

    // The back listener is wired here rather than in initView, so back works even if the fetch
    // fails. A failure or null body leaves the screen unchanged.
    fun initData(id: String?) {
        mIvBack.setOnClickListener { onBackPressed() }
        val call = RpcClient2.getBasicService2().getCourseDetail(id)
        RpcClient2.getInstance().request(this, call, object : SimpleResultCallback<CourseDetail>() {
            override fun onSuccess(t: CourseDetail?, pageInfo: ResultCallback.PageInfo) {
                t?.let {
                    mCourseDetail = t
                    initView(t)
                    bindPriceView()
                }
            }

            override fun onFailure(msg: String?, code: Int) {
            }

        })
    }

    // The open player takes priority; next, a scheme launch with uriType "0" opens the main
    // activity rather than simply finishing.
    override fun onBackPressed() {
        when {
            this.isPlayerShown -> closePlayer()
            fromScheme && !TextUtils.isEmpty(uriType) && uriType == "0" -> IntentUtils.openMainActivityForScheme(
                this@CourseDetailActivity,
                fromScheme
            )
            else -> super.onBackPressed()
        }
    }

    // After reloading, it sets result code 239 for whichever activity started this one.
    private fun reloadCourseDetail() {
        initData(detailId)
        setResult(239)
    }

    override fun onPlay(courseInfo: CourseInfo?) {
        isPlayerShown = true
        layout_fragment.visibility = View.VISIBLE
        tv_close.setOnClickListener {
            closePlayer()
        }
        // The empty listener makes the overlay clickable, so taps land on it rather than on the
        // list underneath.
        layout_fragment.setOnClickListener {
            // swallow clicks on the player overlay
        }
        fragmentPlayer = FragmentPlayer.newInstance("")
        // commitAllowingStateLoss lets the swap go through even after state has been saved, at the
        // cost of the transaction not being restored.
        supportFragmentManager.beginTransaction().replace(R.id.player_container, fragmentPlayer!!)
            .commitAllowingStateLoss()
        fragmentPlayer?.setVideoUrl(courseInfo?.videoUrl!!)
        fragmentPlayer?.setCoverUrl(UrlUtils.getImageUrl(courseInfo?.cover))
        fragmentPlayer?.setAutoStart(true)
        fragmentPlayer?.hideOrientationButton()
        fragmentPlayer?.setPlayerCallback(object : PlaybackListener {
            override fun onPlayComplete() {
                closePlayer()
            }

            // The close button stays hidden until playback is prepared, and each prepare sends one
            // play report.
            override fun onPlayPrepared() {
                tv_close.visibility = View.VISIBLE
                reportPlayPv(courseInfo)
            }
        })
    }

    fun closePlayer() {
        isPlayerShown = false
        fragmentPlayer?.release()
        supportFragmentManager.beginTransaction().remove(fragmentPlayer!!).commitAllowingStateLoss()
        layout_fragment.visibility = View.GONE
        tv_close.visibility = View.GONE
    }

    private fun shareCourse(detail: CourseDetail?) {
        detail?.let {

            StatisticsUtils.onEvent(this, "EVENT_COURSE_DETAIL_SHARE")

            IntentUtils.shareContent(
                this@CourseDetailActivity,
                UrlUtils.getImageUrl(it.img),
                it.share_url,
                "我发现了一堂超棒的舞蹈课！",
                "",
                it.teach_name + "" + it.name + "",
                "",
                1,
                "11"
            )
        }
    }

    private fun loadFromScheme() {
        if (fromScheme) {
            detailId = parseSchemeUri().getQueryParameter("")
            initData(detailId)
        }
    }

    private fun bindPriceView() {
        // Logged in with is_buy 0 shows the bar, is_buy 1 hides it, and a logged-out user always
        // sees it. A null detail prints "null" as the price.
        if (AccountUtil.isLoggedIn()) {
            if (mCourseDetail == null || mCourseDetail?.is_buy != 0) {
                layout_price.visibility = View.GONE
            } else {
                layout_price.visibility = View.VISIBLE
            }
        } else {
            layout_price.visibility = View.VISIBLE
        }
        price.text = "${mCourseDetail?.price}"

        // Rebound on every fetch, so only the latest listener is active.
        tv_join.setOnClickListener {
            android.util.Log.d(TAG, "加入学习。。。。")
            StatisticsUtils.onEvent(activity, "EVENTE_COURSE_DETAIL_JION")
            if (!AccountUtil.isLoggedIn()) {
                // When login completes, the detail is refetched, so the price bar reflects the
                // logged-in user's purchase state.
                LoginUtil.checkLogin(activity, 0x1001, object : LoginUtil.LoginCallback {
                    override fun onLoggedIn() {
                        reloadCourseDetail()
                    }
                })
            } else {
                val dialog = CoursePayDialog(activity, mCourseDetail).apply {
                    listener = object : CoursePayDialog.PayResultListener {
                        override fun onPaySuccess() {
                            android.util.Log.d(TAG, "")
                            ToastUtils.getInstance().show("")
                            // The refetch after payment lets bindPriceView hide the bar once
                            // is_buy changes, and RESULT_OK is set for the caller.
                            initData(detailId)
                            setResult(Activity.RESULT_OK)
                        }

                        override fun onPayFailure() {
                            ToastUtils.getInstance().show("")
                        }
                    }
                }
                dialog.show()
            }

        }
    }

    // Reports a play for the course's p_id; the outcome is only logged and never shown to the
    // user.
    private fun reportPlayPv(info: CourseInfo?) {
        RpcClient2.getInstance().request(
            this,
            RpcClient2.getBasicService2().periodCoursePv(info?.p_id),
            object : SimpleResultCallback<Any>() {
                override fun onSuccess(t: Any?, pageInfo: ResultCallback.PageInfo) {
                    Log.d("pv_stat", "success")
                }

                override fun onFailure(msg: String?, code: Int) {
                    Log.d("pv_stat", "fail")
                }
            })
    }

}
