package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.player.DancePlayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VideosTutorialActivityTest extends JobTest {

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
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

    /** Opens the library the way the app does, after the start call has stored the filters. */
    private static VideosTutorialActivity openLibrary(String type, int index) throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        assertTrue(waitUntil(() -> !TextUtils.isEmpty(PreferenceUtils.getValue(main, "activate_response"))));
        IntentUtils.openVideosTutorial(main, type, index, -1);
        return start(VideosTutorialActivity.class, nextStartedActivity(main));
    }

    @Test
    public void aDifficultyShowsItsTeachingVideosAndATapPlaysOne() throws Exception {
        VideosTutorialActivity activity = openLibrary("degree", 2);
        assertTrue(waitUntil(() -> texts(activity).contains("水兵舞基础步伐")));
        assertFalse(texts(activity).contains("入门广场舞 第一课"));
        assertEquals("初级", ((TextView) activity.findViewById(R.id.tv_tutorial_difficulty)).getText().toString());

        tap(withText(activity.getWindow().getDecorView(), "水兵舞基础步伐"));
        Intent play = nextStartedActivity(activity);
        assertEquals(DancePlayActivity.class.getName(), play.getComponent().getClassName());
    }

    @Test
    public void pickingTheSecondSortOrAnotherDifficultyReloadsTheList() throws Exception {
        VideosTutorialActivity activity = openLibrary("", 0);
        assertTrue(waitUntil(() -> texts(activity).contains("水兵舞基础步伐")));
        // newest first, then by hits once the second sort row is picked
        assertTrue(texts(activity).indexOf("健身操十分钟") < texts(activity).indexOf("入门广场舞 第一课"));
        tap(activity.findViewById(R.id.ll_tutorial_sort));
        ListView panel = activity.findViewById(R.id.lv_tutorial_type);
        runFor(200);
        View row = panel.getChildAt(1);
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        panel.performItemClick(row, 1, 0);
        assertTrue(waitUntil(() -> texts(activity).contains("健身操十分钟")
                && texts(activity).indexOf("入门广场舞 第一课") < texts(activity).indexOf("健身操十分钟")));

        tap(activity.findViewById(R.id.ll_tutorial_difficulty));
        runFor(200);
        row = withText(panel, "入门");
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        panel.performItemClick(row, panel.getPositionForView(row), 0);
        assertTrue(waitUntil(() -> texts(activity).contains("入门广场舞 第一课") && !texts(activity).contains("水兵舞基础步伐")));
    }

    @Test
    public void aCategoryShowsItsTeachingVideos() throws Exception {
        VideosTutorialActivity activity = openLibrary("category", 12);
        assertTrue(waitUntil(() -> texts(activity).contains("水兵舞基础步伐")));
        assertFalse(texts(activity).contains("入门广场舞 第一课"));
        assertEquals("水兵舞", ((TextView) activity.findViewById(R.id.tv_tutorial_type)).getText().toString());
    }

    @Test
    public void aFirstOpenWithoutStoredFiltersLoadsTheListOnceTheyArrive() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideosTutorialActivity.class);
        intent.putExtra("EXTRA_TUTORIAL_TYPE", "degree");
        intent.putExtra("EXTRA_TUTORIAL_TYPE_INDEX", 2);
        VideosTutorialActivity activity = start(VideosTutorialActivity.class, intent);
        assertTrue(waitUntil(() -> texts(activity).contains("水兵舞基础步伐")));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aPlayShareTimeWithoutATitleStillStoresTheFilters() throws Exception {
        seed("start").put("video_play_share", "30");
        try {
            MainActivity main = start(MainActivity.class, new Intent());
            assertTrue(waitUntil(() -> PreferenceUtils.getValue(main, "activate_response").startsWith("{")));
            IntentUtils.openVideosTutorial(main, "degree", 2, -1);
            VideosTutorialActivity activity = start(VideosTutorialActivity.class, nextStartedActivity(main));
            assertEquals("初级", ((TextView) activity.findViewById(R.id.tv_tutorial_difficulty)).getText().toString());
        } finally {
            seed("start").put("video_play_share", "");
        }
    }
}
