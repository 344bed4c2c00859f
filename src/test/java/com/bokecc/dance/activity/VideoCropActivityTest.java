package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.tinyvideo.activity.VideoEditorBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

public class VideoCropActivityTest extends JobTest {

    @Test
    public void theTrimmedClipOpensTheEditorAndIsListedInTheDrafts() throws Exception {
        FileUtils2.clearDirectory(FileUtils2.getDraftsDir());
        File video = video("album.mp4", 200);
        // the device's decoder reads a 30-second 720x1280 video
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openVideoCrop(host, path);
        VideoCropActivity activity = start(VideoCropActivity.class, nextStartedActivity(host));
        tap(activity.findViewById(R.id.tv_finish));
        Intent next = nextStartedActivity(activity);
        assertEquals(VideoEditorBaseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(activity.getIntent().getStringExtra("crop_path")).isFile());
        IntentUtils.openDrafts(activity);
        DraftsActivity drafts = start(DraftsActivity.class, nextStartedActivity(activity));
        assertTrue(waitUntil(() -> drafts.findViewById(R.id.tvsend) != null));
    }

    @Test
    public void aMissingVideoClosesTheScreenWithoutReadingIt() {
        for (Class<? extends Activity> type : Arrays.asList(VideoCropActivity.class, VideoCropActivityNew.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            intent.putExtra("path", new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.mp4").getAbsolutePath());
            ActivityController<? extends Activity> crop = Robolectric.buildActivity(type, intent).create();
            assertTrue(crop.get().isFinishing());
            crop.destroy();
        }
    }

    @Test
    public void aTooSmallCutLeavesTheControlsOnForTheNextTap() throws Exception {
        File video = video("small.mp4", 50);
        for (Class<? extends Activity> type : Arrays.asList(VideoCropActivity.class, VideoCropActivityNew.class)) {
            ShadowToast.reset();
            Activity activity = start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("path", video.getAbsolutePath()));
            tap(activity.findViewById(R.id.tv_finish));
            assertTrue(waitUntil(() -> "文件太小或合成失败，请重新点击下一步！".equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(activity.findViewById(R.id.tv_finish).isEnabled());
            assertTrue(((ViewGroup) activity.findViewById(R.id.id_seekBarLayout)).getChildAt(0).isEnabled());
            assertTrue(activity.findViewById(R.id.id_rv_id).isEnabled());
        }
    }

    @Test
    public void scrollingTheStripBackToItsStartLoopsThePreviewFromTheStart() throws Exception {
        File file = video("long.mp4", 200);
        // a one-minute video, four times the crop window
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        for (Class<? extends Activity> type : Arrays.asList(VideoCropActivity.class, VideoCropActivityNew.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("path", file.getAbsolutePath());
            ActivityController<? extends Activity> crop = Robolectric.buildActivity(type, intent).setup();
            RecyclerView strip = crop.get().findViewById(R.id.id_rv_id);
            assertTrue(waitUntil(() -> strip.getAdapter().getItemCount() == 40 && strip.getChildCount() > 0));
            strip.scrollBy(600, 0);
            strip.scrollBy(-600, 0);
            crop.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((VideoView) crop.get().findViewById(R.id.uVideoView)).getCurrentPosition());
            crop.pause().stop().destroy();
        }
    }

    @Test
    public void aFailedCutGivesTheControlsBack() throws Exception {
        File video = video("removed.mp4", 200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCropActivityNew.class);
        intent.putExtra("path", video.getAbsolutePath());
        VideoCropActivityNew activity = start(VideoCropActivityNew.class, intent);
        // the video is removed from the phone while the screen is open
        assertTrue(video.delete());
        tap(activity.findViewById(R.id.tv_finish));
        assertTrue(waitUntil(() -> "文件太小或合成失败，请重新点击下一步！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(activity.findViewById(R.id.tv_finish).isEnabled());
        assertFalse(activity.findViewById(R.id.aliyun_crop_progress_bg).isShown());
    }

    /** A video file of the given size in KB in the app's files folder. */
    private static File video(String name, int kb) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[kb * 1024]);
        }
        return file;
    }
}
