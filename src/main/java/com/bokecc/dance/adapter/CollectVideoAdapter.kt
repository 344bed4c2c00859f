/*
 * A RecyclerView adapter that shows each VideoModel in videoInfo as a title and a cover image, and
 * reports taps on an item to an optional OnItemClickListener. onCreateViewHolder inflates
 * item_collect into a CollectViewHolder. onBindViewHolder casts the holder back to that type and
 * fills it. While listener stays null, taps do nothing.
 */
package com.bokecc.dance.adapter

import android.app.Activity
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
import com.ixdatia.datasdk.model.VideoModel

class CollectVideoAdapter(private val activity: Activity?, private var videoInfo: ArrayList<VideoModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun getItemCount(): Int  = videoInfo.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindItem(holder as CollectViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return inflateViewHolder(parent, viewType)
    }

    /**
     * Fills the holder from the model at position and loads the pic's full URL into cover, passing
     * R.drawable.defaut_pic for both fallback images. The click closure captures position as it
     * was at bind time.
     */
    fun bindItem(holder: CollectViewHolder?, position: Int) {
        val videoinfo = videoInfo[position]
        holder?.title!!.text = videoinfo.title
        ImageLoader.loadImage(UrlUtils.getFullUrl(videoinfo.pic), holder?.cover!!, R.drawable.defaut_pic, R.drawable.defaut_pic)
        holder?.container?.setOnClickListener {
            listener?.onItemClick(position)
        }
    }

    fun inflateViewHolder(parent: ViewGroup?, viewType: Int): CollectViewHolder? {
        val holder = CollectViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_collect, parent, false))
        return holder
    }

    /**
     * Looks up the three views once per holder. The as? followed by !! throws NullPointerException
     * if the layout lacks a view or it has another type.
     */
    class CollectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover = (view.findViewById<View>(R.id.ivImageView) as? ImageView)!!
        val title = (view.findViewById<View>(R.id.tvContent1) as? TextView)!!
        val container = (view.findViewById<View>(R.id.rl_collect_video) as? RelativeLayout)!!
    }
}
