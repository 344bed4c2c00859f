package com.bokecc.tinyvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.tinyvideo.R;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TinySongActivityTest extends JobTest {

    private TinySongActivity open() throws Exception {
        // the start-up call stores the server's song host; songs name their file by a path on it
        RpcHelper.getInstance(RuntimeEnvironment.getApplication()).activate("0", "");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTinySong(host, "");
        TinySongActivity activity = start(TinySongActivity.class, nextStartedActivity(host));
        assertTrue(String.valueOf(texts(activity)), waitUntil(() -> texts(activity).containsAll(
                Arrays.asList("热门", "K歌", "欢快的早晨", "海边的风"))));
        return activity;
    }

    /** The song row showing the given title. */
    private static View row(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent().getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPickedSongIsDownloadedAndReturned() throws Exception {
        TinySongActivity activity = open();
        View row = row(activity.getWindow().getDecorView(), "海边的风");
        tap(row.findViewById(R.id.tv_song_title));
        assertTrue(waitUntil(() -> {
            if (row.findViewById(R.id.tv_paishe).isShown()) {
                tap(row.findViewById(R.id.tv_paishe));
            }
            return activity.isFinishing();
        }));
        TinyMp3ItemModel song = (TinyMp3ItemModel) shadowOf(activity).getResultIntent().getSerializableExtra("tinymp3");
        assertEquals("海边的风", song.getName());
        assertTrue(new File(song.getPath()).isFile());
    }

    @Test
    public void aKaraokeSongIsUnpackedAndChosen() throws Exception {
        TinySongActivity activity = open();
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(waitUntil(() -> row(activity.getWindow().getDecorView(), "一起唱（伴奏版）(K歌版)") != null));
        View row = row(activity.getWindow().getDecorView(), "一起唱（伴奏版）(K歌版)");
        tap(row.findViewById(R.id.tv_song_title));
        assertTrue(waitUntil(() -> {
            if (row.findViewById(R.id.tv_paishe).isShown()) {
                tap(row.findViewById(R.id.tv_paishe));
            }
            return activity.isFinishing();
        }));
        TinyMp3ItemModel song = (TinyMp3ItemModel) shadowOf(activity).getResultIntent().getSerializableExtra("tinymp3");
        assertTrue(new File(song.getPathBanzou()).isFile() && new File(song.getPathLyric()).isFile());
    }

    @Test
    public void aFavouredSongIsInTheFavourites() throws Exception {
        logIn("13800000002");
        TinySongActivity activity = open();
        tap(row(activity.getWindow().getDecorView(), "海边的风").findViewById(R.id.iv_song_select));
        assertTrue(waitUntil(() -> {
            java.util.List<TinyMp3ItemModel> favs = ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                    .getTinyVideoSong("myfav", 1, "", "").execute().body().getDatas();
            return favs != null && favs.size() == 1 && "海边的风".equals(favs.get(0).getName());
        }));
    }
}
