/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the intent, with a row of dot
 * indicators that highlights the page being viewed. The start helper puts the URL array and
 * starting index into the intent under the companion keys. onCreate then runs initViews, which
 * reads those extras, builds one gray dot per URL, attaches the adapter, jumps to the start page
 * and whitens its dot. initListeners afterwards repaints the dots whenever a page is selected. The
 * inner adapter reads the activity's imageUrls field, so that field must be set before the adapter
 * is attached.
 */
package com.bokecc.dance.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bokecc.basic.utils.AppUtils2
import com.bokecc.basic.utils.ImageLoader
import com.bokecc.basic.utils.LogUtils
import com.bokecc.basic.utils.StatisticsUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.views.photoview.PhotoView
import com.bokecc.dance.views.viewpager.PhotoViewPager

/**
 * 相册详情
 */
class PhotosListActivity : BaseActivity() {

    /**
     * Filled only from the intent in initViews; when it is null the pager shows no pages and the
     * indicator row gets no dots.
     */
    private var imageUrls: Array<String>? = null
    /**
     * Starting page index from the intent, defaulting to 0 when the extra is absent; swiping does
     * not update it.
     */
    private var currentPosition: Int = 0

    companion object {
        private val imagesKey = "images"
        private val positionKey = "position"

        fun getImagesKey(): String = imagesKey

        fun getPositionKey(): String = positionKey

        /**
         * The position is used both as the pager item and as the index of the dot to highlight, so
         * it should lie within the array bounds.
         */
        fun start(context: Activity, imageUrls: Array<String>, position: Int) {
            val starter = Intent(context, PhotosListActivity::class.java)
            starter.putExtra(getImagesKey(), imageUrls)
            starter.putExtra(getPositionKey(), position)
            context.startActivity(starter)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_list_scale)
        initViews()
        initListeners()
        StatisticsUtils.onEvent(applicationContext, "EVENT_GCW_WDPHOTO_BIG")
    }

    private fun initViews() {
        imageUrls = intent.getStringArrayExtra(getImagesKey())
        currentPosition = intent.getIntExtra(getPositionKey(), 0)
        setSwipeEnable(false)

        if (imageUrls != null) {
            // Each dot is a 6dp square, and every dot but the first has a 12dp left gap, so three
            // images give a row 6+12+6+12+6 = 42dp wide.
            val item_width = AppUtils2.dip2px(this, 6.0f)
            val item_margin = AppUtils2.dip2px(this, 12.0f)
            for (i in imageUrls!!.indices) {
                val view = View(this)
                val layoutParams = LinearLayout.LayoutParams(item_width, item_width)
                if (i == 0) {
                    layoutParams.leftMargin = 0
                } else {
                    layoutParams.leftMargin = item_margin
                }
                view.setBackgroundResource(R.drawable.bg_gray_point)
                findViewById<LinearLayout>(R.id.ll_indicator).addView(view, layoutParams)
            }
            // A single image needs no position indicator; INVISIBLE hides the row but keeps its
            // layout space.
            if (imageUrls!!.size == 1) {
                findViewById<LinearLayout>(R.id.ll_indicator).visibility = View.INVISIBLE
            }
        }
        findViewById<PhotoViewPager>(R.id.viewpager).adapter = ImgPagerAdapter()
        // Passing false skips the scroll animation, so the viewer opens directly at the chosen
        // photo.
        findViewById<PhotoViewPager>(R.id.viewpager).setCurrentItem(currentPosition, false)
        // The ?. call does nothing when no dot exists at that index, as when the intent carried no
        // URL array.
        findViewById<LinearLayout>(R.id.ll_indicator).getChildAt(currentPosition)?.setBackgroundResource(R.drawable.bg_white_point)
    }

    private fun initListeners() {
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }

        findViewById<PhotoViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Resets every dot to gray and then whitens the selected one, so only one dot is white
            // at a time. Dot index matches page index because both are built from the same array
            // in the same order.
            override fun onPageSelected(position: Int) {
                LogUtils.debug("---position--" + position)
                for (i in 0 until findViewById<LinearLayout>(R.id.ll_indicator).childCount) {
                    findViewById<LinearLayout>(R.id.ll_indicator).getChildAt(i).setBackgroundResource(R.drawable.bg_gray_point)
                }
                findViewById<LinearLayout>(R.id.ll_indicator).getChildAt(position).setBackgroundResource(R.drawable.bg_white_point)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    inner class ImgPagerAdapter : PagerAdapter() {

        override fun getCount(): Int {
            // A null array counts as zero pages.
            return imageUrls?.size ?: 0
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A new PhotoView is built each time the pager asks for a page, and the URL at that
            // page's index is loaded into it.
            val photoView: ImageView = PhotoView(this@PhotosListActivity)
            ImageLoader.loadImage(imageUrls!![position], photoView, -1, -1)
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            container.addView(photoView, layoutParams)
            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The key from instantiateItem is the view itself, so removing it detaches that page
            // from the pager.
            container.removeView(`object` as View)
        }

    }

}
