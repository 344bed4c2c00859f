/*
 * Feeds a RecyclerView that shows one course: an optional header row with course and teacher info,
 * a list of lesson rows, and an optional footer row holding the HTML description and a show-all
 * button. Whether the header and footer exist is kept in the companion object, so it is shared by
 * every instance of the adapter, and getItemCount, getItemViewType and onBindViewHolder all shift
 * positions by it. When the course has more lessons than the preview limit, only that many rows
 * appear until the footer's button sets showAllItems and reloads the list. Tapping a lesson opens
 * the player for buyers, passes free-trial lessons to the PlayListener, or shows a toast.
 */
package com.bokecc.course.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.utils.AccountUtil
import com.bokecc.basic.utils.AppUtils2
import com.bokecc.basic.utils.ImageLoader
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtils
import com.bokecc.basic.utils.UrlUtils
import com.bokecc.dance.R
import com.bokecc.dance.views.CircleImageView
import com.ixdatia.datasdk.model.CourseDetail
import com.ixdatia.datasdk.model.CourseInfo
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

/**
 * A null courseDetail or lesson list counts as zero lessons, which makes showAllItems true and
 * leaves only the header and footer rows.
 */
class CourseDetailAdapter(private val context: Context?, private var courseDetail: CourseDetail?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val tag = "CourseDetailAdapter"
    private var playListener: PlayListener? = null
    /**
     * True when every lesson fits in the preview. For example, 3 lessons with a limit of 4 gives
     * true and hides the footer's show-all button, while 6 lessons gives false, so only 4 lesson
     * rows appear until the button is tapped.
     */
    private var showAllItems: Boolean = (courseDetail?.periods_list?.size ?: 0) <= Accessor.getMaxPreviewCount()

    /**
     * One holder class serves all three row types; init looks up only the views of the given type,
     * so the others stay null and binding reaches them through safe calls.
     */
    class CourseDetailHolder(context: Context?, itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        var titleView: TextView? = null
            private set
        var durationView: TextView? = null
            private set
        var countView: TextView? = null
            private set
        var freeView: TextView? = null
            private set
        var lockIcon: ImageView? = null
            private set
        var coverImage: ImageView? = null
            private set
        var rootLayout: RelativeLayout? = null
            private set
        var headerImage: ImageView? = null
            private set
        var headerTitle: TextView? = null
            private set
        var headerIcon: CircleImageView? = null
            private set
        var headerName: TextView? = null
            private set
        var headerJoinNum: TextView? = null
            private set
        var headerCourseNum: TextView? = null
            private set
        var headerTeacherDesc: TextView? = null
            private set
        var showAllLayout: LinearLayout? = null
            private set
        var descLayout: LinearLayout? = null
            private set
        var descWebView: WebView? = null
            private set

        init {
            if (viewType == Accessor.getTypeItem()) {
                titleView = itemView.findViewById(com.ixdatia.libijk.R.id.title) as TextView
                durationView = itemView.findViewById(R.id.duration) as TextView
                countView = itemView.findViewById(R.id.num) as TextView
                freeView = itemView.findViewById(R.id.tv_free) as TextView
                coverImage = itemView.findViewById(R.id.image) as ImageView
                lockIcon = itemView.findViewById(R.id.iv_lock) as ImageView
                rootLayout = itemView.findViewById(R.id.layout_root) as RelativeLayout
            } else if (viewType == Accessor.getTypeHeader()) {
                headerImage = itemView.findViewById(R.id.header_image) as ImageView
                headerTitle = itemView.findViewById(R.id.header_title) as TextView

                headerIcon = itemView.findViewById(R.id.header_icon) as CircleImageView
                headerName = itemView.findViewById(R.id.header_name) as TextView

                headerJoinNum = itemView.findViewById(R.id.header_join_num) as TextView
                headerCourseNum = itemView.findViewById(R.id.header_course_num) as TextView
                headerTeacherDesc = itemView.findViewById(R.id.header_teacher_desc) as TextView
            } else if (viewType == Accessor.getTypeFooter()) {
                showAllLayout = itemView.findViewById(R.id.layout_show_all) as LinearLayout
                descLayout = itemView.findViewById(R.id.layout_desc) as LinearLayout

                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The description WebView is created in code and added to the footer's desc
                // layout, one per footer holder, with JavaScript enabled and cached content
                // preferred over the network.
                descWebView = WebView(context)
                descWebView?.layoutParams = layoutParams
                // 设置WebView属性，能够执行Javascript脚本
                val settings = descWebView?.settings
                settings?.javaScriptEnabled = true
                settings?.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
                settings?.loadsImagesAutomatically = true
                settings?.defaultTextEncodingName = "utf-8"
                descLayout?.addView(descWebView)
            }
        }
    }

    /**
     * The type ids and the header/footer views live in the companion, so they are static: setting
     * a header on one adapter makes every CourseDetailAdapter treat position 0 as a header. The
     * code only checks whether these views are null; the rows themselves are inflated from layout
     * resources.
     */
    companion object Accessor {
        private val TYPE_HEADER = 0  //说明是带有Header的
        private var TYPE_FOOTER = 1  //说明是带有Footer的
        private var TYPE_ITEM = 2  //说明是不带有header和footer的
        /**
         * Number of lesson rows shown before the user asks for all of them.
         */
        private var MAX_PREVIEW_COUNT = 4
        private var headerView: View? = null
        private var footerView: View? = null

        fun getTypeHeader() = TYPE_HEADER
        fun getTypeFooter() = TYPE_FOOTER
        fun getTypeItem() = TYPE_ITEM
        fun getMaxPreviewCount() = MAX_PREVIEW_COUNT
        fun setHeaderView(headerView: View?) {
            CourseDetailAdapter.headerView = headerView
        }

        fun getHeaderView(): View? {
            return CourseDetailAdapter.headerView
        }

        fun setFooterView(footerView: View?) {
            CourseDetailAdapter.footerView = footerView
        }

        fun getFooterView(): View? {
            return CourseDetailAdapter.footerView
        }
    }

    /**
     * Only records that a header exists; the view passed in is not the one displayed.
     */
    fun addHeader(headerView: View) {
        Accessor.setHeaderView(headerView)
        notifyItemInserted(0)
    }

    fun addFooter(footerView: View) {
        Accessor.setFooterView(footerView)
        // itemCount already includes the new footer at this point, so the notified position is the
        // footer's, which is the last one.
        notifyItemInserted(itemCount - 1)
    }

    @SuppressLint("NewApi")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val courseDetailHolder = holder as CourseDetailHolder
        if (getItemViewType(i) == Accessor.getTypeItem()) {
            // The lesson index skips the header row: with a header set, adapter position 1 maps to
            // periods_list[0].
            val realPosition = if (Accessor.getHeaderView() == null) i else i - 1
            val courseVideo = courseDetail?.periods_list?.get(realPosition)

            courseDetailHolder.titleView?.text = courseVideo?.name
            ImageLoader.loadImage(UrlUtils.getImageUrl(courseVideo?.cover), courseDetailHolder.coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic)

            if (TextUtils.isEmpty(courseVideo?.durations)) {
                courseDetailHolder.durationView?.visibility = View.GONE
            } else {
                courseDetailHolder.durationView?.visibility = View.VISIBLE
                courseDetailHolder.durationView?.text = courseVideo?.durations
            }

            if (TextUtils.isEmpty(courseVideo?.pv)) {
                courseDetailHolder.countView?.visibility = View.GONE
            } else {
                courseDetailHolder.countView?.visibility = View.VISIBLE
                courseDetailHolder.countView?.text = courseVideo?.pv + "次学习"
            }

            // Access is checked in this order: a logged-in buyer opens the full player; otherwise
            // a lesson whose try_see is "1" goes to the PlayListener as a free trial; any other
            // lesson only shows a toast asking the user to buy.
            courseDetailHolder.rootLayout?.setOnClickListener {
                if (AccountUtil.isLoggedIn() && courseDetail != null && 1 == courseDetail?.is_buy) {
                    IntentUtils.openCoursePlay(context as Activity, courseDetail, courseVideo)
                } else {
                    if ("1" == courseVideo?.try_see) {
                        playListener?.onPlay(courseVideo)
                    } else {
                        ToastUtils.getInstance().showToast("请购买课程后观看")
                    }
                }
            }

            // The badges follow the same rules as the click: buyers see neither badge, trial
            // lessons get the free label, and locked lessons get the lock icon.
            if (AccountUtil.isLoggedIn() && courseDetail != null && 1 == courseDetail?.is_buy) {
                courseDetailHolder.freeView?.visibility = View.GONE
                courseDetailHolder.lockIcon?.visibility = View.GONE
            } else {
                if ("1" == courseVideo?.try_see) {
                    courseDetailHolder.freeView?.visibility = View.VISIBLE
                    courseDetailHolder.lockIcon?.visibility = View.GONE
                } else {
                    courseDetailHolder.freeView?.visibility = View.GONE
                    courseDetailHolder.lockIcon?.visibility = View.VISIBLE
                }
            }
        } else if (getItemViewType(i) == Accessor.getTypeHeader()) {
            courseDetailHolder.headerTitle?.text = courseDetail?.name
            ImageLoader.loadImage(UrlUtils.getImageUrl(courseDetail?.img), courseDetailHolder.headerImage)
            ImageLoader.loadImage(UrlUtils.getImageUrl(courseDetail?.teach_avatar), courseDetailHolder.headerIcon, R.drawable.default_round_head, R.drawable.default_round_head)
            courseDetailHolder.headerName?.text = courseDetail?.teach_name
            courseDetailHolder.headerJoinNum?.text = courseDetail?.periods_joins + "人已加入"
            courseDetailHolder.headerCourseNum?.text = "(共${courseDetail?.periods_nums}节)"
            courseDetailHolder.headerTeacherDesc?.text = courseDetail?.teach_desc
        } else if (getItemViewType(i) == Accessor.getTypeFooter()) {
            // desc is loaded as an HTML string with no base URL.
            courseDetailHolder.descWebView?.loadDataWithBaseURL(null, courseDetail?.desc, "text/html", "utf-8", null)
            if (showAllItems) {
                courseDetailHolder.showAllLayout?.visibility = View.GONE
            } else {
                courseDetailHolder.showAllLayout?.visibility = View.VISIBLE
            }
            // Setting showAllItems before notifyDataSetChanged makes getItemCount return the full
            // lesson count on the reload; the flag is never set back to false.
            courseDetailHolder.showAllLayout?.setOnClickListener {
                showAllItems = true
                courseDetailHolder.showAllLayout?.visibility = View.GONE
                notifyDataSetChanged()
            }

            // 已购买处理
            val params = courseDetailHolder.descLayout?.layoutParams as LinearLayout.LayoutParams
            // Bottom margin of the description is 5dp for logged-in buyers and 56dp for everyone
            // else.
            if (AccountUtil.isLoggedIn() && courseDetail?.is_buy == 1) {
                params.bottomMargin = AppUtils2.dp2px(context, 5f)
            } else {
                params.bottomMargin = AppUtils2.dp2px(context, 56f)
            }
            courseDetailHolder.descLayout?.layoutParams = params
        }
    }

    /**
     * The order of checks matters: with no header and no footer every position is a lesson;
     * otherwise position 0 is the header if one is set, and the last position is the footer if one
     * is set. For example, with a header, a footer and 4 preview rows, itemCount is 6: position 0
     * is the header, 1 to 4 are lessons and 5 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            Accessor.getHeaderView() == null && Accessor.getFooterView() == null -> {
                Accessor.getTypeItem()
            }
            position == 0 && Accessor.getHeaderView() != null -> {
                Accessor.getTypeHeader()
            }
            position == itemCount - 1 && Accessor.getFooterView() != null -> {
                Accessor.getTypeFooter()
            }
            else -> {
                Accessor.getTypeItem()
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            // The header and footer layouts are chosen only when the matching view is set; any
            // other type inflates the lesson layout.
            Accessor.getHeaderView() != null && viewType == Accessor.getTypeHeader() -> {
                CourseDetailHolder(context, LayoutInflater.from(context).inflate(R.layout.item_course_detail_header, viewGroup, false), viewType)
            }
            Accessor.getFooterView() != null && viewType == Accessor.getTypeFooter() -> {
                CourseDetailHolder(context, LayoutInflater.from(context).inflate(R.layout.item_course_detail_footer, viewGroup, false), viewType)
            }
            else -> {
                CourseDetailHolder(context, LayoutInflater.from(context).inflate(R.layout.item_course_detail, viewGroup, false), viewType)
            }
        }
    }

    override fun getItemCount(): Int {
        // Lesson rows are the full list once expanded and the preview limit before that, plus one
        // row for each header or footer present. For example, 6 lessons with both set and not
        // expanded gives 4 + 2 = 6; after expanding it gives 6 + 2 = 8.
        var count = if (showAllItems) courseDetail?.periods_list?.size ?: 0 else Accessor.getMaxPreviewCount()
        if (Accessor.getHeaderView() == null && Accessor.getFooterView() == null) {
        } else if (Accessor.getHeaderView() == null && Accessor.getFooterView() != null) {
            count++
        } else if (Accessor.getHeaderView() != null && Accessor.getFooterView() == null) {
            count++
        } else {
            count += 2
        }
        return count
    }

    fun setPlayListener(callback: PlayListener) {
        this.playListener = callback
    }

    /**
     * Called with the tapped lesson when a user who has not bought the course taps a trial lesson.
     */
    interface PlayListener {
        fun onPlay(courseInfo: CourseInfo?)
    }
}
