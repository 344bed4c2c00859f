package com.bokecc.tinyvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.app.MusicMissActivity;
import com.bokecc.tinyvideo.R;
import com.bokecc.dance.views.ClearableSearchSongEditText;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TinySongSearchActivityTest extends JobTest {

    private TinySongSearchActivity search(String keyword) throws Exception {
        // the start-up call stores the server's song host; songs name their file by a path on it
        RpcHelper.getInstance(RuntimeEnvironment.getApplication()).activate("0", "");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTinySongSearch(host, "1");
        TinySongSearchActivity activity = start(TinySongSearchActivity.class, nextStartedActivity(host));
        ((ClearableSearchSongEditText) activity.findViewById(R.id.edt_search)).getEditText().setText(keyword);
        return activity;
    }

    @Test
    public void aSuggestedSongIsDownloadedAndReturned() throws Exception {
        TinySongSearchActivity activity = search("海边");
        assertTrue(waitUntil(() -> texts(activity).contains("海边的风")));
        View list = activity.findViewById(R.id.rec_view);
        assertTrue(waitUntil(() -> list.findViewById(R.id.tv_song_title) != null));
        tap(list.findViewById(R.id.tv_song_title));
        assertTrue(waitUntil(() -> {
            if (list.findViewById(R.id.tv_ok).isShown()) {
                tap(list.findViewById(R.id.tv_ok));
            }
            return activity.isFinishing();
        }));
        Intent result = shadowOf(activity).getResultIntent();
        TinyMp3ItemModel song = (TinyMp3ItemModel) result.getSerializableExtra("tinymp3");
        assertEquals("海边的风", song.getName());
        assertTrue(new java.io.File(song.getPath()).isFile());
    }

    @Test
    public void aMissedSongCanBeReported() throws Exception {
        TinySongSearchActivity activity = search("不存在的歌");
        assertTrue(waitUntil(() -> activity.findViewById(R.id.tv_feedback).isShown()));
        tap(activity.findViewById(R.id.tv_feedback));
        Intent next = nextStartedActivity(activity);
        assertEquals(MusicMissActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("不存在的歌", next.getStringExtra("musicname"));
    }

    @Test
    public void tappingThePlayingSongPausesIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TinySongSearchActivity activity = search("海边");
        View list = activity.findViewById(R.id.rec_view);
        assertTrue(waitUntil(() -> list.findViewById(R.id.tv_song_title) != null));
        tap(list.findViewById(R.id.tv_song_title));
        assertTrue(waitUntil(() -> players.size() == 1 && players.get(0).isPlaying()));

        tap(list.findViewById(R.id.tv_song_title));
        runFor(500);
        assertEquals(1, players.size());
        assertFalse(players.get(0).isPlaying());
    }
}
