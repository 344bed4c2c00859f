package com.ixdatia.datasdk.client;

import static org.junit.Assert.assertEquals;

import com.bokecc.basic.rpc.RpcClient2;
import com.ixdatia.datasdk.utils.FilePercent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MultipartBody;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProgressRequestBodyTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void eachFileStreamsWholeAndReportsProgressUnderItsIndex() throws Exception {
        List<FilePercent> files = new ArrayList<>();
        for (int size : new int[] {4096, 10}) {
            FilePercent item = new FilePercent();
            item.mFile = dir.newFile(size + ".jpg");
            Files.write(item.mFile.toPath(), new byte[size]);
            files.add(item);
        }
        final List<String> events = new ArrayList<>();
        List<MultipartBody.Part> parts = RpcClient2.buildProgressParts(files, new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage, int index) {
                events.add(index + ":" + percentage);
            }

            @Override
            public void onUploadError() {
                events.add("error");
            }

            @Override
            public void onUploadFinish(int index) {
                events.add(index + ":done");
            }
        });

        Buffer sink = new Buffer();
        for (MultipartBody.Part part : parts) {
            part.body().writeTo(sink);
        }
        ShadowLooper.idleMainLooper();

        assertEquals(4106, sink.size());
        assertEquals(Arrays.asList("0:done", "1:done", "0:0", "0:50", "1:0"), events);
    }
}
