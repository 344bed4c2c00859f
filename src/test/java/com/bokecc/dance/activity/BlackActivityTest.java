package com.bokecc.dance.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.dance.R;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BlackActivityTest extends JobTest {

    @Test
    public void aBlockedUserIsListedAndCanBeTakenOff() throws Exception {
        logIn("13800000001");
        RpcClient2.getBasicService2().addBlackList("3").execute();
        BlackActivity activity = start(BlackActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("快乐舞者")));
        ListView list = (ListView) activity.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        assertTrue(waitUntil(() -> !texts(activity).contains("快乐舞者")));
        BlackActivity again = start(BlackActivity.class, new Intent());
        runFor(2000);
        assertFalse(texts(again).contains("快乐舞者"));
    }

    @Test
    public void twoUsersTakenOffOneAfterTheOtherAreBothGone() throws Exception {
        logIn("13800000001");
        RpcClient2.getBasicService2().addBlackList("2").execute();
        RpcClient2.getBasicService2().addBlackList("3").execute();
        BlackActivity activity = start(BlackActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).containsAll(java.util.Arrays.asList("广场舞老师", "快乐舞者"))));
        ListView list = (ListView) activity.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        // the second user is picked while the first removal is on its way
        list.performItemClick(list.getChildAt(1), 1, 0);
        runFor(1000);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        assertTrue(waitUntil(() -> !texts(activity).contains("广场舞老师") && !texts(activity).contains("快乐舞者")));
        BlackActivity again = start(BlackActivity.class, new Intent());
        runFor(2000);
        assertFalse(texts(again).contains("广场舞老师") || texts(again).contains("快乐舞者"));
    }
}
