package com.bokecc.dance.activity.localPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.ixdatia.libijk.core.IjkVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

public class IJKLocalVideoPlayerActivityTest extends JobTest {

    private static IJKLocalVideoPlayerActivity playDownloadedVideo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "download.mp4");
        try (InputStream in = ApiServer.class.getResourceAsStream("seed/video.mp4"); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.playLocalVideo(host, file.getAbsolutePath(), true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(IJKLocalVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return start(IJKLocalVideoPlayerActivity.class, intent);
    }

    @Test
    public void playADownloadedVideo() throws Exception {
        IJKLocalVideoPlayerActivity activity = playDownloadedVideo();
        IjkVideoView video = activity.findViewById(R.id.video_view);
        assertTrue(waitUntil(video::isPlaying));
    }

    @Test
    public void slowerPlaysAtHalfSpeedUntilTappedAgain() throws Exception {
        IJKLocalVideoPlayerActivity activity = playDownloadedVideo();
        IjkVideoView video = activity.findViewById(R.id.video_view);
        assertTrue(waitUntil(video::isPlaying));

        tap(activity.findViewById(R.id.tvslower));
        int from = video.getCurrentPosition();
        runFor(2000);
        assertEquals(1000, video.getCurrentPosition() - from, 100);

        tap(activity.findViewById(R.id.tvslower));
        from = video.getCurrentPosition();
        runFor(2000);
        assertEquals(2000, video.getCurrentPosition() - from, 100);
    }

    @Test
    public void aDeletedFileIsNotPlayed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.playLocalVideo(host, new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.mp4").getAbsolutePath(), true);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("文件已经不存在，请检查文件是否已经被删除", ShadowToast.getTextOfLatestToast());
    }
}
