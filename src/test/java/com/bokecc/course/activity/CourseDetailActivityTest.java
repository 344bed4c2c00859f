package com.bokecc.course.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bokecc.JobTest;
import com.bokecc.dance.activity.ShareActivity;
import com.bokecc.dance.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CourseDetailActivityTest extends JobTest {

    static CourseDetailActivity open(String id) throws Exception {
        CourseDetailActivity activity = start(CourseDetailActivity.class, new Intent().putExtra("id", id));
        assertTrue(waitUntil(() -> texts(activity).contains("第一节 基本步") || texts(activity).contains("第一节 进阶步")));
        return activity;
    }

    static View lesson(Activity activity, String name) {
        return lesson((RecyclerView) activity.findViewById(R.id.detaillist), name);
    }

    static View lesson(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(name)) return row;
        }
        fail("no lesson " + name);
        return null;
    }

    @Test
    public void aVisitorSeesTheLessonsAndPreviewsOnlyTheFreeOne() throws Exception {
        logIn("13800000003");
        CourseDetailActivity activity = open("701");
        assertTrue(texts(activity).contains("广场舞零基础课"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_price).getVisibility());
        assertEquals(View.VISIBLE, lesson(activity, "第二节 手位").findViewById(R.id.iv_lock).getVisibility());

        tap(lesson(activity, "第二节 手位").findViewById(R.id.layout_root));
        assertEquals("请购买课程后观看", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_fragment).getVisibility());

        tap(lesson(activity, "第一节 基本步").findViewById(R.id.layout_root));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_fragment).getVisibility());
    }

    @Test
    public void aBuyerOpensTheLessonPlayer() throws Exception {
        logIn("13800000001");
        CourseDetailActivity activity = open("701");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_price).getVisibility());
        tap(lesson(activity, "第二节 手位").findViewById(R.id.layout_root));
        Intent play = nextStartedActivity(activity);
        assertEquals(CoursePlayActivity.class.getName(), play.getComponent().getClassName());
    }

    @Test
    public void sharingACourseSharesItsLink() throws Exception {
        CourseDetailActivity activity = open("701");
        tap(activity.findViewById(R.id.mIvShare));
        Intent share = nextStartedActivity(activity);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("targetUrl").endsWith("/seed/share.html"));
    }

    @Test
    public void joiningWithAlipayLeavesTheCourseUnpaidAndLocked() throws Exception {
        logIn("13800000003");
        CourseDetailActivity activity = open("702");
        tap(activity.findViewById(R.id.tv_join));
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof CoursePayDialog);
        assertTrue(texts(pay.getWindow().getDecorView()).contains("水兵舞进阶课"));
        tap(pay.findViewById(R.id.rl_pay_ali));
        tap(pay.findViewById(R.id.tv_pay));
        assertTrue(waitUntil(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast())));

        CourseDetailActivity again = open("702");
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_price).getVisibility());
        assertEquals(View.VISIBLE, lesson(again, "第一节 进阶步").findViewById(R.id.iv_lock).getVisibility());
        assertFalse(again.isFinishing());
    }
}
