package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;

import org.junit.Test;

public class SongActivityTest extends JobTest {

    private static View withText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void songsShowByGroupAndASongOpensItsVideos() throws Exception {
        SongActivity activity = start(SongActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).containsAll(java.util.Arrays.asList("热门舞曲", "欢快的早晨", "K歌伴奏", "一起唱（伴奏版）"))));

        View row = withText(activity.getWindow().getDecorView(), "欢快的早晨");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        tap(row.findViewById(R.id.layout_item_song));
        Intent next = nextStartedActivity(activity);
        assertEquals(SongVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("欢快的早晨", next.getStringExtra("name"));
        SongVideoActivity videos = start(SongVideoActivity.class, next);
        assertTrue(waitUntil(() -> texts(videos).containsAll(java.util.Arrays.asList("入门广场舞 第一课", "健身操十分钟"))));
        assertFalse(texts(videos).contains("水兵舞基础步伐"));
    }

    @Test
    public void moreOpensTheSongCategory() throws Exception {
        SongActivity activity = start(SongActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("K歌伴奏")));
        View header = withText(activity.getWindow().getDecorView(), "K歌伴奏");
        tap(((View) header.getParent()).findViewById(R.id.tvMore));
        Intent next = nextStartedActivity(activity);
        assertEquals(DanceSongActivity.class.getName(), next.getComponent().getClassName());
    }
}
