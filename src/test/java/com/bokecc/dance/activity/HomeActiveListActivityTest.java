package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.service.BasicService;

import java.util.Arrays;

import org.junit.Test;

public class HomeActiveListActivityTest extends JobTest {

    @Test
    public void theHighlightsListShowsTheActivities() throws Exception {
        HomeActiveListActivity activity = start(HomeActiveListActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("晨练打卡")));
        assertTrue(texts(activity).contains("精彩放送"));
    }

    @Test
    public void eachHighlightTakesARowOfItsOwn() throws Exception {
        logIn("13800000001");
        BasicService api = ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService();
        api.addPersonActive("周末联欢", "", "").execute();
        api.addPersonActive("新歌教学", "", "").execute();
        HomeActiveListActivity activity = start(HomeActiveListActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 3));
        runFor(200);
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertTrue(row.isShown() && row.getHeight() < list.getHeight());
        }
        assertTrue(texts(list).containsAll(Arrays.asList("晨练打卡", "周末联欢", "新歌教学")));
    }
}
