package com.bokecc.course.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;

import org.junit.Test;

public class CourseListActivityTest extends JobTest {

    @Test
    public void listsTheFeaturedCoursesAndATapOpensTheDetail() throws Exception {
        CourseListActivity activity = start(CourseListActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("水兵舞进阶课")));
        assertTrue(texts(activity).contains("广场舞零基础课"));
        assertTrue(texts(activity).contains("共2节"));

        RecyclerView list = activity.findViewById(R.id.rcv_attention);
        tap(list.getChildAt(0).findViewById(R.id.rl_course_video));
        Intent detail = nextStartedActivity(activity);
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("701", detail.getStringExtra("id"));
    }

    @Test
    public void theJoinedTabAsksForLoginThenShowsOnlyBoughtCourses() throws Exception {
        CourseListActivity activity = start(CourseListActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("水兵舞进阶课")));
        tap(activity.findViewById(R.id.tv_bought));
        assertTrue(texts(activity).contains("登录后查看您加入的课程"));

        logIn("13800000001");
        tap(activity.findViewById(R.id.tv_login));
        assertTrue(waitUntil(() -> texts(activity).contains("广场舞零基础课")));
        assertFalse(texts(activity).contains("水兵舞进阶课"));
    }
}
