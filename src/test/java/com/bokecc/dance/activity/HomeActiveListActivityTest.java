package com.bokecc.dance.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bokecc.JobTest;

import org.junit.Test;

public class HomeActiveListActivityTest extends JobTest {

    @Test
    public void theHighlightsListShowsTheActivities() throws Exception {
        HomeActiveListActivity activity = start(HomeActiveListActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("晨练打卡")));
        assertTrue(texts(activity).contains("精彩放送"));
    }
}
