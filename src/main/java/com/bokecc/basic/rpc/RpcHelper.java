/*
 * Wraps the app's server calls. Each public method builds a list of name/value pairs in a private
 * builder, sends it through a request method inherited from RpcClient, and turns the reply into a
 * model, a flag or the raw string. Most replies count as successful only when their "code" field
 * is "0", and their payload is read from "datas". Most methods print any exception and rethrow it
 * wrapped in RpcException. activate also spreads the start-up reply over PreferenceUtils, the
 * saved account and DownloadConfig.levelNames, and getVideoList writes three feeds into the
 * object-file cache. The multipart builders return entities for a later upload, and the ad and
 * tracking builders send device details read through the stored application context.
 */
package com.bokecc.basic.rpc;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.MapUtil;
import com.bokecc.basic.utils.Md5Util;
import com.bokecc.basic.utils.ObjectFileUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.activity.VideoCropActivity;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.ActivcateModel;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.AdviewModel;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.LinkActiveModel;
import com.bokecc.dance.models.TalentVideoinfo;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.models.WLKModel;
import com.bokecc.dance.models.statistics.VideoDisplayModel;
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.bokecc.dance.sdk.DownloadConfig;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.sdk.mobile.util.HttpUtil;
import com.bokecc.tinyvideo.fragment.TinyVideoRecordFragment;
import com.ixdatia.datasdk.model.Account;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of RpcClient with a single shared instance. The Context it stores in the inherited
 * mContext is what the device-detail builders near the end query for network type, operator,
 * screen size and package name.
 */
public class RpcHelper extends RpcClient {

	/**
	 * Created lazily by getInstance and never cleared, so one object serves every caller for the
	 * life of the process.
	 */
	private static RpcHelper instance;

	/**
	 * Private, so instances come only from getInstance. It stores the given context in mContext,
	 * which buildWlkParams, buildLinkParams and buildAdviewParams read when they add device
	 * fields.
	 */
	private RpcHelper(Context context) {
		super();
		mContext = context;
	}

