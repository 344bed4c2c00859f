package com.bokecc.upload.ksupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.upload.PolicyLoader;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.PolicyModel;
import com.ksyun.ks3.exception.Ks3Error;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class Ks3UploaderTest extends JobTest {

    @Test
    public void anUploadedFilePublishesThePolicysVideo() throws Exception {
        String uid = logIn("13800000002").id;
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

        UploadFile upload = new UploadFile();
        upload.file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ks3.mp4");
        try (FileOutputStream out = new FileOutputStream(upload.file)) {
            out.write(new byte[200 * 1024]);
        }
        upload.uploadname = policy[0].getVideo_uniqid();
        java.util.List<Integer> states = new java.util.ArrayList<>();
        Ks3Uploader uploader = new Ks3Uploader(RuntimeEnvironment.getApplication(), "ak", "sk");
        uploader.setListener(new Ks3UploadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onStateChange(int s, String message) {
                states.add(s);
            }

            @Override
            public void onError(Ks3Error error, int failCode) {
                states.add(failCode);
            }
        });
        uploader.upload(policy[0].getBucket(), upload);
        assertTrue(waitUntil(() -> states.contains(UploadFile.STATUS_COMPLETE)));
        assertEquals(before + 1, spaceVideos(uid));
    }

    private static int spaceVideos(String uid) throws Exception {
        return ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                .getUserSpaceVideos(Integer.parseInt(uid), 0, 1, null).execute().body().getDatas().size();
    }
}
