package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bokecc.JobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WaterMaskActivityTest extends JobTest {

    private static Intent save(String vid, String playingUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaterMaskActivity.class);
        intent.putExtra("playingUrl", playingUrl);
        intent.putExtra("vid", vid);
        intent.putExtra("localcopy", (String) null);
        return intent;
    }

    @Test
    public void nothingIsSavedBeforeTheVideoPlays() throws Exception {
        WaterMaskActivity activity = start(WaterMaskActivity.class, save("101", ""));
        assertTrue(activity.isFinishing());
        assertEquals("视频开始播放以后才可以下载哦", ShadowToast.getTextOfLatestToast());
    }
}
