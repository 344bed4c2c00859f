package com.bokecc.tinyvideo.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.IntentUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TinyVideoCollectionActivityTest extends JobTest {

    @Test
    public void aCollectionShowsItsVideos() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTinyVideoCollection(host, "1", "1");
        TinyVideoCollectionActivity activity = start(TinyVideoCollectionActivity.class, nextStartedActivity(host));
        assertTrue(waitUntil(() -> shown(activity.getWindow().getDecorView(), com.bokecc.tinyvideo.R.id.iv_cover) == 2));
    }
    private static int shown(android.view.View view, int id) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return 0;
        }
        int n = view.getId() == id ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                n += shown(((android.view.ViewGroup) view).getChildAt(i), id);
            }
        }
        return n;
    }
}
