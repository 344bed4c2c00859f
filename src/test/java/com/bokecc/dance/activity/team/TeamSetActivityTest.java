package com.bokecc.dance.activity.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.AddressChangeActivity;
import com.bokecc.dance.activity.EditNickNameActivity;
import com.ixdatia.datasdk.model.TeamInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TeamSetActivityTest extends JobTest {

    private TeamDetailActivity team;
    private Intent toSettings;

    // Logs in with a bound phone and opens the settings from the team page's "more" button.
    private TeamSetActivity settings(String mobile, String teamid) throws Exception {
        logIn(mobile);
        RpcHelper.getInstance(RuntimeEnvironment.getApplication()).activate("0", "");
        team = start(TeamDetailActivity.class, new Intent().putExtra(TeamDetailActivity.PARAM_TEAMID, teamid));
        assertTrue(waitUntil(() -> team.findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE));
        tap(team.findViewById(R.id.tvfinish));
        toSettings = nextStartedActivity(team);
        return start(TeamSetActivity.class, toSettings);
    }

    // Taps a row, fills the field of the screen it opens, saves, and hands the result back.
    private static void edit(TeamSetActivity settings, int row, Class<? extends Activity> type, int field, String text) throws Exception {
        tap(settings.findViewById(row));
        Intent intent = nextStartedActivity(settings);
        Activity editor = start(type, intent);
        ((EditText) editor.findViewById(field)).setText(text);
        tap(editor.findViewById(R.id.tvfinish));
        assertTrue(waitUntil(editor::isFinishing));
        shadowOf(settings).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static TeamInfo info(String teamid) {
        return RpcClient2.getBasicService2().getTeamInfo(teamid).blockingFirst().getDatas();
    }

    @Test
    public void theAdminRenamesTheTeam() throws Exception {
        TeamSetActivity settings = settings("13800000002", "501");
        edit(settings, R.id.layout_team_nickname, EditNickNameActivity.class, R.id.edtName, "朝阳霞光舞队");
        assertEquals("朝阳霞光舞队", ((TextView) settings.findViewById(R.id.tvname)).getText().toString());
        assertEquals("朝阳霞光舞队", info("501").name);
    }

    @Test
    public void theAdminNamesTheTeamAfterHimself() throws Exception {
        TeamSetActivity settings = settings("13800000002", "501");
        edit(settings, R.id.layout_team_nickname, EditNickNameActivity.class, R.id.edtName, "广场舞老师");
        assertEquals("广场舞老师", info("501").name);
    }

    @Test
    public void theAdminChangesTheAddress() throws Exception {
        TeamSetActivity settings = settings("13800000002", "501");
        edit(settings, R.id.layout_team_site, AddressChangeActivity.class, R.id.edt_address, "朝阳公园南门");
        assertEquals("朝阳公园南门", ((TextView) settings.findViewById(R.id.tv_team_site)).getText().toString());
        assertEquals("朝阳公园南门", info("501").address);
    }

    @Test
    public void theAdminChangesTheAvatar() throws Exception {
        TeamSetActivity settings = settings("13800000002", "501");
        File cropped = File.createTempFile("crop", ".jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(new byte[]{1, 2, 3});
        }
        settings.onActivityResult(207, Activity.RESULT_OK, new Intent().putExtra("EXTRA_CROP_IMAGE", cropped.getPath()));
        assertTrue(waitUntil(() -> info("501").photo.contains("/uploads/")));
    }

    @Test
    public void aMemberQuitsTheTeam() throws Exception {
        TeamSetActivity settings = settings("13800000004", "501");
        assertEquals(View.GONE, settings.findViewById(R.id.iv_more_1).getVisibility());
        assertEquals("退出舞队", ((TextView) settings.findViewById(R.id.tv_dissolve_team)).getText().toString());
        tap(settings.findViewById(R.id.tv_dissolve_team));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        assertTrue(waitUntil(settings::isFinishing));
        shadowOf(team).receiveResult(toSettings, Activity.RESULT_OK, null);
        assertTrue(team.isFinishing());
        assertEquals("0", RpcClient2.getBasicService2().getMyTeam().blockingFirst().getDatas().teamid);
    }

    @Test
    public void theAdminDissolvesTheTeam() throws Exception {
        TeamSetActivity settings = settings("13800000003", "502");
        assertEquals("解散舞队", ((TextView) settings.findViewById(R.id.tv_dissolve_team)).getText().toString());
        tap(settings.findViewById(R.id.tv_dissolve_team));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        assertTrue(waitUntil(settings::isFinishing));
        assertNotEquals(0, RpcClient2.getBasicService2().getTeamInfo("502").blockingFirst().getCode());
    }
}
