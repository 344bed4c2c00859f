package com.bokecc.dance.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.tinyvideo.utils.TinyVideoSelection;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoStickerModel;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class DownloadEffectServiceTest extends JobTest {

    @Test
    public void theSongAndTheEffectAreFetchedAndUnpacked() throws Exception {
        // the start-up call stores the server's song host; songs name their file by a path on it
        RpcHelper.getInstance(RuntimeEnvironment.getApplication()).activate("0", "");
        TinyMp3ItemModel song = new TinyMp3ItemModel();
        song.setId("203");
        song.setName("一起唱");
        song.setGenre(TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC);
        song.setMp3url("/seed/song.zip");
        TinyVideoStickerModel effect = new TinyVideoStickerModel();
        effect.id = "301";
        effect.theme_url = server.baseUrl() + "seed/effect.zip";
        effect.type = "1";
        int[] state = new int[1];
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                state[0] = intent.getIntExtra("downstate", 0);
            }
        }, new IntentFilter("com.bokecc.dance.tinyvideo.firsttakevideo"));
        Intent intent = new Intent().putExtra("TinyMp3ItemModel", song).putExtra("TinyVideoFilterModel", effect);
        Robolectric.buildService(DownloadEffectService.class, intent).create().startCommand(0, 1);
        assertTrue(waitUntil(() -> state[0] == 2));
        assertTrue(waitUntil(() -> new File(FileUtils2.getTinyVideoEffectDir(), "301_effect").isDirectory()));
        assertTrue(waitUntil(() -> TinyVideoSelection.selectedMp3.getPathYuanChang() != null
                && new File(TinyVideoSelection.selectedMp3.getPathYuanChang()).isFile()));
    }

    @Test
    public void anEffectAloneThatIsNoZipIsFetchedAndTheServiceStops() throws Exception {
        TinyVideoStickerModel effect = new TinyVideoStickerModel();
        effect.id = "302";
        effect.theme_url = server.baseUrl() + "seed/pic.png";
        effect.type = "2";
        ServiceController<DownloadEffectService> service = Robolectric.buildService(DownloadEffectService.class,
                new Intent().putExtra("TinyVideoFilterModel", effect)).create().startCommand(0, 1);
        assertTrue(waitUntil(() -> shadowOf(service.get()).isStoppedBySelf()));
        assertTrue(new File(TinyVideoSelection.selectedSticker.getEffect()).isFile());
    }
}
