package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;

import org.junit.Test;

public class BindPhoneNewActivityTest extends JobTest {

    /** Opens the bind screen from the settings row, the way a user without a stored phone reaches it. */
    private BindPhoneNewActivity bind(String mobile, String code) throws Exception {
        SetActivity settings = start(SetActivity.class, new Intent());
        tap(settings.findViewById(R.id.layout_bind_phone));
        BindPhoneNewActivity activity = start(BindPhoneNewActivity.class, nextStartedActivity(settings));
        ((EditText) activity.findViewById(R.id.edt_phone)).setText(mobile);
        tap(activity.findViewById(R.id.tvget_code));
        ((EditText) activity.findViewById(R.id.edtAutoCode)).setText(code);
        tap(activity.findViewById(R.id.tvok));
        return activity;
    }

    @Test
    public void aBoundPhoneIsShownInSettingsAndLogsIn() throws Exception {
        logIn("13800000003");
        BindPhoneNewActivity activity = bind("13900000003", "1234");
        assertTrue(waitUntil(activity::isFinishing));
        SetActivity settings = start(SetActivity.class, new Intent());
        assertEquals("139****0003", ((TextView) settings.findViewById(R.id.tvPhone)).getText().toString());
        assertNotNull(logIn("13900000003"));
    }

    @Test
    public void aWrongCodeBindsNothing() throws Exception {
        logIn("13800000002");
        BindPhoneNewActivity activity = bind("13900000002", "0000");
        runFor(2000);
        assertFalse(activity.isFinishing());
        assertNotNull(logIn("13800000002"));
    }
}
