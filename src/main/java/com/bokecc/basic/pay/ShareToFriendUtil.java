/*
 * Wires a sharing panel's WeChat, Moments, QQ, Qzone and download buttons to share actions built
 * from the title, description, URL, thumbnail and video id set by the setters. Each share appends
 * tracking parameters to the URL, records the video id in GlobalApplication.share_id, and then
 * reportShare sends a click report that reads that global. Setters should run before the user
 * taps, since the click handlers read the fields at tap time. The host must forward
 * onActivityResult so QQ callbacks reach the most recent QQShareUtil.
 */
package com.bokecc.basic.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcConfig;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.MapUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.WaterMaskActivity;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.ThrottleClickListener;

import java.util.HashMap;
import java.util.Map;

public class ShareToFriendUtil {

    private Activity activity;
    private Context context;
    private LayoutInflater inflater;
    private String shareTitle;
    private String shareDesc;
    private String shareUrl;
    private String imagePath;
    private String localCopyPath;
    private Bitmap thumbnail;
    private String videoId, videoUrl;
    private View wechatView, momentsView, qqView, qqZoneView, downloadView;
    private QQShareUtil qqShare;
    private View.OnClickListener shareListener;
    private String miniProgramUserName;
    private String miniProgramPath;
    private View rootView;
    /**
     * Value 1 marks a video share and enables the extra StatisticsUtils events in the click
     * handlers.
     */
    private int shareType = 0;

    private String type;// 分享的时候URL上显示的type

    private String TAG = "ShareToFriendUtil";
    private String lite;

    /**
     * @param shareRootView 分享界面
     */
    public ShareToFriendUtil(Activity activity, View shareRootView, int shareType, String type) {
        // Uses the application context for inflater, resources and statistics, and keeps the
        // activity only for starting activities and showing dialogs.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.rootView = shareRootView;
        this.shareType = shareType;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.type = type;

        // Views are bound first so that the default setShareInfo call below can already see
        // downloadView.
        bindShareViews();
        // default value
        setShareInfo(null, null, null, null,null);
    }

    /**
     * 设置分享的小程序路径
     */
    public void setMiniProgram(String miniProgramUserName, String miniProgramPath) {
        this.miniProgramUserName = miniProgramUserName;
        this.miniProgramPath = miniProgramPath;
    }

    public void setLite(String lite) {
        this.lite = lite;
    }

    public void setShareListener(View.OnClickListener listener) {
        shareListener = listener;
    }


