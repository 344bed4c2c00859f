/*
 * Lists the periods of one CourseDetail in a RecyclerView, optionally framed by a header view at
 * position 0 and a footer view at the last position. setCourseDetail and updatePlaying sort
 * periods_list in place with PeriodComparator, so the playing period sits at index 0 once one is
 * marked. getItemCount shows at most maxVisible periods until the footer's show-all layout is
 * clicked, which sets showAll and rebinds every row. getItemViewType maps each position to header,
 * footer or item, and onCreateViewHolder and CourseDetailHolder use that same type to decide which
 * views exist.
 */
package com.bokecc.course.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.utils.ImageLoader
import com.bokecc.basic.utils.UrlUtils
import com.bokecc.dance.R
import com.ixdatia.datasdk.model.CourseDetail
import com.ixdatia.datasdk.model.CourseInfo
import java.util.Collections
import java.util.Comparator

class CoursePlayAdapter(private var context : Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val tag = this.javaClass.getSimpleName()
    /**
     * When collapsed, the number of period rows is min(size, 4). For example, 10 periods with a
     * header and a footer give 4 + 2 = 6 positions, with the footer at position 5.
     */
    val maxVisible = 4//折叠状态时显示最大数量
    private var courseDetail: CourseDetail? = null
    private var showAll = false
    private var headerView: View? = null
    private var footerView: View? = null
    var itemClickListener: ItemClickListener? = null
        private set
    private val comparator = PeriodComparator()

    interface ItemClickListener {
        fun onItemClick(view :View, position :Int);
    }

    // the playing period goes first, the others are ordered by initSort
    open class PeriodComparator : Comparator<CourseInfo> {

        /**
         * Returns 1 whenever only other is playing, and -1 whenever only courseInfo is playing,
         * because value then stays -1. Example: A playing with initSort 5 and B idle with initSort
         * 1 gives compare(A, B) = -1, so A sorts first. Two idle periods with initSort 3 and 2
         * give 1, so the 2 comes first. An equal initSort gives 0.
         */
        override fun compare(courseInfo: CourseInfo, other: CourseInfo): Int {
            if (other.isPlaying && !courseInfo.isPlaying) return 1
            var value = -1
            if (courseInfo.isPlaying == other.isPlaying) {
                if (courseInfo.initSort > other.initSort) {
                    value = 1
                } else if (courseInfo.initSort >= other.initSort) {
                    value = 0
                }
            }
            return value
        }
    }

    fun setCourseDetail(courseDetail: CourseDetail?) {
        this.courseDetail = courseDetail
        // Sorts the list held by the caller's CourseDetail in place, so the caller also sees the
        // new order.
        Collections.sort(this.courseDetail?.periods_list, comparator)
    }

    /**
     * Marks as playing exactly the periods whose p_id equals vid, clears the flag on all others,
     * and then resorts. No change notification is sent, so rows show the new order only when they
     * are rebound. Throws if no course detail with a periods_list has been set.
     */
    fun updatePlaying(vid: String) {
        val tdVideoList = courseDetail?.periods_list
        for (info in tdVideoList!!) {
            info.isPlaying = info.p_id == vid
        }
        Collections.sort(courseDetail?.periods_list, comparator)
    }

    fun addHeader(layoutId: Int) {
        headerView = LayoutInflater.from(context).inflate(layoutId, null, false)
        this.notifyItemInserted(0)
    }

    fun addFooter(layoutId: Int) {
        footerView = LayoutInflater.from(context).inflate(layoutId, null, false)
        this.notifyItemInserted(itemCount - 1)
    }

    fun hasHeader() = headerView != null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val courseDetailHolder = holder as CourseDetailHolder
        if (getItemViewType(position) == TYPE_ITEM) {
            // Maps the adapter position to a list index. With a header, position 3 reads
            // periods_list[2].
            val itemPosition = if (headerView != null) position - 1 else position
            val videoInfo = courseDetail?.periods_list?.get(itemPosition)
            courseDetailHolder.titleView?.setText(videoInfo?.name)
            ImageLoader.loadImage(UrlUtils.getImageUrl(videoInfo?.cover), courseDetailHolder.coverImage, R.drawable.default_round_head, R.drawable.default_round_head)
            if (TextUtils.isEmpty(videoInfo?.durations)) {
                courseDetailHolder.durationView?.setVisibility(View.GONE)
            } else {
                courseDetailHolder.durationView?.setVisibility(View.VISIBLE)
                courseDetailHolder.durationView?.setText(videoInfo?.durations)
            }
            if (TextUtils.isEmpty(videoInfo?.pv)) {
                courseDetailHolder.numView?.setVisibility(View.GONE)
            } else {
                courseDetailHolder.numView?.setVisibility(View.VISIBLE)
                courseDetailHolder.numView?.setText(videoInfo?.pv + "次学习")
            }
            // The listener receives the adapter position, which is one above the periods_list
            // index when a header is shown.
            courseDetailHolder.rootLayout?.setOnClickListener { view -> if (itemClickListener != null) itemClickListener!!.onItemClick(view, position) }
            if (videoInfo?.isPlaying!!) {
                courseDetailHolder.playIcon?.setVisibility(View.VISIBLE)
            } else {
                courseDetailHolder.playIcon?.setVisibility(View.GONE)
            }
        } else if (getItemViewType(position) == headerType) {
            courseDetailHolder.headerName?.setText(courseDetail?.name)
            // The header is at position 0, so this line shows the pv of periods_list[0], which is
            // the playing period after sorting.
            courseDetailHolder.headerPlayCount?.setText(String.format("%s次学习", courseDetail?.periods_list?.get(position)?.pv))
            courseDetailHolder.headerCount?.setText(String.format("(共%s节)", courseDetail?.periods_nums))
        } else if (getItemViewType(position) == footerType) {
            courseDetailHolder.showAllLayout?.setOnClickListener {
                // showAll is set before notifyDataSetChanged so that getItemCount then returns the
                // full periods_list size.
                showAll = true
                courseDetailHolder.showAllLayout?.setVisibility(View.GONE)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemViewType(position: Int): Int{
        // The header takes position 0. The last position is the footer only when a footerView
        // exists.
        return if (position == 0 && headerView != null)
            headerType
        else if (position == itemCount - 1 && footerView != null)
            footerType
        else
            itemType
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Log.e(tag, "-----onCreateViewHolder----" + " viewType = " + viewType)
        // The header and the footer each reuse their single inflated view, so only one holder of
        // each type can be attached at a time.
        if (headerView != null && viewType == headerType) {
            return CourseDetailHolder(headerView!!, viewType)
        }
        if (footerView != null && viewType == footerType) {
            return CourseDetailHolder(footerView!!, viewType)
        }
        val view: View
        view = LayoutInflater.from(context).inflate(R.layout.item_course_detail, viewGroup, false)
        return CourseDetailHolder(view, viewType)
    }

    override fun getItemCount(): Int{
        val count: Int = when {
            courseDetail == null -> 0
            showAll -> courseDetail!!.periods_list?.size!!
            else -> Math.min(courseDetail!!.periods_list!!.size, maxVisible)
        }
        // the footer is only counted together with a header
        var headCount = 0
        if (headerView != null) {
            headCount = 1
            if (footerView != null)
                headCount++
        }
        return count + headCount
    }

    class CourseDetailHolder : RecyclerView.ViewHolder {
        var headerName: TextView? = null
            private set
        var headerPlayCount: TextView? = null
            private set
        var headerCount: TextView? = null
            private set

        var showAllLayout: LinearLayout? = null
            private set

        var titleView: TextView? = null
            private set
        var coverImage: ImageView? = null
            private set
        var playIcon: ImageView? = null
            private set
        var durationView: TextView? = null
            private set
        var numView: TextView? = null
            private set
        private var freeView: TextView? = null
        var rootLayout: RelativeLayout? = null
            private set

        /**
         * Only the views for the given type are looked up. The rest stay null, which is why
         * binding uses safe calls on every holder field.
         */
        constructor(view: View, type: Int) : super(view) {
            if (type == itemType) {
                titleView = view.findViewById(com.ixdatia.libijk.R.id.title) as TextView
                durationView = view.findViewById(R.id.duration) as TextView
                numView = view.findViewById(R.id.num) as TextView
                freeView = view.findViewById(R.id.tv_free) as TextView
                coverImage = view.findViewById(R.id.image) as ImageView
                playIcon = view.findViewById(R.id.iv_play) as ImageView
                rootLayout = view.findViewById(R.id.layout_root) as RelativeLayout
            } else if (type == headerType) {
                headerName = view.findViewById(R.id.header_course_name) as TextView
                headerPlayCount = view.findViewById(R.id.header_course_play_count) as TextView
                headerCount = view.findViewById(R.id.header_course_count) as TextView
            } else if (type == footerType) {
                showAllLayout = view.findViewById(R.id.layout_show_all) as LinearLayout
            }

        }
    }

    /**
     * headerType, footerType and itemType expose 0, 1 and 2, which are also the values
     * getItemViewType returns.
     */
    companion object {

        private val TYPE_HEADER = 0
        private var TYPE_FOOTER = 1
        private var TYPE_ITEM = 2

        val headerType: Int get() = TYPE_HEADER
        val footerType: Int get() = TYPE_FOOTER
        val itemType: Int get() = TYPE_ITEM
    }
}
