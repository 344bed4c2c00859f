package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcClient2;

import org.junit.Test;

public class MessageActivityTest extends JobTest {

    @Test
    public void myMessagesAreListedAndMarkedRead() throws Exception {
        logIn("13800000001");
        assertEquals(1, RpcClient2.getBasicService2().getMessages().blockingFirst().getDatas().total);
        MessageActivity activity = start(MessageActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("欢迎来到舞蹈社区")));
        assertEquals(0, RpcClient2.getBasicService2().getMessages().blockingFirst().getDatas().total);
    }
}
