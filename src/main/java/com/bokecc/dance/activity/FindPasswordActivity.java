package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

/**
 * Asks for the phone number whose password is to be reset, then opens SetNewActivity with it and
 * the area code the caller passed ("zone").
 */
public class FindPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        final String zone = getIntent().getStringExtra("zone");
        ((TextView) findViewById(R.id.title)).setText("找回密码");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final EditText phoneEdit = (EditText) findViewById(R.id.edt_phone);
        findViewById(R.id.tvok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.getInstance().show(FindPasswordActivity.this, "请输入手机号");
                    return;
                }
                IntentUtils.openSetNew(FindPasswordActivity.this, phone, TextUtils.isEmpty(zone) ? "86" : zone);
                finish();
            }
        });
    }
}
