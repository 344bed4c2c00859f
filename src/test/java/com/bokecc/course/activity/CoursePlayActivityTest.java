package com.bokecc.course.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bokecc.JobTest;
import com.bokecc.dance.activity.ShareActivity;
import com.bokecc.dance.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CoursePlayActivityTest extends JobTest {

    @Test
    public void aBoughtLessonPlaysAndCountsAStudy() throws Exception {
        logIn("13800000001");
        CourseDetailActivity detail = CourseDetailActivityTest.open("701");
        tap(CourseDetailActivityTest.lesson(detail, "第二节 手位").findViewById(R.id.layout_root));
        Intent play = nextStartedActivity(detail);
        CoursePlayActivity activity = start(CoursePlayActivity.class, play);
        assertTrue(waitUntil(() -> texts(activity).contains("第二节 手位")));

        assertTrue(waitUntil(() -> texts(CourseDetailActivityTest.lesson(CourseDetailActivityTest.open("701"), "第二节 手位")).contains("1次学习")));
    }

    @Test
    public void sharingALessonSharesItsLink() throws Exception {
        logIn("13800000001");
        CourseDetailActivity detail = CourseDetailActivityTest.open("701");
        tap(CourseDetailActivityTest.lesson(detail, "第一节 基本步").findViewById(R.id.layout_root));
        CoursePlayActivity activity = start(CoursePlayActivity.class, nextStartedActivity(detail));
        tap(activity.findViewById(R.id.mIvShare));
        Intent share = nextStartedActivity(activity);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("targetUrl").endsWith("/seed/share.html"));
    }

    @Test
    public void theCentrePlayPlaysTheLessonAgainAfterTheUserComesBack() throws Exception {
        logIn("13800000001");
        CourseDetailActivity detail = CourseDetailActivityTest.open("701");
        tap(CourseDetailActivityTest.lesson(detail, "第一节 基本步").findViewById(R.id.layout_root));
        ActivityController<CoursePlayActivity> controller = Robolectric.buildActivity(CoursePlayActivity.class, nextStartedActivity(detail)).setup();
        View play = controller.get().findViewById(R.id.mIvPlayCenterScreen);
        assertTrue(waitUntil(() -> play.getVisibility() == View.GONE));
        controller.pause().resume();
        tap(play);
        assertEquals(View.GONE, play.getVisibility());
    }

    @Test
    public void aLessonsLengthShowsAfterPickingItFromTheList() throws Exception {
        logIn("13800000001");
        CourseDetailActivity detail = CourseDetailActivityTest.open("701");
        tap(CourseDetailActivityTest.lesson(detail, "第二节 手位").findViewById(R.id.layout_root));
        CoursePlayActivity activity = start(CoursePlayActivity.class, nextStartedActivity(detail));
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        assertTrue(waitUntil(() -> texts(list).contains("03:20")));
        tap(CourseDetailActivityTest.lesson(list, "第一节 基本步").findViewById(R.id.layout_root));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(CourseDetailActivityTest.lesson(list, "第一节 基本步")).contains("03:20"));
    }

    @Test
    public void aLessonOfAnUnboughtCourseDoesNotPlay() throws Exception {
        logIn("13800000001");
        CourseDetailActivity detail = CourseDetailActivityTest.open("701");
        tap(CourseDetailActivityTest.lesson(detail, "第二节 手位").findViewById(R.id.layout_root));
        Intent play = nextStartedActivity(detail);
        logIn("13800000003");
        start(CoursePlayActivity.class, play);
        assertTrue(waitUntil(() -> "请先购买课程".equals(ShadowToast.getTextOfLatestToast())));
    }
}
