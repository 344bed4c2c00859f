package com.bokecc.tinyvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.tinyvideo.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TinyVideoFilterActivityTest extends JobTest {

    @Test
    public void effectsComeFromTheServerAndFinishExportsTheRecording() throws Exception {
        String video = TinyVideoEditorActivityTest.shotVideo();
        Files.write(Paths.get(video), new byte[100 * 1024]);
        TinyVideoFilterActivity activity = open(video);

        RecyclerView effects = activity.findViewById(R.id.recycler_view);
        assertTrue(waitUntil(() -> effects.getAdapter().getItemCount() == 2));
        assertTrue(texts(activity).contains("花瓣"));

        tap(activity.findViewById(R.id.tv_finish));
        assertTrue(waitUntil(activity::isFinishing));
    }

    @Test
    public void aTooSmallRecordingIsNotExported() throws Exception {
        TinyVideoFilterActivity activity = open(TinyVideoEditorActivityTest.shotVideo());
        runFor(1000);

        tap(activity.findViewById(R.id.tv_finish));
        runFor(1000);

        assertEquals("文件太小或合成失败，请重新点击下一步！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    private static TinyVideoFilterActivity open(String video) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTinyVideoFilter(host, video, "0", "", "0", "");
        return start(TinyVideoFilterActivity.class, nextStartedActivity(host));
    }
}
