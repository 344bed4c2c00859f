package com.bokecc.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.PayActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountPayActivityTest extends JobTest {

    private static View firstGoods(AccountPayActivity activity) throws Exception {
        assertTrue(waitUntil(() -> texts(activity).contains("60糖币")));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.mAccountListview)).getRefreshableView();
        return list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.rl_accout_pay);
    }

    @Test
    public void listsTheGoodsWithTheBalanceAndATapStartsPayment() throws Exception {
        logIn("13800000001");
        AccountPayActivity activity = start(AccountPayActivity.class, new Intent().putExtra("resultValue", 100));
        assertTrue(texts(activity).contains("6元"));
        assertTrue(texts(activity).contains("300糖币"));
        assertTrue(waitUntil(() -> "100".equals(((TextView) activity.findViewById(R.id.tvMoney)).getText().toString())));

        tap(firstGoods(activity));
        Intent pay = nextStartedActivity(activity);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("GOOD_ID"));
    }

    @Test
    public void aTapWhileLoggedOutAsksForLogin() throws Exception {
        AccountPayActivity activity = start(AccountPayActivity.class, new Intent());
        tap(firstGoods(activity));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
