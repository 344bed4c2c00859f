/*
 * Shows a list of courses in a RecyclerView, with one inflated item_course row for each
 * CourseListModel in the list given at construction. onCreateViewHolder inflates a row and caches
 * its views in a CourseListHolder. onBindViewHolder fills the row from its model, loads the cover
 * and the teacher avatar through ImageLoader, and picks which of the price or bought layouts to
 * show. setDisplayMode and setOnItemClickListener only store state that binding reads, so they
 * affect only rows bound afterwards.
 */
package com.bokecc.course.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.utils.ImageLoader
import com.bokecc.basic.utils.UrlUtils
import com.bokecc.dance.R
import com.bokecc.dance.views.CircleImageView
import com.ixdatia.datasdk.model.CourseListModel
import java.util.ArrayList

class CourseListAdapter(private val activity : Activity?
						, private val courseList : ArrayList<CourseListModel>)
	: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Read on every bind. The default of 0 keeps the member count visible, and any other value
	 * hides it.
	 */
	private var displayMode: Int = 0
	private var listener : OnItemClickListener? = null

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
		bindItem(holder as CourseListHolder?, i)
	}

	override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
		return createItemHolder(group, i)
	}

	interface OnItemClickListener {
		fun onItemClick(position : Int)
		fun onBuyClick(position : Int)
	}

	fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
		listener = onItemClickListener
	}

	fun setDisplayMode(mode : Int) {
		displayMode = mode
	}

	/**
	 * The holder parameter is nullable, but the !! on its title throws as soon as a null holder
	 * arrives, before any view is filled.
	 */
	fun bindItem(holder: CourseListHolder?, i : Int) {
		val item = courseList[i]
		holder?.title!!.text = item.name
		holder.price.text = item.price
		holder.courseNum.text = "共"+item.periods_num+"节"
		holder.peopleCount.text = "${item.buy_num}人已加入"
		holder.name.text = item.teach_name
		// Each bind creates a new callback and stores it as the avatar's tag. A slower load that
		// started for an earlier item in this recycled row then finds a different tag and is
		// dropped.
		val avatarCallback = CircleImageCallback(holder)
		holder.avatar.tag = avatarCallback
		ImageLoader.loadBitmap(UrlUtils.getImageUrl(item.teach_avatar), 50, 50, avatarCallback)
		ImageLoader.loadImage(UrlUtils.getImageUrl(item.img), holder?.cover, R.drawable.defaut_pic, R.drawable.defaut_pic)
		// An is_buy of 0 shows the price layout, 1 shows the bought layout, and any other value
		// hides both.
		when {
			item.is_buy == 0 -> {
				holder.priceLayout.setVisibility(View.VISIBLE)
				holder.buyLayout.setVisibility(View.GONE)
			}
			item.is_buy == 1 -> {
				holder.priceLayout.setVisibility(View.GONE)
				holder.buyLayout.setVisibility(View.VISIBLE)
			}
			else -> {
				holder.priceLayout.setVisibility(View.GONE)
				holder.buyLayout.setVisibility(View.GONE)
			}
		}

		// the member count is only shown in display mode 0
		when (displayMode) {
			0 -> {
				holder.peopleCount.visibility = View.VISIBLE
			}
			else ->
				holder.peopleCount.visibility = View.GONE
		}

		// Both clicks report i, the courseList index used for this bind. Clicks that happen before
		// a listener is set do nothing.
		holder.videoLayout.setOnClickListener {listener?.onItemClick(i)}
		holder.priceLayout.setOnClickListener {listener?.onBuyClick(i)}
	}

	fun createItemHolder(group: ViewGroup?, i : Int): CourseListHolder {
		val view = LayoutInflater.from(activity)
				.inflate(R.layout.item_course, group, false)
		return CourseListHolder(view)
	}

	class CourseListHolder(view : View) : RecyclerView.ViewHolder(view) {
		/**
		 * Each lookup throws if the id is missing from item_course or the view has another type,
		 * so a layout mismatch fails when the holder is created rather than during binding.
		 */
		val cover: ImageView = (view.findViewById(R.id.ivImageView) as? ImageView)!!
		val title: TextView = (view.findViewById(R.id.tvContent1) as? TextView)!!
		val courseNum: TextView = (view.findViewById(R.id.tv_course_num) as? TextView)!!
		val peopleCount: TextView = (view.findViewById(R.id.tv_course_people) as? TextView)!!
		val avatar: CircleImageView = (view.findViewById(R.id.civ_course_avatar) as? CircleImageView)!!
		val name: TextView = (view.findViewById(R.id.tv_course_name) as? TextView)!!
		val priceLayout: RelativeLayout = (view.findViewById(R.id.ll_course_price) as? RelativeLayout)!!
		val videoLayout: RelativeLayout = (view.findViewById(R.id.rl_course_video) as? RelativeLayout)!!
		val buyLayout: RelativeLayout = (view.findViewById(R.id.ll_course_buy) as? RelativeLayout)!!
		val price: TextView = (view.findViewById(R.id.tv_course_price) as? TextView)!!
	}

	/**
	 * Sets the avatar when the bitmap arrives, unless the row was bound again since the load
	 * began, and a null bitmap clears the image.
	 */
	private class CircleImageCallback(private val holder: CourseListHolder) : ImageLoader.BitmapCallback {
		override fun onBitmapLoaded(drawable: Bitmap?) {
			if (holder.avatar.tag !== this) return
			holder.avatar.setImageBitmap(drawable)
		}
	}

	override fun getItemCount(): Int = courseList.size
}
