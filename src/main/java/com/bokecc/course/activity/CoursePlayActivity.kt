/*
 * Plays one lesson of a course in an embedded player fragment and lists every lesson of that
 * course below it for switching. onCreate builds the list and the player before reading the intent
 * extras, since initData needs both. Picking a lesson, first from the intent and later by tapping
 * a row, goes through getVideoUrl: it fetches the address, copies it into matching list entries
 * and starts playback. The player's prepared callback then reports a view for the lesson.
 * mCurrentCourseInfo is the shared selection read by tapping, fetching, sharing and reporting.
 */
package com.bokecc.course.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.support.v7.widget.LinearLayoutManager
import butterknife.ButterKnife
import com.bokecc.basic.rpc.ResultCallback
import com.bokecc.basic.rpc.SimpleResultCallback
import com.bokecc.basic.rpc.RpcClient2
import com.bokecc.basic.utils.AccountUtil
import com.bokecc.basic.utils.StatisticsUtils
import com.bokecc.basic.utils.UrlUtils
import com.bokecc.basic.utils.ToastUtils
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.course.adapter.CoursePlayAdapter
import com.bokecc.course.fragment.FragmentPlayer
import com.bokecc.course.player.control.PlaySpeedReporter
import com.bokecc.course.player.interfaces.PlaybackListener
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.CourseDetail
import com.ixdatia.datasdk.model.CourseInfo
import kotlinx.android.synthetic.main.activity_course.*

