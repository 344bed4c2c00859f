package com.bokecc.tinyvideo.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.IntentUtils;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExampleTinyVideoActivityTest extends JobTest {

    @Test
    public void aSongShowsItsDancersAndVideos() throws Exception {
        TinyMp3ItemModel song = new TinyMp3ItemModel();
        song.setId("201");
        song.setName("欢快的早晨");
        song.setShowType("2");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openExampleTinyVideo(host, song, "音乐页", "扎堆");
        ExampleTinyVideoActivity activity = start(ExampleTinyVideoActivity.class, nextStartedActivity(host));
        assertTrue(String.valueOf(texts(activity)), waitUntil(() -> texts(activity).containsAll(
                java.util.Arrays.asList("3人参与", "欢快的早晨"))));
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
