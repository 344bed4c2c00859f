package com.bokecc.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;
import com.bokecc.live.LivePublishActivity;

import org.junit.Test;

public class LiveOverActivityTest extends JobTest {

    /** The live-over page a viewer lands on when the anchor is not live. */
    private static Intent overPageOf(String anchorId) throws Exception {
        LivePublishActivity room = start(LivePublishActivity.class, new Intent().putExtra("EXTRA_PULLID", anchorId));
        Intent over = nextStartedActivity(room);
        assertEquals(LiveOverActivity.class.getName(), over.getComponent().getClassName());
        assertTrue(room.isFinishing());
        return over;
    }

    @Test
    public void showsTheAnchorAndAFollowMadeThereSticks() throws Exception {
        logIn("13800000001");
        LiveOverActivity page = start(LiveOverActivity.class, overPageOf("3"));
        assertTrue(texts(page).contains("快乐舞者"));
        TextView follow = page.findViewById(R.id.tv_live_over_follow);
        assertEquals("关注", follow.getText().toString());
        tap(follow);
        assertTrue(waitUntil(() -> "已关注".equals(follow.getText().toString())));

        assertEquals(1, overPageOf("3").getIntExtra("EXTRA_LIVE_FOLLOW", 0));
    }
}
