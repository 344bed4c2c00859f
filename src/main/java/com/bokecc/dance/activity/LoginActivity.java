package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.country.CountryModel;
import com.ixdatia.datasdk.model.Account;

/**
 * Logs in with a phone number and password (login type "3") through RpcHelper.login, stores the
 * account where AccountUtil reads it, tells the app with the logoutorlogin broadcast and returns
 * RESULT_OK. Links lead to registering, resetting the password, the area code and WeChat login.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public static LoginActivity mLogActivity;

    protected EditText phoneEdit;
    protected EditText passwordEdit;
    private TextView zoneText;
    private String zone = "86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (mLogActivity == null) {
            mLogActivity = this;
        }
        ((TextView) findViewById(R.id.title)).setText("登录");
        findViewById(R.id.tv_back).setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        passwordEdit = (EditText) findViewById(R.id.edtpsd);
        zoneText = (TextView) findViewById(R.id.tv_zone);
        zoneText.setText("+" + zone);
        zoneText.setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
        findViewById(R.id.tv_login_wx).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_zone:
                IntentUtils.openCountry(this);
                break;
            case R.id.tv_login:
                loginByPhone();
                break;
            case R.id.tv_register:
                IntentUtils.openRegister(this, phoneEdit.getText().toString().trim(), "");
                break;
            case R.id.tv_forget:
                IntentUtils.openFindPassword(this, zone);
                break;
            case R.id.tv_login_wx:
                IntentUtils.openLoginThirdParty(this, "1");
                break;
            default:
                break;
        }
    }

    private void loginByPhone() {
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.getInstance().show(this, "请输入手机号");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.getInstance().show(this, "请输入密码");
        } else {
            new LoginTask(this, "3", phone, password, zone).execute();
        }
    }

    /**
     * Saves the account, announces the login and closes with RESULT_OK.
     */
    public static void onLoggedIn(Activity activity, Account account) {
        AccountUtil.saveAccount(account);
        activity.sendBroadcast(new Intent("com.bokecc.dance.logoutorlogin"));
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 229 && resultCode == RESULT_OK && data != null) {
            CountryModel country = (CountryModel) data.getSerializableExtra("country");
            zone = country.countryNumber.replace("+", "");
            zoneText.setText("+" + zone);
        } else if (requestCode == 233 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLogActivity == this) {
            mLogActivity = null;
        }
    }

    /**
     * Runs RpcHelper.login off the main thread; a null account (server code not "0") or an error
     * shows a toast.
     */
    public static class LoginTask extends AsyncTask<Void, Void, Account> {
        private final Activity activity;
        private final String type;
        private final String openid;
        private final String name;
        private final String password;
        private final String avatar;
        private final String zone;
        private final String unionid;

        public LoginTask(Activity activity, String type, String phone, String password, String zone) {
            this(activity, type, "", phone, password, "", zone, "");
        }

        public LoginTask(Activity activity, String type, String openid, String name, String password,
                         String avatar, String zone, String unionid) {
            this.activity = activity;
            this.type = type;
            this.openid = openid;
            this.name = name;
            this.password = password;
            this.avatar = avatar;
            this.zone = zone;
            this.unionid = unionid;
        }

        @Override
        protected Account doInBackground(Void... params) {
            try {
                return RpcHelper.getInstance(activity).login(type, "login", openid, name, password, avatar, zone, unionid);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Account account) {
            if (activity.isFinishing()) {
                return;
            }
            if (account == null) {
                ToastUtils.getInstance().show(activity, "登录失败，请检查手机号和密码");
            } else {
                onLoggedIn(activity, account);
            }
        }
    }
}
