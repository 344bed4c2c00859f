package com.bokecc.danceshow.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameExtractorTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void evenlySpacedFramesAreSavedScaledAndPosted() throws Exception {
        String video = dir.newFile("v.mp4").getPath();
        for (long ms : new long[] {0, 2500, 5000, 7500, 9200}) {
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video), ms * 1000,
                    Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        }
        final List<VideoEditInfo> frames = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                frames.add((VideoEditInfo) msg.obj);
            }
        };

        new FrameExtractor(80, 45, handler).extractFrames(video, dir.getRoot().getPath(), 0, 10000, 5);
        ShadowLooper.idleMainLooper();

        assertEquals(5, frames.size());
        assertEquals(2500, frames.get(1).time);
        assertEquals(9200, frames.get(4).time);
        for (VideoEditInfo frame : frames) {
            byte[] jpeg = Files.readAllBytes(new File(frame.path).toPath());
            assertEquals(80, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        }
    }
}
