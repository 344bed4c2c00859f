/*
 * Stores app settings and small caches in Android SharedPreferences through static getter and
 * setter pairs. Most keys live in the private "profile" file. Separate files hold the rate
 * strings, rate counters, rate flags, comment drafts and feedback, and a "save" file holds a
 * 50-slot ring of played-video entries. Each setter opens an editor and ends with apply, so the
 * next getter sees the value at once while the disk write happens later. Some keys get
 * AccountUtil.getUserId appended, so each user id keeps its own value. The only in-memory state is
 * the static videoHistory list: loadVideoHistory refills it from the ring before addVideoHistory
 * and removeVideoHistory rebuild or extend that ring.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bokecc.basic.rpc.RpcConfig;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.Videoinfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.datasdk.model.SearchKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members. Methods that take no Context, and the clear helpers, use
 * GlobalApplication.getAppContext instead. They still reach the same data, because a
 * SharedPreferences file is identified by its name within the app, not by the Context that opened
 * it.
 */
public class PreferenceUtils {

    /**
     * Default file for nearly every key below. setValue, setLongValue and setBooleanValue write
     * caller-chosen keys into this same file, so those keys share one namespace with the fixed
     * KEY_ names.
     */
    private static String profilePrefName = "profile";
    /**
     * File that only setFlag writes and isFlagSet reads. setFlag empties it before each write, so
     * after any setFlag call exactly one flag key remains.
     */
    private static String rateFlagPrefName = "FILE_RATE_FLAG";
    /**
     * File for the int counters of getIntValue and setIntValue. It is emptied by
     * clearDownloadPrefs, and also by setFlag when its flag value is true.
     */
    private static String rateNumPrefName = "FILE_RATE_NUM";
    /**
     * File for the string values of getRateValue and setRateValue. It is emptied by
     * clearRatePrefs, which setFlag calls when its flag value is true.
     */
    private static String ratePrefName = "rate";
    /**
     * File for the comment draft; both clearCommentPrefs and clearCommentPrefsAlt empty it.
     */
    private static String commentPrefName = "comment_content";
    private static String messageCommentPrefName = "message_comment_content";
    /**
     * File that this class only ever clears, through clearFeedbackPrefs.
     */
    private static String feedbackPrefName = "feedback_content";

    /**
     * 首页用户信息流广告中的广告关闭时间
     */
    public static String getCloseFeedAdTime(Context context) {
        // An empty string means no close time has been stored yet. The value is whatever text
        // setCloseFeedAdTime received, so callers must parse it themselves.
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_CLOSE_FEED_AD_TIME", "");
    }

