package com.bokecc.dance.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Videoinfo;

import org.junit.Test;

public class WatchHistoryActivityTest extends JobTest {

    @Test
    public void aWatchedVideoIsListedAndCanBeDeleted() throws Exception {
        Videoinfo video = new Videoinfo();
        video.vid = "101";
        video.title = "入门广场舞 第一课";
        video.watchtime = DateUtils.getNow();
        PreferenceUtils.addVideoHistory(Videoinfo.tojsonString(video));
        WatchHistoryActivity activity = start(WatchHistoryActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("入门广场舞 第一课")));
        activity.findViewById(R.id.ivfinish).performClick();
        activity.findViewById(R.id.tv_all_select).performClick();
        activity.findViewById(R.id.tv_delete).performClick();
        assertTrue(waitUntil(() -> !texts(activity).contains("入门广场舞 第一课")));
        WatchHistoryActivity again = start(WatchHistoryActivity.class, new Intent());
        runFor(1000);
        assertFalse(texts(again).contains("入门广场舞 第一课"));
    }
}
