package com.bokecc.tinyvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.widget.AddTextViewLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditorBaseActivityTest extends JobTest {

    @Test
    public void finishOnTheCoverTabHandsTheAlbumVideoToPublishing() throws Exception {
        String video = TinyVideoEditorActivityTest.shotVideo();
        VideoEditorBaseActivity activity = open(video);

        tap(activity.findViewById(R.id.tv_finish));
        runFor(500);
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_cover)).isChecked());
        tap(activity.findViewById(R.id.iv_addtext_ww));
        assertEquals(1, ((AddTextViewLayout) activity.findViewById(R.id.addtextview_layout)).getViewSize());
        TinyVideoEditorActivityTest.slideToLastFrame(activity.findViewById(R.id.seekbar));
        tap(activity.findViewById(R.id.tv_finish));
        runFor(100);

        Intent next = nextStartedActivity(activity);
        assertEquals(TinyVideoSendActivity.class.getName(), next.getComponent().getClassName());
        Bundle data = next.getBundleExtra("data");
        assertEquals(video, data.getString("srcvideopath"));
        assertTrue(new File(data.getString("srccoverpath")).exists());
        assertEquals("0", data.getString("fromAct"));
        assertEquals(1000000, data.getLong("time"));
    }

    @Test
    public void finishWithTheFilterTabHandsTheChosenCoverToPublishing() throws Exception {
        VideoEditorBaseActivity activity = open(portraitVideo());
        assertTrue(activity.findViewById(R.id.radio_filter).isShown());

        tap(activity.findViewById(R.id.tv_finish));
        runFor(500);
        tap(activity.findViewById(R.id.tv_finish));

        Intent next = nextStartedActivity(activity);
        assertEquals(TinyVideoSendActivity.class.getName(), next.getComponent().getClassName());
        Bundle data = next.getBundleExtra("data");
        assertTrue(new File(data.getString("srccoverpath")).exists());
        // the portrait video's cover is as high as its preview, which the controls leave unsqueezed
        assertTrue(Integer.parseInt(data.getString("srccoverpathheigh")) > Integer.parseInt(data.getString("srccoverpathwidth")));
    }

    /** The shot video stood up: its frames twice as high as wide, as a phone films them. */
    private static String portraitVideo() throws Exception {
        Path video = Paths.get(TinyVideoEditorActivityTest.shotVideo());
        byte[] bytes = Files.readAllBytes(video);
        bytes[new String(bytes, "ISO-8859-1").indexOf("stsd") + 47] = 32;
        Files.write(video, bytes);
        return video.toString();
    }

    public static VideoEditorBaseActivity open(String video) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openVideoEditorBase(host, video, TinyVideoEditorActivityTest.mic(), "0", TinyVideoEditorActivityTest.covers(),
                "0", false, "0", "0", null, 6000);
        DataSource source = DataSource.toDataSource(video);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(6000, 0));
        VideoEditorBaseActivity activity = start(VideoEditorBaseActivity.class, nextStartedActivity(host));
        runFor(500);
        return activity;
    }
}
