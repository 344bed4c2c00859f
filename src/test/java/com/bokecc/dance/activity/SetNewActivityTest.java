package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.Account;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SetNewActivityTest extends JobTest {

    /** "Forgot password" from the login screen, the phone typed, then the new password and the SMS code. */
    private SetNewActivity reset(String mobile, String password, String code) throws Exception {
        PreferenceUtils.setValue(RuntimeEnvironment.getApplication(), "sms", "2");
        LoginActivity login = start(LoginActivity.class, new Intent());
        tap(login.findViewById(R.id.tv_forget));
        FindPasswordActivity find = start(FindPasswordActivity.class, nextStartedActivity(login));
        ((EditText) find.findViewById(R.id.edt_phone)).setText(mobile);
        tap(find.findViewById(R.id.tvok));
        Intent next = nextStartedActivity(find);
        assertEquals("86", next.getStringExtra("zone"));
        SetNewActivity activity = start(SetNewActivity.class, next);
        ((EditText) activity.findViewById(R.id.edtpsd)).setText(password);
        ((EditText) activity.findViewById(R.id.edtAutoCode)).setText(code);
        tap(activity.findViewById(R.id.tvok));
        return activity;
    }

    private static Account logInWith(String mobile, String pwd) throws Exception {
        return RpcHelper.getInstance(RuntimeEnvironment.getApplication()).login("3", "login", null, mobile, pwd, null, "86", null);
    }

    @Test
    public void theNewPasswordLogsIn() throws Exception {
        SetNewActivity activity = reset("13800000002", "newpass", "1234");
        assertTrue(waitUntil(activity::isFinishing));
        assertEquals("广场舞老师", AccountUtil.getUserName());
        assertNotNull(logInWith("13800000002", "newpass"));
        assertNull(logInWith("13800000002", "123456"));
    }

    @Test
    public void aWrongCodeKeepsTheOldPassword() throws Exception {
        SetNewActivity activity = reset("13800000003", "other", "9999");
        runFor(2000);
        assertFalse(activity.isFinishing());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNotNull(logInWith("13800000003", "123456"));
    }
}
