package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EditNickNameActivityTest extends JobTest {

    /** The profile row as a user with a bound phone (known from the start call) taps it. */
    private EditNickNameActivity openFromProfile(int row) throws Exception {
        RpcHelper.getInstance(RuntimeEnvironment.getApplication()).activate("0", "");
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        tap(profile.findViewById(row));
        return start(EditNickNameActivity.class, nextStartedActivity(profile));
    }

    private static String serverField(String field) throws Exception {
        Object user = RpcClient2.getBasicService2().getSpaceUserByUid(AccountUtil.getUserId()).blockingFirst().getDatas();
        return (String) user.getClass().getField(field).get(user);
    }

    @Test
    public void aNewNicknameIsSaved() throws Exception {
        logIn("13800000003");
        EditNickNameActivity activity = openFromProfile(R.id.layout_nickname);
        EditText name = (EditText) activity.findViewById(R.id.edtName);
        assertEquals("快乐舞者", name.getText().toString());
        name.setText("快乐舞者二号");
        tap(activity.findViewById(R.id.tvfinish));
        assertTrue(waitUntil(activity::isFinishing));
        assertEquals("快乐舞者二号", AccountUtil.getUserName());
        assertEquals("快乐舞者二号", serverField("name"));
    }

    @Test
    public void aNewSignatureIsSaved() throws Exception {
        logIn("13800000002");
        EditNickNameActivity activity = openFromProfile(R.id.layout_sign);
        ((EditText) activity.findViewById(R.id.edtsignnature)).setText("天天跳舞");
        tap(activity.findViewById(R.id.tvfinish));
        assertTrue(waitUntil(activity::isFinishing));
        assertEquals("天天跳舞", serverField("signature"));
    }

    @Test
    public void withoutABoundPhoneTheBindScreenOpensInstead() throws Exception {
        logIn("13800000001");
        PreferenceUtils.setMobileNo(RuntimeEnvironment.getApplication(), "");
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        tap(profile.findViewById(R.id.layout_nickname));
        assertEquals(BindPhoneNewActivity.class.getName(), nextStartedActivity(profile).getComponent().getClassName());
    }
}
