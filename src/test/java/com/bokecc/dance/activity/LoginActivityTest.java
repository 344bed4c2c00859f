package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.dance.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends JobTest {

    private LoginActivity logInWith(String mobile, String password) throws Exception {
        LoginActivity activity = start(LoginActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.edt_phone)).setText(mobile);
        ((EditText) activity.findViewById(R.id.edtpsd)).setText(password);
        tap(activity.findViewById(R.id.tv_login));
        return activity;
    }

    @Test
    public void logInWithPhoneAndPasswordStoresTheAccount() throws Exception {
        LoginActivity activity = logInWith("13800000001", "123456");
        assertTrue(waitUntil(AccountUtil::isLoggedIn));
        assertEquals("舞友小芳", AccountUtil.getUserName());
        assertTrue(waitUntil(activity::isFinishing));
    }

    @Test
    public void aWrongPasswordLogsNobodyIn() throws Exception {
        LoginActivity activity = logInWith("13800000001", "654321");
        assertTrue(waitUntil(() -> "登录失败，请检查手机号和密码".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(AccountUtil.isLoggedIn());
        assertFalse(activity.isFinishing());
    }
}
