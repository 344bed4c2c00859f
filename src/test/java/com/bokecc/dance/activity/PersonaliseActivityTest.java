package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import com.bokecc.JobTest;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PersonaliseActivityTest extends JobTest {

    private PersonaliseActivity openFromProfile() throws Exception {
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        tap(profile.findViewById(R.id.layout_personalise));
        return start(PersonaliseActivity.class, nextStartedActivity(profile));
    }

    @Test
    public void allThreeChoicesAreSaved() throws Exception {
        logIn("13800000001");
        PersonaliseActivity activity = openFromProfile();
        ((RadioButton) activity.findViewById(R.id.team_member)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.level2)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.age3)).setChecked(true);
        tap(activity.findViewById(R.id.tvfinish));
        assertTrue(waitUntil(activity::isFinishing));
        Account saved = logIn("13800000001");
        assertEquals("2", saved.dance_role);
        assertEquals("2", saved.dance_level);
        assertEquals("3", saved.age_range);
        assertTrue(((RadioButton) openFromProfile().findViewById(R.id.age3)).isChecked());
    }

    @Test
    public void anUnsetChoiceIsRefused() throws Exception {
        logIn("13800000002");
        PersonaliseActivity activity = openFromProfile();
        ((RadioButton) activity.findViewById(R.id.team)).setChecked(true);
        tap(activity.findViewById(R.id.tvfinish));
        runFor(1000);
        assertEquals("请完善个人资料", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
