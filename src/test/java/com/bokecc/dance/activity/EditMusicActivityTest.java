package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.bokecc.JobTest;
import com.bokecc.dance.R;
import com.bokecc.tinyvideo.activity.TinyVideoActivity;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import stubserver.ApiServer;

public class EditMusicActivityTest extends JobTest {

    @Test
    public void theCutClipGoesToTheRecorder() throws Exception {
        File music = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dance.mp3");
        Files.copy(ApiServer.class.getResourceAsStream("seed/song.mp3"), music.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // the device's decoder reads a one-minute song with audio
        ShadowMediaMetadataRetriever.addMetadata(music.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        ShadowMediaMetadataRetriever.addMetadata(music.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        Intent intent = new Intent().putExtra("from", "0").putExtra("musicPath", music.getAbsolutePath()).putExtra("musicName", "我的歌");
        EditMusicActivity activity = start(EditMusicActivity.class, intent);
        tap(activity.findViewById(R.id.tvnext));
        Intent next = nextStartedActivity(activity);
        assertEquals(TinyVideoActivity.class.getName(), next.getComponent().getClassName());
        TinyMp3ItemModel clip = (TinyMp3ItemModel) next.getSerializableExtra("tinymp3");
        assertEquals("我的歌", clip.getName());
        assertTrue(new File(clip.getPath()).isFile());
    }
}
