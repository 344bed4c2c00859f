package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MapUtil;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers by phone: the SMS code comes from user&ac=space_user, then user&ac=reg_new creates the
 * account, which is stored as a login. The recommended-follow screen opens next.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit, codeEdit, passwordEdit, nameEdit;
    private String zone = "86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ((TextView) findViewById(R.id.title)).setText("注册");
        findViewById(R.id.tv_back).setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        codeEdit = (EditText) findViewById(R.id.edtAutoCode);
        passwordEdit = (EditText) findViewById(R.id.edtpsd);
        nameEdit = (EditText) findViewById(R.id.edt_name);
        findViewById(R.id.tvget_code).setOnClickListener(this);
        findViewById(R.id.tvok).setOnClickListener(this);
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        String code = getIntent().getStringExtra("source");
        if (!TextUtils.isEmpty(code)) {
            codeEdit.setText(code);
        }
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tvget_code:
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.getInstance().show(this, "请输入手机号");
                } else {
                    ToastUtils.getInstance().show(this, "验证码已经发送,请耐心等候");
                    RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getVerify(phone, zone), null);
                }
                break;
            case R.id.tvok:
                register(phone);
                break;
            default:
                break;
        }
    }

    private void register(String phone) {
        String code = codeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            ToastUtils.getInstance().show(this, "请输入手机号和密码");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", phone);
        map.put("pwd", password);
        map.put("code", code);
        map.put("zone", zone);
        map.put("name", nameEdit.getText().toString().trim());
        MapUtil.removeEmptyValues(map);
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().registerByPhone(map), new SimpleResultCallback<Account>() {
            @Override
            public void onSuccess(Account account, ResultCallback.PageInfo pageInfo) throws Exception {
                if (account != null) {
                    sendBroadcast(new Intent("com.bokecc.dance.userregister"));
                    IntentUtils.openRegisterRecommend(RegisterActivity.this);
                    LoginActivity.onLoggedIn(RegisterActivity.this, account);
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                ToastUtils.getInstance().show(RegisterActivity.this, msg);
            }
        });
    }
}
