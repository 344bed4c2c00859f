package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds (or changes) the viewer's phone number: an SMS code from user&ac=space_user, then
 * user&ac=bindmobile. Success closes with RESULT_OK. The "type" extra shows the hint that a bound
 * phone is needed to go on.
 */
public class BindPhoneNewActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit, codeEdit;
    private String zone = "86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        ((TextView) findViewById(R.id.title)).setText("绑定手机");
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_bind_hint).setVisibility(getIntent().getBooleanExtra("type", false) ? View.VISIBLE : View.GONE);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        codeEdit = (EditText) findViewById(R.id.edtAutoCode);
        findViewById(R.id.tvget_code).setOnClickListener(this);
        findViewById(R.id.tvok).setOnClickListener(this);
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
                bind(phone, codeEdit.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    private void bind(String phone, String code) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            ToastUtils.getInstance().show(this, "请输入手机号和验证码");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code", code);
        map.put("zone", zone);
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().bindMobile(map), new SimpleResultCallback<Object>() {
            @Override
            public void onSuccess(Object o, ResultCallback.PageInfo pageInfo) throws Exception {
                PreferenceUtils.setMobileNo(getApplicationContext(), phone);
                ToastUtils.getInstance().show(BindPhoneNewActivity.this, "绑定成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String message, int errorCode) throws Exception {
                ToastUtils.getInstance().show(BindPhoneNewActivity.this, message);
            }
        });
    }
}
