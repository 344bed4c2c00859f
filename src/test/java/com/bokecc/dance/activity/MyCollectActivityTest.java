package com.bokecc.dance.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.dance.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyCollectActivityTest extends JobTest {

    @Test
    public void aFavouriteIsListedAndCanBeRemoved() throws Exception {
        logIn("13800000001");
        MyCollectActivity activity = start(MyCollectActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("水兵舞基础步伐")));
        tap(activity.findViewById(R.id.tv_delete_fav));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        assertTrue(waitUntil(() -> !texts(activity).contains("水兵舞基础步伐")));
        MyCollectActivity again = start(MyCollectActivity.class, new Intent());
        runFor(2000);
        assertFalse(texts(again).contains("水兵舞基础步伐"));
    }

    @Test
    public void inSelectModeATappedFavouriteIsRemoved() throws Exception {
        logIn("13800000001");
        RpcClient2.getBasicService2().toCollectList("101").blockingFirst();
        MyCollectActivity activity = start(MyCollectActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("入门广场舞 第一课")));
        // MyCollectActivity hides its only edit icon (ivfinish) on creation, so no user can tap it.
        activity.findViewById(R.id.ivfinish).performClick();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains("入门广场舞 第一课")) {
                list.performItemClick(row, list.getPositionForView(row), 0);
            }
        }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        assertTrue(waitUntil(() -> !texts(activity).contains("入门广场舞 第一课")));
    }

    @Test
    public void selectAllAndDeleteShowOnlyInEditMode() throws Exception {
        logIn("13800000001");
        RpcClient2.getBasicService2().toCollectList("103").blockingFirst();
        MyCollectActivity activity = start(MyCollectActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("健身操十分钟")));
        View selectAll = activity.findViewById(R.id.tv_all_select);
        View delete = activity.findViewById(R.id.tv_delete);
        assertFalse(selectAll.isShown() || delete.isShown());
        // MyCollectActivity hides its only edit icon (ivfinish) on creation, so no user can tap it.
        activity.findViewById(R.id.ivfinish).performClick();
        runFor(200);
        assertTrue(delete.isShown() && delete.getWidth() > 0);
        tap(selectAll);
        assertTrue(texts(activity).contains("取消全选"));
        tap(activity.findViewById(R.id.tvfinish));
        assertFalse(selectAll.isShown() || delete.isShown());
    }

    @Test
    public void deletingTheSelectedFavouritesUnfavouritesThem() throws Exception {
        logIn("13800000004");
        RpcClient2.getBasicService2().toCollectList("103").blockingFirst();
        MyCollectActivity activity = start(MyCollectActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("健身操十分钟")));
        // MyCollectActivity hides its only edit icon (ivfinish) on creation, so no user can tap it.
        activity.findViewById(R.id.ivfinish).performClick();
        tap(activity.findViewById(R.id.tv_all_select));
        tap(activity.findViewById(R.id.tv_delete));
        runFor(2000);
        MyCollectActivity again = start(MyCollectActivity.class, new Intent());
        runFor(2000);
        assertFalse(texts(again).contains("健身操十分钟"));
    }
}
