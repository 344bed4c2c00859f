/*
 * Starts a WeChat payment by fetching a signed order from the server and handing it to the WeChat
 * SDK. requestWxPay and requestWxCoursePay differ only in the endpoint they call and in whether
 * extData is passed through. Both call launchWxPay when a response arrives. A failed request shows
 * a toast and broadcasts PAY_FAILURE for PayBroadcastReceiver listeners.
 */
package com.bokecc.dance.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.bokecc.basic.pay.WeixinShareUtil;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.WXOrderModel;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;

public class WeChatPayManager {
    private Activity activity;
    private IWXAPI api;

    public WeChatPayManager(Activity activity) {
        this.activity = activity;
    }

    public void requestWxPay(final String orderNo){
        Call<BaseModel<WXOrderModel>> call =
                ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getWXOrder(orderNo);

        // Asynchronous; this method returns before the order arrives.
        call.enqueue(new DnsFallbackCallBack<WXOrderModel>() {
            @Override
            public void onCResponse(Call<BaseModel<WXOrderModel>> call, BaseModel<WXOrderModel> response) {
                launchWxPay(response,"");
            }

            @Override
            public void onCFailure(Call<BaseModel<WXOrderModel>> call, Throwable t) {
                showPayFailure();
            }
        });
    }

    /**
     * Copies the order fields into a PayReq and sends it. If the response or its data is null,
     * nothing is sent and no failure broadcast is made. The numeric timestamp is turned into a
     * string for the PayReq field, and an empty extDate becomes "app data".
     */
    private void launchWxPay(BaseModel<WXOrderModel> response,String extDate){
        if(response != null){
            WXOrderModel model = response.getDatas();
            if(model !=  null){
                PayReq request = new PayReq();
                request.appId = model.getAppid();
                request.partnerId =  model.getPartnerid();
                request.prepayId =  model.getPrepayid();
                request.nonceStr = model.getNoncestr();
                request.timeStamp = model.getTimestamp() + "";
                request.packageValue = model.getPackageX();
                request.sign = model.getSign();
                if (TextUtils.isEmpty(extDate)) {
                    request.extData = "app data";
                } else {
                    request.extData = extDate;
                }
                // The API object is created for the app id taken from the order, so each payment
                // can use the id the server returns; it is kept in the field, replacing any
                // earlier one.
                WeixinShareUtil.registerWxApi(GlobalApplication.getAppContext());
                api = WXAPIFactory.createWXAPI(GlobalApplication.getAppContext(), model.getAppid());
                api.sendReq(request);
            }
        }
    }

    public void requestWxCoursePay(final String orderNo, final String extData){
        Call<BaseModel<WXOrderModel>> call =
                ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService()
                        .getWXCourseOrder(orderNo);

        call.enqueue(new DnsFallbackCallBack<WXOrderModel>() {
            @Override
            public void onCResponse(Call<BaseModel<WXOrderModel>> call, BaseModel<WXOrderModel> response) {
                launchWxPay(response,extData);
            }

            @Override
            public void onCFailure(Call<BaseModel<WXOrderModel>> call, Throwable t) {
                showPayFailure();
            }
        });

    }

    /**
     * Uses the application context for the toast but the activity to send the broadcast, so
     * activity must still be set.
     */
    private void showPayFailure(){
        Toast.makeText(GlobalApplication.getAppContext(), "支付失败", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent("PAY_FAILURE");
        activity.sendBroadcast(intent);
    }
}
