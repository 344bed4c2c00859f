package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;
import com.bokecc.dance.views.ClearableEditText;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class SearchDanceActivityTest extends JobTest {

    @Test
    public void aSearchedSongIsReturnedWithItsUrlAndTeam() throws Exception {
        SearchDanceActivity activity = start(SearchDanceActivity.class, new Intent());
        ((ClearableEditText) activity.findViewById(R.id.edt_search)).getEditText().setText("早晨");
        assertTrue(waitUntil(() -> activity.findViewById(R.id.layout_search_key).getVisibility() == View.VISIBLE
                && texts(activity).contains("欢快的早晨")));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        View row = list.getChildAt(1);
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        list.performItemClick(row, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(209, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("欢快的早晨", result.getStringExtra("EXTRA_DOWNMP3_NAME"));
        assertEquals("示例乐队", result.getStringExtra("EXTRA_DOWNMP3_TEAM"));
        assertEquals("201", result.getStringExtra("mp3id"));
        assertTrue(result.getStringExtra("EXTRA_DOWNMP3_URL").endsWith("/seed/song.mp3"));
    }
}
