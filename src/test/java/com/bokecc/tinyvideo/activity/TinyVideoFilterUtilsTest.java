package com.bokecc.tinyvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubserver.ApiServer;

public class TinyVideoFilterUtilsTest extends JobTest {

    @Test
    public void coverFramesAreCachedUnderTheirTimes() throws Exception {
        String video = TinyVideoEditorActivityTest.shotVideo();
        DataSource source = DataSource.toDataSource(video);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "60");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addFrame(source, 66666, Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));
        ImageCacheManager.getInstance().init(RuntimeEnvironment.getApplication(), "covers", 1024 * 1024,
                Bitmap.CompressFormat.JPEG, 90, ImageCacheManager.CacheType.MEMORY);
        ArrayList<String> keys = new ArrayList<>(Arrays.asList("stale"));
        boolean[] finished = new boolean[1];

        TinyVideoFilterUtils.getCoverBitmapList(RuntimeEnvironment.getApplication(), video, keys, new TinyVideoFilterUtils.CoverCallback() {
            @Override
            public void onFinished() {
                finished[0] = true;
            }

            @Override
            public void onBitmap(Bitmap bitmap) {
            }
        });

        assertTrue(waitUntil(() -> finished[0]));
        assertEquals(Arrays.asList("0", "66666"), keys);
        assertEquals(36, ImageCacheManager.getInstance().getBitmap("66666").getWidth());
    }

    @Test
    public void aSongArchiveIsUnzippedIntoItsTrackPaths() throws Exception {
        TinyMp3ItemModel song = new TinyMp3ItemModel();
        song.setId("203");
        song.setName("伴奏");
        song.setGenre(TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC);
        song.setMp3url("/seed/song.zip");
        File zip = new File(FileUtils2.getTinyVideoAudioDir(), TinyVideoFilterUtils.buildMp3Name(song));
        zip.getParentFile().mkdirs();
        Files.copy(ApiServer.class.getResourceAsStream("seed/song.zip"), zip.toPath());
        song.setPath(zip.getPath());

        TinyVideoFilterUtils.prepareMp3Paths(song);

        assertTrue(waitUntil(() -> song.getPathBanzou() != null));
        assertEquals("203_伴奏_1_seed_song.zip", zip.getName());
        assertTrue(new File(song.getPathBanzou()).length() > 0);
        assertTrue(new File(song.getPathYuanChang()).length() > 0);
        assertNotNull(song.getPathLyric());
    }
}
