/*
 * Wraps the WeChat SDK to share images, web pages and mini programs, to launch a mini program, and
 * to log in through WeChat OAuth. A single static IWXAPI in wxApi is shared by all calls and
 * registered lazily. Login runs as a chain: login sends the auth request, onActivityResult picks
 * up the returned code, and startAuth shows a loading dialog and starts a thread for the access
 * token. accessTokenHandler builds the inherited account and starts a second thread for the
 * profile, and userInfoHandler or a failed request then calls onLoginSuccess to run the login
 * task. Each network step runs on a worker thread and reports back through a Handler.
 */
package com.bokecc.basic.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.QueryStringBuilder;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.LoginActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.model.Account;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class WeixinShareUtil extends BaseShareUtil {

    public static IWXAPI wxApi = null;
    /**
     * Static flag set by shareImage and read elsewhere to know a share is awaiting its result.
     */
    public static boolean sharePending = false;// 是否分享等待状态
    private Activity activity;
    private Context context;
    private static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    public String authCode;
    private String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    /**
     * Exchanges authCode for an access token using the app id and secret from resources, then
     * posts the response body to accessTokenHandler.
     */
    Runnable accessTokenRequest = new Runnable() {

        @Override
        public void run() {

            try {
                QueryStringBuilder builder = new QueryStringBuilder();
                builder.appendParam("appid",
                        activity.getResources().getString(R.string.WEIXIN_APP_ID));
                builder.appendParam("secret",
                        activity.getResources().getString(R.string.WEIXIN_APP_SECRET));
                builder.appendParam("grant_type", "authorization_code");
                builder.appendParam("code", authCode);
                // The two numbers are the timeout values passed to RpcHelper, 15000 and 30000
                // milliseconds.
                String result = RpcHelper.getInstance(activity).sendRequest(accessTokenUrl, builder,
                        "GET", 15000, 30000);
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("weixin", result);
                msg.setData(b);
                accessTokenHandler.sendMessage(msg);
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                // An empty message has no "weixin" entry, so the handler treats it as a failure
                // and calls onAuthFailed.
                accessTokenHandler.sendEmptyMessage(0);
            } catch (RpcException e) {
                e.printStackTrace();
                accessTokenHandler.sendEmptyMessage(0);
            }

        }
    };
    /**
     * Created when this object is constructed, so handleMessage runs on the constructing thread's
     * looper rather than on the worker.
     */
    Handler accessTokenHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String result = (String) b.get("weixin");
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    String access_token = json.optString("access_token");
                    String expires_in = json.optString("expires_in");
                    String openid = json.optString("openid");

                    // Both the token and the openid are required; otherwise the login fails.
                    if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(openid)) {
                        Date newDate = new Date();
                        // expires_in is in seconds: "7200" gives an expiry of now plus 7,200,000
                        // ms, two hours ahead.
                        newDate.setTime(System.currentTimeMillis() + Long.parseLong(expires_in)
                                * 1000);
                        account = new Account();
                        account.token = access_token;
                        account.type = "1";
                        account.expireTime = DateUtils.formatDateTimeOf(newDate);

                        account.openid = openid;
                        // Stores WeChat ("1") as the last login method and the openid as the last
                        // user before the profile is fetched.
                        PreferenceUtils.setLastLoginWay(activity, "1");
                        PreferenceUtils.setLastLoginUserId(activity, openid);
                        new Thread(userInfoRequest).start();
                    } else {
                        onAuthFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onAuthFailed();
                }
            } else {
                onAuthFailed();
            }
        }
    };
    private String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?";
    /**
     * Fetches the nickname, avatar and unionid for the token and openid stored in account.
     */
    Runnable userInfoRequest = new Runnable() {

        @Override
        public void run() {

            try {
                QueryStringBuilder builder = new QueryStringBuilder();
                builder.appendParam("access_token", account.token);
                builder.appendParam("openid", account.openid);
                String result = RpcHelper.getInstance(activity).sendRequest(userInfoUrl, builder,
                        "GET", 15000, 30000);
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("weixin_userinfo", result);
                msg.setData(b);
                userInfoHandler.sendMessage(msg);
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                // A failed profile request still completes the login, calling onLoginSuccess from
                // this worker thread with no name, avatar or unionid set.
                onLoginSuccess();
            } catch (RpcException e) {
                e.printStackTrace();
                onLoginSuccess();
            }

        }
    };
    Handler userInfoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String result = (String) b.get("weixin_userinfo");
            // An empty body ends the chain without calling onLoginSuccess or onAuthFailed.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    String nickname = json.optString("nickname");
                    String headimgurl = json.optString("headimgurl");
                    String unionid = json.optString("unionid");
                    account.name = nickname;
                    account.avatar = headimgurl;
                    account.unionid = unionid;
                    onLoginSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed profile JSON still completes the login with whatever fields were
                    // set before the error.
                    onLoginSuccess();
                }
            }
        }
    };

    /**
     * Registers the shared API on construction so that login and sendWxLoginRequest can use wxApi
     * directly.
     */
    public WeixinShareUtil(Activity activity, Handler handler) {
        this.activity = activity;
        context = activity.getApplicationContext();
        this.handler = handler;
        registerWxApi(context);
    }

    /**
     * Replaces the shared wxApi each time it is called; if registration throws, the error is only
     * printed and wxApi keeps its previous value.
     */
    public static void registerWxApi(Context context) {
        try {
            String appId = context.getString(R.string.WEIXIN_APP_ID);
            wxApi = WXAPIFactory.createWXAPI(context, appId, true);
            wxApi.registerApp(appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an OAuth request asking for profile scope; the code comes back later through
     * onActivityResult.
     */
    public static void sendWxLoginRequest() {
        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_chuanbang";
        wxApi.sendReq(req);
    }

    public void shareImage(String imagePath, boolean sharePending) {
        try {
            // Updates the shared static flag, not a per-instance one.
            WeixinShareUtil.sharePending = sharePending;
            if (wxApi == null) {
                registerWxApi(GlobalApplication.getAppContext());
            }
            if (!wxApi.isWXAppInstalled()) {
                ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), "本机未安装微信，请安装微信后分享");
            } else {
                WXImageObject imgObj = new WXImageObject();
                imgObj.imagePath = imagePath;
                WXMediaMessage msg = new WXMediaMessage(imgObj);

                // The thumbnail is decoded from the file at reduced size and compressed, both with
                // a size argument of 220.
                Bitmap bmp = BitmapUtils.decodeSampledBitmap(new File(imagePath), 220);
                byte[] thumbData = BitmapUtils.compressThumbData(bmp, 220, true);
                msg.thumbData = thumbData;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as a per-request transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareWebpage(Context cxt, String shareUrl, String title, String desc,
                                    Bitmap thumbBmp, int scene) {
        try {
            if (wxApi == null) {
                registerWxApi(cxt);
            }
            if (!wxApi.isWXAppInstalled()) {
                ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), "本机未安装微信，请安装微信后分享");
            } else {
                WXAppExtendObject ext = new WXAppExtendObject();
                WXWebpageObject webpage = new WXWebpageObject(shareUrl);
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                // The description is only set when non-empty, leaving the SDK default otherwise.
                if (!TextUtils.isEmpty(desc)) {
                    msg.description = desc;
                }
                byte[] thumbData = BitmapUtils.compressThumbData(thumbBmp, 150, false);
                msg.thumbData = thumbData;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // Scene 1 targets a chat session; any other value, such as 0 from the Moments
                // share, targets the timeline.
                if (scene == 1) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                wxApi.sendReq(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query argument is the video id when called from ShareToFriendUtil.
     */
    public static void shareMiniProgram(Context cxt, String shareUrl, String title, String desc,
                                        Bitmap thumbBmp, String query, String userName, String path) {
        if (wxApi == null) {
            registerWxApi(cxt);
        }
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), "本机未安装微信，请安装微信后分享");
        } else {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = shareUrl; // 兼容低版本的网页链接
            miniProgramObj.userName = userName;// 小程序原始id
            // A path ending in "=" takes the query as its value: "pages/v?vid=" with query "123"
            // becomes "pages/v?vid=123"; any other path is used unchanged.
            if (path.endsWith("=")) {
                miniProgramObj.path = path + query; // 小程序页面路径
            } else {
                miniProgramObj.path = path;
            }
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
            WXMediaMessage msg = new WXMediaMessage();
            msg.description = desc;
            msg.title = title;
            msg.mediaObject = miniProgramObj;
            byte[] thumbData = BitmapUtils.compressThumbData(thumbBmp, 150, false);
            msg.thumbData = thumbData;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        }
    }

    @Override
    public void login(boolean isFreeGet) {
        // Needs wxApi to be registered already, which the constructor does.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), "本机未安装微信，请先下载安装微信");
        } else {
            sendWxLoginRequest();
        }
    }

    /**
     * Marks the login type as WeChat and submits the login task with the account fields gathered
     * so far.
     */
    private void onLoginSuccess() {
        loginType = "1";
        TaskExecutor.execute(new LoginActivity.LoginTask(activity, account.type, account.openid, account.name, "",
                account.avatar, "", account.unionid));
    }

    /**
     * Dismisses the loading dialog from startAuth, if showing, before reporting the error.
     */
    private void onAuthFailed() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), R.string.CommonError);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (data != null) {
                // The auth code arrives in the "weixinlogin" extra; results without it are
                // ignored.
                String authCode = data.getStringExtra("weixinlogin");
                if (!TextUtils.isEmpty(authCode)) {
                    startAuth(authCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses one loading dialog across attempts, and dialog errors are caught so authorization
     * still starts.
     */
    private void startAuth(String authCode) {
        if (!TextUtils.isEmpty(authCode)) {
            try {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog2.create(activity);
                    loadingDialog.setMessage(activity.getResources().getString(R.string.loading));
                    loadingDialog.show();
                } else if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            this.authCode = authCode;
            // Stores the code in a field because the token thread reads authCode rather than
            // taking an argument.
            new Thread(accessTokenRequest).start();
        }
    }

    /**
     * Creates its own IWXAPI instead of the shared wxApi, and type 0 requests the release version
     * of the mini program.
     */
    public static void launchMiniProgram(Activity context, String userName, String path) {
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(context, context.getString(R.string.WEIXIN_APP_ID));
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 填小程序原始id
            req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = 0;// 正式版
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
