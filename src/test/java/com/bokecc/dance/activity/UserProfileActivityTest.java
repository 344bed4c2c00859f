package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class UserProfileActivityTest extends JobTest {

    /** A user's space opened the way IntentUtils.openUserProfile builds it. */
    private UserProfileActivity openSpace(int uid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("fromkey", 1);
        UserProfileActivity activity = start(UserProfileActivity.class, intent);
        assertTrue(waitUntil(() -> texts(activity).contains("每天一小时")));
        return activity;
    }

    /** The follow button the user sees first. */
    private static View followButton(UserProfileActivity activity) {
        View button = activity.findViewById(R.id.ll_follow);
        assertTrue(texts(button).contains(text(activity, R.id.tv_profile_follow)));
        return button;
    }

    private static String text(UserProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void followingAndUnfollowingAUserChangesTheirFans() throws Exception {
        logIn("13800000001");
        UserProfileActivity activity = openSpace(3);
        assertEquals("粉丝  0", text(activity, R.id.following));
        tap(followButton(activity));
        assertTrue(waitUntil(() -> "已关注".equals(text(activity, R.id.tv_profile_follow))));
        assertEquals("粉丝  1", text(activity, R.id.following));
        UserProfileActivity again = openSpace(3);
        assertEquals("粉丝  1", text(again, R.id.following));
        assertEquals("已关注", text(again, R.id.tv_profile_follow));
        runFor(1100);
        tap(followButton(again));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        assertTrue(waitUntil(() -> "关注".equals(text(again, R.id.tv_profile_follow))));
        assertEquals("粉丝  0", text(openSpace(3), R.id.following));
    }

    @Test
    public void aUserWithoutVideosOpensOnTheirLikes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class);
        intent.putExtra("uid", 4);
        UserProfileActivity activity = start(UserProfileActivity.class, intent);
        assertTrue(waitUntil(() -> texts(activity).contains("没有喜欢的作品哦")));
    }

    @Test
    public void aUsersSpaceShowsTheirVideos() throws Exception {
        UserProfileActivity activity = openSpace(3);
        assertTrue(waitUntil(() -> texts(activity).contains("双人舞表演")));
    }

    @Test
    public void sharingASpaceSharesItsOwner() throws Exception {
        logIn("13800000001");
        UserProfileActivity activity = openSpace(3);
        tap(activity.findViewById(R.id.iv_search1));
        Intent share = nextStartedActivity(activity);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("title").contains("快乐舞者"));
    }

    @Test
    public void theRecommendPanelShowsItsUsersUntilClosedAndItsFollowButtonFollows() throws Exception {
        logIn("13800000002");
        UserProfileActivity activity = openSpace(3);
        assertFalse(texts(activity).contains("0%"));
        assertFalse(texts(activity).contains("更多用户"));
        tap(activity.findViewById(R.id.iv_toggle));
        assertTrue(waitUntil(() -> texts(activity).containsAll(Arrays.asList("更多用户", "晨练阿姨"))));
        ViewGroup users = activity.findViewById(R.id.ll_hs_container);
        View row = users.getChildAt(1);
        assertTrue(texts(row).contains("晨练阿姨"));
        View follow = row.findViewById(R.id.ll_follow);
        assertEquals(Arrays.asList("关注"), texts(follow));
        tap(follow);
        TextView followText = row.findViewById(R.id.tvfollow);
        assertTrue(waitUntil(() -> "已关注".equals(followText.getText().toString())));
        tap(activity.findViewById(R.id.iv_toggle));
        assertTrue(waitUntil(() -> !texts(activity).contains("晨练阿姨")));
        assertFalse(texts(activity).contains("更多用户"));
    }
}