class CoursePlayActivity : BaseActivity() {
    private var mCourseDetail: CourseDetail? = null
    // Currently selected lesson; replaced on a tap and given its video address when the fetch
    // returns.
    var mCurrentCourseInfo: CourseInfo? = null
    private var mFragmentPlayer: FragmentPlayer? = null
    private lateinit var mAdapter: CoursePlayAdapter
    // Created in initPlayer and handed to the fragment; also used here for the exit and share
    // reports.
    private var mPlayerLogController: PlaySpeedReporter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course)
        ButterKnife.bind(this)
        setSwipeEnable(false)
        initViews()
        initPlayer()
        // Must run last: it uses the lateinit mAdapter from initViews and the fragment from
        // initPlayer.
        initData()
    }

    private fun initData() {
        // Both casts are to non-null types, so a missing extra throws here instead of leaving the
        // field null.
        mCourseDetail = intent.extras?.getSerializable("detail") as CourseDetail
        mCurrentCourseInfo = intent.extras?.getSerializable("courseInfo") as CourseInfo
        mFragmentPlayer?.setCoverUrl(mCurrentCourseInfo?.cover!!)
        // 记录每一节课的原始顺序
        for (index in mCourseDetail?.periods_list?.indices!!) {
            mCourseDetail?.periods_list?.get(index)!!.initSort = index
        }
        mAdapter.setCourseDetail(mCourseDetail)
        mAdapter.updatePlaying(mCurrentCourseInfo?.p_id!!)
        mAdapter.addHeader(R.layout.item_course_play_header)
        val size = mCourseDetail?.periods_list!!.size
        // The footer row appears only when lessons outnumber maxVisible; for example, with
        // maxVisible 5, six lessons get a footer and five do not.
        if (size > mAdapter.maxVisible) {
            mAdapter.addFooter(R.layout.item_course_play_footer)
        }
        mRecyclerView.adapter.notifyDataSetChanged()
        getVideoUrl(mCurrentCourseInfo)
    }

    private fun initViews() {
        mIvBack?.setOnClickListener { onBackPressed() }
        mIvShare?.setOnClickListener { share() }
        mAdapter = CoursePlayAdapter(this)
        mRecyclerView?.adapter = mAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.setOnItemClickListener(object : CoursePlayAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // 列表位置需减去头部数量才是课程下标
                if (mCourseDetail?.periods_list?.get(position - (if (mAdapter.hasHeader()) 1 else 0))!!.p_id != mCurrentCourseInfo?.p_id) {
                    mCurrentCourseInfo = mCourseDetail?.periods_list?.get(position - (if (mAdapter.hasHeader()) 1 else 0))
                    mAdapter.updatePlaying(mCurrentCourseInfo?.p_id!!)
                    mAdapter.notifyDataSetChanged()
                    getVideoUrl(mCurrentCourseInfo)
                }
            }
        })
    }

    private fun initPlayer() {
        mFragmentPlayer = FragmentPlayer.newInstance("")
        mFragmentPlayer?.setAutoStart(false)
        // Allowing state loss lets the fragment be attached even if the activity's state was
        // already saved.
        supportFragmentManager.beginTransaction().replace(R.id.player_container, mFragmentPlayer!!).commitAllowingStateLoss()
        mPlayerLogController = PlaySpeedReporter(this)
        mFragmentPlayer?.setPlayerLogController(mPlayerLogController!!)
        mFragmentPlayer?.setPlayerCallback(object: PlaybackListener {
            override fun onPlayComplete() {
            }

            override fun onPlayPrepared() {
                // Reports whatever lesson mCurrentCourseInfo holds at the moment playback is
                // prepared.
                reportPeriodPv()
            }

        })
    }

    override fun onPause() {
        super.onPause()
        mFragmentPlayer?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mFragmentPlayer?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mFragmentPlayer?.release()
    }

    override fun onBackPressed() {
        mFragmentPlayer?.let {
            if (!it.handleBackPressed()) {
                // The fragment gets the back press first; only if it does not consume it is the
                // exit reported and the activity finished.
                mPlayerLogController?.reportExit(it.playLogModel)
                super.onBackPressed()
            }
        } ?: super.onBackPressed()

    }

    // region 获取视频地址
    /**
     * 获取视频地址
     */
    fun getVideoUrl(courseInfo: CourseInfo?) {
        // The request uses the passed lesson's p_id, but the response below is written into
        // mCurrentCourseInfo.
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getCoursePeriodUrl(courseInfo?.p_id, AccountUtil.getUserId()),
            object: SimpleResultCallback<CourseInfo>() {
                override fun onFailure(error: String?, errno: Int) {
                    ToastUtils.getInstance().show(error)
                }

                override fun onSuccess(data: CourseInfo?, entryBody: ResultCallback.PageInfo) {
                    mCurrentCourseInfo?.videoUrl = data?.videoUrl
                    mCourseDetail?.periods_list!!.filter {
                        it.p_id == courseInfo?.p_id
                    }.forEach {
                        // List entries get the address before the encrypted-name conversion below,
                        // so they keep the unconverted form.
                        it.videoUrl = mCurrentCourseInfo?.videoUrl
                    }
                    mAdapter.notifyDataSetChanged()

                    // Each fetch starts a new play id taken from the current time in milliseconds.
                    mPlayerLogController?.setPlayId("${System.currentTimeMillis()}")
                    mPlayerLogController?.setVid(mCurrentCourseInfo?.p_id)

                    // 加密视频需转换播放地址
                    mCurrentCourseInfo?.let { courseInfo1 ->
                        if (mCurrentCourseInfo?.is_encrypt == 1) {
                            // The conversion only affects the selected lesson and runs only when
                            // is_encrypt equals 1.
                            courseInfo1.videoUrl =
                                FileUtils2.getEncryptName(courseInfo1?.videoUrl)
                        }
                    }
                    // Both the address and the cover must be non-null here, or the !! throws.
                    mFragmentPlayer?.playVideo(mCurrentCourseInfo?.videoUrl!!, mCurrentCourseInfo?.cover!!)
                }
            })
    }
    // endregion

    private fun share() {
        mCurrentCourseInfo?.let { courseInfo ->
            StatisticsUtils.onEvent(this, "EVENT_COURSE_PLAY_SHARE")
            val imgurl = UrlUtils.formatUrl(courseInfo.cover)
            val videourl = courseInfo.share_url
            val title = "我发现了一堂超棒的舞蹈课！"
            // Joins the teacher name and course name with no separator between them.
            val desc  = mCourseDetail?.teach_name + "" + mCourseDetail?.name + ""
            IntentUtils.shareContent(this, imgurl, videourl, title, "", desc, "", 1, "10")
            // Sharing also sends an escape report with the fragment's current play log.
            mPlayerLogController?.reportEscape(mFragmentPlayer?.playLogModel!!)
        }
    }

    private fun reportPeriodPv() {
        // Nothing uses the result; PvStatCallback only logs success or failure.
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().periodCoursePv(mCurrentCourseInfo?.p_id), PvStatCallback())
    }

    // Declared as a nested, not inner, class, so it holds no reference to the activity.
    class PvStatCallback : SimpleResultCallback<Any>() {
        override fun onSuccess(data: Any?, entryBody: ResultCallback.PageInfo) {
            Log.d("pv_stat", "success")
        }

        override fun onFailure(error: String?, errno: Int) {
            Log.d("pv_stat", "fail")
        }
    }
}
