/*
 * Routes a tap on a message or banner item to a destination screen. The caller fills activity,
 * activitype, type, id and name, then calls itemOnclick. The type picks a check method, and
 * activitype picks that method's message or banner variant. The to* helpers then build a
 * TinyMp3ItemModel or an H5 URL and pass it to IntentUtils or WeixinShareUtil.
 */
package com.bokecc.dance.models

import android.app.Activity
import android.content.Intent
import com.bokecc.basic.pay.WeixinShareUtil
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.UrlUtils
import com.bokecc.dance.player.DancePlayLiteTinyActivity
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class ItemTypeInfoModel {
    /**
     * Every navigation branch reads this, so it must be assigned before itemOnclick or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity
    /**
     * Only the check methods that branch on it read this, so types "7", "8" and "9" work even when
     * it was never assigned.
     */
    lateinit var activitype: ActivityType
    /**
     * This is matched against the companion constants; a null or unmatched value falls through the
     * when and nothing happens.
     */
    var type: String? = null
    /**
     * For type "9" this holds two pipe-joined parts; every other branch passes it unchanged as the
     * target id.
     */
    var id: String? = null
    var name: String? = null

    enum class ActivityType {
        MESSAGE, BANNER
    }

    fun itemOnclick() {
        // The string codes are compared directly, so type "6" runs checkFeatured and type "10"
        // does nothing.
        when (type) {
            TINY_VIDEO -> checkTinyVideo()
            MP3_LIST -> checkMP3List()
            H5_PAGE -> checkH5()
            USER_PROFILE -> checkUserProfile()
            THEME -> checkTheme()
            WEEKLY_FEATURED -> checkFeatured()
            TINY_VIDEO_RECORD -> checkRecord()
            ACTIVE -> checkXiuWuAlbum()
            WXMINIPROGRAM -> checkWXMiniProgram()
        }
    }

    /**
     * 跳转微信小程序
     */
    private fun checkWXMiniProgram() {
        try {
            // For example, "abc|pages/x" splits into ["abc", "pages/x"]. A null id or a missing
            // pipe throws here or at result[1], and the catch below only prints the stack trace.
            val result = id!!.split("|")
            val id = result[0]
            // Any segments after the second pipe are ignored.
            val path = result[1]
            WeixinShareUtil.launchMiniProgram(activity, id, path)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 视频
     */
    private fun checkTinyVideo() {
        when (activitype) {
            ActivityType.MESSAGE -> {
                //短视频(小视频播放页面)
                val intent = Intent(activity,
                        DancePlayLiteTinyActivity::class.java)
                intent.putExtra("id", id)
                activity.startActivity(intent)
            }
            ActivityType.BANNER -> {
                //广场舞专区
                IntentUtils.openDancePlayLite(activity, id, "广场舞页", "banner", false)
            }
            else -> {
            }
        }
    }

    /**
     * 扎堆
     */
    private fun checkMP3List() {
        when (activitype) {
            // Message taps reuse the featured-list opener with show type "2", while banner taps
            // open the same player that checkTinyVideo uses for banners.
            ActivityType.MESSAGE -> toFeatured(false, "FROM_TYPE_MESSAGE_FEATURED_MP3",
                    "2", "扎堆", "消息页活动")
            ActivityType.BANNER -> {
                IntentUtils.openDancePlayLite(activity, id, "广场舞页", "banner", false)
            }
            else -> {
            }
        }
    }

    /**
     * H5
     */
    private fun checkH5() {
        when (activitype) {
            ActivityType.MESSAGE -> toH5("扎堆", "H5活动页")
            ActivityType.BANNER -> {
                toH5("H5", "广场舞页banner")
            }
            else -> {
            }
        }
    }

    /**
     * 个人主页
     */
    private fun checkUserProfile() {
        when (activitype) {
            ActivityType.MESSAGE -> {
                IntentUtils.openUserProfile(activity, id, 26)
            }
            ActivityType.BANNER -> {
                IntentUtils.openUserProfileFromSplash(activity, id, 29, true)
            }
            else -> {
            }
        }
    }

    /**
     * 专题
     */
    private fun checkTheme() {
        when (activitype) {
            // Both variants share the title, but only the banner variant opens with the splash
            // flag set to true.
            ActivityType.MESSAGE -> toTheme(false, "FROM_TYPE_MESSAGE_FEATURED_THEME", "专题扎堆页", "消息页活动")
            ActivityType.BANNER -> {
                toTheme(true, "FROM_TYPE_MESSAGE_FEATURED_BANNER_THEME", "专题扎堆页", "广场舞页banner")
            }
            else -> {
            }
        }
    }

    /**
     * 精选
     */
    private fun checkFeatured() {
        when (activitype) {
            ActivityType.MESSAGE -> toFeatured(false, "FROM_TYPE_MESSAGE_FEATURED",
                    "6", "精选页", "消息页活动")
            ActivityType.BANNER -> toFeatured(true, "FROM_TYPE_MESSAGE_FEATURED_BANNER",
                    "6", "精选页", "广场舞页banner")
            else -> {
            }
        }
    }

    /**
     * 小视频拍摄
     */
    private fun checkRecord() {
        // This ignores id, name and activitype and always sends the fixed from type.
        toTinyRecord("FROM_TYPE_BANNER")
    }

    private fun checkXiuWuAlbum() {
        toSongVidoActivity(true)
    }

    /**
     * This builds a fresh model from the current id and name plus the caller's tags; for example,
     * checkFeatured's banner branch sends show type "6" with the splash flag true.
     */
    private fun toFeatured(withSplash: Boolean, fromType: String, showType: String, tabName: String, fromPage: String) {
        val model = com.ixdatia.datasdk.model.TinyMp3ItemModel()
        model.setId(id)
        model.setName(name)
        model.setFromType(fromType)
        model.setShowType(showType)
        IntentUtils.openExampleTinyVideoWithSplash(activity, model, fromPage, tabName, withSplash)
    }

    private fun toTheme(withSplash: Boolean, fromType: String, title: String, fromPage: String) {
        val model = com.ixdatia.datasdk.model.TinyMp3ItemModel()
        model.setId(id)
        model.setName(name)
        model.setFromType(fromType)
        IntentUtils.openTinyVideoActiveWithSplash(activity, model, fromPage, title, withSplash);
    }

    //小视频拍摄
    private fun toTinyRecord(fromType: String) {
        // The model gets only a from type, with no id or name.
        val model = com.ixdatia.datasdk.model.TinyMp3ItemModel()
        model.setFromType(fromType)
        IntentUtils.openTinyVideoWithMp3(activity, model, "10", "", "", false, "1")
    }

    private fun toH5(tabName: String, title: String) {
        // The property is copied into a local before building the URL.
        val id = this.id
        try {
            // Title and tab name are UTF-8 URL-encoded before getH5ActiveUrl receives them, but
            // the id is passed raw.
            val url = UrlUtils.getH5ActiveUrl(id, URLEncoder.encode(title, "utf-8"), URLEncoder.encode(tabName, "utf-8"))
            IntentUtils.openWebView(activity, name, url, "")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    private fun toSongVidoActivity(withSplash: Boolean) {
        // The only caller, checkXiuWuAlbum, always passes true.
        IntentUtils.openSongVideo(activity, "1", name, id, null, null, withSplash, "", 4)
    }

    /**
     * These are the codes itemOnclick matches; each value selects exactly one check method.
     */
    companion object {
        //小视频
        const val TINY_VIDEO = "1"
        //扎堆
        const val MP3_LIST = "2"
        //H5
        const val H5_PAGE = "3"
        //个人主页
        const val USER_PROFILE = "4"
        const val THEME = "5"
        //精选
        const val WEEKLY_FEATURED = "6"
        const val TINY_VIDEO_RECORD = "7"
        const val ACTIVE = "8"
        const val WXMINIPROGRAM = "9"//跳转小程序
    }
}
