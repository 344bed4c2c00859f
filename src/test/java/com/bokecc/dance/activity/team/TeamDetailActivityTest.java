package com.bokecc.dance.activity.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.LoginActivity;
import com.bokecc.dance.activity.PhotosListActivity;
import com.bokecc.dance.activity.ShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TeamDetailActivityTest extends JobTest {

    private static TeamDetailActivity open(String teamid) {
        return start(TeamDetailActivity.class, new Intent().putExtra(TeamDetailActivity.PARAM_TEAMID, teamid));
    }

    private static TextView button(TeamDetailActivity activity) {
        return activity.findViewById(R.id.tv_invite_member);
    }

    private static boolean shows(TeamDetailActivity activity, String... texts) {
        return texts(activity).containsAll(Arrays.asList(texts));
    }

    private static RecyclerView list(TeamDetailActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    @Test
    public void theTeamPageShowsTheTeamItsFeedAndAJoinButton() throws Exception {
        TeamDetailActivity activity = open("501");
        assertTrue(waitUntil(() -> shows(activity, "朝阳晨光舞队", "朝阳公园东门", "舞队成员 2", "广场舞老师", "申请加入")));
        assertFalse(shows(activity, "更多"));
        tap(button(activity));
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void tappingAPhotoOpensTheViewer() throws Exception {
        TeamDetailActivity activity = open("501");
        assertTrue(waitUntil(() -> list(activity).getChildCount() == 2));
        tap(list(activity).getChildAt(1).findViewById(R.id.iv_photo1));
        Intent next = nextStartedActivity(activity);
        assertTrue(next.getStringArrayExtra("images")[0].endsWith("/seed/pic.png"));
        assertTrue(start(PhotosListActivity.class, next).findViewById(R.id.viewpager) != null);
    }

    @Test
    public void aSmallTeamIsNotActiveYet() throws Exception {
        logIn("13800000003");
        TeamDetailActivity activity = open("502");
        assertTrue(waitUntil(() -> shows(activity, "舞队成员达到2人才可激活舞队")));
        tap(activity.findViewById(R.id.tv_signed));
        assertEquals("你的舞队还未激活，请激活后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyingToJoinLeavesTheRequestUnderReview() throws Exception {
        logIn("13800000001");
        TeamDetailActivity activity = open("501");
        assertTrue(waitUntil(() -> "申请加入".contentEquals(button(activity).getText())));
        tap(button(activity));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        assertTrue(waitUntil(() -> "审核中".contentEquals(button(activity).getText())));
        TeamDetailActivity again = open("501");
        assertTrue(waitUntil(() -> "审核中".contentEquals(button(again).getText())));
    }

    // A visitor who logs in from another team's page gets their own team, with its feed.
    @Test
    public void loggingInFromAnotherTeamShowsTheOwnTeamsFeed() throws Exception {
        TeamDetailActivity activity = open("502");
        assertTrue(waitUntil(() -> "申请加入".contentEquals(button(activity).getText())));
        tap(button(activity));
        Intent login = nextStartedActivity(activity);
        logIn("13800000004");
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(waitUntil(() -> shows(activity, "朝阳晨光舞队") && list(activity).getChildCount() == 2));
    }

    // Until the team is active its members invite from the bottom button.
    @Test
    public void aMemberOfASmallTeamInvitesWithItsShareLink() throws Exception {
        logIn("13800000003");
        TeamDetailActivity activity = open("502");
        assertTrue(waitUntil(() -> "邀请成员".contentEquals(button(activity).getText())));
        assertTrue(shows(activity, "更多"));
        tap(button(activity));
        Intent share = nextStartedActivity(activity);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("targetUrl").endsWith("share.html?teamid=502"));
    }

    @Test
    public void signingInShowsTheCardAndSharesItsSnapshot() throws Exception {
        logIn("13800000004");
        TeamDetailActivity activity = open("501");
        assertTrue(waitUntil(() -> shows(activity, "广场舞老师")));
        tap(activity.findViewById(R.id.tv_signed));
        SignInSuccessActivity card = start(SignInSuccessActivity.class, nextStartedActivity(activity));
        assertTrue(texts(card).containsAll(Arrays.asList("晨练阿姨", "我的舞队：朝阳晨光舞队", "1天", "31")));
        assertTrue(card.findViewById(R.id.ll_team_info_header).getHeight() > 0);
        tap(card.findViewById(R.id.tv_share));
        assertTrue(new File(FileUtils2.getStorageDir(), "share_weixin.jpg").exists());
        TeamDetailActivity again = open("501");
        assertTrue(waitUntil(() -> shows(again, "已签到", "本周活跃度 31")));
    }

    // The uploader may delete their own photos; the admin's photo has no delete button for them.
    @Test
    public void aMemberDeletesTheirOwnPhoto() throws Exception {
        logIn("13800000004");
        File photo = File.createTempFile("dance", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        RpcClient2.getBasicService2().addPhoto("501", RpcClient2.buildFileParts(Collections.singletonList(photo))).blockingFirst();
        TeamDetailActivity activity = open("501");
        assertTrue(waitUntil(() -> list(activity).getAdapter().getItemCount() == 3 && list(activity).getChildCount() == 3));
        View mine = list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_delete_photo);
        View admins = list(activity).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_delete_photo);
        assertEquals(View.GONE, admins.getVisibility());
        tap(mine);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        assertTrue(waitUntil(() -> list(activity).getAdapter().getItemCount() == 2));
        assertEquals(1, RpcClient2.getBasicService2().teamFeed("501", null, "1").blockingFirst().getDatas().size());
    }
}
