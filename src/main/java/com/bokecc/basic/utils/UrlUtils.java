package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcConfig;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.BlueClickSpan;
import com.bokecc.dance.interfacepack.ClickableLinkSpan;
import com.bokecc.dance.interfacepack.OrangeClickSpan;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.Videoinfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL and text helpers. A relative path is joined to the image host (pictures, fonts, ads) or
 * the audio host (mp3 and download resources) stored in the preferences; a full http(s) URL
 * passes unchanged.
 */
public class UrlUtils {

    private static Context context() {
        return GlobalApplication.getAppContext();
    }

    private static String imageHost() {
        Context ctx = context();
        return ctx == null ? RpcConfig.imageHost : PreferenceUtils.getImageUrl(ctx);
    }

    private static String audioHost() {
        Context ctx = context();
        return ctx == null ? RpcConfig.audioHost : PreferenceUtils.getMp3Url(ctx);
    }

    private static String join(String host, String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        path = path.trim();
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        if (path.startsWith("//")) {
            return "https:" + path;
        }
        if (host == null) {
            host = "";
        }
        if (host.endsWith("/") && path.startsWith("/")) {
            return host + path.substring(1);
        }
        if (!host.endsWith("/") && !path.startsWith("/")) {
            return host + "/" + path;
        }
        return host + path;
    }

    public static String getFullUrl(String path) {
        return join(imageHost(), path);
    }

    public static String formatUrl(String path) {
        return join(imageHost(), path);
    }

    public static String getImageUrl(String path) {
        return join(imageHost(), path);
    }

    public static String normalizeUrl(String path) {
        return join(imageHost(), path);
    }

    public static String resolveImageUrl(String path) {
        return join(imageHost(), path);
    }

    public static String resolveUrl(String path) {
        return join(imageHost(), path);
    }

    public static String formatImageUrl(String path) {
        return join(imageHost(), path);
    }

    public static String formatPicUrl(String path) {
        return join(imageHost(), path);
    }

    public static String toImageUrl(String path) {
        return join(imageHost(), path);
    }

    public static String getPicUrl(String path) {
        return join(imageHost(), path);
    }

    public static String getAdUrl(String path) {
        return join(imageHost(), path);
    }

    public static String getResourceUrl(String path) {
        return join(audioHost(), path);
    }

    public static String buildUrl(String path) {
        return join(audioHost(), path);
    }

    public static String getDownloadUrl(String path) {
        return join(audioHost(), path);
    }

    public static String getMp3Url(String path) {
        return join(audioHost(), path);
    }

    public static String getUrlKey(String path) {
        return join(audioHost(), path);
    }

    public static String toTaskId(String path) {
        return join(audioHost(), path);
    }

    public static String toSecureUrl(String url) {
        if (url != null && url.startsWith("http://")) {
            return "https://" + url.substring("http://".length());
        }
        return url;
    }

    /**
     * Appends an image-size suffix such as "!s640" once.
     */
    public static String appendSuffix(String url, String suffix) {
        if (TextUtils.isEmpty(url) || url.endsWith(suffix)) {
            return url;
        }
        return url + suffix;
    }

    private static String appendQuery(String url, String query) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public static String appendAdParams(String url) {
        return appendQuery(getAdUrl(url), "from=ad");
    }

    /**
     * Tags a web page opened from the app with the page (source) and the module that opened it.
     */
    public static String appendSourceParams(String url, String source, String module) {
        return appendQuery(url, "source=" + source + "&client_module=" + module);
    }

    public static String addSourceParams(String url, String source, String module) {
        return appendSourceParams(url, source, module);
    }

    public static String appendSource(String url, String source, String module) {
        return appendSourceParams(url, source, module);
    }

    public static String buildH5Url(String url, String source, String module) {
        return appendSourceParams(url, source, module);
    }

    public static String getH5ActiveUrl(String id, String title, String tabName) {
        return appendSourceParams(getShareHost() + "/active.php?id=" + id, title, tabName);
    }

