package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

/**
 * The other ways to log in: by phone number or through WeChat. A successful login closes it too.
 */
public class OtherLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_login);
        ((TextView) findViewById(R.id.title)).setText("其他登录方式");
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_login_phone).setOnClickListener(this);
        findViewById(R.id.tv_login_wx).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_login_phone:
                IntentUtils.openLoginPhone(this, "");
                break;
            case R.id.tv_login_wx:
                IntentUtils.openLoginThirdParty(this, "1");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 233 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
