/*
 * Lets the user pick one of two payment methods for the item whose id arrives in the GOOD_ID
 * extra, then starts that payment. onCreate binds the views and restores the last chosen method
 * from preferences into payType and the selection icons. It then wires the title bar and click
 * handlers and registers a PayBroadcastReceiver for the PAY_SUCCESS and PAY_FAILURE actions. The
 * pay button saves payType and calls startPay, which goes either to WeChatPayManager or, through a
 * server trade request, to AliPayManager. The receiver's success callback closes the screen, and
 * onDestroy detaches the callback and unregisters the receiver.
 */
package com.bokecc.dance.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.pay.WeixinShareUtil;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.pay.AliPayManager;
import com.bokecc.dance.pay.PayBroadcastReceiver;
import com.bokecc.dance.pay.WeChatPayManager;
import com.bokecc.tinyvideo.R;

public class PayActivity extends BaseActivity {
    @Nullable @BindView(R.id.iv_pay_alipay) ImageView mIvPayAlipay;
    @Nullable @BindView(R.id.iv_pay_weixin) ImageView mIvPayWeixin;
    @Nullable @BindView(R.id.tv_pay) TextView mTvPay;
    @Nullable @BindView(R.id.rl_pay_weixin) RelativeLayout mRlPayWeixin;
    @Nullable @BindView(R.id.rl_pay_ali) RelativeLayout mRlPayAli;

    private TextView backText;
    private TextView finishText;
    private ImageView backIcon;
    private ImageView finishIcon;
    private TextView titleText;

    private PayBroadcastReceiver payReceiver;
    private PayBroadcastReceiver.PayResultListener payCallback;
    private String goodId;
    /**
     * Selected method: 0 means the Weixin path and any other value the Ali path. updateSession and
     * startPay both test only for 0, so a stored 2 behaves like 1.
     */
    private int payType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.activity_pay);
        // Binding must run before updateSession, which draws into the bound icons.
        ButterKnife.bind(this);
        goodId = getIntent().getStringExtra("GOOD_ID");
        updateSession();
        handleNotificationIntent();
        initEvents();
        handleOPushClick();
    }

    private void updateSession() {
        // Restores the method saved at the last pay press. For example, a saved 1 highlights the
        // Ali row and leaves payType at 1, so pressing pay without touching the rows repeats that
        // method.
        payType = PreferenceUtils.getLastPayType(this);
        if (payType == 0){
            selectWeixinPay();
        }else {
            selectAliPay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the callback before unregistering. An exception from either step, such as
        // unregistering a receiver that was never registered, is printed so teardown still
        // completes.
        try {
            payReceiver.removePayListener(payCallback);
            unregisterReceiver(payReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleNotificationIntent() {
        backText = (TextView)findViewById(R.id.tv_back);
        backIcon = (ImageView)findViewById(R.id.ivback);
        titleText = (TextView)findViewById(com.ixdatia.libijk.R.id.title);
        finishText = (TextView)findViewById(R.id.tvfinish);
        finishIcon = (ImageView)findViewById(R.id.ivfinish);

        // The back control is shown as a text view with empty content and the icon is hidden, so
        // that text view is the back button that finishes the screen.
        backText.setText("");
        backText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        titleText.setText("在线充值");
        titleText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Only swaps the two indicator icons; payType is set by the callers in initEvents, not here.
     */
    public void selectWeixinPay() {
        mIvPayWeixin.setImageResource(com.bokecc.dance.R.drawable.icon_select_selected);
        mIvPayAlipay.setImageResource(com.bokecc.dance.R.drawable.icon_select_line);
    }

    public void selectAliPay() {
        mIvPayAlipay.setImageResource(com.bokecc.dance.R.drawable.icon_select_selected);
        mIvPayWeixin.setImageResource(com.bokecc.dance.R.drawable.icon_select_line);
    }

    public void initEvents() {
        mTvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is saved before the attempt, so it persists even when goodId is empty
                // or the payment later fails.
                PreferenceUtils.setLastPayType(activity, payType);
                startPay(payType);
            }
        });
        mRlPayAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps change only the pending choice and the icons; no payment starts until
                // the pay button is pressed.
                payType = 1;
                selectAliPay();
            }
        });
        mRlPayWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 0;
                selectWeixinPay();
            }
        });
    }

    private void handleOPushClick() {
        payReceiver = new PayBroadcastReceiver();
        payCallback = createPayCallback();
        payReceiver.addPayListener(payCallback);
        IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_SUCCESS");
        filter.addAction("PAY_FAILURE");
        // The filter limits what this receiver is registered for to the two payment result
        // actions.
        activity.registerReceiver(payReceiver, filter);
    }

    @NonNull
    private PayBroadcastReceiver.PayResultListener createPayCallback() {
        return new PayBroadcastReceiver.PayResultListener() {

            @Override
            public void onPaySuccess() {
                // A success result closes the screen; onPayFailure leaves it open with no message.
                finish();
            }

            @Override
            public void onPayFailure() {
            }
        };
    }

    // 发起支付：0 为微信，其余为支付宝
    private void startPay(int payType) {
        // With a null or empty good id nothing happens and no message is shown.
        if (!TextUtils.isEmpty(goodId)) {
            if (payType == 0) {
                try {
                    // The API is registered first so that wxApi can be queried for the installed
                    // check.
                    WeixinShareUtil.registerWxApi(activity);
                    if (WeixinShareUtil.wxApi.isWXAppInstalled()) {
                        WeChatPayManager pay = new WeChatPayManager(activity);
                        pay.requestWxPay(goodId);
                    } else {
                        ToastUtils.getInstance().showToast(activity, "请先安装微信");
                    }
                } catch (Exception e) {
                    // If registration or the install check throws, the pay request is tried once
                    // more without the check; a second exception is only printed.
                    e.printStackTrace();
                    try {
                        WeChatPayManager pay = new WeChatPayManager(activity);
                        pay.requestWxPay(goodId);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                // A non-zero payType goes through the server trade request below rather than
                // straight to a pay manager.
                requestTradePlay("" + goodId);
            }
        }
    }

    private void requestTradePlay(String goodId) {
        // Asks the server through tradePlay for the order string that AliPayManager needs; the
        // callback runs when RpcClient2 delivers the result.
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().tradePlay(goodId), new SimpleResultCallback<String>() {
            @Override
            public void onSuccess(String t, ResultCallback.PageInfo pageInfo) throws Exception {
                // An empty order string ends the flow silently; otherwise the string is handed to
                // AliPayManager, which starts the payment.
                if (!TextUtils.isEmpty(t)) {
                    AliPayManager pm = new AliPayManager(activity, t);
                    pm.startAliPay();
                }
            }

            @Override
            public void onFailure(String errMsg, int code) throws Exception {
                // Server failures are shown as the returned message, and the screen stays open for
                // another try.
                ToastUtils.getInstance().showToast(errMsg);
            }
        });
    }
}
