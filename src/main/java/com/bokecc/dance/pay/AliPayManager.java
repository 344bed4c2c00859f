/*
 * Runs an Alipay payment from an order string and turns the outcome into app-wide broadcasts.
 * startAliPay starts a background thread that calls PayTask.payV2 and posts the raw result map to
 * handler as message 1. A success status starts a second thread that confirms the payment through
 * RpcHelper and posts the parsed reply as message 2. The handler then shows a toast or sends a
 * PAY_SUCCESS or PAY_FAILURE broadcast.
 */
package com.bokecc.dance.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.models.BaseModel;

import java.util.Map;

public class AliPayManager {
    private static final String logTag = AliPayManager.class.getSimpleName();
    private String orderString;
    private Activity activity;
    /**
     * Sent with the confirmation request, but read only when the confirmation thread runs, so set
     * it before startAliPay to be sure it is included. Defaults to an empty string, not null.
     */
    private String extData = "";

    public AliPayManager(Activity activity, String orderString) {
        this.activity = activity;
        this.orderString = orderString;
    }

    public void setExtData(String extData){
        this.extData = extData;
    }

    /**
     * Returns at once; each call starts a new payment thread, so calling it twice starts two
     * payments for the same order string.
     */
    public void startAliPay(){
        AliPayThread aliPayThread = new AliPayThread();
        aliPayThread.start();
    }


    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * this manager; that thread must have one. Both worker threads hand their results back here,
     * so toasts and broadcasts run on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1: { // 阿里支付
                    // Message 1 carries the map from payV2. Status "9000" starts server
                    // confirmation, "6001" only shows a cancel toast and sends no broadcast, and
                    // any other status broadcasts PAY_FAILURE.
                    @SuppressWarnings("unchecked") AliPayResult aliPayResult = new AliPayResult((Map<String,String>)msg.obj);
                    String resultStatus = aliPayResult.getResultStatus();
                    if(TextUtils.equals(resultStatus,"9000")){ // 成功
                        AliPaySyncThread aliPaySyncThread = new AliPaySyncThread(aliPayResult.getResult());
                        aliPaySyncThread.start();
                    }else if(TextUtils.equals(resultStatus,"6001")){ // 取消
                        Toast.makeText(activity, "取消支付", Toast.LENGTH_SHORT).show();
                    }else{ // 失败
                        Intent intent = new Intent("PAY_FAILURE");
                        activity.sendBroadcast(intent);
                    }
                    Log.i("NEWHTTP", aliPayResult.toString());
                    break;
                }
                // Message 2 carries the parsed confirmation reply, which may be null. Only a code
                // of exactly "0" counts as paid, showing the server's msg and broadcasting
                // PAY_SUCCESS; anything else broadcasts PAY_FAILURE.
                case 2:{
                    BaseModel model = (BaseModel) msg.obj;
                    if(model != null && !TextUtils.isEmpty(model.code) && ("0").equals(model.code)){
                        ToastUtils.getInstance().showToast(activity,model.msg);
                        Intent intent = new Intent("PAY_SUCCESS");
                        activity.sendBroadcast(intent);
                    }
                    else {
                        Intent intent = new Intent("PAY_FAILURE");
                        activity.sendBroadcast(intent);
                    }
                    break;
                }
            }
        }
    };

    private class AliPayThread extends Thread {
        @Override
        public void run() {
            super.run();
            PayTask aliPay = new PayTask(activity);
            // payV2 blocks until the Alipay flow ends, which is why it runs on this thread and not
            // the caller's.
            Map<String,String> result = aliPay.payV2(orderString,true);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    private class AliPaySyncThread extends Thread {
        String orderInfo;

        public AliPaySyncThread(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        @Override
        public void run() {
            super.run();
            // Network call made off the handler's thread; it sends the Alipay result string with
            // extData, and the JSON reply is parsed into a BaseModel for message 2.
            String result =  RpcHelper.getInstance(activity).alipaySync(activity,orderInfo,extData);
            Log.d(logTag, " aliPaySync :" + result);
            BaseModel model = BaseModel.fromJson(result);
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = model;
            handler.sendMessage(msg);
        }
    }
}
