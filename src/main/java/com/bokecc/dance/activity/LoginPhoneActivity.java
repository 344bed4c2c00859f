package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * The phone login screen with the number the caller passes (EXTRA_PHONE_NUM) already filled in.
 */
public class LoginPhoneActivity extends LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String phone = getIntent().getStringExtra("EXTRA_PHONE_NUM");
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            passwordEdit.requestFocus();
        }
    }
}
