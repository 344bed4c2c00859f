package com.bokecc.tinyvideo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcClient;
import com.ixdatia.datasdk.app.ApiClient;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WXPayEntryActivityTest extends JobTest {

    @Test
    public void paidResultIsCheckedWithTheServerWhichAnswersUnpaid() throws Exception {
        logIn("13800000001");
        String prepayId = ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService()
                .getWXCourseOrder("701").execute().body().getDatas().getPrepayid();
        WXPayEntryActivity activity = start(WXPayEntryActivity.class, new Intent());
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = prepayId;
        resp.extData = "course";

        activity.onResp(resp);
        assertEquals(0, payBroadcasts().size());

        assertTrue(waitUntil(() -> payBroadcasts().size() == 1));
        assertEquals("PAY_FAILURE", payBroadcasts().get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPaymentFailsAtOnce() throws Exception {
        WXPayEntryActivity activity = start(WXPayEntryActivity.class, new Intent());
        PayResp resp = new PayResp();
        resp.errCode = -2;

        activity.onResp(resp);

        assertEquals("PAY_FAILURE", payBroadcasts().get(0));
        assertTrue(activity.isFinishing());
    }

    private static List<String> payBroadcasts() {
        List<String> actions = new java.util.ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction() != null && intent.getAction().startsWith("PAY_")) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }
}
