package com.bokecc.tinyvideo.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.tinyvideo.activity.TinyVideoFilterUtils;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Mp3DownloadHelperTest extends JobTest {

    @Test
    public void aKaraokeSongIsDownloadedAndUnpacked() throws Exception {
        // the start-up call stores the server's song host; songs name their file by a path on it
        RpcHelper.getInstance(RuntimeEnvironment.getApplication()).activate("0", "");
        TinyMp3ItemModel song = new TinyMp3ItemModel();
        song.setId("203");
        song.setName("一起唱");
        song.setGenre(TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC);
        song.setMp3url("/seed/song.zip");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TinyMp3ItemModel[] done = new TinyMp3ItemModel[1];
        Mp3DownloadHelper helper = new Mp3DownloadHelper(activity, song);
        helper.setListener(model -> done[0] = model);
        helper.download(song, true);
        assertTrue(waitUntil(() -> done[0] != null));
        String folder = done[0].getPath().replace(".zip", "");
        assertTrue(done[0].getPath().startsWith(FileUtils2.getTinyVideoAudioDir()));
        assertTrue(new File(folder, "banzou.mp3").isFile() && new File(folder, "lyric.lrc").isFile());
    }

    @Test
    public void anOlderCopyOfTheSongAndItsUnpackedFolderAreReplaced() throws Exception {
        RpcHelper.getInstance(RuntimeEnvironment.getApplication()).activate("0", "");
        TinyMp3ItemModel song = new TinyMp3ItemModel();
        song.setId("204");
        song.setName("一起唱");
        song.setGenre(TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC);
        song.setMp3url("/seed/effect.zip");
        String zip = FileUtils2.getTinyVideoAudioDir() + TinyVideoFilterUtils.buildMp3Name(song);
        File stale = new File(zip.replace(".zip", ""), "old.lrc");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile() && new File(zip).createNewFile());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TinyMp3ItemModel[] done = new TinyMp3ItemModel[1];
        Mp3DownloadHelper helper = new Mp3DownloadHelper(activity, song);
        helper.setListener(model -> done[0] = model);
        helper.download(song, true);
        assertTrue(waitUntil(() -> done[0] != null));
        assertTrue(new File(zip.replace(".zip", "")).isDirectory());
        assertFalse(stale.exists());
    }
}
