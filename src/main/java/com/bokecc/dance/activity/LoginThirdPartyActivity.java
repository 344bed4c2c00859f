package com.bokecc.dance.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.bokecc.basic.pay.WeixinShareUtil;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

/**
 * Signs in through a third party named by EXTRA_LOGIN_TYPE; type "1" is WeChat. The WeChat code
 * arrives by the ACTION_LOGIN_WX_SUCCEED broadcast and WeixinShareUtil finishes the login. Once an
 * account is stored the screen closes with RESULT_OK.
 */
public class LoginThirdPartyActivity extends BaseActivity {
    private WeixinShareUtil weixinShareUtil;
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            weixinShareUtil.onActivityResult(0, RESULT_OK, intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_third_party);
        String type = getIntent().getStringExtra("EXTRA_LOGIN_TYPE");
        if ("1".equals(type)) {
            registerReceiver(loginReceiver, new IntentFilter("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED"));
            weixinShareUtil = new WeixinShareUtil(this, new Handler());
            weixinShareUtil.login(false);
        } else {
            ToastUtils.getInstance().show(this, "暂不支持该登录方式");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AccountUtil.isLoggedIn()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (weixinShareUtil != null) {
            unregisterReceiver(loginReceiver);
        }
    }
}
