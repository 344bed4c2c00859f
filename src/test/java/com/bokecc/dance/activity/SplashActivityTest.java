package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bokecc.JobTest;
import com.bokecc.dance.R;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends JobTest {

    @Before
    public void phoneStateGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private static Activity splashWithAd(String screenType) throws Exception {
        JSONObject ad = seed("screen");
        ad.put("screen_type", screenType);
        ad.put("id", "9" + screenType);
        ad.put("type", "1");
        ad.put("val", "106");
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void anImageAdCountsDownAndThenOpensTheHub() throws Exception {
        Activity splash = splashWithAd("1");
        assertTrue(waitUntil(() -> splash.findViewById(R.id.tv_to_index) != null
                && ((TextView) splash.findViewById(R.id.tv_to_index)).getText().toString().startsWith("跳过")));
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = nextStartedActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tappingTheImageAdOpensItsTinyVideo() throws Exception {
        Activity splash = splashWithAd("1");
        assertTrue(waitUntil(() -> splash.findViewById(R.id.iv_ad) != null));
        tap(splash.findViewById(R.id.iv_ad));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DancePlayLiteTinyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("106", next.getStringExtra("id"));
        assertTrue(next.getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false));
    }

    @Test
    public void aNewUserGetsThePlainSplashInsteadOfAnH5Ad() throws Exception {
        Activity splash = splashWithAd("3");
        Intent next = nextStartedActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(splash.getFragmentManager().findFragmentById(R.id.ll_container));
    }
}
