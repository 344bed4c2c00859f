package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.tinyvideo.activity.TinyVideoSendActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DraftsActivityTest extends JobTest {

    private final String name = "smallvideo--" + System.currentTimeMillis();
    private final File video = new File(FileUtils2.getDraftsDir(), name + ".mp4");

    /** A recorded draft (video and its settings file) and the drafts screen opened on it. */
    private DraftsActivity open() throws Exception {
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(FileUtils2.getDraftsDir(), "." + name + ".txt"))) {
            out.write("{\"mp3id\":\"201\",\"mp3name\":\"欢快的早晨\",\"fromAct\":\"1\",\"type\":\"1\"}".getBytes("UTF-8"));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openDrafts(host);
        DraftsActivity activity = start(DraftsActivity.class, nextStartedActivity(host));
        assertTrue(waitUntil(() -> activity.findViewById(R.id.tvsend) != null));
        return activity;
    }

    @Test
    public void aDraftIsSentAgainFromTheSendScreen() throws Exception {
        DraftsActivity activity = open();
        tap(activity.findViewById(R.id.tvsend));
        Intent send = nextStartedActivity(activity);
        assertEquals(TinyVideoSendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), send.getBundleExtra("data").getString("srcvideopath"));
        assertTrue(send.getBundleExtra("data").getBoolean("fromdrafts"));
    }

    @Test
    public void selectedDraftsAreDeletedWithTheirFiles() throws Exception {
        DraftsActivity activity = open();
        tap(activity.findViewById(R.id.ivfinish));
        ViewGroup bar = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(bar.getChildAt(0));
        tap(bar.getChildAt(1));
        runFor(500);
        assertFalse(video.exists());
        assertFalse(new File(FileUtils2.getDraftsDir(), "." + name + ".txt").exists());
        assertTrue(activity.findViewById(R.id.tvsend) == null);
    }
}
