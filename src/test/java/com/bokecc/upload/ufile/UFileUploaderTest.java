package com.bokecc.upload.ufile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.upload.PolicyLoader;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.PolicyModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UFileUploaderTest extends JobTest {

    @Test
    public void anUploadedFilePublishesThePolicysVideo() throws Exception {
        String uid = logIn("13800000001").id;
        int before = spaceVideos(uid);
        PolicyModel[] policy = new PolicyModel[1];
        PolicyLoader loader = new PolicyLoader();
        loader.setCallback(new PolicyLoader.PolicyCallback() {
            @Override
            public void onPolicyLoaded(BaseModel<PolicyModel> model) {
                policy[0] = model.getDatas();
            }

            @Override
            public void onPolicyError(String msg) {
            }
        });
        loader.requestPolicy("10", "201", new HashMap<>());
        assertTrue(waitUntil(() -> policy[0] != null));

        UploadConfig config = UploadConfig.fromPolicy(policy[0]);
        config.setFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "ufile.mp4"));
        try (FileOutputStream out = new FileOutputStream(config.getFile())) {
            out.write(new byte[200 * 1024]);
        }
        int[] state = new int[1];
        new UFileUploader(config, new UFileUploadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure(String error, int failedCode) {
                state[0] = failedCode;
            }

            @Override
            public void onStateChange(int s) {
                state[0] = s;
            }
        }).start();
        assertTrue(waitUntil(() -> state[0] == 400));
        assertEquals(before + 1, spaceVideos(uid));
    }

    private static int spaceVideos(String uid) throws Exception {
        return ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                .getUserSpaceVideos(Integer.parseInt(uid), 0, 1, null).execute().body().getDatas().size();
    }
}
