/*
 * Receives callbacks that the WeChat SDK delivers to this app and turns them into app actions.
 * onCreate and onNewIntent hand each incoming intent to the SDK, which calls back onReq for
 * messages opened from WeChat and onResp for results of earlier requests. A successful response
 * broadcasts any login code, reports the share to the server and closes the open ShareActivity,
 * while any other result reports a failed share. Both reporting paths read the shared
 * GlobalApplication.share_id and clear it later, and every response ends by finishing this
 * activity.
 */
package com.bokecc.tinyvideo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcConfig;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.MapUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.activity.ShareActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.tinyvideo.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	private String accessTokenUrl= "https://api.weixin.qq.com/sns/oauth2/access_token?";


    private final String scope = "snsapi_userinfo";
	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
    	// The third argument, false, turns off the SDK's signature check; the app id is read from
    	// resources.
    	api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WEIXIN_APP_ID), false);
        
    	// handleIntent dispatches to onReq or onResp depending on what the intent carries.
    	api.handleIntent(getIntent(), this);
    }
    
    /**
     * Asks WeChat for authorization with the user-info scope; the resulting code comes back
     * through onResp as a SendAuth.Resp.
     */
    public void sendAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = "wechat_sdk_chuanbang";
        api.sendReq(req);
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent when this activity is reused
		// instead of recreated.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
    
    
	@Override
	public void onReq(BaseReq req) {
        // Only show-message requests are handled; any other request type is ignored and this
        // activity is not finished here.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
            	handleShowMessage((ShowMessageFromWX.Req)req);
                break;
        }
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every errCode other than ERR_OK, including cancel and denial, reports the same
		// share_fail action.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:// 成功
			Log.i("", "BaseResp.ErrCode.ERR_OK");
			// Only auth responses carry a login code, but the share reports below run for every
			// successful response type, login included.
			if (resp instanceof SendAuth.Resp) {
                SendAuth.Resp newResp = (SendAuth.Resp) resp;
                final String code = newResp.code;
                sendLoginBroadcast(code);
			}
			// reportShare runs before reportShareSuccess; both read share_id at call time, and
			// clearing it waits 2 s after a server reply, so the second call still sees the id.
			reportShare("share", RpcConfig.wxChatTag);
			reportShareSuccess();
			// Closes the share screen and drops the static reference to it.
			if (ShareActivity.mShareActivity != null) {
				ShareActivity.mShareActivity.finish();
				ShareActivity.mShareActivity = null;
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消
			reportShare("share_fail", RpcConfig.wxChatTag);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:// 认证被否决
			reportShare("share_fail", RpcConfig.wxChatTag);
			break;
		default:// 其他
			reportShare("share_fail", RpcConfig.wxChatTag);
			break;
		}

		// Checked apart from errCode, so the mini-program extMsg is logged whether or not the
		// launch succeeded.
		if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp)resp;
			String extra = launchMiniProResp.extMsg;
			LogUtils.debug("onResp", extra);
		}

		// Every response closes this activity, whatever its type or result.
		finish();
	}

	/**
	 * Hands the WeChat auth code to any receiver registered for this action.
	 */
	private void sendLoginBroadcast(String code) {
		Intent intent = new Intent();
		intent.putExtra("weixinlogin", code);
		intent.setAction("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED");
		sendBroadcast(intent);
	}


    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtils.onPageEnd(WXEntryActivity.this, this.getClass()
                .getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtils.onPageStart(WXEntryActivity.this, this.getClass()
                .getName());
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	// region 增加分享成功后调用回调
	private void reportShareSuccess() {
		// Counts a successful share once per id: nothing is sent when share_id is empty, or when
		// the stored share vids string already contains it.
		if (!TextUtils.isEmpty(GlobalApplication.share_id)) {
			String shareVids = PreferenceUtils.getShareVid(getApplicationContext());
			if (!TextUtils.isEmpty(shareVids) && !TextUtils.isEmpty(GlobalApplication.share_id) && shareVids.contains(GlobalApplication.share_id)) {

			} else {
				// Only after the server accepts the count is the id appended to the stored list
				// and share_id cleared 2 s later; a failure leaves both as they were, so a later
				// success can send the count again.
				RpcClient2.getInstance().request(null,
                        RpcClient2.getBasicService2().shareSuccessSum(GlobalApplication.share_id),
                        new SimpleResultCallback<Object>() {
                            @Override
                            public void onSuccess(Object data, ResultCallback.PageInfo pageInfo) throws Exception {
                                PreferenceUtils.appendShareVid(getApplicationContext(), GlobalApplication.share_id);
		                        new Handler().postDelayed(new Runnable() {
			                        @Override
			                        public void run() {
				                        GlobalApplication.share_id = "";
			                        }
		                        }, 2000);
                            }

                            @Override
                            public void onFailure(String message, int errcode) throws Exception {

                            }
                        });
			}
		}
	}
	// endregion

	// region 分享回调统计相关
	private void reportShare(String action, String utm_medium) {
		// Any action other than "share" is normalized, e.g. "cancel" becomes "share_fail".
		if (!"share".equals(action)) {
			action = "share_fail";
		}
		Map<String, Object> params = new HashMap<>();
		params.put("ac", action);
		params.put("vid", GlobalApplication.share_id);
		params.put("utm_campaign", "client_share");
		params.put("utm_source", "ixdatia_android");
		params.put("utm_medium", utm_medium);
		params.put("type", RpcConfig.defaultValue);

		MapUtil.removeEmptyValues(params);

		RpcClient2.getInstance().request(null,
                RpcClient2.getBasicService2().shareCallback(params),
                new SimpleResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object data, ResultCallback.PageInfo pageInfo) throws Exception {
                        // The 2 s delay leaves share_id readable by reportShareSuccess, which runs
                        // right after this call; a failed report leaves the id set.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GlobalApplication.share_id = "";
                            }
                        }, 2000);
                    }

                    @Override
                    public void onFailure(String message, int errcode) throws Exception {

                    }
                });

	}
	// endregion


	// 小程序回调相关
	private void handleShowMessage(ShowMessageFromWX.Req req) {
		// Assumes the message's media object is a WXAppExtendObject; its extInfo decides where the
		// user is sent.
		WXAppExtendObject obj = (WXAppExtendObject)(req.message.mediaObject);
		String scheme = obj.extInfo;
		if (!TextUtils.isEmpty(scheme)) {
			// Values containing "ixdatia" are parsed as a URI and opened by an intent limited to
			// this package; any other value goes to the main activity through IntentUtils.
			if (scheme.contains("ixdatia")) {
				if (scheme.startsWith("")) {
					scheme = scheme.replace("", "");
				}
				Uri uri = Uri.parse(scheme);
				Intent intent = new Intent();
				intent.setData(uri);
				intent.setPackage(getPackageName());
				startActivity(intent);
			} else {
				IntentUtils.openMainActivityForPush(WXEntryActivity.this,false, obj.extInfo);
			}
		}
		// Finishes even when extInfo is empty, so an empty message just closes this activity.
		finish();
	}
}
