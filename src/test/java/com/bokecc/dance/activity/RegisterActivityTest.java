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

public class RegisterActivityTest extends JobTest {

    /** Opens registration from the login screen's link with the typed phone, as a new user does. */
    private RegisterActivity register(String mobile, String name) throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edt_phone)).setText(mobile);
        tap(login.findViewById(R.id.tv_register));
        RegisterActivity activity = start(RegisterActivity.class, nextStartedActivity(login));
        tap(activity.findViewById(R.id.tvget_code));
        ((EditText) activity.findViewById(R.id.edtAutoCode)).setText("1234");
        ((EditText) activity.findViewById(R.id.edtpsd)).setText("abc123");
        ((EditText) activity.findViewById(R.id.edt_name)).setText(name);
        tap(activity.findViewById(R.id.tvok));
        return activity;
    }

    @Test
    public void registeringCreatesTheAccountAndLogsIn() throws Exception {
        RegisterActivity activity = register("13700000009", "新舞友");
        assertTrue(waitUntil(AccountUtil::isLoggedIn));
        assertEquals("新舞友", AccountUtil.getUserName());
        assertTrue(activity.isFinishing());
        AccountUtil.clearAccount();
        assertEquals("新舞友", logInWith("13700000009", "abc123").name);
    }

    @Test
    public void aRegisteredPhoneIsRefused() throws Exception {
        RegisterActivity activity = register("13800000001", "重复");
        assertTrue(waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(AccountUtil.isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    private static com.ixdatia.datasdk.model.Account logInWith(String mobile, String pwd) throws Exception {
        return com.bokecc.basic.rpc.RpcHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .login("3", "login", null, mobile, pwd, null, "86", null);
    }
}
