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
        tap(main.findViewById(R.id.radio_me));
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
        tap(main.findViewById(R.id.layout_my_collect));
        assertEquals(MyCollectActivity.class.getName(), nextStartedActivity(main).getComponent().getClassName());
    }

    @Test
    public void theCompleteInfoBannerStaysClosedOnceClosed() throws Exception {
        logIn("13800000001");
        View banner = openMeTab().findViewById(R.id.layout_inform);
        assertEquals(View.VISIBLE, banner.getVisibility());
        tap(banner.findViewById(R.id.iv_close));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, openMeTab().findViewById(R.id.layout_inform).getVisibility());
    }

    @Test
    public void aLoggedOutUserIsAskedToLogIn() throws Exception {
        MainActivity main = openMeTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_login).getVisibility());
        tap(main.findViewById(R.id.layout_my_collect));
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(main).getComponent().getClassName());
    }
}
