package com.bokecc.dance.activity.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;

import java.util.Arrays;

import org.junit.Test;

public class TeamRankingActivityTest extends JobTest {

    @Test
    public void theRankingListsTheCitysTeamsAndATapOpensOne() throws Exception {
        TeamRankingActivity activity = start(TeamRankingActivity.class, new Intent().putExtra("teamid", "501"));
        assertTrue(waitUntil(() -> texts(activity).containsAll(Arrays.asList("北京舞队排名", "1", "朝阳晨光舞队", "30"))));
        assertFalse(texts(activity).contains("浦江之声舞队"));
        tap(((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0));
        Intent next = nextStartedActivity(activity);
        assertEquals(TeamDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("501", next.getStringExtra(TeamDetailActivity.PARAM_TEAMID));
    }
}
