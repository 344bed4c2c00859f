package com.bokecc.dance.activity.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bokecc.JobTest;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.UserProfileActivity;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowDialog;

// The removal runs last: the other test needs the member it removes.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamMembersActivityTest extends JobTest {

    private static TeamMembersActivity open() throws Exception {
        TeamDetailActivity team = start(TeamDetailActivity.class, new Intent().putExtra(TeamDetailActivity.PARAM_TEAMID, "501"));
        assertTrue(waitUntil(() -> texts(team).contains("舞队成员 2")));
        tap(team.findViewById(R.id.ll_team_members));
        TeamMembersActivity activity = start(TeamMembersActivity.class, nextStartedActivity(team));
        assertTrue(waitUntil(() -> texts(activity).containsAll(Arrays.asList("广场舞老师", "晨练阿姨"))));
        return activity;
    }

    // Rows: the admin first, then 晨练阿姨.
    private static View row(TeamMembersActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theAdminRemovesAMember() throws Exception {
        logIn("13800000002");
        TeamMembersActivity activity = open();
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.ivTeamDelete).getVisibility());
        tap(row(activity, 1).findViewById(R.id.ivTeamDelete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        assertTrue(waitUntil(() -> !texts(activity).contains("晨练阿姨")));
        TeamMembersActivity again = start(TeamMembersActivity.class, new Intent().putExtra("isadmin", true).putExtra("teamid", "501"));
        assertTrue(waitUntil(() -> texts(again).contains("广场舞老师")));
        assertFalse(texts(again).contains("晨练阿姨"));
    }

    @Test
    public void aMemberSeesNoRemoveButtonAndATapOpensTheSpace() throws Exception {
        logIn("13800000004");
        TeamMembersActivity activity = open();
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.ivTeamDelete).getVisibility());
        tap(row(activity, 1));
        Intent next = nextStartedActivity(activity);
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("uid", 0));
    }
}
