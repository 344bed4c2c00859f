package com.bokecc.tinyvideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.activity.TinySongActivity;
import com.bokecc.tinyvideo.activity.TinyVideoEditorActivityTest;
import com.bokecc.tinyvideo.activity.TinyVideoFilterUtils;
import com.bokecc.tinyvideo.activity.VideoEditorBaseActivity;
import com.bokecc.tinyvideo.activity.VideoEditorBaseActivityTest;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubserver.ApiServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumMusicFragmentTest extends JobTest {

    @Test
    public void aSongFromTheLibraryIsMixedIntoThePublishedVideo() throws Exception {
        String video = TinyVideoEditorActivityTest.shotVideo();
        VideoEditorBaseActivity activity = VideoEditorBaseActivityTest.open(video);
        android.support.v7.widget.RecyclerView songs = activity.findViewById(R.id.recycler_view);
        assertTrue(waitUntil(() -> songs.getAdapter().getItemCount() > 2));
        songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 1080, 300);
        assertTrue(texts(songs).containsAll(java.util.Arrays.asList("原音", "音乐库", "欢快的早晨")));
        tap(songs.getChildAt(1).findViewById(R.id.iv_music));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TinySongActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(228, pick.requestCode);

        TinyMp3ItemModel song = new TinyMp3ItemModel();
        song.setId("202");
        song.setName("海边的风");
        song.setMp3url("/seed/song.mp3");
        File mp3 = new File(FileUtils2.getMp3Dir(), TinyVideoFilterUtils.buildMp3Name(song));
        mp3.getParentFile().mkdirs();
        Files.copy(ApiServer.class.getResourceAsStream("seed/song.mp3"), mp3.toPath());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("tinymp3", song));
        assertTrue(waitUntil(() -> mp3.getPath().equals(activity.mMp3Path)));

        tap(activity.findViewById(R.id.tv_finish));
        runFor(500);
        tap(activity.findViewById(R.id.tv_finish));
        runFor(100);

        Bundle data = nextStartedActivity(activity).getBundleExtra("data");
        assertEquals("202", data.getString("mp3id"));
        assertTrue(data.getString("videopath").startsWith(FileUtils2.getTinyVideoFinalDir()));
    }
}
