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
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.Md5Util;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.fragment.AdVideoSplashFragment;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    @Test
    public void aVideoAdIsShownAgainWhenTheSplashIsRecreated() throws Exception {
        File video = new File(FileUtils2.getConfigDir(), "ad.mp4");
        Files.write(video.toPath(), "ad video".getBytes("UTF-8"));
        String name = Md5Util.getInstance().md5OfFile(video.getPath()) + ".mp4";
        assertTrue(video.renameTo(new File(FileUtils2.getConfigDir(), name)));
        JSONObject ad = seed("screen");
        ad.put("screen_type", "2");
        ad.put("id", "92");
        ad.put("video_url", "/ad/" + name);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(waitUntil(() -> splash.get().getFragmentManager().findFragmentById(R.id.ll_container) instanceof AdVideoSplashFragment));

        splash.recreate();
        assertTrue(splash.get().getFragmentManager().findFragmentById(R.id.ll_container) instanceof AdVideoSplashFragment);
        assertTrue(splash.get().findViewById(R.id.tv_to_index).isShown());
    }

    @Test
    public void aVoiceAdWithNoTimeSetGoesOnToTheHub() throws Exception {
        PreferenceUtils.setAbTest2(RuntimeEnvironment.getApplication(), "b");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        seed("screen").remove("time");
        Activity splash = splashWithAd("5");
        Intent next = nextStartedActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