	/**
	 * The first call decides which context is kept. Later calls ignore ctx and return the same
	 * object. Only the application context of ctx is stored, so the shared instance does not keep
	 * the caller's component alive.
	 */
	public static RpcHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new RpcHelper(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Sends the login request and returns an Account parsed from the "datas" text when "code" is
	 * "0", or null for any other code. org.json's optString gives an empty string, never null, for
	 * a missing key, so a reply without "code" also returns null. Every failure is printed and
	 * rethrown as RpcException, including an ApiException from the request and a JSON parse error.
	 */
	public Account login(String type, String ac, String openid, String name,
                         String pwd, String avatar, String zone, String unionid)
            throws ApiException, RpcException {
        Account acount = null;
        try {
            String response = buildLoginParams(type, ac, openid, name, pwd,
                    avatar, zone, unionid);
            String jcc = new JSONObject(response).optString("code");
            String jdata = new JSONObject(response).optString("datas");
            // The null test never fails, because optString returns "" rather than null. Only the
            // equals check decides whether the account is built.
            if (jcc != null && jcc.equals("0")) {
                acount = Account.fromJson(jdata);
            }
            return acount;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    /**
     * Sends mod "user" with type and ac exactly as given. type must be non-null because it is
     * compared with equals. openid, pwd, avatar, unionid and zone are added only when non-empty,
     * so a null or "" value is left out of the request entirely.
     */
    private String buildLoginParams(String type, String ac, String openid,
                                    String name, String pwd, String avatar, String zone, String unionid)
            throws ApiException, RpcException, ConnectTimeoutException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "user"));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("ac", ac));
        if (!TextUtils.isEmpty(openid)) {
            params.add(new BasicNameValuePair("openid", openid));
        }
        // Type "3" sends the name argument under the key mobile and omits name. For example type
        // "3" with name "abc" sends mobile=abc. Any other type sends name=abc instead.
        if (type.equals("3")) {
            params.add(new BasicNameValuePair("mobile", name));
        } else {
            params.add(new BasicNameValuePair("name", name));
        }
        if (!TextUtils.isEmpty(pwd)) {
            params.add(new BasicNameValuePair("pwd", pwd));
        }
        if (!TextUtils.isEmpty(avatar)) {
            params.add(new BasicNameValuePair("avatar", avatar));
        }
        if (!TextUtils.isEmpty(unionid)) {
            params.add(new BasicNameValuePair("unionid", unionid));
        }
        if (!TextUtils.isEmpty(zone)) {
            // Only zone goes through UrlUtils.encode before it is added. Every other value enters
            // the pair list as given.
            params.add(new BasicNameValuePair("zone", UrlUtils.encode(zone)));
        }
        // Returns requestGet's reply unchanged. Checking the code and parsing are left to login.
        String response = requestGet(params);
        return response;
    }

    /**
     * Chooses the request by ac, parses the whole reply into VideoinfoRequestData when "code" is
     * "0", and caches the datas text for three feeds. For any other code it returns the empty
     * object created first, never null, so an error code and an empty page both reach the caller
     * as an empty object.
     */
    public Videoinfo.VideoinfoRequestData getVideoList(String ac,
                                                       String child_category, int page, String endid, String endtime)
            throws ApiException, RpcException, ConnectTimeoutException {

        Videoinfo.VideoinfoRequestData requestData = new Videoinfo.VideoinfoRequestData();
        try {
            String response;
            switch (ac) {
                case "lists":
                    // For ac "lists" it returns getFavVideos for the current user id at once.
                    // Neither the parse below nor the caching runs for that case.
                    return getFavVideos(ac, page, AccountUtil.getUserId());
                case "vplay_recomm":
                    // The recommendation request is built with empty lastId and suid strings. Only
                    // child_category and page come from the caller.
                    response = buildRecommParams(child_category, "", "", page);
                    break;
                default:
                    response = buildVideoListParams(ac, page, endid, endtime);
                    break;
            }
            String jcc = new JSONObject(response).optString("code");
            String data = null;
            // optString never returns null, so data != null holds whenever the code is "0". The
            // inner check does not catch a missing "datas" key.
            if (jcc != null && jcc.equals("0")) {
                data = new JSONObject(response).optString("datas");
                if (data != null) {
                    // Parses the full reply, not only the datas text, so VideoinfoRequestData can
                    // read the top-level fields as well as the list.
                    requestData = JSON.parseObject(response, Videoinfo.VideoinfoRequestData.class);
                    // 0: today, 1: news, 2: hot
                    int cacheType = 0;
                    // Maps ac to a cache slot: "today" gives 0, "news" gives 1, "hot" gives 2,
                    // anything else gives -1. -1 matches no case in the next switch, so nothing is
                    // written. For example ac "news" stores the datas text under
                    // CACHE_KEY_DANCE_NEWS.
                    switch (ac) {
                        case "today":
                            cacheType = 0;
                            break;
                        case "news":
                            cacheType = 1;
                            break;
                        case "hot":
                            cacheType = 2;
                            break;
                        default:
                            cacheType = -1;
                            break;
                    }
                    switch (cacheType) {
                        case 0:
                            // Only the raw datas string is cached, replacing whatever the same key
                            // held before. A page-2 fetch of "today" overwrites the page-1 cache
                            // in the same way.
                            ObjectFileUtils.saveString(data, "CACHE_KEY_DANCE_TODAY");
                            break;
                        case 1:
                            ObjectFileUtils.saveString(data, "CACHE_KEY_DANCE_NEWS");
                            break;
                        case 2:
                            ObjectFileUtils.saveString(data, "CACHE_KEY_DANCE_HOT");
                            break;
                    }
                }
            }
            return requestData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    /**
     * Sends mod "search" with ac fixed to vplay_recomm. The lastId argument travels as suid and
     * the suid argument as key, so getVideoList's call with two empty strings sends both as empty
     * values. child_category and the page number are sent as given.
     */
    private String buildRecommParams(String child_category, String lastId, String suid, int page)
            throws ApiException, RpcException, ConnectTimeoutException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The log labels match the request keys, not the argument names: the value shown after
        // "suid:" is lastId.
        Log.i("RPCHelper", "cid : " + child_category + "  suid: " + lastId + "  key :" + suid);
        params.add(new BasicNameValuePair("mod", "search"));
        params.add(new BasicNameValuePair("ac", "vplay_recomm"));
        params.add(new BasicNameValuePair("child_category", child_category));
        params.add(new BasicNameValuePair("suid", lastId));
        params.add(new BasicNameValuePair("key", suid));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        String response = requestGet(params);
        return response;
    }

    /**
     * With ac vplay_recomm it sends only mod search, ac and page. Any other ac goes to mod video
     * with page, endid and endtime, all added as given, null values included.
     */
    private String buildVideoListParams(String ac, int page, String endid,
                                        String endtime) throws ApiException, RpcException,
            ConnectTimeoutException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (ac.equals("vplay_recomm")) {
            params.add(new BasicNameValuePair("mod", "search"));
            params.add(new BasicNameValuePair("ac", ac));
            params.add(new BasicNameValuePair("page", String.valueOf(page)));
        } else {
            params.add(new BasicNameValuePair("mod", "video"));
            params.add(new BasicNameValuePair("ac", ac));
            params.add(new BasicNameValuePair("page", String.valueOf(page)));
            params.add(new BasicNameValuePair("endid", endid));
            params.add(new BasicNameValuePair("endtime", endtime));
        }
        String response = requestGet(params);
        return response;
    }

    /**
     * Fetches a search page. On code "0" the whole reply goes to VideoinfoRequestData.fromjson
     * rather than fastjson. Any other code returns the empty object, and any failure becomes
     * RpcException.
     */
    public Videoinfo.VideoinfoRequestData getAllVideos(String key, String ac, int page)
            throws ApiException, RpcException, ConnectTimeoutException {
        Videoinfo.VideoinfoRequestData requestData = new Videoinfo.VideoinfoRequestData();
        try {
            String response = buildAllVideoParams(key, ac, page);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                String data = new JSONObject(response).optString("datas");
                if (data != null) {
                    requestData = Videoinfo.VideoinfoRequestData.fromjson(response);
                }
            }
            return requestData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    private String buildAllVideoParams(String key, String ac, int page)
            throws ApiException, RpcException, ConnectTimeoutException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "search"));
        params.add(new BasicNameValuePair("ac", "all_video"));
        // The caller's ac argument is sent under the key type. The ac key itself is always
        // all_video.
        params.add(new BasicNameValuePair("type", ac));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("key", key));
        String response = requestGet(params);
        return response;
    }

    /**
     * Fetches one page from mod fav for the given uid. The result rules are the same as
     * getVideoList's without the caching: parsed with fastjson on code "0", the empty object
     * otherwise, and RpcException on any failure.
     */
    public Videoinfo.VideoinfoRequestData getFavVideos(String ac, int page, String uid)
            throws ApiException, RpcException, ConnectTimeoutException {
        Videoinfo.VideoinfoRequestData requestData = new Videoinfo.VideoinfoRequestData();
        try {
            String response = buildFavParams(ac, page, uid);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                String data = new JSONObject(response).optString("datas");
                if (data != null) {
                    requestData = JSON.parseObject(response, Videoinfo.VideoinfoRequestData.class);
                }
            }
            return requestData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    private String buildFavParams(String ac, int page, String uid)
            throws ApiException, RpcException, ConnectTimeoutException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "fav"));
        params.add(new BasicNameValuePair("ac", ac));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        // The user id is sent under the key suid.
        params.add(new BasicNameValuePair("suid", uid));
        String response = requestGet(params);
        return response;
    }

    // 上传播放速度
    public boolean reportPlaySpeed(VideoPlaySpeedModel model) throws ApiException, RpcException,
            ConnectTimeoutException {
        // Returns true only when the reply's code is "0". Any other code gives false. A reply that
        // cannot be parsed as JSON, or any other failure, surfaces as RpcException.
        boolean boo = false;

        try {
            String response = buildPlaySpeedParams(model);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                boo = true;
            }

            return boo;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

    }

    /**
     * Copies the model into emptylog/video_play_speed pairs and renames some fields: online
     * becomes isonline, old_ac becomes old_activity, new_ac becomes new_activity, and isnew
     * becomes isnew_user. Every field is sent even when null. model itself must be non-null.
     */
    private String buildPlaySpeedParams(VideoPlaySpeedModel model) throws ApiException, RpcException,
            ConnectTimeoutException {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("mod", "emptylog"));
        params.add(new BasicNameValuePair("ac", "video_play_speed"));
        params.add(new BasicNameValuePair("vid", model.vid));
        params.add(new BasicNameValuePair("rate", model.rate));
        params.add(new BasicNameValuePair("action", model.action));
        params.add(new BasicNameValuePair("isonline", model.online));
        params.add(new BasicNameValuePair("percent", model.percent));
        params.add(new BasicNameValuePair("isdownload", model.isdownload));
        params.add(new BasicNameValuePair("videotype", model.videotype));
        params.add(new BasicNameValuePair("old_activity", model.old_ac));
        params.add(new BasicNameValuePair("new_activity", model.new_ac));
        params.add(new BasicNameValuePair("isnew_user", model.isnew));
        params.add(new BasicNameValuePair("buffertime", model.buffertime));
        params.add(new BasicNameValuePair("cdn_source", model.cdn_source));
        params.add(new BasicNameValuePair("ishigh", model.ishigh));
        params.add(new BasicNameValuePair("playtime", model.playtime));
        params.add(new BasicNameValuePair("playid", model.playid));
        params.add(new BasicNameValuePair("source", model.source));
        params.add(new BasicNameValuePair("client_module", model.client_module));
        params.add(new BasicNameValuePair("lite", model.lite));
        // user_role is read from AccountUtil when the request is built, not taken from the model,
        // so it reflects the account at send time.
        params.add(new BasicNameValuePair("user_role", AccountUtil.getUserRoleType()));

        String response = requestGet(params);
        return response;

    }

    public boolean reportBuffer(String buffertime, String rate, String action,
                                String vid, String ishigh, String cdn_source)
            throws ApiException, RpcException, ConnectTimeoutException {
        // Unlike the other boolean reports, it checks for an empty reply first and returns false
        // without parsing it. Otherwise it returns true only for code "0", and parse failures
        // become RpcException.
        boolean boo = false;

        try {
            String response = buildBufferParams(buffertime, rate, action, vid,
                    ishigh, cdn_source);

            if (!TextUtils.isEmpty(response)) {
                String jcc = new JSONObject(response).optString("code");
                if (jcc != null && jcc.equals("0")) {
                    boo = true;
                }
            }

            return boo;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    private String buildBufferParams(String buffertime, String rate,
                                     String action, String vid, String ishigh, String cdn_source)
            throws ApiException, RpcException, ConnectTimeoutException {

        // Sent to emptylog/video_buffer. The pair order differs from the argument order, but each
        // value lands under the key of its own name, so only the method's argument order matters
        // to callers.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "emptylog"));
        params.add(new BasicNameValuePair("ac", "video_buffer"));
        params.add(new BasicNameValuePair("rate", rate));
        params.add(new BasicNameValuePair("buffertime", buffertime));
        params.add(new BasicNameValuePair("action", action));
        params.add(new BasicNameValuePair("vid", vid));
        params.add(new BasicNameValuePair("ishigh", ishigh));
        params.add(new BasicNameValuePair("cdn_source", cdn_source));

        String response = requestGet(params);
        return response;

    }

    public boolean reportDownloadFail(String vid, String ishigh,
                                      String cdn_source, String rate,
                                      String down_fail_time, String content)
            throws ApiException, RpcException, ConnectTimeoutException {
        // Reports a failed download. It returns true only for code "0" and wraps any failure,
        // including a non-JSON reply, in RpcException.
        boolean boo = false;

        try {
            String response = buildDownloadFailParams(vid, ishigh, cdn_source, rate, down_fail_time, content);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                boo = true;
            }
            return boo;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

    }

    private String buildDownloadFailParams(String vid, String ishigh,
                                           String cdn_source, String rate, String down_fail_time, String content)
            throws ApiException, RpcException, ConnectTimeoutException {

        // All six values are sent under emptylog/download_fail exactly as given, empty or null
        // ones included.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "emptylog"));
        params.add(new BasicNameValuePair("ac", "download_fail"));
        params.add(new BasicNameValuePair("vid", vid));
        params.add(new BasicNameValuePair("ishigh", ishigh));
        params.add(new BasicNameValuePair("cdn_source", cdn_source));
        params.add(new BasicNameValuePair("rate", rate));
        params.add(new BasicNameValuePair("down_fail_time", down_fail_time));
        params.add(new BasicNameValuePair("content", content));

        String response = requestGet(params);
        return response;

    }

    // 离线速度
    public boolean reportCdnSpeed(String vid, String ishigh,
                                  String download_start, String download_stop,
                                  String cdn_source, String lite)
            throws ApiException, RpcException, ConnectTimeoutException {
        // Reports the download speed to the CDN. It returns true only for code "0" and rethrows
        // any failure as RpcException. download_start and download_stop are passed as strings and
        // are not checked or converted here.
        boolean boo = false;

        try {
            String response = buildCdnSpeedParams(vid, ishigh, download_start,
                    download_stop, cdn_source, lite);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                boo = true;
            }
            return boo;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

    }

    private String buildCdnSpeedParams(String vid, String ishigh,
                                       String download_start, String download_stop,
                                       String cdn_source, String lite) throws ApiException,
            RpcException, ConnectTimeoutException {

        // Posts to emptylog/cdn_download_speed. lite is forwarded unchanged next to the CDN source
        // and quality flag.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "emptylog"));
        params.add(new BasicNameValuePair("ac", "cdn_download_speed"));
        params.add(new BasicNameValuePair("vid", vid));
        params.add(new BasicNameValuePair("ishigh", ishigh));
        params.add(new BasicNameValuePair("download_start", download_start));
        params.add(new BasicNameValuePair("download_stop", download_stop));
        params.add(new BasicNameValuePair("cdn_source", cdn_source));
        params.add(new BasicNameValuePair("lite", lite));
        String response = requestGet(params);
        return response;

    }

    // 播放失败
    public boolean reportPlayError(String vid, String ishigh,
                                   String cdn_source, String rate,
                                   String error_code, String extra_code)
            throws ApiException, RpcException, ConnectTimeoutException {
        // Reports a playback error. It returns true only when the reply's code is "0" and turns
        // every failure into RpcException.
        boolean boo = false;

        try {
            String response = buildPlayErrorParams(vid, ishigh, cdn_source,
                    rate, error_code, extra_code);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                boo = true;
            }
            return boo;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

    }

    private String buildPlayErrorParams(String vid, String ishigh,
                                        String cdn_source, String rate, String error_code,
                                        String extra_code) throws ApiException, RpcException,
            ConnectTimeoutException {

        // error_code and extra_code are sent as separate string pairs under emptylog/play_error,
        // with no check or merging.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "emptylog"));
        params.add(new BasicNameValuePair("ac", "play_error"));
        params.add(new BasicNameValuePair("vid", vid));
        params.add(new BasicNameValuePair("ishigh", ishigh));
        params.add(new BasicNameValuePair("cdn_source", cdn_source));
        params.add(new BasicNameValuePair("rate", rate));
        params.add(new BasicNameValuePair("error_code", error_code));
        params.add(new BasicNameValuePair("extra_code", extra_code));

        String response = requestGet(params);
        return response;

    }

    // 自动分流日志接口
    public boolean reportCdnSwitch(String vid, String ishigh,
                                   String fail_cdn_source, String new_cdn_source)
            throws ApiException, RpcException, ConnectTimeoutException {
        // Records a switch from one CDN source to another. It returns true only for code "0", and
        // failures become RpcException.
        boolean boo = false;

        try {
            String response = buildCdnSwitchParams(vid, ishigh, fail_cdn_source,
                    new_cdn_source);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                boo = true;
            }
            return boo;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

    }

    private String buildCdnSwitchParams(String vid, String ishigh,
                                        String fail_cdn_source, String new_cdn_source)
            throws ApiException, RpcException, ConnectTimeoutException {

        // Both the failing and the new source are sent under emptylog/cdn_switch, so the server
        // sees the pair of sources in one request.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "emptylog"));
        params.add(new BasicNameValuePair("ac", "cdn_switch"));
        params.add(new BasicNameValuePair("vid", vid));
        params.add(new BasicNameValuePair("ishigh", ishigh));
        params.add(new BasicNameValuePair("fail_cdn_source", fail_cdn_source));
        params.add(new BasicNameValuePair("new_cdn_source", new_cdn_source));

        String response = requestGet(params);
        return response;

    }

    public boolean reportSearchClick(String page, String position, String vid,
                                     String keyword, String source, String type, String client_module, String uid, String cuid)
            throws ApiException, RpcException, ConnectTimeoutException {
        // Logs a click on a search result. It returns true only for code "0" and rethrows failures
        // as RpcException.
        boolean boo = false;

        try {
            String response = buildSearchClickParams(page, position, vid, keyword, source, type, client_module, uid, cuid);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                boo = true;
            }
            return boo;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

    }

    private String buildSearchClickParams(String page, String position, String vid,
                                          String keyword, String source, String type, String client_module, String uid, String cuid)
            throws ApiException, RpcException, ConnectTimeoutException {

        // The keyword argument travels as key. page and position arrive already as strings and are
        // sent unchanged. uid and cuid are both forwarded as given.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "emptylog"));
        params.add(new BasicNameValuePair("ac", "search_onclick"));
        params.add(new BasicNameValuePair("position", position));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("vid", vid));
        params.add(new BasicNameValuePair("key", keyword));
        params.add(new BasicNameValuePair("source", source));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("client_module", client_module));
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("cuid", cuid));
        String response = requestGet(params);
        return response;

    }

    public TalentVideoinfo.Infos getTalentInfos(String vid, String puid)
            throws ApiException, RpcException, ConnectTimeoutException {

        // Returns the default Infos object when the code is not "0". Unlike the list getters, it
        // hands only the datas text to Infos.fromJson, not the whole reply.
        TalentVideoinfo.Infos infos = new TalentVideoinfo.Infos();

        try {
            String response = buildTechInfoParams(vid, puid);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                String data = new JSONObject(response).optString("datas");
                if (data != null) {
                    infos = TalentVideoinfo.Infos.fromJson(data);
                }
            }
            return infos;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

    }

    private String buildTechInfoParams(String vid, String puid)
            throws ApiException, RpcException, ConnectTimeoutException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "video"));
        params.add(new BasicNameValuePair("ac", "techinfo_new"));
        params.add(new BasicNameValuePair("vid", vid));
        // The puid argument is sent under the key pc_uid.
        params.add(new BasicNameValuePair("pc_uid", puid));
        String response = requestGet(params);
        return response;
    }

    public TalentVideoinfo.TalentVideoinfoRequestData getTalentVideos(String ac, String pid,
                                                                      int order, int page, int degree, int teach, String key, String techname)
            throws ApiException, RpcException, ConnectTimeoutException {

        // Fetches a page of talent videos. It parses the whole reply with fastjson on code "0",
        // returns the empty request-data object for other codes, and wraps failures in
        // RpcException.
        TalentVideoinfo.TalentVideoinfoRequestData requestData = new TalentVideoinfo.TalentVideoinfoRequestData();

        try {
            String response = buildTalentParams(ac, pid, order, page, degree, teach, key, techname);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                String data = new JSONObject(response).optString("datas");
                if (data != null) {
                    requestData = JSON.parseObject(response, TalentVideoinfo.TalentVideoinfoRequestData.class);
                }
            }
            return requestData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

    }

    private String buildTalentParams(String ac, String pid, int order, int page,
                                     int degree, int teach, String key, String techname)
            throws ApiException, RpcException, ConnectTimeoutException {
        // order and page are always sent. degree and teach are dropped when 0, and pid when empty.
        // key and techname are added together only when key is non-empty, and then techname goes
        // even if null. Example: degree 0, teach 2, key "" sends mod, ac, page, order and teach
        // only.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "video"));
        params.add(new BasicNameValuePair("ac", ac));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("order", String.valueOf(order)));
        if (degree != 0) {
            params.add(new BasicNameValuePair("degree", String.valueOf(degree)));
        }
        if (teach != 0) {
            params.add(new BasicNameValuePair("teach", String.valueOf(teach)));
        }
        if (!TextUtils.isEmpty(pid)) {
            params.add(new BasicNameValuePair("pid", pid));
        }
        if (!TextUtils.isEmpty(key)) {
            params.add(new BasicNameValuePair("key", key));
            params.add(new BasicNameValuePair("techname", techname));
        }
        String response = requestGet(params);
        return response;
    }

    public Videoinfo.VideoinfoRequestData getVideosByFilter(String ac, String pid, int order,
                                                            int degree, int teach, int page, String key, String techname)
            throws ApiException, RpcException, ConnectTimeoutException {
        // Same result rules as getAllVideos: fromjson on the whole reply for code "0", the empty
        // object otherwise, and RpcException on failure.
        Videoinfo.VideoinfoRequestData requestData = new Videoinfo.VideoinfoRequestData();
        try {
            String response = buildFilterParams(ac, pid, order, degree, teach, page, key, techname);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                String data = new JSONObject(response).optString("datas");
                if (data != null) {
                    requestData = Videoinfo.VideoinfoRequestData.fromjson(response);
                }
            }
            return requestData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

    }

    private String buildFilterParams(String ac, String pid, int order,
                                     int degree, int teach, int page, String key, String techname)
            throws ApiException, RpcException, ConnectTimeoutException {
        // Like buildTalentParams, except that order is also dropped when 0. For example order 0,
        // degree 1, teach 0 sends page and degree=1 and no order pair at all.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "video"));
        params.add(new BasicNameValuePair("ac", ac));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        if (degree != 0) {
            params.add(new BasicNameValuePair("degree", String.valueOf(degree)));
        }
        if (teach != 0) {
            params.add(new BasicNameValuePair("teach", String.valueOf(teach)));
        }
        if (!TextUtils.isEmpty(pid)) {
            params.add(new BasicNameValuePair("pid", pid));
        }
        if (order != 0) {
            params.add(new BasicNameValuePair("order", String.valueOf(order)));
        }
        if (!TextUtils.isEmpty(key)) {
            params.add(new BasicNameValuePair("key", key));
            params.add(new BasicNameValuePair("techname", techname));
        }
        String response = requestGet(params);
        return response;
    }

    public Comment.CommentRequestData getComments(String ac, String teach, int page, String vid, String endid) throws ApiException, RpcException, ConnectTimeoutException {

        // Fetches a comment page. It parses the whole reply with fastjson on code "0", returns the
        // empty request-data object otherwise, and wraps failures in RpcException.
        Comment.CommentRequestData requestData = new Comment.CommentRequestData();

        try {
            String response = buildCommentParams(ac, teach, page, vid, endid);
            String jcc = new JSONObject(response).optString("code");

            if (jcc != null && jcc.equals("0")) {
                String data = new JSONObject(response).optString("datas");
                if (data != null) {
                    requestData = JSON.parseObject(response, Comment.CommentRequestData.class);
                }
            }

            return requestData;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    private String buildCommentParams(String ac, String teach, int page, String vid, String endid) throws ApiException, RpcException, ConnectTimeoutException {
        // teach arrives as a string and is sent as given. endid and vid are always added, even
        // when null.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "message"));
        params.add(new BasicNameValuePair("ac", ac));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("vid", vid));
        params.add(new BasicNameValuePair("endid", endid));
        params.add(new BasicNameValuePair("teach", teach));
        String response = requestGet(params);
        return response;
    }

    public Videoinfo getVideoById(String vid)
            throws ApiException, RpcException, ConnectTimeoutException {

        // Returns null when the code is not "0", unlike the list getters, so callers must check
        // for null. On success only the datas text is parsed.
        Videoinfo videoinfo = null;

        try {
            String response = buildVideoByIdParams(vid);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                String datas = new JSONObject(response).optString("datas");
                videoinfo = Videoinfo.fromJson(datas);
            }
            return videoinfo;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

    }

    private String buildVideoByIdParams(String vid)
            throws ApiException, RpcException, ConnectTimeoutException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // A single-video lookup: mod video, ac byid, and the vid.
        params.add(new BasicNameValuePair("mod", "video"));
        params.add(new BasicNameValuePair("ac", "byid"));
        params.add(new BasicNameValuePair("vid", vid));
        String response = requestGet(params);
        return response;
    }

    public Comment addComment(String content, String vid, String reuid) throws ApiException, RpcException, ConnectTimeoutException {

        // Posts a comment. It returns the Comment parsed from datas, or null when the code is not
        // "0" or datas is empty. Any failure becomes RpcException.
        Comment comment = null;

        try {
            String response = buildAddCommentParams(content, vid, reuid);
            String jcc = new JSONObject(response).optString("code");

            if (jcc != null && jcc.equals("0")) {
                String data = new JSONObject(response).optString("datas");
                if (!TextUtils.isEmpty(data)) {
                    comment = Comment.fromJson(data);
                }
            }

            return comment;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    private String buildAddCommentParams(String content, String vid, String reuid) throws ApiException, RpcException, ConnectTimeoutException, UnsupportedEncodingException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "message"));
        params.add(new BasicNameValuePair("ac", "video_comment_add"));
        // The content is URL-encoded with UTF-8 before it goes into the pair, so "hi there"
        // becomes "hi+there". A null content makes URLEncoder throw, and addComment rethrows that
        // as RpcException.
        params.add(new BasicNameValuePair("content", URLEncoder.encode(content, "UTF-8")));
        params.add(new BasicNameValuePair("vid", vid));
        params.add(new BasicNameValuePair("reuid", reuid));
        String response = requestGet(params);
        return response;
    }

    public Comment replyComment(String content, String cid) throws ApiException, RpcException, ConnectTimeoutException {

        // Same result rules as addComment: a Comment from a non-empty datas on code "0", null
        // otherwise, and RpcException on failure.
        Comment comment = null;

        try {
            String response = buildReplyParams(content, cid);
            String jcc = new JSONObject(response).optString("code");

            if (jcc != null && jcc.equals("0")) {
                String data = new JSONObject(response).optString("datas");
                if (!TextUtils.isEmpty(data)) {
                    comment = Comment.fromJson(data);
                }
            }

            return comment;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    private String buildReplyParams(String content, String cid) throws ApiException, RpcException, ConnectTimeoutException, UnsupportedEncodingException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "message"));
        params.add(new BasicNameValuePair("ac", "video_comment_reply"));
        // Encoded with UTF-8 the same way as a new comment. Only the comment id cid is sent to
        // identify the thread.
        params.add(new BasicNameValuePair("content", URLEncoder.encode(content, "UTF-8")));
        params.add(new BasicNameValuePair("cid", cid));
        String response = requestGet(params);
        return response;
    }

    public ActivcateModel activate(String isnewuser, String activity) throws ApiException, RpcException, ConnectTimeoutException {

        // Calls the start endpoint, then spreads the reply over stored settings, the saved account
        // and the level-name map. It returns the ActivcateModel parsed from the whole reply.
        // Preferences written before a failure stay written even though the method then throws
        // RpcException.
        ActivcateModel model = null;

        try {
            String response = requestStart(isnewuser, activity);


            // Logs the full raw reply with an empty tag before any checks.
            Log.i("", "respose---" + response);
            String jcc = new JSONObject(response).optString("code");
            // The model is built from the full reply before the code check. Whatever the code, it
            // may be returned and its degree list applied further down.
            model = ActivcateModel.fromJson(response);

            if (jcc != null && jcc.equals("0")) {

                // has only checks that the key exists. If datas is not a JSON object,
                // optJSONObject returns null and the next chained call throws. The method then
                // ends in RpcException, keeping the settings written so far.
                if (new JSONObject(response).has("datas")) {

                    String mobile = new JSONObject(response).optJSONObject("datas").optString("mobile");
                    // The mobile number is stored only when non-empty, so a previously saved
                    // number survives a reply without one.
                    if (!TextUtils.isEmpty(mobile)) {
                        PreferenceUtils.setMobileNo(GlobalApplication.getAppContext(), mobile);
                    }

                    String imageHost = new JSONObject(response).optJSONObject("datas").optString("image_host");
                    // The image host, share URL, mp3 host, share host, title, logo and intro are
                    // written even when their keys are missing. optString returns "", and that
                    // empty value replaces the stored one.
                    PreferenceUtils.setImageUrl(GlobalApplication.getAppContext(), imageHost);

                    String share_url = new JSONObject(response).optJSONObject("datas").optString("share_url");
                    PreferenceUtils.setShareUrl(GlobalApplication.getAppContext(), share_url);

                    String mp3_host = new JSONObject(response).optJSONObject("datas").optString("mp3_host");
                    PreferenceUtils.setMp3Url(GlobalApplication.getAppContext(), mp3_host);

                    String share_host = new JSONObject(response).optJSONObject("datas").optString("share_host");
                    PreferenceUtils.setShareHost(GlobalApplication.getAppContext(), share_host);

                    String share_title = new JSONObject(response).optJSONObject("datas").optString("share_title");
                    PreferenceUtils.setShareTitle(GlobalApplication.getAppContext(), share_title);

                    String hot_comment = new JSONObject(response).optJSONObject("datas").optString("hot_comment");
                    PreferenceUtils.setShareTitle(GlobalApplication.getAppContext(), share_title);

                    String share_logo = new JSONObject(response).optJSONObject("datas").optString("share_logo");
                    PreferenceUtils.setShareImageUrl(GlobalApplication.getAppContext(), share_logo);

                    String share_intro = new JSONObject(response).optJSONObject("datas").optString("share_intro");
                    PreferenceUtils.setShareContent(GlobalApplication.getAppContext(), share_intro);

                    String play_count = new JSONObject(response).optJSONObject("datas").optString("play_count");
                    // play_count is stored as a string under its own name through the generic
                    // setValue.
                    PreferenceUtils.setValue(GlobalApplication.getAppContext(), "play_count", play_count);

                    String wudan_help_qq = new JSONObject(response).optJSONObject("datas").optString("wudan_help_qq");
                    PreferenceUtils.setKefuQq(GlobalApplication.getAppContext(), wudan_help_qq);

                    // datas must contain a feedback object. If it is absent, optJSONObject returns
                    // null, the chained optString throws, and the later settings are not written.
                    String feedbackQq = new JSONObject(response).optJSONObject("datas").optJSONObject("feedback").optString("qq");
                    PreferenceUtils.setQq(GlobalApplication.getAppContext(), feedbackQq);

                    String feedbackTitle = new JSONObject(response).optJSONObject("datas").optJSONObject("feedback").optString("title");
                    PreferenceUtils.setFeedbackQqContent(GlobalApplication.getAppContext(), feedbackTitle);

                    String sparkCallback = new JSONObject(response).optJSONObject("datas").optString("spark_callback");
                    PreferenceUtils.setValue(GlobalApplication.getAppContext(), "spark_callback", sparkCallback);

                    // datas must contain a video object for the same reason. optInt stores 0 when
                    // play or down is missing or not numeric.
                    int play = new JSONObject(response).optJSONObject("datas").optJSONObject("video").optInt("play");
                    PreferenceUtils.setPlay(GlobalApplication.getAppContext(), play);

                    int down = new JSONObject(response).optJSONObject("datas").optJSONObject("video").optInt("down");
                    PreferenceUtils.setDown(GlobalApplication.getAppContext(), down);

                    // buffer_timeout and video_ctr default to 0 through optInt when they are
                    // missing or not numeric, and that 0 is stored.
                    int buffer_timeout = new JSONObject(response).optJSONObject("datas").optInt("buffer_timeout");
                    PreferenceUtils.setPlayTimeoutTime(GlobalApplication.getAppContext(), buffer_timeout);

                    int video_ctr = new JSONObject(response).optJSONObject("datas").optInt("video_ctr");
                    PreferenceUtils.setVideoDisplay(GlobalApplication.getAppContext(), video_ctr);

                    String sms = new JSONObject(response).optJSONObject("datas").optString("sms");
                    // sms is stored as a string under the key "sms", empty when absent.
                    PreferenceUtils.setValue(GlobalApplication.getAppContext(), "sms", sms);
                    // 签到
                    String level = new JSONObject(response).optJSONObject("datas").optString("level");
                    // level, next_sign and sign are not stored here. They are copied into the
                    // saved account near the end of this block.
                    String nextSign = new JSONObject(response).optJSONObject("datas").optString("next_sign");
                    String sign = new JSONObject(response).optJSONObject("datas").optString("sign");

                    String loginip = new JSONObject(response).optJSONObject("datas").optString("loginip");
                    // loginip, local_upload, video_play_time, video_play_minute and share_is_login
                    // are written only when non-empty. Without them in the reply, the previously
                    // stored values remain.
                    if (!TextUtils.isEmpty(loginip)) {
                        PreferenceUtils.setLoginIp(GlobalApplication.getAppContext(), loginip);
                    }

                    String local_upload = new JSONObject(response).optJSONObject("datas").optString("local_upload");
                    if (!TextUtils.isEmpty(local_upload)) {
                        PreferenceUtils.setLocalUpload(GlobalApplication.getAppContext(), local_upload);
                    }

                    String video_play_time = new JSONObject(response).optJSONObject("datas").optString("video_play_time");
                    if (!TextUtils.isEmpty(video_play_time)) {
                        PreferenceUtils.setVideoPlayTime(GlobalApplication.getAppContext(), video_play_time);
                    }

                    String video_play_minute = new JSONObject(response).optJSONObject("datas").optString("video_play_minute");
                    if (!TextUtils.isEmpty(video_play_minute)) {
                        PreferenceUtils.setVideoPlayMinute(GlobalApplication.getAppContext(), video_play_minute);
                    }

                    String share_is_login = new JSONObject(response).optJSONObject("datas").optString("share_is_login");
                    if (!TextUtils.isEmpty(share_is_login)) {
                        PreferenceUtils.setShareIsLogin(GlobalApplication.getAppContext(), share_is_login);
                    }

                    String bags = new JSONObject(response).optJSONObject("datas").optString("bags");
                    // bags is written unconditionally, so a reply without it stores an empty
                    // string.
                    PreferenceUtils.setBags(GlobalApplication.getAppContext(), bags);

                    // Expected as "time,title", for example "30,Watch more" gives time 30 and
                    // title "Watch more". With extra commas only the second part is used, so
                    // "30,a,b" gives title "a". A value with no comma makes spStrings[1] throw,
                    // which is caught here and stores neither value; the remaining settings are
                    // still written. A non-numeric time stores neither value. An empty
                    // value sets the time to 0 and leaves the stored title as it was.
                    String video_play_share = new JSONObject(response).optJSONObject("datas").optString("video_play_share");
                    if (!TextUtils.isEmpty(video_play_share)) {
                        try {
                            String[] spStrings = video_play_share.split(",");
                            String timeStr = spStrings[0];
                            String shareTitle = spStrings[1];
                            int time = Integer.parseInt(timeStr);
                            PreferenceUtils.setPlayShareTimeNew(GlobalApplication.getAppContext(), time);
                            PreferenceUtils.setPlayShareTitle(GlobalApplication.getAppContext(), shareTitle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        PreferenceUtils.setPlayShareTimeNew(GlobalApplication.getAppContext(), 0);
                    }

                    String video_similar = new JSONObject(response).optJSONObject("datas").optString("video_similar_h5");
                    // An absent value stores "" explicitly, so a page address from an earlier
                    // start does not carry over.
                    if (!TextUtils.isEmpty(video_similar)) {
                        PreferenceUtils.setVideoSimilarH5(GlobalApplication.getAppContext(), video_similar);
                    } else {
                        PreferenceUtils.setVideoSimilarH5(GlobalApplication.getAppContext(), "");
                    }
                    String lite_video_similar = new JSONObject(response).optJSONObject("datas").optString("lite_video_similar_h5");
                    // The short-video variant follows the same rule: it stores the value when
                    // present and "" otherwise.
                    if (!TextUtils.isEmpty(lite_video_similar)) {
                        PreferenceUtils.setTinyVideoSimilarH5(GlobalApplication.getAppContext(), lite_video_similar);
                    } else {
                        PreferenceUtils.setTinyVideoSimilarH5(GlobalApplication.getAppContext(), "");
                    }

                    // album_max_time is in seconds and is stored as a millisecond string. For
                    // example "15" becomes "15000". Multiplying by 1000L keeps large values from
                    // overflowing int, so "3000000" gives "3000000000". A non-numeric or empty
                    // value stores the crop default instead.
                    String albumTime = new JSONObject(response).optJSONObject("datas").optString("album_max_time");
                    if (!TextUtils.isEmpty(albumTime)) {
                        try {
                            int time = Integer.parseInt(albumTime);
                            PreferenceUtils.setLitteVideoCropMax(GlobalApplication.getAppContext(), "" + time * 1000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PreferenceUtils.setLitteVideoCropMax(GlobalApplication.getAppContext(), "" + VideoCropActivity.MAX_CUT_DURATION_DEFAULT);
                        }
                    } else {
                        PreferenceUtils.setLitteVideoCropMax(GlobalApplication.getAppContext(), "" + VideoCropActivity.MAX_CUT_DURATION_DEFAULT);
                    }

                    // lite_max_time is converted the same way, seconds times 1000 stored as a
                    // string. The default record length is used when the value is empty or not
                    // numeric.
                    String liteMaxTime = new JSONObject(response).optJSONObject("datas").optString("lite_max_time");
                    Log.d("RPCHelper", "get_Comment: ----  litevideo_record_max = " + liteMaxTime);
                    if (!TextUtils.isEmpty(liteMaxTime)) {
                        try {
                            int time = Integer.parseInt(liteMaxTime);
                            PreferenceUtils.setLitteVideoRecordMax(GlobalApplication.getAppContext(), "" + time * 1000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PreferenceUtils.setLitteVideoRecordMax(GlobalApplication.getAppContext(), "" + TinyVideoRecordFragment.DEFAULT_MAX_RECORD_TIME);
                        }
                    } else {
                        PreferenceUtils.setLitteVideoRecordMax(GlobalApplication.getAppContext(), "" + TinyVideoRecordFragment.DEFAULT_MAX_RECORD_TIME);
                    }

                    // Expected as "show,time,tip", so "1,5,ok" stores "1", "5" and "ok". With only
                    // "1,5", show and time are written before index 2 throws, and the catch then
                    // resets show to "0" while time keeps "5". A single part or an empty value
                    // leaves show at "0".
                    String ad_gcw_font = new JSONObject(response).optJSONObject("datas").optString("ad_video_gcw_font");
                    if (!TextUtils.isEmpty(ad_gcw_font)) {
                        try {
                            String[] spStrings = ad_gcw_font.split(",");
                            PreferenceUtils.setValue(GlobalApplication.getAppContext(), "KEY_VIDEO_AD_SHOW", spStrings[0]);
                            PreferenceUtils.setValue(GlobalApplication.getAppContext(), "KEY_VIDEO_AD_SHOW_TIME", spStrings[1]);
                            PreferenceUtils.setValue(GlobalApplication.getAppContext(), "KEY_VIDEO_AD_SHOW_TIP", spStrings[2]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PreferenceUtils.setValue(GlobalApplication.getAppContext(), "KEY_VIDEO_AD_SHOW", "0");
                        }
                    } else {
                        PreferenceUtils.setValue(GlobalApplication.getAppContext(), "KEY_VIDEO_AD_SHOW", "0");
                    }

                    String album_tab_on = new JSONObject(response).optJSONObject("datas").optString("album_tab_on");
                    // Only the exact string "1" turns the album tab on. Every other value,
                    // including an empty one, stores "0".
                    if ("1".equals(album_tab_on)) {
                        PreferenceUtils.setStartAlbumTabOn(GlobalApplication.getAppContext(), album_tab_on);
                    } else {
                        PreferenceUtils.setStartAlbumTabOn(GlobalApplication.getAppContext(), "0");
                    }

                    Account account = AccountUtil.getAccount();
                    // Runs only when an account is saved. Each of sign, level and next_sign
                    // overwrites the stored field only when non-empty. saveAccount is called even
                    // if nothing changed.
                    if (account != null) {
                        if (!TextUtils.isEmpty(sign)) {
                            account.sign = sign;
                        }
                        if (!TextUtils.isEmpty(level)) {
                            account.level = level;
                        }
                        if (!TextUtils.isEmpty(nextSign)) {
                            account.next_sign = nextSign;
                        }

                        AccountUtil.saveAccount(account);
                    }
                }

                // The raw reply is kept whenever the code is "0", whether or not datas was
                // present.
                PreferenceUtils.setValue(GlobalApplication.getAppContext(), "activate_response", response);

            } else {
                // A non-zero code resets only the crop maximum to its default. Every other stored
                // setting keeps its previous value.
                PreferenceUtils.setLitteVideoCropMax(GlobalApplication.getAppContext(), "" + VideoCropActivity.MAX_CUT_DURATION_DEFAULT);
            }

            // 设置等级名称
            if (model != null && model.datas != null && model.datas.degree != null && model.datas.degree.size() > 0) {
                // Runs whatever the code, whenever the parsed model carries a non-empty degree
                // list. Clearing first means names missing from this reply disappear. Duplicate
                // ids keep the last name, so [{1,"A"},{1,"B"}] leaves 1→"B".
                if (DownloadConfig.levelNames != null) {
                    DownloadConfig.levelNames.clear();
                } else {
                    DownloadConfig.levelNames = new HashMap<String, String>();
                }
                for (int i = 0; i < model.datas.degree.size(); i++) {
                    DownloadConfig.levelNames.put(model.datas.degree.get(i).id, model.datas.degree.get(i).name);
                }
            }

            return model;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    /**
     * Builds the mod main / ac start request and returns the raw reply; activate does the parsing.
     * user_role is read from AccountUtil at call time, and isnewuser and activity are sent as
     * given.
     */
    public String requestStart(String isnewuser, String activity) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("mod", "main"));
        params.add(new BasicNameValuePair("ac", "start"));
        params.add(new BasicNameValuePair("user_role", AccountUtil.getUserRoleType()));
        params.add(new BasicNameValuePair("isnew_user", isnewuser));
        params.add(new BasicNameValuePair("activity", activity));

        String response = requestGet(params);
        return response;
    }

    public ProgressMultipartEntity createFileUpload(String path,
                                                    ProgressMultipartEntity.ProgressListener listener)
            throws ConnectTimeoutException, RpcException, JSONException {

        File file = new File(Uri.parse(path).getPath());
        // Every builder in this class uses the same fixed boundary, browser-compatible mode and
        // UTF-8. The listener is handed to ProgressMultipartEntity.
        ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE,
                "---------7d4a6d158c9", Charset.forName("UTF-8"), listener);

        multipartEntity.addPart("file", new FileBody(file));
        return multipartEntity;
    }

    /**
     * Puts the given string into a single text part named "phones". The listener is passed
     * through, like the file builder's.
     */
    public ProgressMultipartEntity createPhonesUpload(String s,
                                                      ProgressMultipartEntity.ProgressListener listener)
            throws ConnectTimeoutException, RpcException, JSONException, UnsupportedEncodingException {
        ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE,
                "---------7d4a6d158c9", Charset.forName("UTF-8"), listener);
        multipartEntity.addPart("phones", new StringBody(s));
        return multipartEntity;
    }

    /**
     * Builds the text-part entity used by alipaySync. The part is named "info", and no progress
     * listener is attached.
     */
    public ProgressMultipartEntity createInfoUpload(String s) throws ConnectTimeoutException, RpcException, JSONException, UnsupportedEncodingException {
        ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE,
                "---------7d4a6d158c9", Charset.forName("UTF-8"), null);
        multipartEntity.addPart("info", new StringBody(s));
        return multipartEntity;
    }

    /**
     * Sends the info text as a multipart upload to pay/alipay_sync with the scene value and
     * returns the raw reply. The four caught exception types are printed and give null. Any other
     * runtime exception propagates to the caller.
     */
    public String alipaySync(Context context, String info, String scene) {
        try {
            ProgressMultipartEntity me = RpcHelper.getInstance(context).createInfoUpload(info);
            List<BasicNameValuePair> complexPparams = new ArrayList<BasicNameValuePair>();
            complexPparams.add(new BasicNameValuePair("mod", "pay"));
            complexPparams.add(new BasicNameValuePair("ac", "alipay_sync"));
            complexPparams.add(new BasicNameValuePair("scene", scene));
            String response = RpcHelper.getInstance(context).uploadMultipart(me, complexPparams);

            Log.e("RPCHelper", response);
            // When RpcClient.isSuccessCode returns true, the reply is turned into an ApiException
            // by parseServerError and thrown as RpcException. The catch below prints it, so the
            // method returns null in that case.
            if (RpcClient.isSuccessCode(response)) {    // 没有成功
                ApiException exception = new ApiException();
                RpcClient.parseServerError(response, exception);
                throw new RpcException(exception);
            }

            return response;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (RpcException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Compresses the whole bitmap to JPEG at quality 100 in memory and attaches the bytes as a
     * "file" part named "temp.jpg". Memory use grows with the compressed image size, and the
     * bitmap is left for the caller to manage.
     */
    public ProgressMultipartEntity createBitmapUpload(Bitmap bitmap,
                                                      ProgressMultipartEntity.ProgressListener listener)
            throws ConnectTimeoutException, RpcException, JSONException {
        ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE,
                "---------7d4a6d158c9", Charset.forName("UTF-8"), listener);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        multipartEntity.addPart("file", new ByteArrayBody(byteArray, "temp.jpg"));
        return multipartEntity;
    }

    /**
     * Builds the same entity as createBitmapUpload: the JPEG bytes at quality 100 as a part named
     * "file" with the file name "temp.jpg".
     */
    public ProgressMultipartEntity createBitmapFile(Bitmap bitmap,
                                                    ProgressMultipartEntity.ProgressListener listener)
            throws ConnectTimeoutException, RpcException, JSONException {
        ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE,
                "---------7d4a6d158c9", Charset.forName("UTF-8"), listener);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        multipartEntity.addPart("file", new ByteArrayBody(byteArray, "temp.jpg"));
        return multipartEntity;
    }

    public Videoinfo.VideoinfoRequestData getTeachLibrary(String parent_category,
                                                          String child_category, String genre, String degree, String sort, int page)
            throws ApiException, RpcException, ConnectTimeoutException {
        // Same result rules as getAllVideos: fromjson on the whole reply for code "0", the empty
        // object otherwise, and RpcException on failure.
        Videoinfo.VideoinfoRequestData requestData = new Videoinfo.VideoinfoRequestData();
        try {
            String response = buildTeachLibraryParams(parent_category, child_category, genre, degree, sort, page);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                String data = new JSONObject(response).optString("datas");
                if (data != null) {
                    requestData = Videoinfo.VideoinfoRequestData.fromjson(response);
                }
            }
            return requestData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    private String buildTeachLibraryParams(String parent_category, String child_category,
                                           String genre, String degree, String sort, int page)
            throws ApiException, RpcException, ConnectTimeoutException {
        // Unlike the filter builders, this one sends every field even when empty or null. The
        // server receives the full set of category, genre, degree and sort keys on each page.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "search"));
        params.add(new BasicNameValuePair("ac", "teach_library"));
        params.add(new BasicNameValuePair("parent_category", parent_category));
        params.add(new BasicNameValuePair("child_category", child_category));
        params.add(new BasicNameValuePair("genre", genre));
        params.add(new BasicNameValuePair("degree", degree));
        params.add(new BasicNameValuePair("sort", sort));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        String response = requestGet(params);
        return response;
    }

    public Videoinfo.VideoinfoRequestData searchVideos(String key, String ac, int type,
                                                       int page, String source) throws ApiException, RpcException, ConnectTimeoutException {
        // A search page. It returns the fromjson result on code "0", the empty object for other
        // codes, and RpcException on failure.
        Videoinfo.VideoinfoRequestData requestData = new Videoinfo.VideoinfoRequestData();
        try {
            String response = buildSearchParams(key, ac, type, page, source);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                String data = new JSONObject(response).optString("datas");
                if (data != null) {
                    requestData = Videoinfo.VideoinfoRequestData.fromjson(response);
                }
            }
            return requestData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    private String buildSearchParams(String key, String ac, int type,
                                     int page, String source) throws ApiException, RpcException, ConnectTimeoutException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "search"));
        params.add(new BasicNameValuePair("ac", ac));
        // type and page are ints turned into decimal strings. key and source are sent as given.
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("source", source));
        String response = requestGet(params);
        return response;
    }

    public ActiveModel getActiveModel(String tag) throws ApiException, RpcException,
            ConnectTimeoutException {

        // Returns null when the code is not "0". Otherwise it returns the whole reply parsed by
        // ActiveModel.fromJson and cast to ActiveModel.
        ActiveModel model = null;
        try {
            String response = buildActiveListParams(tag);

            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                model = (ActiveModel) ActiveModel.fromJson(response);
            }
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

    }

    private String buildActiveListParams(String tag)
            throws ApiException, RpcException, ConnectTimeoutException {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "video_upload"));
        params.add(new BasicNameValuePair("ac", "get_active_list"));
        // mod video_upload, ac get_active_list, with the tag argument as the only filter.
        params.add(new BasicNameValuePair("tag", tag));

        String response = requestGet(params);
        return response;
    }

    public AdviewModel getAdview(String ps_adnwt, String ps_key, String pt) throws ApiException, RpcException, ConnectTimeoutException {

        // There is no code check here. Any non-empty reply goes straight to AdviewModel.fromJson,
        // an empty or null reply returns null, and exceptions become RpcException.
        AdviewModel adviewModel;

        try {
            String response = buildAdviewParams(ps_adnwt, ps_key, pt);

            if (!TextUtils.isEmpty(response)) {
                adviewModel = AdviewModel.fromJson(response);
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }


        return adviewModel;

    }

    /**
     * Parses a non-empty reply with fastjson as an array of LinkActiveModel and returns null for
     * an empty one. Failures, including a reply that is not an array, become RpcException.
     */
    public LinkActiveModel[] getLinkActives(String adPosition) throws ApiException, RpcException, ConnectTimeoutException {
        LinkActiveModel[] models;
        try {
            String response = buildLinkParams(adPosition);
            if (!TextUtils.isEmpty(response)) {
                models = JSON.parseObject(response, LinkActiveModel[].class);
            } else {
                return null;
            }
            return models;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    /**
     * Returns the parsed WLKModel, or null when the reply is empty. t is passed to buildWlkParams,
     * where 0 selects requestWlk and any other value reportWlkUrl.
     */
    public WLKModel getWlk(String a, int t) throws ApiException, RpcException, ConnectTimeoutException {
        WLKModel wlkModel;
        try {
            String response = buildWlkParams(a, t);
            if (!TextUtils.isEmpty(response)) {
                wlkModel = WLKModel.fromJson(response);
                return wlkModel;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    /**
     * Returns the raw reply with no parsing. An empty reply gives null and any exception gives "".
     * Callers can therefore tell a failed request ("") from an empty answer (null), and nothing is
     * thrown for those cases.
     */
    public String getWlkRaw(String a, int t) throws ApiException, ConnectTimeoutException {
        String response;
        try {
            response = buildWlkParams(a, t);
            if (!TextUtils.isEmpty(response)) {
                return response;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = "";
        }

        return response;
    }

    /**
     * Gathers device and app details under the short keys as they stand, several of them fixed or
     * blank. The network type, operator, identifiers and screen size come from mContext, and the
     * version and model from Build.
     */
    private String buildWlkParams(String a, int t) throws ApiException, RpcException, ConnectTimeoutException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("_t", "24"));
        params.add(new BasicNameValuePair("_a", a));
        params.add(new BasicNameValuePair("_pgn", GlobalApplication.getAppContext().getPackageName()));
        params.add(new BasicNameValuePair("_appname", ""));
        params.add(new BasicNameValuePair("_appversion", DeviceInfo.appVersion));
        params.add(new BasicNameValuePair("_ua", ""));
        params.add(new BasicNameValuePair("_nt", NetWorkHelper.getNetTypeName(mContext)));
        params.add(new BasicNameValuePair("_o", DeviceInfo.getOperatorCodeCached(mContext)));
        params.add(new BasicNameValuePair("_os", "1"));
        params.add(new BasicNameValuePair("_osv", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("_dev", Build.MANUFACTURER));
        params.add(new BasicNameValuePair("_md", Build.MODEL));
        params.add(new BasicNameValuePair("_imeio", DeviceInfo.getImei(mContext)));
        params.add(new BasicNameValuePair("_mc", DeviceInfo.getMacAddressRaw(mContext)));
        // The Settings.Secure.ANDROID_ID key is read through Settings.System.getString inside its
        // own try. If that throws, the exception is printed and the _aid pair is left out, and the
        // rest of the request still goes out.
        try {
            params.add(new BasicNameValuePair("_aid", Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.add(new BasicNameValuePair("_aaid", ""));
        params.add(new BasicNameValuePair("_w", "" + ScreenUtils.getScreenWidth(mContext)));
        params.add(new BasicNameValuePair("_h", "" + ScreenUtils.getScreenHeight(mContext)));
        // Longitude and latitude are added only when GlobalApplication holds location data.
        // Otherwise both keys are absent rather than empty.
        if (GlobalApplication.mLocationData != null) {
            params.add(new BasicNameValuePair("_lon", String.valueOf(GlobalApplication.mLocationData.lon)));
            params.add(new BasicNameValuePair("_lat", String.valueOf(GlobalApplication.mLocationData.lat)));
        }
        params.add(new BasicNameValuePair("_mpn", ""));
        params.add(new BasicNameValuePair("_gd", ""));
        params.add(new BasicNameValuePair("_bd", ""));
        params.add(new BasicNameValuePair("_ip", ""));
        params.add(new BasicNameValuePair("_debug", "0"));
        params.add(new BasicNameValuePair("_adw", ""));
        params.add(new BasicNameValuePair("_adh", ""));
        // t == 0 sends through requestWlk and any other value through reportWlkUrl. Both return
        // the reply string unchanged to the caller.
        if (t == 0) {
            return requestWlk(params);
        } else {
            return reportWlkUrl(params);
        }
    }

    //linkme的sdk参数
    private String buildLinkParams(String adPositionId) throws ApiException, RpcException, ConnectTimeoutException {

        // Collects cached device identifiers, the OS version, model, carrier, network type and
        // user agent for the external ad request. The key value is the constant kept in this
        // class.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("android_id", DeviceInfo.androidId));
        params.add(new BasicNameValuePair("imei", DeviceInfo.imei));
        params.add(new BasicNameValuePair("linkedme_key", "YOUR_LINKEDME_KEY"));
        params.add(new BasicNameValuePair("ad_position", adPositionId));
        params.add(new BasicNameValuePair("os", "Android"));
        params.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("device_model", Build.MODEL));
        params.add(new BasicNameValuePair("mac", DeviceInfo.macAddress));
        params.add(new BasicNameValuePair("app_version", DeviceInfo.appVersion));
        params.add(new BasicNameValuePair("carrier", DeviceInfo.getOperatorCodeCached(mContext)));
        params.add(new BasicNameValuePair("net", NetWorkHelper.getNetTypeName(mContext)));
        params.add(new BasicNameValuePair("ua", DeviceInfo.loadUserAgent(mContext)));
        // The timestamp is the wall-clock time in milliseconds when the request is built.
        params.add(new BasicNameValuePair("timestamp", System.currentTimeMillis() + ""));

        // The request goes to a full external address through requestAdView, not to the app's own
        // endpoint.
        String response = requestAdView(params, "https://a.lkme.cc/ad/openapi/get_ad?");
        return response;
    }

    //上传linkme数据给服务器
    public String recordAdStatus(String adPositionId
            , String adCode, String activeDeviceType, int status, String requestId, String adContentId) throws ApiException, RpcException, ConnectTimeoutException {
        // Reports an ad's status back to the same external service and returns the raw reply.
        // Nothing is parsed here, and exceptions from requestAdView pass straight through.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("android_id", DeviceInfo.androidId));
        params.add(new BasicNameValuePair("imei", DeviceInfo.imei));
        params.add(new BasicNameValuePair("linkedme_key", "YOUR_LINKEDME_KEY"));
        params.add(new BasicNameValuePair("ad_position", adPositionId));
        params.add(new BasicNameValuePair("os", "Android"));
        params.add(new BasicNameValuePair("ad_code", adCode));
        params.add(new BasicNameValuePair("active_device_type", activeDeviceType));
        // The int status becomes its decimal string, so 1 is sent as "1".
        params.add(new BasicNameValuePair("status", status + ""));
        params.add(new BasicNameValuePair("request_id", requestId));
        params.add(new BasicNameValuePair("timestamp", System.currentTimeMillis() + ""));
        params.add(new BasicNameValuePair("timestamp", System.currentTimeMillis() + ""));
        params.add(new BasicNameValuePair("ad_content_id", adContentId));

        String response = requestAdView(params, "https://a.lkme.cc/ad/openapi/record_status?");
        return response;

    }

    /**
     * Concatenates the seven values in this fixed order with no separators and returns Md5Util.md5
     * of the result. Order matters: ("a","b",…) and ("ab","",…) hash the same text. A null
     * argument is appended by StringBuilder as the text "null".
     */
    private String md5Sign(String a, String d, String pt, String nop, String pkg, String time, String sign) {
        StringBuilder md5Source = new StringBuilder();
        md5Source.append(a).append(d).append(pt).append(nop).append(pkg).append(time).append(sign);
        return Md5Util.md5(md5Source.toString());
    }

    /**
     * Builds the request for the external ad service and sends it with requestAdView. The ad size
     * is fixed at 640 by 100, while the screen size, device identifiers, network, operator and
     * user agent are read at call time.
     */
    private String buildAdviewParams(String ps_adnwt, String ps_key, String pt) throws ApiException, RpcException, ConnectTimeoutException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("n", "1"));
        params.add(new BasicNameValuePair("appid", "YOUR_ADVIEW_APP_ID"));
        params.add(new BasicNameValuePair("pt", pt));
        // html5=1 is added only when pt is exactly "0".
        if ("0".equals(pt)) {
            params.add(new BasicNameValuePair("html5", "1"));
        }
        params.add(new BasicNameValuePair("act", "1"));
        params.add(new BasicNameValuePair("act", DeviceInfo.appVersion));

        params.add(new BasicNameValuePair("posId", ps_adnwt));  //广告位id
        params.add(new BasicNameValuePair("w", "640"));
        params.add(new BasicNameValuePair("h", "100"));

        params.add(new BasicNameValuePair("sw", "" + ScreenUtils.getScreenWidth(mContext)));
        params.add(new BasicNameValuePair("sh", "" + ScreenUtils.getScreenHeight(mContext)));
        params.add(new BasicNameValuePair("os", "0"));
        params.add(new BasicNameValuePair("bdr", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("tp", Build.MODEL));//手机型号
        params.add(new BasicNameValuePair("brd", Build.MANUFACTURER));//制造商

        params.add(new BasicNameValuePair("andt", "0"));

        params.add(new BasicNameValuePair("sn", DeviceInfo.imei));

        params.add(new BasicNameValuePair("mc", DeviceInfo.macAddress));

        params.add(new BasicNameValuePair("andid", DeviceInfo.androidId));
        params.add(new BasicNameValuePair("nt", NetWorkHelper.getNetType(mContext)));

        params.add(new BasicNameValuePair("nop", DeviceInfo.getSimOperator(mContext)));
        params.add(new BasicNameValuePair("ua", HttpUtil.getUserAgent()));

        params.add(new BasicNameValuePair("tm", "0"));
        params.add(new BasicNameValuePair("pack", mContext.getPackageName()));

        // The time is captured once so that the same value is both sent and signed. Reading the
        // clock twice could make the token disagree with the time parameter.
        String time = System.currentTimeMillis() + "";
        params.add(new BasicNameValuePair("time", time));

        // The signing inputs are the app id constant, the cached IMEI, a fixed "0", the SIM
        // operator, the package name, the captured time and ps_key. ps_key is used only inside the
        // token and is never sent as its own parameter.
        String token = md5Sign("YOUR_ADVIEW_APP_ID", DeviceInfo.imei, "0", DeviceInfo.getSimOperator(mContext), mContext.getPackageName(), time, ps_key);
        params.add(new BasicNameValuePair("token", token));

        String response = requestAdView(params, "https://open.adview.cn/agent/openRequest.do?");
        return response;
    }

    // 展示日志
    public String reportDisplay(Map<String, String> map) throws ApiException, RpcException,
            ConnectTimeoutException {

        // Sends a display log built from the caller's map. It returns the raw reply, or null when
        // it is empty, logs a fixed success line otherwise, and rethrows failures as RpcException.
        String response = null;

        try {
            response = buildDisplayParams(map);

            if (!TextUtils.isEmpty(response)) {
                LogUtils.log("RPCHelper", "display  success !!!");
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

        return response;

    }

    // 展示日志接口
    private String buildDisplayParams(Map<String, String> map)
            throws ApiException, RpcException, ConnectTimeoutException {

        // mod and ac are added first, and the map entries follow them. A map that also holds "mod"
        // or "ac" adds a second pair with that name rather than replacing the first.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "emptylog"));
        params.add(new BasicNameValuePair("ac", "obj_display"));

        // MapUtil.removeEmptyValues is applied to the map the caller passed in, before the pairs
        // are copied from it.
        MapUtil.removeEmptyValues(map);// 移除map集合中value为空的元素

        // Pairs are added in the map's own iteration order, so a HashMap gives no fixed order and
        // a LinkedHashMap keeps insertion order.
        Iterator<Map.Entry<String, String>> iterator = map.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            BasicNameValuePair pair = new BasicNameValuePair(key,
                    value);
            params.add(pair);
        }

        String response = requestGet(params);
        return response;
    }

    // 展示日志
    public String reportDisplayById(String oid, String type, String vpara) throws ApiException, RpcException,
            ConnectTimeoutException {

        // Same flow as reportDisplay, but built from three fixed fields instead of a map. It
        // returns the raw reply or null when empty.
        String response = null;

        try {
            response = buildDisplayByIdParams(oid, type, vpara);

            if (!TextUtils.isEmpty(response)) {
                LogUtils.log("RPCHelper", "display  success !!!");
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

        return response;

    }

    // 展示日志接口
    private String buildDisplayByIdParams(String oid, String type, String vpara)
            throws ApiException, RpcException, ConnectTimeoutException {

        // oid, type and vpara are always sent, null values included, unlike the click-event
        // builder.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "emptylog"));
        params.add(new BasicNameValuePair("ac", "obj_display"));
        params.add(new BasicNameValuePair("oid", oid));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("vpara", vpara));

        String response = requestGet(params);
        return response;
    }

    // 点击日志
    public String reportClick(Map<String, String> map) throws ApiException, RpcException,
            ConnectTimeoutException {

        // Sends a click log from the caller's map and returns the raw reply, or null when it is
        // empty. The log line reuses the display wording.
        String response = null;

        try {
            response = buildClickParams(map);

            if (!TextUtils.isEmpty(response)) {
                LogUtils.log("RPCHelper", "display  success !!!");
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

        return response;

    }

    // 点击日志接口
    private String buildClickParams(Map<String, String> map)
            throws ApiException, RpcException, ConnectTimeoutException {

        // Unlike buildDisplayParams, empty values are not removed first. Every entry of the map,
        // empty or null ones included, becomes a pair after mod and ac.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "emptylog"));
        params.add(new BasicNameValuePair("ac", "obj_click"));

        Iterator<Map.Entry<String, String>> iterator = map.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            BasicNameValuePair pair = new BasicNameValuePair(key,
                    value);
            params.add(pair);
        }

        String response = requestGet(params);
        return response;
    }

    // 点击日志
    public String reportClickEvent(String oid, String type, String vpara, String isdefault, String source) throws ApiException, RpcException,
            ConnectTimeoutException {

        // Click log from fixed fields. It returns the raw reply or null when empty and rethrows
        // failures as RpcException.
        String response = null;

        try {
            response = buildClickEventParams(oid, type, vpara, isdefault, source);

            if (!TextUtils.isEmpty(response)) {
                LogUtils.log("RPCHelper", "display  success !!!");
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

        return response;

    }

    // 点击日志接口
    private String buildClickEventParams(String oid, String type, String vpara, String isdefault, String source)
            throws ApiException, RpcException, ConnectTimeoutException {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("mod", "emptylog"));
        params.add(new BasicNameValuePair("ac", "obj_click"));

        // type is always sent. oid, vpara, isdefault and source are added only when non-empty, so
        // a null oid leaves the key out rather than sending an empty value.
        if (!TextUtils.isEmpty(oid)) {
            params.add(new BasicNameValuePair("oid", oid));
        }
        params.add(new BasicNameValuePair("type", type));
        if (!TextUtils.isEmpty(vpara)) {
            params.add(new BasicNameValuePair("vpara", vpara));
        }
        if (!TextUtils.isEmpty(isdefault)){
            params.add(new BasicNameValuePair("isdefault", isdefault));
        }
        if (!TextUtils.isEmpty(source)){
            params.add(new BasicNameValuePair("source", source));
        }

        String response = requestGet(params);
        return response;
    }

    // 视频展示日志
    public String reportVideoDisplay(VideoDisplayModel model) throws ApiException, RpcException, ConnectTimeoutException {

        // Sends the video display log built from the model. It returns the raw reply or null when
        // it is empty, and failures become RpcException.
        String response = null;

        try {
            response = buildVideoDisplayParams(model);

            if (!TextUtils.isEmpty(response)) {
                LogUtils.log("RPCHelper", "display  success !!!");
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }

        return response;

    }

    // 展示日志接口
    private String buildVideoDisplayParams(VideoDisplayModel model)
            throws ApiException, RpcException, ConnectTimeoutException {

        // Copies the model's fields into emptylog/video_display pairs, sending each one even when
        // null. model must be non-null.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "emptylog"));
        params.add(new BasicNameValuePair("ac", "video_display"));
        params.add(new BasicNameValuePair("vid", model.vid));
        params.add(new BasicNameValuePair("source", model.source));
        params.add(new BasicNameValuePair("rsource", model.rsource));
        params.add(new BasicNameValuePair("client_module", model.client_module));
        // The model's uid field is sent under the key suid.
        params.add(new BasicNameValuePair("suid", model.uid));
        params.add(new BasicNameValuePair("pid", model.pid));
        params.add(new BasicNameValuePair("rank", model.rank));
        params.add(new BasicNameValuePair("ruuid", model.ruuid));
        params.add(new BasicNameValuePair("rmodelid", model.rmodelid));
        params.add(new BasicNameValuePair("strategyid", model.strategyid));
        params.add(new BasicNameValuePair("frank", model.frank));
        // keyword travels as key and only when non-empty, so displays outside a search carry no
        // key pair.
        if (!TextUtils.isEmpty(model.keyword)) {
            params.add(new BasicNameValuePair("key", model.keyword));
        }

        String response = requestGet(params);
        return response;
    }

    // 相似视频推荐
    public Videoinfo.VideoinfoRequestData getSimilarVideos(String vid, String category) throws ApiException, RpcException, ConnectTimeoutException {

        // Starts from null, not an empty object, so a code other than "0" returns null. On success
        // the whole reply goes to fromjson.
        Videoinfo.VideoinfoRequestData requestData = null;

        try {
            String response = buildSimilarParams(vid, category);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                String data = new JSONObject(response).optString("datas");
                if (data != null) {
                    requestData = Videoinfo.VideoinfoRequestData.fromjson(response);
                }
            }
            return requestData;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    private String buildSimilarParams(String vid, String category) throws ApiException, RpcException, ConnectTimeoutException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "video"));
        params.add(new BasicNameValuePair("ac", "similar_video"));
        params.add(new BasicNameValuePair("vid", vid));
        // The category argument is sent under the key child_category.
        params.add(new BasicNameValuePair("child_category", category));

        String response = requestGet(params);
        return response;
    }

    // 获取token
    public String getToken(String method, String bucket, String key, String content_md5,
                           String content_type, String date, String put_policy)
            throws ApiException, RpcException, ConnectTimeoutException {
        // Asks the token server to sign an upload and returns the token string. A code other than
        // "0", or a reply without a token field, returns "". If datas is empty or not an object,
        // the inner parse throws and the caller gets RpcException.
        String token = "";
        try {
            String response = buildTokenParams(method, bucket, key, content_md5, content_type, date, put_policy);
            String jcc = new JSONObject(response).optString("code");
            if (jcc != null && jcc.equals("0")) {
                String datas = new JSONObject(response).optString("datas");
                // datas is read as text and parsed again as its own JSON object before token is
                // taken from it.
                token = new JSONObject(datas).optString("token");
            }
            return token;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    /**
     * All seven signing inputs are sent unchanged to token_server/auth. Nothing is encoded or
     * checked before the request.
     */
    private String buildTokenParams(String method, String bucket, String key, String content_md5, String content_type, String date, String put_policy) throws ApiException, RpcException, ConnectTimeoutException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mod", "token_server"));
        params.add(new BasicNameValuePair("ac", "auth"));
        params.add(new BasicNameValuePair("method", method));
        params.add(new BasicNameValuePair("bucket", bucket));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("content_md5", content_md5));
        params.add(new BasicNameValuePair("content_type", content_type));
        params.add(new BasicNameValuePair("date", date));
        params.add(new BasicNameValuePair("put_policy", put_policy));

        String response = requestGet(params);
        return response;
    }


}
