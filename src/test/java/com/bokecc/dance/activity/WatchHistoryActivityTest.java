package com.bokecc.dance.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Videoinfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class WatchHistoryActivityTest extends JobTest {

    @Test
    public void aWatchedVideoIsListedAndCanBeDeleted() throws Exception {
        Videoinfo video = new Videoinfo();
        video.vid = "101";
        video.title = "入门广场舞 第一课";
        video.watchtime = DateUtils.getNow();
        PreferenceUtils.addVideoHistory(Videoinfo.tojsonString(video));
        WatchHistoryActivity activity = start(WatchHistoryActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("入门广场舞 第一课")));
        View selectAll = activity.findViewById(R.id.tv_all_select);
        View delete = activity.findViewById(R.id.tv_delete);
        assertFalse(selectAll.isShown() || delete.isShown() || activity.findViewById(R.id.tvfinish).isShown());
        tap(activity.findViewById(R.id.ivfinish));
        runFor(200);
        assertTrue(selectAll.isShown() && selectAll.getWidth() > 0 && delete.isShown() && delete.getWidth() > 0);
        tap(activity.findViewById(R.id.tvfinish));
        assertFalse(selectAll.isShown() || delete.isShown());
        tap(activity.findViewById(R.id.ivfinish));
        tap(activity.findViewById(R.id.tv_all_select));
        tap(activity.findViewById(R.id.tv_delete));
        assertTrue(waitUntil(() -> !texts(activity).contains("入门广场舞 第一课")));
        WatchHistoryActivity again = start(WatchHistoryActivity.class, new Intent());
        runFor(1000);
        assertFalse(texts(again).contains("入门广场舞 第一课"));
    }

    @Test
    public void inSelectModeATappedRowIsTheOneDeleted() throws Exception {
        for (String[] watched : new String[][]{{"101", "入门广场舞 第一课"}, {"102", "水兵舞基础步伐"}}) {
            Videoinfo video = new Videoinfo();
            video.vid = watched[0];
            video.title = watched[1];
            video.watchtime = DateUtils.getNow();
            PreferenceUtils.addVideoHistory(Videoinfo.tojsonString(video));
        }
        WatchHistoryActivity activity = start(WatchHistoryActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("水兵舞基础步伐")));
        tap(activity.findViewById(R.id.ivfinish));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains("水兵舞基础步伐")) {
                list.performItemClick(row, list.getPositionForView(row), 0);
            }
        }
        tap(activity.findViewById(R.id.tv_delete));
        assertTrue(waitUntil(() -> !texts(activity).contains("水兵舞基础步伐")));
        assertTrue(texts(activity).contains("入门广场舞 第一课"));
    }
}