    private static String getShareHost() {
        Context ctx = context();
        String host = ctx == null ? "" : PreferenceUtils.getShareHost(ctx);
        if (TextUtils.isEmpty(host)) {
            host = imageHost();
        }
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /**
     * The share page the server configured (share_url), for the given video.
     */
    public static String getVideoUrl(String vid) {
        Context ctx = context();
        String page = ctx == null ? "" : PreferenceUtils.getShareUrl(ctx);
        return appendQuery(join(getShareHost(), page), "vid=" + vid);
    }

    public static String buildShareUrl(String title, String vid, String siteid, String from, String client) {
        return getVideoUrl(vid) + "&siteid=" + siteid + "&title=" + encode(title) + "&from=" + from
                + "&client=" + client;
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "utf-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    public static boolean isBlank(String text) {
        return isEmpty(text) || text.trim().length() == 0;
    }

    public static String formatTitle(String title) {
        if (isEmpty(title)) {
            return "";
        }
        return title.replace("&quot;", "\"").replace("&#039;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&").trim();
    }

    public static String formatName(String name) {
        return formatTitle(name);
    }

    public static String formatText(String text) {
        return formatTitle(text);
    }

    /**
     * 12345 becomes "1.2万"; smaller counts and non-numbers are shown as they are, empty as "0".
     */
    public static String formatCount(String count) {
        if (isEmpty(count)) {
            return "0";
        }
        try {
            long value = Long.parseLong(count.trim());
            if (value >= 10000) {
                return new DecimalFormat("0.#").format(value / 10000.0) + "万";
            }
            return String.valueOf(value);
        } catch (NumberFormatException e) {
            return count;
        }
    }

    public static String formatNumber(String count) {
        return formatCount(count);
    }

    public static String formatDecimal(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * "12.5M" becomes "12.5": everything from the first character that is not part of a number.
     */
    public static String stripUnit(String size) {
        if (size == null) {
            return "0";
        }
        Matcher m = Pattern.compile("^\\s*([0-9]*\\.?[0-9]+)").matcher(size);
        return m.find() ? m.group(1) : "0";
    }

    public static String padNumber(String number, int length) {
        StringBuilder sb = new StringBuilder(number == null ? "" : number);
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && text.matches("[0-9]+");
    }

    /**
     * Letters (Chinese included), digits, "_" and "-" only.
     */
    public static boolean isLegalInput(String text) {
        return !TextUtils.isEmpty(text) && text.matches("[\\u4e00-\\u9fa5A-Za-z0-9_\\-]+");
    }

    public static boolean isValidName(String name) {
        return isLegalInput(name);
    }

    public static boolean isInvalidUrl(String text) {
        return !isLegalInput(text);
    }

    /**
     * A user page opens from the player unless it belongs to the user whose page the player was
     * opened from (intouid); then the player closes and that page shows again.
     */
    public static boolean isOtherUser(Videoinfo info, String uid) {
        return info == null || !String.valueOf(info.intouid).equals(uid);
    }

    public static boolean canOpenUserPage(Videoinfo info, String uid) {
        return isOtherUser(info, uid);
    }

    public static boolean isOwnVideo(Videoinfo info, String uid) {
        return isOtherUser(info, uid);
    }

    /**
     * Shows a comment. A reply shows "回复 name: content" (or "name: recontent" for the quoted
     * line) with the name as a link handing the user id to the listener.
     */
    public static void setLinkText(Activity activity, Comment comment, TextView textView, boolean isReply,
                                   boolean isQuote, ClickableLinkSpan.OnLinkClickListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String name = null;
        String uid = null;
        String content;
        if (isQuote) {
            name = comment.rename;
            uid = comment.reuid;
            content = comment.recontent;
        } else {
            content = comment.content;
            if (isReply) {
                builder.append("回复 ");
                name = comment.rename;
                uid = comment.reuid;
            }
        }
        if (!TextUtils.isEmpty(name)) {
            int start = builder.length();
            builder.append(name);
            builder.setSpan(new ClickableLinkSpan(activity, listener, uid), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(": ");
        }
        builder.append(formatTitle(decode(content)));
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows "name : #activity# text": the name links to the user, a leading "#...#" (when
     * clickable) to the activity and every "@name" to that user.
     */
    public static void setActivityText(boolean isClickable, Activity activity, String atName, String text,
                                       TextView textView, ClickableLinkSpan.OnLinkClickListener nameListener,
                                       OrangeClickSpan.OnSpanClickListener activityListener,
                                       BlueClickSpan.OnBlueSpanClickListener atListener) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (!TextUtils.isEmpty(atName) && text.startsWith(atName)) {
            builder.setSpan(new ClickableLinkSpan(activity, nameListener, atName), 0, atName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isClickable) {
                int start = atName.length();
                int end = text.indexOf('#', start + 1);
                end = end < 0 ? text.length() : end + 1;
                builder.setSpan(new OrangeClickSpan(activity, activityListener, text.substring(start, end)),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        Matcher m = Pattern.compile("@([^\\s@:：]+)").matcher(text);
        while (m.find()) {
            builder.setSpan(new BlueClickSpan(activity, atListener, m.group(1)), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
