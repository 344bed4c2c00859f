package com.bokecc.tinyvideo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bokecc.JobTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HttpProxyCacheHelperTest extends JobTest {

    @Test
    public void aVideoIsCachedUnderItsIdWhateverItsUrl() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HttpProxyCacheHelper.initCache(app);
        File cached = new File(app.getExternalCacheDir(), "v100");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[] {1, 2, 3});
        }

        assertTrue(HttpProxyCacheHelper.isCached("v100"));
        assertFalse(HttpProxyCacheHelper.isCached("v200"));
        assertEquals("file://" + cached.getAbsolutePath(),
                HttpProxyCacheHelper.getProxyUrl("http://cdn.example/a.mp4?sign=1", "v100"));
        assertEquals("http://cdn.example/b.mp4?sign=2&videoId=v200",
                HttpProxyCacheHelper.getProxyUrl("http://cdn.example/b.mp4?sign=2", "v200"));
        assertEquals("http://cdn.example/c.mp4", HttpProxyCacheHelper.getProxyUrl("http://cdn.example/c.mp4", "v100"));
        assertEquals("file://" + cached.getAbsolutePath(), HttpProxyCacheHelper.getCachedPath("v100"));
    }
}
