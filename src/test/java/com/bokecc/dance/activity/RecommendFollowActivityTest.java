package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.dance.R;

import org.junit.Test;

public class RecommendFollowActivityTest extends JobTest {

    private static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void followingARecommendedUserTakesThemOffTheList() throws Exception {
        logIn("13800000003");
        RecommendFollowActivity activity = start(RecommendFollowActivity.class, new Intent());
        ListView list = activity.findViewById(R.id.lv_recommend);
        assertTrue(waitUntil(() -> rowWith(list, "舞友小芳") != null));
        assertFalse(texts(list).contains("广场舞老师"));

        tap(rowWith(list, "舞友小芳").findViewById(R.id.ll_follow));
        View followed = rowWith(list, "舞友小芳").findViewById(R.id.ivFollowed);
        assertTrue(waitUntil(() -> followed.isShown() && followed.getWidth() > 0));

        RecommendFollowActivity again = start(RecommendFollowActivity.class, new Intent());
        runFor(2000);
        assertFalse(texts(again).contains("舞友小芳"));
    }

    // A tap on another row while the follow request is on its way selects that row.
    @Test
    public void theFollowedRowIsTheOneTapped() throws Exception {
        logIn("13800000004");
        RecommendFollowActivity activity = start(RecommendFollowActivity.class, new Intent());
        ListView list = activity.findViewById(R.id.lv_recommend);
        assertTrue(waitUntil(() -> rowWith(list, "快乐舞者") != null && rowWith(list, "舞友小芳") != null));
        tap(rowWith(list, "快乐舞者").findViewById(R.id.ll_follow));
        tap(rowWith(list, "舞友小芳").findViewById(com.bokecc.tinyvideo.R.id.avatar));
        assertTrue(waitUntil(() -> rowWith(list, "快乐舞者").findViewById(R.id.ivFollowed).isShown()));
        assertTrue(rowWith(list, "舞友小芳").findViewById(R.id.ll_follow).isShown());
    }

    @Test
    public void followingWhileLoggedOutAsksToLogIn() throws Exception {
        RecommendFollowActivity activity = start(RecommendFollowActivity.class, new Intent());
        ListView list = activity.findViewById(R.id.lv_recommend);
        assertTrue(waitUntil(() -> rowWith(list, "快乐舞者") != null));
        tap(rowWith(list, "快乐舞者").findViewById(R.id.ll_follow));
        assertEquals(LoginUtil.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }
}
