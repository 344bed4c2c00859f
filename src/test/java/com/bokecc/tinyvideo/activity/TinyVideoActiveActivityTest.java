package com.bokecc.tinyvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.models.ActiveModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TinyVideoActiveActivityTest extends JobTest {

    @Test
    public void anActivityShowsItsHeaderAndVideos() throws Exception {
        ActiveModel.Active active = new ActiveModel.Active();
        active.id = "401";
        active.pid = "401";
        active.name = "晨练打卡";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TinyMp3ItemModel model = new TinyMp3ItemModel();
        model.setId("401");
        model.setFromType("FROM_TYPE_TINYVIDEO_PLAY");
        IntentUtils.openTinyVideoActive(host, model, "小视频播放页", "小视频播放页活动", active);
        TinyVideoActiveActivity activity = start(TinyVideoActiveActivity.class, nextStartedActivity(host));
        assertTrue(String.valueOf(texts(activity)), waitUntil(() -> texts(activity).containsAll(
                java.util.Arrays.asList("#晨练打卡#", "每天早上一起跳"))));
        assertTrue(waitUntil(() -> shown(activity.getWindow().getDecorView(), com.bokecc.tinyvideo.R.id.iv_cover) == 2));

        tap(activity.findViewById(com.bokecc.tinyvideo.R.id.iv_paishe));
        Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TinyVideoActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("401", ((ActiveModel.Active) record.getSerializableExtra("active")).id);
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
