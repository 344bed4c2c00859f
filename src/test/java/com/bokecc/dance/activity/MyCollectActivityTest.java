package com.bokecc.dance.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bokecc.JobTest;
import com.bokecc.dance.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyCollectActivityTest extends JobTest {

    @Test
    public void aFavouriteIsListedAndCanBeRemoved() throws Exception {
        logIn("13800000001");
        MyCollectActivity activity = start(MyCollectActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("水兵舞基础步伐")));
        activity.findViewById(R.id.tv_delete_fav).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm).performClick();
        assertTrue(waitUntil(() -> !texts(activity).contains("水兵舞基础步伐")));
        MyCollectActivity again = start(MyCollectActivity.class, new Intent());
        runFor(2000);
        assertFalse(texts(again).contains("水兵舞基础步伐"));
    }
}
