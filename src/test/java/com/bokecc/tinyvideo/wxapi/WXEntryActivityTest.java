package com.bokecc.tinyvideo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcConfig;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.activity.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WXEntryActivityTest extends JobTest {

    @Test
    public void loginCodeIsBroadcastAndTheCallbackCloses() throws Exception {
        WXEntryActivity activity = start(WXEntryActivity.class, new Intent());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code-1";

        activity.onResp(resp);
        runFor(500);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent login = sent.get(sent.size() - 1);
        assertEquals("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED", login.getAction());
        assertEquals("wx-code-1", login.getStringExtra("weixinlogin"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledShareIsReportedToTheServer() throws Exception {
        GlobalApplication.share_id = "101";
        RpcConfig.defaultValue = "2";
        WXEntryActivity activity = start(WXEntryActivity.class, new Intent());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;

        activity.onResp(resp);

        // the share id is cleared once the server has taken the report
        assertTrue(waitUntil(() -> GlobalApplication.share_id.isEmpty()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showMessageWithoutAnAppLinkOpensTheMainScreen() throws Exception {
        WXEntryActivity activity = start(WXEntryActivity.class, new Intent());
        WXAppExtendObject obj = new WXAppExtendObject();
        obj.extInfo = "12345";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(obj);

        activity.onReq(req);

        Intent next = nextStartedActivity(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12345", next.getStringExtra("id"));
        assertTrue(activity.isFinishing());
    }
}