    public static void setCloseFeedAdTime(Context context, String time) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_CLOSE_FEED_AD_TIME", time);
        // apply updates the in-memory map immediately and writes the file in the background. A
        // getter that runs right after this call therefore already returns the new time, even if
        // the file has not been written yet.
        prefs.apply();
    }

    /**
     * 首页用户信息流广告的显示
     */
    public static int getShowFeedAd(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Returns 0 until setShowFeedAd stores a value. The int is returned as stored, with no
        // range check.
        return prefs.getInt("KEY_SHOW_FEED_AD", 0);
    }

    public static void setShowFeedAd(Context context, int showFeedAd) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("KEY_SHOW_FEED_AD", showFeedAd);
        prefs.apply();
    }

    /**
     * This class has no dedicated getter for this key. Because it is a String in the profile file,
     * getValue can read it, and returns "0" while it is absent.
     */
    public static void setVideoSimilarH5(Context context, String videoSimilarH5Url) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_VIDEO_SIMILAR_H5", videoSimilarH5Url);
        prefs.apply();
    }

    public static void setTinyVideoSimilarH5(Context context, String tinyVideoSimilarH5Url) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_TINY_VIDEO_SIMILAR_H5", tinyVideoSimilarH5Url);
        prefs.apply();
    }

    public static String getTinyVideoTab(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Returns "1" rather than an empty string when nothing has been stored, so callers always
        // get a non-empty tab value until someone stores one.
        return prefs.getString("KEY_TINY_VIDEO_TAB", "1");
    }

    public static void setTinyVideoTab(Context context, String tinyVideoTab) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_TINY_VIDEO_TAB", tinyVideoTab);
        prefs.apply();
    }

    public static String getStartAlbumTabOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Returns "0" when absent. The flag is kept as text, not as a boolean, so callers compare
        // strings.
        return prefs.getString("KEY_START_ALBUM_TAB_ON", "0");
    }

    public static void setStartAlbumTabOn(Context context, String startAlbumTabOn) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_START_ALBUM_TAB_ON", startAlbumTabOn);
        prefs.apply();
    }

    /**
     * Generic string read from the profile file. It defaults to "0", unlike most fixed getters
     * here, which default to "". If the key was stored as a boolean, int or long, getString throws
     * ClassCastException.
     */
    public static String getValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString(key, "0");
    }

    /**
     * Writes into the same namespace as every fixed key in the profile file. For example,
     * setValue(context, "KEY_START", x) replaces whatever setStart stored, and getStart then
     * returns x.
     */
    public static void setValue(Context context, String key, String value) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString(key, value);
        prefs.apply();
    }

    public static boolean isShowPropTips(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to false, so the tips count as not shown until setShowPropTips(context, true)
        // runs.
        return prefs.getBoolean("KEY_SHOW_PROP_TIPS", false);
    }

    public static void setShowPropTips(Context context, boolean showPropTips) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_SHOW_PROP_TIPS", showPropTips);
        prefs.apply();
    }

    public static boolean isShowedCollect(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to false until setShowedCollect stores true.
        return prefs.getBoolean("KEY_SHOWED_COLLECT", false);
    }

    public static void setShowedCollect(Context context, boolean isShowCollect) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_SHOWED_COLLECT", isShowCollect);
        prefs.apply();
    }

    public static boolean isShowMyCollect(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to false until setShowMyCollect stores a value.
        return prefs.getBoolean("KEY_SHOW_MYCOLLECT", false);
    }

    public static void setShowMyCollect(Context context, boolean showMyCollect) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_SHOW_MYCOLLECT", showMyCollect);
        prefs.apply();
    }

    /*播放页分享*/
    public static int getPlayShareTimeNew(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Returns 0 when never set. Counting is split across two calls, so a caller must read this
        // value, add to it and pass the sum to setPlayShareTimeNew.
        return prefs.getInt("KEY_PLAY_SHARE_TIME_NEW", 0);
    }

    public static void setPlayShareTimeNew(Context context, int times) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("KEY_PLAY_SHARE_TIME_NEW", times);
        prefs.apply();
    }

    public static String getPlayShareTitle(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // While no title is stored, the fixed Chinese text inside this call is returned. An
        // explicitly stored empty string is returned as is, not replaced by that default.
        return prefs.getString("KEY_PLAY_SHARE_TITLE", "分享给好友");
    }

    public static void setPlayShareTitle(Context context, String title) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_PLAY_SHARE_TITLE", title);
        prefs.apply();
    }

    /************************** 精简版 **************************/
    /** 是否是精简版第一次 */
    public static boolean isFirstLite(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // The key has the current user id appended. For example, an id of 42 reads
        // "KEY_IS_FIRST_LITE42", so a flag set under one account reads false after switching to
        // another.
        return prefs.getBoolean("KEY_IS_FIRST_LITE" + AccountUtil.getUserId(), false);
    }

    public static void setFirstLite(Context context, boolean isFirstLite) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        // Must use the same user-id suffix as isFirstLite. If AccountUtil.getUserId returns a
        // different id between the write and the read, the read falls back to false.
        prefs.putBoolean("KEY_IS_FIRST_LITE" + AccountUtil.getUserId(), isFirstLite);
        prefs.apply();
    }

    /**
     * 主题活动 距离上一次弹窗时间
     */
    public static long getAddThemeActiveTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // This time key has no user-id suffix, while the matching count key does. The last popup
        // time is therefore shared by every account on the device, but the count is not.
        return prefs.getLong("KEY_ADD_THEME_ACTIVE_TIME", 0);
    }

    public static void setAddThemeActiveTime(Context context, long addThemeActiveTime) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putLong("KEY_ADD_THEME_ACTIVE_TIME", addThemeActiveTime);
        prefs.apply();
    }

    /**
     * 主题活动 弹窗次数
     */
    public static int getAddThemeActiveCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Per-user count, defaulting to 0. It uses the same suffix scheme as
        // setAddThemeActiveCount, so both must see the same user id.
        return prefs.getInt("KEY_ADD_THEME_ACTIVE_COUNT" + AccountUtil.getUserId(), 0);
    }

    public static void setAddThemeActiveCount(Context context, int addThemeActiveCount) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("KEY_ADD_THEME_ACTIVE_COUNT" + AccountUtil.getUserId(), addThemeActiveCount);
        prefs.apply();
    }

    /**
     * long 类型 value 的配置
     */
    public static long getLongValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Generic long read from the profile file, defaulting to 0. A key stored as another type
        // throws ClassCastException from getLong.
        return prefs.getLong(key, 0);
    }

    /**
     * Takes the value before the key, the reverse of setValue, so swapping the arguments does not
     * compile here only because the types differ.
     */
    public static void setLongValue(Context context, long value, String key) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putLong(key, value);
        prefs.apply();
    }

    public static String getShowExitTips(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Returns an empty string until setShowExitTips stores text.
        return prefs.getString("KEY_SHOW_EIXT_TIPS", "");
    }

    public static void setShowExitTips(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_SHOW_EIXT_TIPS", text);
        prefs.apply();
    }

    public static String getShareIsLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_SHARE_IS_LOGIN", "");
    }

    public static void setShareIsLogin(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_SHARE_IS_LOGIN", text);
        prefs.apply();
    }

    public static String getBags(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Kept as opaque text and returned unparsed; the empty default means nothing stored.
        return prefs.getString("KEY_BAGS", "");
    }

    public static void setBags(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_BAGS", text);
        prefs.apply();
    }

    public static String getPostBags(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_POST_BAGS", "");
    }

    public static void setPostBags(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_POST_BAGS", text);
        prefs.apply();
    }

    public static String getLitteVideoCropMax(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // The default comes back as the string "15000", not a number, so callers parse it. A
        // stored value that is not numeric is returned unchanged.
        return prefs.getString("KEY_LITTE_VIDEO_CROP_MAX", "15000");
    }

    public static void setLitteVideoCropMax(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_LITTE_VIDEO_CROP_MAX", text);
        prefs.apply();
    }

    public static String getLitteVideoRecordMax(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Same string default as the crop maximum; the two keys are stored and changed
        // independently.
        return prefs.getString("KEY_LITTE_VIDEO_RECORD_MAX", "15000");
    }

    public static void setLitteVideoRecordMax(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_LITTE_VIDEO_RECORD_MAX", text);
        prefs.apply();
    }

    public static String getVideoPlayMinute(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_VIDEO_PLAY_MINUTE", "");
    }

    public static void setVideoPlayMinute(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_VIDEO_PLAY_MINUTE", text);
        prefs.apply();
    }

    public static String getVideoPlayTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_VIDEO_PLAY_TIME", "");
    }

    public static void setVideoPlayTime(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_VIDEO_PLAY_TIME", text);
        prefs.apply();
    }

    /**
     * 是否来源于小视频，默认 -1
     */
    public static String getTinyFrom(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // "-1" is the default, used to mark that no source was recorded. Any stored string,
        // including an empty one, is returned instead.
        String from = prefs.getString("KEY_TINY_FROM", "-1");
        // Each read is logged with the value found, so a high-frequency caller produces one log
        // line per call.
        LogUtils.log("loadTinyFrom", "from:" + from);
        return from;
    }

    public static void setTinyFrom(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_TINY_FROM", text);
        prefs.apply();
    }

    /**
     * 是否来源于选择配乐页
     */
    public static boolean isTinyFromMp3(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to false, so the source counts as not the music page until
        // setTinyFromMp3(context, true) runs.
        return prefs.getBoolean("KEY_TINY_FROM_MP3", false);
    }

    public static void setTinyFromMp3(Context context, boolean isFromMp3) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_TINY_FROM_MP3", isFromMp3);
        prefs.apply();
    }

    /**
     * 小视频来源类型
     */
    public static String getTinyFromType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_TINY_FROMTYPE", "");
    }

    public static void setTinyFromType(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_TINY_FROMTYPE", text);
        prefs.apply();
    }

    /**
     * 记录登录ip
     */
    public static String getLoginIp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // The key text in this call is what is written to disk. Renaming it would orphan the
        // values already stored under it.
        return prefs.getString("KEY_LONGIN_IP", "");
    }

    public static void setLoginIp(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_LONGIN_IP", text);
        prefs.apply();
    }

    /**
     * 记录本地上传视频
     */
    public static void setLocalUpload(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        // Only a setter exists for this key in this class; getValue reads it back as a String.
        prefs.putString("KEY_LOCALUPLOAD", text);
        prefs.apply();
    }

    /**
     * 存储用户小视频录制权限
     */
    public static void setHasSmallVideoPermission(Context context, boolean hasPermission) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        // Stored as a boolean; no getter for this key is defined in this class.
        prefs.putBoolean("KEY_HAS_SMALLVIDEO_PERMISSION", hasPermission);
        prefs.apply();
    }

    /**
     * 是否已经提醒通知
     **/

    public static boolean isHasShowNotifyDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to false until setHasShowNotifyDialog stores true.
        return prefs.getBoolean("KEY_HAS_SHOW_NOTIFYDIALOG", false);
    }

    public static void setHasShowNotifyDialog(Context context, boolean host_SHOW_NOTIFYDIALOG) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_HAS_SHOW_NOTIFYDIALOG", host_SHOW_NOTIFYDIALOG);
        prefs.apply();
    }

    /**
     * 存储用户的直播权限
     */
    public static boolean isHasLivePermission(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to false until setHasLivePermission stores a value.
        return prefs.getBoolean("KEY_HAS_LIVEPERMISSION", false);
    }

    public static void setHasLivePermission(Context context, boolean host_has_livePermission) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_HAS_LIVEPERMISSION", host_has_livePermission);
        prefs.apply();
    }

    /**
     * 用户权限 标志
     */
    public static boolean isPermission(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to false until setPermission stores a value.
        return prefs.getBoolean("KEY_PERMISSION", false);
    }

    public static void setPermission(Context context, boolean is_host_permission) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_PERMISSION", is_host_permission);
        prefs.apply();
    }

    /**
     * 视频录制界面是否已经请求麦权限，始终返回 false
     */
    public static boolean isRecordMic(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return false;
    }

    public static void setRecordMic(Context context, boolean isRequestMic) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        // Writes the key that the getter above does not read, so this stored value has no effect
        // on isRecordMic.
        prefs.putBoolean("KEY_RECROED_MIC", isRequestMic);
        prefs.apply();
    }

    /**
     * 点赞过的视频Id,限制最大为1000个
     */
    public static String getZanVideoId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // The stored text is a run of entries, each written as a comma, the video id and a percent
        // sign, for example ",a1%,b2%". An empty string means no entries.
        return prefs.getString("KEY_ZAN_VIDEO_ID", "");
    }

    /**
     * Read-modify-write across a getter and a separate editor. Two calls racing on different
     * threads can each read the same old text, and the later apply keeps only its own entry.
     */
    public static void appendZanVideoId(Context context, String vid) {
        String content = getZanVideoId(context);
        if (content != null) {
            int length = content.length();
            // Caps the stored text by length, not by entry count. Past 17000 characters, the first
            // 1701 characters are dropped before the append, so a 17010-character string keeps its
            // last 15309 characters and then gets the new entry.
            if (length > (17 * 1000)) {
                content = content.substring(17 * 100 + 1);
            }
        }
        // Each entry is wrapped as a comma, the id and a percent sign. Appending "abc" to an empty
        // string gives ",abc%". Repeated ids are appended again; nothing removes duplicates.
        content = content + "," + vid + "%";

        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_ZAN_VIDEO_ID", content);
        prefs.apply();
    }

    public static boolean containsZanVideoId(Context context, String vid) {
        String content = getZanVideoId(context);
        boolean isContain = false;
        // An empty stored string or an empty vid returns false without searching.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(vid)) {
            // Matching the full wrapped form keeps prefixes from matching. For example, vid "12"
            // is not found in ",123%", because ",12%" does not occur there.
            isContain = content.contains("," + vid + "%");
        }
        return isContain;
    }

    public static String getUserAgent(Context context) {
        // The only getter here that checks for a null Context. It returns an empty string instead
        // of throwing.
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_USER_AGENT", "");
    }

    public static void setUserAgent(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_USER_AGENT", text);
        prefs.apply();
    }

    public static String getXgToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Returns an empty string when no token has been stored.
        return prefs.getString("KEY_XG_TOKEN", "");
    }

    public static void setXgToken(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_XG_TOKEN", text);
        prefs.apply();
    }

    /**
     * 分享过的视频ID，逗号分隔
     */
    public static String getShareVid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("share_vid", "");
    }

    public static void appendShareVid(Context context, String share_vid) {
        String content = getShareVid(context);
        // No cap and no duplicate check. The first append of "a" to an empty value stores ",a",
        // and then appending "b" stores ",a,b", so readers splitting on commas get an empty first
        // element.
        content = content + "," + share_vid;

        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("share_vid", content);
        prefs.apply();
    }

    public static String getWatchVid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("watch_vid", "");
    }

    public static void appendWatchVid(Context context, String watch_vid) {
        String content = getWatchVid(context);
        // Same unbounded comma-joined growth as the share list: each call lengthens the stored
        // string.
        content = content + "," + watch_vid;

        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("watch_vid", content);
        prefs.apply();
    }

    public static String getImageUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Falls back to RpcConfig.imageHost, read at call time. A host stored with setImageUrl
        // always wins, even if it is an empty string.
        String imageHost = prefs.getString("imageurl", RpcConfig.imageHost);
        return imageHost;
    }

    public static void setImageUrl(Context context, String url) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("imageurl", url);
        prefs.apply();
    }

    public static String getMobileNo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("mobileno", "");
    }

    public static void setMobileNo(Context context, String mobileno) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("mobileno", mobileno);
        prefs.apply();
    }

    public static String getZone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("zone", "");
    }

    public static void setZone(Context context, String zone) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("zone", zone);
        prefs.apply();
    }

    public static String getSdScanFlag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Returns "0" while no scan flag is stored; the flag is kept as text.
        return prefs.getString("sd_scan_flag", "0");
    }

    public static void setSdScanFlag(Context context, String flag) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("sd_scan_flag", flag);
        prefs.apply();
    }

    public static String getMp3Url(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Falls back to RpcConfig.audioHost when no value is stored. Any stored string, including
        // an empty one, overrides it.
        String mp3Host = prefs.getString("mp3url", RpcConfig.audioHost);
        return mp3Host;
    }

    public static void setMp3Url(Context context, String mp3url) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("mp3url", mp3url);
        prefs.apply();
    }

    public static String getShareImageUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("shareimageurl", "");
    }

    public static void setShareImageUrl(Context context, String url) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("shareimageurl", url);
        prefs.apply();
    }

    public static String getShareUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("shareurl", "");
    }

    public static void setShareUrl(Context context, String url) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("shareurl", url);
        prefs.apply();

    }

    public static String getRateValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                ratePrefName, Context.MODE_PRIVATE);
        // Reads from the rate file, not the profile file, so the same key name in the two files
        // holds two unrelated values. Returns an empty string when absent.
        return prefs.getString(key, "");
    }

    public static void setRateValue(Context context, String key, String value) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                ratePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString(key, value);
        prefs.apply();
    }

    public static void clearRatePrefs() {
        // Uses the application context so setFlag can call it without one. Everything written with
        // setRateValue is removed.
        SharedPreferences.Editor editor = GlobalApplication.getAppContext()
                .getSharedPreferences(ratePrefName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    public static String getActivityPauseTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // The fallback is a fixed timestamp string in the same text layout as the stored values,
        // so callers can parse the default the same way as a real pause time.
        String time = prefs.getString("activity_pause_time", "2016-01-01 00:00:00");
        return time;
    }

    public static void setActivityPauseTime(Context context, String time) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("activity_pause_time", time);
        prefs.apply();
    }

    /**
     * Reads from the counter file, not the profile file. Returns 0 when the key is absent,
     * including right after clearDownloadPrefs or a setFlag call whose flag value is true.
     */
    public static int getIntValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                rateNumPrefName, Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    /**
     * Value before key, as in setLongValue. Everything written here is lost on clearDownloadPrefs.
     */
    public static void setIntValue(Context context, int value, String key) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                rateNumPrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt(key, value);
        prefs.apply();
    }

    /**
     * 播放超时时间
     */
    public static int getPlayTimeoutTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Returns 10 when no timeout has been stored. The stored int is not range-checked.
        return prefs.getInt("KEY_PLAY_TIMEOUT_TIME", 10);
    }

    public static void setPlayTimeoutTime(Context context, int time) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("KEY_PLAY_TIMEOUT_TIME", time);
        prefs.apply();
    }

    /**
     * 上一次小视频拍摄使用的相机，默认0，（相机id，int）
     */
    public static int getLastTinyCamera(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Returns camera id 0 when no camera has been stored.
        return prefs.getInt("KEY_LAST_TINY_CAMERA", 0);
    }

    public static void setLastTinyCamera(Context context, int camera) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("KEY_LAST_TINY_CAMERA", camera);
        prefs.apply();
    }

    /**
     * 上一次小视频拍摄设置的美颜开关，默认true，打开（boolean）
     */
    public static boolean getLastTinyBeauty(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to true, so beauty counts as on until setLastTinyBeauty(context, false) runs.
        return prefs.getBoolean("KEY_LAST_TINY_BEAUTY", true);
    }

    public static void setLastTinyBeauty(Context context, boolean isOpen) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_LAST_TINY_BEAUTY", isOpen);
        prefs.apply();
    }

    /**
     * 上一次小视频拍摄使用的录制时长方式，默认true
     */
    public static boolean isLastTinyCountTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to true until setLastTinyCountTime stores false.
        return prefs.getBoolean("KEY_LAST_TINY_COUNT_TIME", true);
    }

    public static void setLastTinyCountTime(Context context, boolean isCountTime) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_LAST_TINY_COUNT_TIME", isCountTime);
        prefs.apply();
    }

    /**
     * 小视频拍摄界面首次进入，滤镜指引气泡显示次数
     */
    public static int getTinyVideoFirstInitFilterCountSticker(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Returns 0 before any count is stored; callers increment it through the setter.
        return prefs.getInt("KEY_TINY_VIDEO_FIRST_INIT_FILTER_COUNT_STICKER", 0);
    }

    public static void setTinyVideoFirstInitFilterCountSticker(Context context, int count) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("KEY_TINY_VIDEO_FIRST_INIT_FILTER_COUNT_STICKER", count);
        prefs.apply();
    }

    public static String getAbTest2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_AB_TEST_2", "");
    }

    public static void setAbTest2(Context context, String abTest2) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_AB_TEST_2", abTest2);
        prefs.apply();
    }

    public static String getAbFlag2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_AB_FLAG_2", "");
    }

    public static void setAbFlag2(Context context, String abFlag2) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_AB_FLAG_2", abFlag2);
        prefs.apply();
    }

    public static void clearDownloadPrefs() {
        // Empties the whole counter file, removing every key written by setIntValue, not just one
        // counter.
        SharedPreferences.Editor editor = GlobalApplication.getAppContext()
                .getSharedPreferences(rateNumPrefName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Returns false both for an absent key and for a key stored as false. After setFlag writes a
     * different key, any earlier key reads false again.
     */
    public static boolean isFlagSet(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                rateFlagPrefName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    /**
     * Keeps at most one flag. For example, setFlag(ctx, true, "k") leaves the flag file as {k:
     * true} and empties the counter and rate files, while setFlag(ctx, false, "k") leaves {k:
     * false} and keeps both files.
     */
    public static void setFlag(Context context, Boolean avg, String key) {
        // 清理之前全部
        clearFlagPrefs();
        // avg is a boxed Boolean that is unboxed here, so passing null throws NullPointerException
        // before anything is written or cleared.
        if (avg) {
            // 同时清理计数和评分数据
            clearDownloadPrefs();
            clearRatePrefs();
        }
        // The clears use their own editors and were applied first. apply updates memory in call
        // order, so this put lands after the clear and survives it.
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                rateFlagPrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean(key, avg);
        prefs.apply();
    }

    public static void clearFlagPrefs() {
        SharedPreferences.Editor editor = GlobalApplication.getAppContext()
                .getSharedPreferences(rateFlagPrefName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    public static int getAllMessageNum(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Returns 0 when no total has been stored.
        int allMessageNum = prefs.getInt("KEY_ALL_MESSAGE_NUM", 0);
        return allMessageNum;
    }

    public static void setAllMessageNum(Context context, int num) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("KEY_ALL_MESSAGE_NUM", num);
        prefs.apply();
    }

    public static boolean isGuide(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to false until setGuide stores a value.
        return prefs.getBoolean("guide", false);

    }

    public static void setGuide(Context context, Boolean guide) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        // guide is a boxed Boolean. putBoolean unboxes it, so null throws NullPointerException.
        prefs.putBoolean("guide", guide);
        prefs.apply();
    }

    public static boolean isDevidesExclude(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        return prefs.getBoolean("KEY_DEVIDES_EXCLUDE", false);
    }

    public static void setDevidesExclude(Context context, Boolean flag) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        // flag is a boxed Boolean and is unboxed here, so null throws NullPointerException.
        prefs.putBoolean("KEY_DEVIDES_EXCLUDE", flag);
        prefs.apply();
    }

    public static String getDownloadPathFlag() {
        // Takes no Context and always uses the application context; the default is "0".
        SharedPreferences prefs = GlobalApplication.getAppContext().getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_DOWNLOAD_PATH_FLAG", "0");
    }

    public static void setDownloadPathFlag(String flag) {
        SharedPreferences.Editor prefs = GlobalApplication.getAppContext()
                .getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_DOWNLOAD_PATH_FLAG", flag);
        prefs.apply();
    }

    public static String getDownloadPath() {
        SharedPreferences prefs = GlobalApplication.getAppContext().getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Returns an empty string when no download path has been stored. Callers must treat that
        // as no path chosen.
        return prefs.getString("KEY_DOWNLOAD_PATH", "");
    }

    public static void setDownloadPath(String path) {
        SharedPreferences.Editor prefs = GlobalApplication.getAppContext()
                .getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_DOWNLOAD_PATH", path);
        prefs.apply();
    }

    public static String getShareTitle(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("sharetitle", "");
    }

    public static void setShareTitle(Context context, String host) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("sharetitle", host);
        prefs.apply();
    }

    public static String getShareHost(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // The host string inside this call is returned only while no host has been stored.
        return prefs.getString("sharehost", "http://share.app.example");
    }

    public static void setShareHost(Context context, String host) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("sharehost", host);
        prefs.apply();
    }

    public static String getShareContent(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("sharecontent", "");
    }

    public static void setShareContent(Context context, String host) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("sharecontent", host);
        prefs.apply();
    }

    public static void setRecordFlag(Context context, String flag) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("record_flag", flag);
        prefs.apply();
    }

    public static void setQq(Context context, String flag) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("qq", flag);
        prefs.apply();
    }

    public static void setKefuQq(Context context, String flag) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("kefuqq", flag);
        prefs.apply();
    }

    public static int getVideoDisplay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Returns 0 when no display mode has been stored.
        int videoDisplay = prefs.getInt("videodisplay", 0);
        return videoDisplay;
    }

    public static void setVideoDisplay(Context context, int display) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("videodisplay", display);
        prefs.apply();
    }

    public static void setPlay(Context context, int play) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("play", play);
        prefs.apply();
    }

    /**
     * 动态密码 登录 注册方式
     */
    public static String getLastSmsType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Returns an empty string when no SMS type has been recorded.
        String smsType = prefs.getString("KEY_LAST_SMSTYPE", "");
        return smsType;
    }

    public static void setLastSmsType(Context context, String type) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_LAST_SMSTYPE", type);
        prefs.apply();
    }

    public static List<String> getSmsLoop(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // The stored value is a comma-separated list.
        String smsType = prefs.getString("sms_loop", "");
        List<String> arr = new ArrayList<String>();
        if (!TextUtils.isEmpty(smsType)) {
            // String.split drops trailing empty strings, so "1,2," yields ["1", "2"].
            // Arrays.asList returns a fixed-size list, so callers cannot add or remove items on
            // this path, while the empty-string path returns a growable ArrayList.
            arr = Arrays.asList(smsType.split(","));
        }
        return arr;
    }

    public static void setSmsLoop(Context context, String type) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        // A null or empty argument is replaced with "1,2", so after any call to this setter
        // getSmsLoop returns at least two items.
        if (TextUtils.isEmpty(type)) {
            type = "1,2";
        }
        prefs.putString("sms_loop", type);
        prefs.apply();
    }

    public static void setDown(Context context, int down) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("down", down);
        prefs.apply();
    }

    public static String getUpdateCallback(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // The callback string inside this call is returned only while nothing has been stored.
        return prefs.getString("updatecallback", "http://www.example.com");
    }

    public static void setUpdateCallback(Context context, String callback) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("updatecallback", callback);
        prefs.apply();
    }

    /**
     * 小视频配乐搜索结果页面，是否显示过流派功能
     */
    public static boolean isTinySongGenre(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to false until setTinySongGenre stores a value.
        return prefs.getBoolean("KEY_TINY_SONG_GENRE", false);
    }

    public static void setTinySongGenre(Context context, boolean isFirst) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_TINY_SONG_GENRE", isFirst);
        prefs.apply();
    }

    /**
     * 小视频配乐推荐列表中录音入口，是否显示过流派功能
     */
    public static boolean isTinySongGenreRecord(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Separate key from the search-result genre flag; each defaults to false independently.
        return prefs.getBoolean("KEY_TINY_SONG_GENRE_RECORD", false);
    }

    public static void setTinySongGenreRecord(Context context, boolean isFirst) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_TINY_SONG_GENRE_RECORD", isFirst);
        prefs.apply();
    }

    public static void setFeedbackQqContent(Context context, String content) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("feedback_qq_content", content);
        prefs.apply();
    }

    /**
     * 是否接收消息，点击后更改的推送标志
     */

    public static boolean isReceiveMessage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to true, so messages count as received until setReceiveMessage(context, false)
        // runs.
        return prefs.getBoolean("KEY_RECEIVE_MESSAGE", true);
    }

    public static void setReceiveMessage(Context context, boolean receive) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_RECEIVE_MESSAGE", receive);
        prefs.apply();
    }

    /**
     * 相机页面是否后台
     */

    public static boolean isCameraBackground(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to true, so before any write the camera page counts as in the background.
        return prefs.getBoolean("KEY_CAMERA_BACKGROUND", true);
    }

    public static void setCameraBackground(Context context, boolean isBackground) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_CAMERA_BACKGROUND", isBackground);
        prefs.apply();
    }

    public static void clearFeedbackPrefs() {
        // Uses the application context and empties the whole feedback file.
        SharedPreferences.Editor editor = GlobalApplication.getAppContext()
                .getSharedPreferences(feedbackPrefName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    public static String getCommentContent(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                commentPrefName, Context.MODE_PRIVATE);
        // Reads from the comment file, which is separate from the profile file. Returns an empty
        // string when no draft is stored.
        return prefs.getString("commentcontent", "");
    }

    public static void setCommentContent(Context context, String content) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                commentPrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("commentcontent", content);
        prefs.apply();
    }

    public static void clearCommentPrefs() {
        // Empties the comment file, so getCommentContent returns an empty string afterward.
        SharedPreferences.Editor editor = GlobalApplication.getAppContext()
                .getSharedPreferences(commentPrefName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    public static void clearCommentPrefsAlt() {
        // Empties the same comment file as clearCommentPrefs, through the application context.
        SharedPreferences.Editor editor = GlobalApplication.getAppContext().getSharedPreferences(commentPrefName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 设置搜索框上方提示文案
     */
    public static void setSearchTopNew(Context context, String content) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_SEARCH_TOP_NEW", content);
        prefs.apply();
    }

    public static String getSearchTopNew(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Returns an empty string until setSearchTopNew stores text.
        return prefs.getString("KEY_SEARCH_TOP_NEW", "");
    }

    /**
     * 设置搜索新历史
     */
    public static void setSearchHistory(Context context, List<SearchKey> content) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        // A null list stores an empty string, which getSearchHistory reads as an empty list. An
        // empty list stores "[]" instead.
        String json = "";
        if (content != null) {
            Gson gson = new Gson();
            // Gson serializes the list as a JSON array of SearchKey objects. getSearchHistory must
            // parse it back with the matching TypeToken.
            json = gson.toJson(content);
        }
        prefs.putString("KEY_SEARCH_HISTORY_NEW", json);
        prefs.apply();
    }

    public static ArrayList<SearchKey> getSearchHistory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        String content = prefs.getString("KEY_SEARCH_HISTORY_NEW", "");
        // Starts as an empty list, so an absent or empty stored value returns an empty list
        // without invoking Gson.
        ArrayList<SearchKey> tmpList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(content)) {
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the generic element type, so Gson builds SearchKey
                // objects rather than generic maps.
                tmpList = gson.fromJson(content, new TypeToken<ArrayList<SearchKey>>() {
                }.getType());
                // Gson returns null for JSON text such as "null", so this check keeps the method
                // from ever returning null.
                if (tmpList == null) {
                    tmpList = new ArrayList<>();
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Malformed stored JSON is logged and replaced with an empty list. The bad text stays
            // stored until the next setSearchHistory.
            tmpList = new ArrayList<>();
        }
        return tmpList;
    }

    /**
     * 记录上次登录渠道
     **/
    public static String getLastLoginWay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Returns "0" when no login way has been recorded.
        return prefs.getString("KEY_LAST_LOGIN_WAY", "0");
    }

    public static void setLastLoginWay(Context context, String way) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_LAST_LOGIN_WAY", way);
        prefs.apply();
    }

    /**
     * 记录登录 user_id
     **/
    public static void setLastLoginUserId(Context context, String user_id) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_LAST_LOGIN_USERID", user_id);
        prefs.apply();
    }

    public static String getStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_START", "");
    }

    public static void setStart(Context context, String url) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_START", url);
        prefs.apply();
    }

    /**
     * 我的团队数据
     **/
    public static void setMyTeamNew(Context context, String content) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        // Per-user key, formed by appending AccountUtil.getUserId to the key name. No getter for
        // it is defined in this class.
        prefs.putString("KEY_MY_TEAM_NEW" + AccountUtil.getUserId(), content);
        prefs.apply();
    }

    public static String getContacts(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Reads the contacts text stored for the current user id. Returns an empty string when
        // none has been stored under that id.
        return prefs.getString("KEY_CONTACTS" + AccountUtil.getUserId(), "");
    }

    public static void setContacts(Context context, String content) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_CONTACTS" + AccountUtil.getUserId(), content);
        prefs.apply();
    }

    public static int getContactsNum(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Per-user count, defaulting to 0, stored under the same suffix scheme as the contacts
        // text.
        return prefs.getInt("KEY_CONTACTS_NUM" + AccountUtil.getUserId(), 0);
    }

    public static void setContactsNum(Context context, int num) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("KEY_CONTACTS_NUM" + AccountUtil.getUserId(), num);
        prefs.apply();
    }

    /**
     * 是否有so 缺失
     **/
    public static boolean isHasSo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to false until setHasSo stores a value.
        return prefs.getBoolean("KEY_HAS_SO", false);
    }

    public static void setHasSo(Context context, boolean isHasSo) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_HAS_SO", isHasSo);
        prefs.apply();
    }

    /**
     * 是否有 HTTP 错误
     **/
    public static boolean isHasHttpError(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to false until setHasHttpError stores a value.
        return prefs.getBoolean("KEY_HAS_HTTP_ERROR", false);
    }

    public static void setHasHttpError(Context context, boolean error) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_HAS_HTTP_ERROR", error);
        prefs.apply();
    }

    /**
     * 播放历史，最多 50 条，循环存储
     **/
    public static List<String> videoHistory = null;

    /**
     * Replaces the static videoHistory list with a fresh read of the "save" ring, newest entry
     * first. readVideoHistory returns a list in every case, so videoHistory is non-null afterward.
     */
    public static void loadVideoHistory(Context context) {
        videoHistory = readVideoHistory(context);
        if (videoHistory == null) {
            videoHistory = new ArrayList<String>();
        }
    }

    /**
     * Writes url into the ring at the current pointer, but does not add it to the in-memory
     * videoHistory list. That list stays stale until the next loadVideoHistory.
     */
    private static void addVideoPath(Context context, String url) {
        if (videoHistory == null) {
            videoHistory = new ArrayList<String>();
        }
        writeVideoPath(url, context);
    }

    /**
     * Moves a repeated entry to the front: an existing entry with the same title is removed first,
     * then url is written as the newest slot. Example: [C, B, A] plus B2, titled like B, becomes
     * [B2, C, A].
     */
    public static void addVideoHistory(String url) {
        loadVideoHistory(GlobalApplication.getAppContext());
        // With an empty history, the duplicate check is skipped and url goes straight into the
        // ring.
        if (videoHistory.size() > 0) {
            Map<String, String> videoHistoryMap = new HashMap<String, String>();
            for (String historyUrl : videoHistory) {
                if (!TextUtils.isEmpty(historyUrl)) {
                    // Entries are keyed by the title that Videoinfo.fromJson reads. If two stored
                    // entries share a title, only the later one in list order stays in this lookup
                    // map.
                    videoHistoryMap.put(Videoinfo.fromJson(historyUrl).title, historyUrl);
                }
            }

            // The empty check only guards the duplicate lookup. The write below still runs for an
            // empty url.
            if (!TextUtils.isEmpty(url)) {

                Videoinfo info = Videoinfo.fromJson(url);

                if (videoHistoryMap.size() > 0 && videoHistoryMap.containsKey(info.title)) {
                    // Matching is by title, not by the whole string, so an entry whose JSON
                    // differs but whose title is the same is removed. removeVideoHistory reloads
                    // the ring on its own.
                    removeVideoHistory(url);
                }
            }
        }
        // Written after any removal, so it lands in the next slot after the rewritten entries and
        // is read back first.
        addVideoPath(GlobalApplication.getAppContext(), url);
    }

    /**
     * Rebuilds the ring without the entry whose title matches url. When no title matches, nothing
     * is cleared or written.
     */
    public static void removeVideoHistory(String url) {
        if (!TextUtils.isEmpty(url)) {
            loadVideoHistory(GlobalApplication.getAppContext());
            if (videoHistory.size() > 0) {
                Map<String, String> videoHistoryMap = new LinkedHashMap<String, String>();
                // The list is newest first, so walking it backward inserts titles oldest first
                // into the LinkedHashMap. A repeated title keeps its older position but takes the
                // newer value.
                for (int i = videoHistory.size() - 1; i >= 0; i--) {
                    String historyUrl = videoHistory.get(i);
                    videoHistoryMap.put(Videoinfo.fromJson(historyUrl).title, historyUrl);
                }

                Videoinfo info = Videoinfo.fromJson(url);

                // Example: loaded [C, B, A] with B's title removed leaves the map {A, C}.
                if (videoHistoryMap.size() > 0 && videoHistoryMap.containsKey(info.title)) {
                    videoHistoryMap.remove(info.title);

                    // Clearing also removes the "point" key, so the rewrite starts at slot 0 and
                    // the pointer ends at the map size.
                    clearVideoHistory(GlobalApplication.getAppContext());
                    Iterator keys = videoHistoryMap.keySet().iterator();
                    String title = "";
                    while (keys.hasNext()) {
                        title = (String) keys.next();
                        // Written oldest first, so the newest entry gets the highest slot.
                        // Continuing the example, path0=A, path1=C and point=2, which reads back
                        // as [C, A].
                        addVideoPath(GlobalApplication.getAppContext(), videoHistoryMap.get(title));
                    }
                }
            }
        }
    }

    /**
     * Reads the ring backward from the write pointer, so the result is ordered newest first.
     */
    private static List<String> readVideoHistory(Context context) {
        List<String> videoHistory = new ArrayList<String>();
        // The ring lives in its own "save" file, so clearVideoHistory can wipe it without touching
        // profile keys.
        SharedPreferences prefs = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        // point is the next slot to write. When all 50 slots are full, that slot holds the oldest
        // entry.
        int point = prefs.getInt("point", 0);
        int j = 0;
        // Makes 51 reads, so slot point is visited at both the start and the end. Example: point=3
        // with three entries reads 3, 2, 1, 0, 49, … 4, 3, giving [path2, path1, path0], because
        // the empty slots return null and are skipped.
        for (int i = point; j <= 50; ) {
            String history = prefs.getString("path" + i, null);
            if (history != null) {
                videoHistory.add(history);
            }
            // Steps backward and wraps from 0 to 49, since (0 + 50 - 1) % 50 is 49.
            if (i > 0)
                i--;
            else
                i = (i + 50 - 1) % 50;
            j++;

        }
        // Only a full ring yields 51 items, with the oldest entry first and again last. Dropping
        // index 0 leaves 50 entries, newest first and oldest last.
        if (videoHistory.size() > 50) {
            videoHistory.remove(0);
        }
        return videoHistory;
    }

    private static void writeVideoPath(String path, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        int point = prefs.getInt("point", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Overwrites slot point. Once 50 entries exist, this replaces the oldest one.
        editor.putString("path" + point, path);
        // The pointer advances modulo 50, so after slot 49 the next write goes to slot 0. For
        // example, point 49 becomes 0.
        point = (point + 1) % 50;
        editor.putInt("point", point);
        editor.apply();
    }

    private static void clearVideoHistory(Context context) {
        // Removes every path slot and the pointer from the "save" file. readVideoHistory then
        // returns an empty list.
        SharedPreferences.Editor editor = context.getSharedPreferences("save", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    public static int getUserAccountGold(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Per-user int with a default of 0; the key suffix comes from AccountUtil.getUserId.
        return prefs.getInt("KEY_USER_ACCOUNT_GLOD" + AccountUtil.getUserId(), 0);
    }

    public static void setUserAccountGold(Context context, int count) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("KEY_USER_ACCOUNT_GLOD" + AccountUtil.getUserId(), count);
        prefs.apply();
    }

    public static int getLastPayType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Per-user int with a default of 0. The setter's parameter is named count, but it holds
        // the pay type.
        return prefs.getInt("KEY_LAST_PAY_TYPE" + AccountUtil.getUserId(), 0);
    }

    public static void setLastPayType(Context context, int count) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("KEY_LAST_PAY_TYPE" + AccountUtil.getUserId(), count);
        prefs.apply();
    }

    public static int getThinProgress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Returns 20 when no value has been stored; the stored int is not range-checked.
        return prefs.getInt("KEY_THIN_PROGRESS", 20);
    }

    public static void setThinProgress(Context context, int count) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("KEY_THIN_PROGRESS", count);
        prefs.apply();
    }

    public static int getBrightenProgress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Returns 30 when no value has been stored.
        return prefs.getInt("KEY_BRIGHTEN_PROGRESS", 30);
    }

    public static void setBrightenProgress(Context context, int count) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("KEY_BRIGHTEN_PROGRESS", count);
        prefs.apply();
    }

    public static boolean isTipsShowdownXiuwu(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE);
        // Defaults to false until setTipsShowdownXiuwu stores a value.
        return prefs.getBoolean("KEY_TIPS_SHOWDOWN_XIUWU", false);
    }

    public static void setTipsShowdownXiuwu(Context context, boolean showed) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_TIPS_SHOWDOWN_XIUWU", showed);
        prefs.apply();
    }

    public static String getAtApi(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Pairs with setAtApi further down, which writes the same key. Returns an empty string
        // when nothing is stored.
        return prefs.getString("KEY_ISATAPI", "");
    }

    public static void setNewbieAd(Context context, String flag) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_IS_NEWBIE_AD", flag);
        prefs.apply();
    }

    public static String getNewbieAd(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Returns an empty string until setNewbieAd stores a flag.
        return prefs.getString("KEY_IS_NEWBIE_AD", "");
    }


    public static void setAtApi(Context context, String atApi) {
        // Writes the key read by getAtApi above.
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_ISATAPI", atApi);
        prefs.apply();
    }

    /*
    *存储当前相机位置
     */
    public static void setCameraPosition(Context context, String position) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_EXTRA_CAMERA_CURRENTPOSITION", position);
        prefs.apply();
    }

    public static String getCameraPosition(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Returns an empty string both before any write and after clearCameraPosition.
        return prefs.getString("KEY_EXTRA_CAMERA_CURRENTPOSITION", "");
    }

    public static void clearCameraPosition(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        // Uses remove rather than storing an empty string, so the key is absent and the getter
        // falls back to its default.
        prefs.remove("KEY_EXTRA_CAMERA_CURRENTPOSITION");
        prefs.apply();
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        // Shares the profile namespace. Writing a boolean under a key that a string getter reads
        // makes that getter throw ClassCastException.
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean(key, value);
        prefs.apply();
    }

    public static void setOneDayFirst(Context context, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_ONE_DAY_FIRST", text);
        prefs.apply();
    }

    public static String getOneDayFirst(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Returns an empty string until setOneDayFirst stores text.
        return prefs.getString("KEY_ONE_DAY_FIRST", "");
    }

    public static void markNewDiuOld(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        // One-way marker: it always writes the same fixed text, and no method here writes anything
        // else to this key.
        prefs.putString("KEY_IS_NEW_DIU", "old_diu");
        prefs.apply();
    }

    public static void markDanceTinySlide(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        // One-way marker. Once set to true, no method in this class resets it.
        prefs.putBoolean("KEY_DANCE_TINY_SLIDE", true);
        prefs.apply();
    }

    public static boolean isDanceTinySlide(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Defaults to false, so the slide counts as not done until markDanceTinySlide runs.
        return prefs.getBoolean("KEY_DANCE_TINY_SLIDE", false);
    }

    public static void setAdSplashConfig(Context context, String ad) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_AD_SPLASH_CONFIG", ad);
        prefs.apply();
    }

    public static String getAdSplashConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Returns the splash configuration as raw text, or an empty string when none is stored.
        return prefs.getString("KEY_AD_SPLASH_CONFIG", "");
    }

    public static void setPreEffectId(Context context, String ad) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_PRE_EFFECT_ID", ad);
        prefs.apply();
    }

    public static String getPreEffectId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_PRE_EFFECT_ID", "");
    }

    public static void setPreMp3Id(Context context, String ad) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_PRE_MP3_ID", ad);
        prefs.apply();
    }

    public static String getPreMp3Id(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_PRE_MP3_ID", "");
    }

    public static void setBeautyValue(Context context, String json) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        // Stored as opaque text; the parameter is named json, but nothing here parses or checks
        // it.
        prefs.putString("KEY_BEAUTY_VALUE", json);
        prefs.apply();
    }

    public static String getBeautyValue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_BEAUTY_VALUE", "");
    }

    public static void setThinBodyValue(Context context, int json) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putInt("KEY_THIN_BODY_VALU", json);
        prefs.apply();
    }

    public static int getThinBodyValue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Returns 0 when no value has been stored.
        return prefs.getInt("KEY_THIN_BODY_VALU", 0);
    }

    public static void setPreEffectIdAdImage(Context context, String ad) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_PRE_EFFECT_ID_4_ADIMAGE", ad);
        prefs.apply();
    }

    public static String getPreEffectIdAdImage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_PRE_EFFECT_ID_4_ADIMAGE", "");
    }

    public static void setPreMp3IdAdImage(Context context, String ad) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putString("KEY_PRE_MP3_ID_4_ADIMAGE", ad);
        prefs.apply();
    }

    public static String getPreMp3IdAdImage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        return prefs.getString("KEY_PRE_MP3_ID_4_ADIMAGE", "");
    }

    public static void markNewUserSurveyShowed(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        // One-way marker; this class has no method that sets it back to false.
        prefs.putBoolean("KEY_IS_NEW_USER_SURVEY_SHOWED", true);
        prefs.apply();
    }

    public static boolean isNewUserSurveyShowed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        return prefs.getBoolean("KEY_IS_NEW_USER_SURVEY_SHOWED", false);
    }

    /**
     * Writes false instead of removing the key, so isCompleteInformation returns false afterward
     * rather than its default.
     */
    public static void clearCompleteInformation(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean("KEY_COMPLETE_INFORMATION", false);
        prefs.apply();
    }

    public static boolean isCompleteInformation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(profilePrefName, Context.MODE_PRIVATE);
        // Defaults to true, so until clearCompleteInformation runs the information counts as
        // complete.
        return prefs.getBoolean("KEY_COMPLETE_INFORMATION", true);
    }
}