    /**
     * Falls back to the launcher icon when no bitmap is given, so the WeChat share calls always
     * get a thumbnail from this method, and to the stored share image URL when no path is given.
     */
    public void setThumbnail(Bitmap thumbnail, String nowThumPath) {
        this.thumbnail = thumbnail;
        if (this.thumbnail == null) {
            this.thumbnail = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);
        }
        this.imagePath = nowThumPath;
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = PreferenceUtils.getShareImageUrl(context);
            imagePath = UrlUtils.normalizeUrl(imagePath);
        }
    }

    /**
     * Leaves the video link null, which never reveals the download button.
     */
    public void setShareInfo(String desc, String url, String title, String videoId) {
        setShareInfo(desc, url, title, videoId, null);
    }

    /**
     *
     * @param desc 描述
     * @param url 地址
     * @param title 标题
     * @param videoLink 视频链接
     * @param videoId 视频ID
     */
    public void setShareInfo(String desc, String url, String title, String videoId, String videoLink) {
        // An empty title or URL is replaced with a fixed default, so shareTitle and shareUrl are
        // never empty after the constructor's call.
        if (!TextUtils.isEmpty(title)) {
            shareTitle = title;
        } else {
            shareTitle = "乐舞";
        }
        if (!TextUtils.isEmpty(url)) {
            shareUrl = url;
        } else {
            shareUrl = "http://m.sampleapp.example/";
        }
        if (!TextUtils.isEmpty(desc)) {
            // Example: a 130-character description becomes its first 120 characters plus "...",
            // 123 in all.
            if(desc.length() > 120){
                shareDesc = desc.substring(0,120)+"...";
            }else {
                shareDesc = desc;
            }
        } else {
            shareDesc = "";
        }
        // An empty id keeps the previous videoId rather than clearing it.
        if (!TextUtils.isEmpty(videoId)) {
            this.videoId = videoId;
        }
        // The link is always overwritten; the download button is only ever made visible here,
        // never hidden again.
        this.videoUrl = videoLink;
        if (!TextUtils.isEmpty(videoUrl) && downloadView != null) {
            downloadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses how the tracking query is joined: a URL such as ".../v?id=5" already has a query and
     * gets "&", while ".../v" gets "?".
     */
    private String getUrlSeparator(){
        if (shareUrl != null) {
            if (shareUrl.contains("?")) {
                return "&";
            }
        }
        return "?";
    }

    private void bindShareViews() {
        // With no root view, no buttons are bound and the tab forwarding in tabClickListener finds
        // null views and does nothing.
        if (rootView != null) {
            wechatView = rootView.findViewById(R.id.tvShareWeixin);
            qqView = rootView.findViewById(R.id.tvShareqq);
            qqZoneView = rootView.findViewById(R.id.tvQQZone);
            momentsView = rootView.findViewById(R.id.tvShareWeixinQuan);
            downloadView = rootView.findViewById(R.id.tvDownload);

            wechatView.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onClick(View view) {
                    // The throttling superclass call runs before sharing, and the caller's
                    // listener is notified after the share call.
                    super.onClick(view);
                    shareToWeixin();
                    if (shareListener != null) {
                        shareListener.onClick(view);
                    }
                }
            });
            momentsView.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    shareToWeixinMoments();
                    if (shareListener != null) {
                        shareListener.onClick(view);
                    }
                }
            });

            qqView.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    // For QQ and Qzone the caller's listener and the report only run when QQ is
                    // installed; otherwise only a toast is shown.
                    if (shareType == 1) {
                        StatisticsUtils.onEvent(context, "EVENT_SHARE_VIDEO_QQ_FOUR");//QQ好友
                    }
                    if (!QQShareUtil.isQQInstalled(GlobalApplication.getAppContext())) {
                        ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), "本机未安装QQ，请安装QQ后分享");
                    } else {
                        String url = shareUrl + getUrlSeparator() + "utm_medium=mobile_qq&utm_type=" + type + "&share_uid=" + AccountUtil.getUserId();
                        Log.i(TAG, "qq onclick");
                        // Reloads the stored share image if setThumbnail was never called or left
                        // the path empty.
                        if (TextUtils.isEmpty(imagePath)) {
                            imagePath = PreferenceUtils.getShareImageUrl(context);
                            imagePath = UrlUtils.normalizeUrl(imagePath);
                        }
                        // A new QQShareUtil is created per tap and kept in qqShare so
                        // onActivityResult forwards to the one that started the share.
                        qqShare = new QQShareUtil(activity, new Handler(), type);
                        qqShare.shareToQQ(qqShare.buildShareParams(shareTitle, imagePath, url,
                                shareDesc));
                        if (shareListener != null) {
                            shareListener.onClick(view);
                        }
                        // reportShare reads the global share_id, not videoId, so it must be set
                        // first.
                        GlobalApplication.share_id = videoId;
                        reportShare("mobile_qq");
                    }
                }
            });
            qqZoneView.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    if (shareType == 1) {
                        StatisticsUtils.onEvent(context, "EVENT_SHARE_VIDEO_QQ_FRIENDS_FOUR");//QQ空间
                    }
                    if (!QQShareUtil.isQQInstalled(GlobalApplication.getAppContext())) {
                        ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), "本机未安装QQ，请安装QQ后分享");
                    } else {
                        String url = shareUrl + getUrlSeparator() + "utm_medium=qq_zone&utm_type=" + type + "&share_uid=" + AccountUtil.getUserId();
                        Log.i(TAG, "qqzone onclick");
                        if (TextUtils.isEmpty(imagePath)) {
                            imagePath = PreferenceUtils.getShareImageUrl(context);
                            imagePath = UrlUtils.normalizeUrl(imagePath);
                        }
                        qqShare = new QQShareUtil(activity, new Handler(), type);
                        qqShare.shareToQzone(qqShare.buildZoneParams(shareTitle, imagePath, url,
                                shareDesc));
                        if (shareListener != null) {
                            shareListener.onClick(view);
                        }
                        GlobalApplication.share_id = videoId;
                        reportShare("qq_zone");
                    }
                }
            });

            if (downloadView != null) {
                downloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On a non-WiFi network a confirmation dialog is shown; both buttons
                        // notify the listener, but only the confirm button opens the watermark
                        // screen.
                        if (!NetWorkHelper.isWifi(activity)) {
                            DialogHelper.createGeneralDialog(
                                    activity,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            openWaterMask();
                                            if (shareListener != null) {
                                                shareListener.onClick(v);
                                            }
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (shareListener != null) {
                                                shareListener.onClick(v);
                                            }
                                        }
                                    }, "网络提示", "提示：非WIFI模式会耗费手机流量，建议您在WIFI模式下载", "继续下载",
                                    "取消");

                        } else {
                            openWaterMask();
                            if (shareListener != null) {
                                shareListener.onClick(v);
                            }
                        }
                    }
                });
            }
        }
    }


    public void shareToWeixinMoments() {
        // These static RpcConfig values carry the channel and type to code outside this class, and
        // are overwritten by each WeChat share.
        RpcConfig.wxChatTag = "wx_moment";
        RpcConfig.defaultValue = type;
        if (shareType == 1){
            StatisticsUtils.onEvent(context,"EVENT_SHARE_VIDEO_WEIXIN_FRIENDS_FOUR");//微信朋友圈
        }
        Log.i(TAG, "weixinfriends onclick");
        // On these old API levels a memory cleanup runs first, and any exception from it is
        // ignored so the share still proceeds.
        if (Build.VERSION.SDK_INT <= 11) {
            try {
                AppUtils.cleanMemory(
                        context,
                        DeviceInfo.extraValue);
            } catch (Exception e) {
            }

        }
        // Example with shareUrl ".../v", type "t" and user 7:
        // ".../v?utm_medium=wx_moment&utm_type=t&share_uid=7".
        String url = shareUrl + getUrlSeparator() + "utm_medium=wx_moment&utm_type=" + type + "&share_uid=" + AccountUtil.getUserId();
        if(!TextUtils.isEmpty(shareTitle)){
            // Scene 0 sends to Moments; the description gets a bracketed prefix here but not in
            // chat shares.
            WeixinShareUtil.shareWebpage(context, url, shareTitle, "【乐舞】" + shareDesc, thumbnail, 0);
        } else{
            WeixinShareUtil.shareWebpage(context, url, "【乐舞】" + shareDesc, "【乐舞】" + shareDesc, thumbnail, 0);
        }
        GlobalApplication.share_id = videoId;
        reportShare("wx_moment");
    }

    public void shareToWeixin() {
        RpcConfig.wxChatTag = "wx_chat";
        RpcConfig.defaultValue = type;
        if (shareType == 1){
            StatisticsUtils.onEvent(context,"EVENT_SHARE_VIDEO_WEIXIN_FOUR");//微信好友
        }
        Log.i(TAG, "weixin onclick");
        if (Build.VERSION.SDK_INT <= 11) {
            try {
                AppUtils.cleanMemory(
                        context,
                        DeviceInfo.extraValue);
            } catch (Exception e) {
            }

        }
        final String url = shareUrl + getUrlSeparator() + "utm_medium=wx_chat&utm_type=" + type + "&share_uid=" + AccountUtil.getUserId();
        // With a mini program path, the thumbnail is fetched asynchronously at 300x240 from
        // imagePath and the share is sent from the callback, so share_id and the report below run
        // before the share itself.
        if(!TextUtils.isEmpty(miniProgramPath)){
            ImageLoader.loadBitmap(UrlUtils.normalizeUrl(imagePath), 300, 240, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    thumbnail=bitmap;
                    WeixinShareUtil.shareMiniProgram(context, url, shareTitle, shareDesc, thumbnail, videoId, miniProgramUserName, miniProgramPath);
                }
            });
        } else{
            // Scene 1 sends to a WeChat chat session.
            WeixinShareUtil.shareWebpage(context, url, shareTitle, shareDesc, thumbnail, 1);
        }
        GlobalApplication.share_id = videoId;
        reportShare("wx_chat");
    }

    /**
     * Hands the video link, id, a logo path under the public DCIM directory and the local copy
     * path to WaterMaskActivity.
     */
    private void openWaterMask() {
        String vid = videoId;
        String logoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath() + "/ad_logo.png";
        Intent intent = new Intent(activity, WaterMaskActivity.class);
        intent.putExtra("playingUrl", videoUrl);
        intent.putExtra("vid", vid);
        intent.putExtra("logoPath", logoPath);
        intent.putExtra("localcopy", localCopyPath);
        activity.startActivity(intent);
    }

    /**
     * Only binds when the bottom bar is visible; each bottom button is routed through
     * tabClickListener to the matching panel button.
     */
    public void bindBottomButtons(View v) {
        if (v != null && v.getVisibility() == View.VISIBLE) {
            View tvWeixin = v.findViewById(R.id.tv_bottom_wechat);
            View tvQq = v.findViewById(R.id.tv_bottom_qq);
            View tvQZone = v.findViewById(R.id.tv_bottom_qqzone);
            View tvQuan = v.findViewById(R.id.tv_bottom_quan);
            View tvDownload = v.findViewById(R.id.tv_bottom_download);

            tvWeixin.setOnClickListener(tabClickListener);
            tvQZone.setOnClickListener(tabClickListener);
            tvQq.setOnClickListener(tabClickListener);
            tvQuan.setOnClickListener(tabClickListener);
            tvDownload.setOnClickListener(tabClickListener);
        }
    }

    /**
     * Uses callOnClick on the panel view, so throttling, statistics and listener handling are
     * shared with direct taps, and disabled or unbound panel buttons are skipped.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_bottom_wechat:
                    if (wechatView != null && wechatView.isEnabled()) {
                        wechatView.callOnClick();
                    }
                    break;
                case R.id.tv_bottom_quan:
                    if (momentsView != null && momentsView.isEnabled()) {
                        momentsView.callOnClick();
                    }
                    break;
                case R.id.tv_bottom_qq:
                    if (qqView != null && qqView.isEnabled()) {
                        qqView.callOnClick();
                    }
                    break;
                case R.id.tv_bottom_qqzone:
                    if (qqZoneView != null && qqZoneView.isEnabled()) {
                        qqZoneView.callOnClick();
                    }
                    break;
                case R.id.tv_bottom_download:
                    if (downloadView != null && downloadView.isEnabled()) {
                        downloadView.callOnClick();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing until a QQ or Qzone share has created qqShare.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (qqShare != null) {
            qqShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends a click report whose parameters come from share_id, the channel name, type and lite.
     */
    private void reportShare(String utm_medium) {

        Map<String, Object> params = new HashMap();
        params.put("vid", GlobalApplication.share_id);
        params.put("utm_campaign", "client_share");
        params.put("utm_source", "sampleapp_android");
        params.put("utm_medium", utm_medium);

        params.put("type", type);//分享的类型

        params.put("lite", lite);

        // Removes entries with empty values, such as lite when setLite was never called, before
        // the request is sent.
        MapUtil.removeEmptyValues(params);
        // Sent with null callbacks, so the outcome of the report is not seen here.
        RpcClient2.getInstance().request(null, RpcClient2.getBasicService2().shareClick(params), null);
    }
}
