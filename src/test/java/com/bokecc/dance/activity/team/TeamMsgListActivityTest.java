package com.bokecc.dance.activity.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MessageActivity;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// 舞友小芳 is first turned down by one team, then taken in by another.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamMsgListActivityTest extends JobTest {

    // 舞友小芳 applies to the team, and its admin answers her request in the team messages of the message center.
    private static TeamMsgListActivity answer(String teamid, String admin, int button) throws Exception {
        logIn("13800000001");
        RpcClient2.getBasicService2().teamJoin(teamid).blockingFirst();
        logIn(admin);
        MessageActivity messages = start(MessageActivity.class, new Intent());
        tap(messages.findViewById(R.id.tv_team_message));
        Intent next = nextStartedActivity(messages);
        assertEquals(TeamMsgListActivity.class.getName(), next.getComponent().getClassName());
        TeamMsgListActivity activity = start(TeamMsgListActivity.class, next);
        assertTrue(waitUntil(() -> texts(activity).containsAll(Arrays.asList("舞友小芳", "申请加入" + teamName(teamid)))));
        assertFalse(activity.findViewById(R.id.tvAgree).isShown());
        tap(activity.findViewById(R.id.tvButton));
        runFor(100);
        tap(activity.findViewById(button));
        return activity;
    }

    private static String teamName(String teamid) {
        return "501".equals(teamid) ? "朝阳晨光舞队" : "浦江之声舞队";
    }

    @Test
    public void aRejectedRequestAddsNoMember() throws Exception {
        TeamMsgListActivity activity = answer("502", "13800000003", R.id.tvRefuse);
        assertTrue(waitUntil(() -> texts(activity).contains("已拒绝")));
        assertFalse(activity.findViewById(R.id.tvAgree).isShown());
        assertEquals("1", RpcClient2.getBasicService2().getTeamInfo("502").blockingFirst().getDatas().total_user);
    }

    @Test
    public void theAdminApprovesAJoinRequest() throws Exception {
        TeamMsgListActivity activity = answer("501", "13800000002", R.id.tvAgree);
        assertTrue(waitUntil(() -> texts(activity).contains("已同意")));
        TeamMsgListActivity again = start(TeamMsgListActivity.class, new Intent().putExtra("msgtype", 0));
        assertTrue(waitUntil(() -> texts(again).contains("已同意")));
        assertEquals("3", RpcClient2.getBasicService2().getTeamInfo("501").blockingFirst().getDatas().total_user);
    }
}
