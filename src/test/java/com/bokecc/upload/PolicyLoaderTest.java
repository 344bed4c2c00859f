package com.bokecc.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bokecc.JobTest;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.PolicyModel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PolicyLoaderTest extends JobTest {

    private final Object[] answer = new Object[1];

    private void request() throws Exception {
        PolicyLoader loader = new PolicyLoader();
        loader.setCallback(new PolicyLoader.PolicyCallback() {
            @Override
            public void onPolicyLoaded(BaseModel<PolicyModel> model) {
                answer[0] = model.getDatas();
            }

            @Override
            public void onPolicyError(String msg) {
                answer[0] = msg;
            }
        });
        Map<String, Object> params = new HashMap<>();
        params.put("p_width", 720);
        params.put("video_cover", "");
        loader.requestPolicy("10", "201", params);
        assertTrue(waitUntil(() -> answer[0] != null));
    }

    @Test
    public void aLoggedInUserGetsAnUploadPolicy() throws Exception {
        logIn("13800000002");
        request();
        PolicyModel policy = (PolicyModel) answer[0];
        assertEquals("stub-bucket", policy.getBucket());
        assertTrue(policy.getCall_backurl().endsWith("upload/" + policy.getVideo_uniqid() + ".mp4"));
    }

    @Test
    public void aLoggedOutUserGetsTheServersMessage() throws Exception {
        request();
        assertEquals("请先登录", answer[0]);
    }
}
