/*
 * Starts a WeChat Pay request from an order carried in a deep-link URI, then sends the user to the
 * order's web page once a payment result arrives. onCreate does this in a fixed order. It
 * registers a broadcast receiver for the result first, so a fast result is not missed. It then
 * parses the order, because the request is built from orderModel, and only then sends the request.
 * RpcConfig.flag stays true while this screen lives; onDestroy sets it back to false, detaches the
 * listener and unregisters the receiver.
 */
package com.bokecc.dance.activity;

import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import butterknife.ButterKnife;

import com.bokecc.basic.pay.WeixinShareUtil;
import com.bokecc.basic.rpc.RpcConfig;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.pay.PayBroadcastReceiver;
import com.ixdatia.datasdk.model.WXOrderModel;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayActivity extends BaseActivity {

    /**
     * Kept in a field so onDestroy can remove the same listener instance it added.
     */
    private PayBroadcastReceiver.PayResultListener payCallback;
    private PayBroadcastReceiver payReceiver;
    /**
     * Set only by parseOrderIntent, and only when the launch URI has the app's own scheme and
     * carries data; otherwise it stays null.
     */
    private WXOrderModel orderModel;

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_wxpay);
        ButterKnife.bind(this);
        updateSession();
        parseOrderIntent();
        // Shared static flag, raised for the lifetime of this screen and lowered in onDestroy.
        RpcConfig.flag = true;
        handleOPushClick();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Any exception during teardown is printed and swallowed.
        try {
            RpcConfig.flag = false;
            payReceiver.removePayListener(payCallback);
            unregisterReceiver(payReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSession() {
        // 注册微信支付广播
        payReceiver = new PayBroadcastReceiver();
        // Both outcomes end the same way: the order's url opens in a web view and this screen
        // finishes.
        payCallback = handleNotificationIntent();
        payReceiver.addPayListener(payCallback);
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered for these two action strings only.
        intentFilter.addAction("PAY_SUCCESS");
        intentFilter.addAction("PAY_FAILURE");
        activity.registerReceiver(payReceiver, intentFilter);
    }

    @NonNull
    private PayBroadcastReceiver.PayResultListener handleNotificationIntent() {
        return new PayBroadcastReceiver.PayResultListener() {
            @Override
            public void onPaySuccess() {
                LogUtils.i("WXPayActivity", "支付成功  跳转到 ：" + orderModel.getUrl());
                // On success the page opens and the screen finishes after a 500 ms delay; on
                // failure the same happens at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IntentUtils.openWebView(WXPayActivity.this,
                                "", orderModel.getUrl(), "");
                        finish();
                    }
                }, 500);
            }

            @Override
            public void onPayFailure() {
                LogUtils.i("WXPayActivity", "支付失败  跳转到 ：" + orderModel.getUrl());
                IntentUtils.openWebView(WXPayActivity.this,
                        "", orderModel.getUrl(), "");
                finish();
            }
        };
    }

    private void handleOPushClick() {
        try {
            WeixinShareUtil.registerWxApi(activity);
            // If the WeChat app is not installed, the user only gets a toast and the screen stays
            // open.
            if (WeixinShareUtil.wxApi.isWXAppInstalled()) {
                // If the launch URI yielded no order, no request is sent.
                if (orderModel != null) {
                    // 进入微信支付
                    PayReq payReq = new PayReq();
                    payReq.appId = orderModel.getAppid();
                    payReq.partnerId = orderModel.getPartnerid();
                    payReq.prepayId = orderModel.getPrepayid();
                    payReq.nonceStr = orderModel.getNoncestr();
                    // The timestamp is stored as an int and turned back into text here, e.g. query
                    // value "12345" becomes 12345 and then "12345".
                    payReq.timeStamp = "" + orderModel.getTimestamp();
                    payReq.packageValue = orderModel.getPackageX();
                    payReq.sign = orderModel.getSign();
                    payReq.extData = "app data";
                    WeixinShareUtil.registerWxApi(GlobalApplication.getAppContext());
                    // The request is sent through an API instance created for the order's own
                    // appid on the application context.
                    IWXAPI api = WXAPIFactory.createWXAPI(GlobalApplication.getAppContext(), orderModel.getAppid());
                    api.sendReq(payReq);
                }
            } else {
                // 未安装微信
                ToastUtils.getInstance().show(activity, "请先安装微信");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析scheme   返回order 是否解析成功
     */
    private boolean parseOrderIntent() {
        // Only a launch whose scheme equals the tangdouscheme resource is accepted; an empty or
        // different scheme returns false without touching orderModel.
        String scheme = getIntent().getScheme();
        String custom_scheme = getResources().getString(R.string.tangdouscheme); // 获取配置文件中带的协议头
        if (TextUtils.isEmpty(scheme) || !scheme.equals(custom_scheme)) {
            return false;
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            orderModel = new WXOrderModel();
            orderModel.setAppid(uri.getQueryParameter("appid"));
            orderModel.setNoncestr(uri.getQueryParameter("noncestr"));
            orderModel.setPackageX(uri.getQueryParameter("package"));
            orderModel.setPartnerid(uri.getQueryParameter("partnerid"));
            orderModel.setPrepayid(uri.getQueryParameter("prepayid"));
            orderModel.setSign(uri.getQueryParameter("sign"));
            // Integer.valueOf parses the decimal text of the timestamp parameter.
            orderModel.setTimestamp(Integer.valueOf(uri.getQueryParameter("timestamp")));
            orderModel.setUrl(uri.getQueryParameter("url"));
            LogUtils.d("WXPayActivity", " url :" + uri.getQueryParameter("url"));
            return true;
        }

        return false;
    }

}
