package com.bokecc.dance.country;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.LoginActivity;

import org.junit.Test;

public class CountryActivityTest extends JobTest {

    @Test
    public void aSearchedCountrySetsTheLoginAreaCode() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        tap(login.findViewById(R.id.tv_zone));
        Intent request = nextStartedActivity(login);
        CountryActivity activity = start(CountryActivity.class, request);
        ((EditText) activity.findViewById(R.id.country_et_search)).setText("香港");
        ListView list = (ListView) activity.findViewById(R.id.country_lv_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("+852", ((TextView) login.findViewById(R.id.tv_zone)).getText().toString());
    }
}
