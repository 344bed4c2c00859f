package com.bokecc.dance.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.LoginActivity;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.MyCollectActivity;

import org.junit.Test;

public class MineFragmentTest extends JobTest {

    /** The hub with the "Me" tab chosen, and the screens it opened on its own set aside. */
    private MainActivity openMeTab() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.radio_me).performClick();
        runFor(1000);
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsMyNameCountsAndOpensMyFavourites() throws Exception {
        logIn("13800000001");
        MainActivity main = openMeTab();
        assertTrue(waitUntil(() -> "1".equals(text(main, R.id.tv_num_follow))));
        assertEquals("舞友小芳", text(main, R.id.tv_user_name));
        assertEquals("0", text(main, R.id.tv_num_follower));
        main.findViewById(R.id.layout_my_collect).performClick();
        assertEquals(MyCollectActivity.class.getName(), nextStartedActivity(main).getComponent().getClassName());
    }

    @Test
    public void aLoggedOutUserIsAskedToLogIn() throws Exception {
        MainActivity main = openMeTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_login).getVisibility());
        main.findViewById(R.id.layout_my_collect).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(main).getComponent().getClassName());
    }
}
