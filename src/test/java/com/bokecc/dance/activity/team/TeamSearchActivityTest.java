package com.bokecc.dance.activity.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bokecc.JobTest;
import com.bokecc.dance.R;
import com.bokecc.dance.views.ClearableEditText;

import org.junit.Test;

public class TeamSearchActivityTest extends JobTest {

    private static TeamSearchActivity search(String key) {
        TeamSearchActivity activity = start(TeamSearchActivity.class, new Intent().putExtra("key", ""));
        ((ClearableEditText) activity.findViewById(R.id.et_team_search)).setText(key);
        tap(activity.findViewById(R.id.tv_team_search));
        return activity;
    }

    @Test
    public void searchingListsTheMatchingTeamsAndATapOpensOne() throws Exception {
        TeamSearchActivity activity = search("晨光");
        assertTrue(waitUntil(() -> texts(activity).contains("朝阳晨光舞队")));
        assertFalse(texts(activity).contains("浦江之声舞队"));
        tap(activity.findViewById(R.id.layout));
        Intent next = nextStartedActivity(activity);
        assertEquals(TeamDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("501", next.getStringExtra(TeamDetailActivity.PARAM_TEAMID));
    }

    @Test
    public void aSearchWithoutMatchesShowsTheEmptyView() throws Exception {
        TeamSearchActivity activity = search("没有这个舞队");
        assertTrue(waitUntil(() -> texts(activity).contains("暂无舞队")));
    }
}
