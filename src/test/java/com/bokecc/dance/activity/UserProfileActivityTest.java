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
        assertTrue(button.isShown());
        assertTrue(button.getWidth() > 0);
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
        followButton(activity).performClick();
        assertTrue(waitUntil(() -> "已关注".equals(text(activity, R.id.tv_profile_follow))));
        assertEquals("粉丝  1", text(activity, R.id.following));
        UserProfileActivity again = openSpace(3);
        assertEquals("粉丝  1", text(again, R.id.following));
        assertEquals("已关注", text(again, R.id.tv_profile_follow));
        runFor(1100);
        followButton(again).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm).performClick();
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
    public void theRecommendPanelShowsItsUsersUntilClosedAndItsFollowButtonFollows() throws Exception {
        logIn("13800000001");
        UserProfileActivity activity = openSpace(3);
        assertFalse(texts(activity).contains("0%"));
        assertFalse(texts(activity).contains("更多用户"));
        activity.findViewById(R.id.iv_toggle).performClick();
        assertTrue(waitUntil(() -> texts(activity).containsAll(Arrays.asList("更多用户", "晨练阿姨"))));
        ViewGroup users = activity.findViewById(R.id.ll_hs_container);
        View row = users.getChildAt(0);
        for (int i = 0; !texts(row).contains("晨练阿姨"); i++) {
            row = users.getChildAt(i);
        }
        View follow = row.findViewById(R.id.ll_follow);
        assertTrue(follow.isShown());
        assertTrue(follow.getWidth() > 0);
        assertEquals(Arrays.asList("关注"), texts(follow));
        follow.performClick();
        TextView followText = row.findViewById(R.id.tvfollow);
        assertTrue(waitUntil(() -> "已关注".equals(followText.getText().toString())));
        activity.findViewById(R.id.iv_toggle).performClick();
        assertTrue(waitUntil(() -> !texts(activity).contains("晨练阿姨")));
        assertFalse(texts(activity).contains("更多用户"));
    }
}
