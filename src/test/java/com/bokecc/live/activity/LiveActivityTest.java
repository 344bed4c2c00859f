package com.bokecc.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;
import com.bokecc.live.LivePublishActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class LiveActivityTest extends JobTest {

    @Test
    public void showsTheOpenRoomsAndATapOpensTheRoom() throws Exception {
        LiveActivity activity = start(LiveActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("广场舞老师")));
        assertTrue(texts(activity).contains("8"));

        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.liveListView)).getRefreshableView();
        tap(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.ivImageView1));
        Intent room = nextStartedActivity(activity);
        assertEquals(LivePublishActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("2", room.getStringExtra("EXTRA_PULLID"));
    }
}
