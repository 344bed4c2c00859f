package com.bokecc.dance.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bokecc.JobTest;
import com.bokecc.dance.R;
import com.bokecc.dance.views.ClearableEditText;

import org.junit.Test;

public class SearchActivity2Test extends JobTest {

    private static SearchActivity2 search(String keyword) throws Exception {
        SearchActivity2 activity = start(SearchActivity2.class, new Intent());
        EditText edit = ((ClearableEditText) activity.findViewById(R.id.edt_search)).getEditText();
        edit.setText(keyword);
        runFor(500);
        activity.findViewById(R.id.tv_search).performClick();
        return activity;
    }

    @Test
    public void typingSuggestsAndSearchingShowsMatchingVideosAndKeepsTheKeyword() throws Exception {
        SearchActivity2 activity = start(SearchActivity2.class, new Intent());
        EditText edit = ((ClearableEditText) activity.findViewById(R.id.edt_search)).getEditText();
        edit.setText("水兵");
        assertTrue(waitUntil(() -> texts(activity.findViewById(R.id.lv_search_sug)).contains("水兵舞基础步伐")));

        activity.findViewById(R.id.tv_search).performClick();
        assertTrue(waitUntil(() -> texts(activity.findViewById(R.id.rcv_search_result)).contains("水兵舞基础步伐")));
        assertFalse(texts(activity.findViewById(R.id.rcv_search_result)).contains("健身操十分钟"));

        SearchActivity2 again = start(SearchActivity2.class, new Intent());
        assertTrue(waitUntil(() -> texts(again).contains("水兵")));
    }

    @Test
    public void theHotTabShowsTheMostPlayedFirstAndTheNewTabTheNewest() throws Exception {
        SearchActivity2 activity = search("欢快的早晨");
        java.util.List<String> hot = java.util.Arrays.asList("入门广场舞 第一课", "健身操十分钟");
        java.util.List<String> newest = java.util.Arrays.asList("健身操十分钟", "入门广场舞 第一课");
        assertTrue(waitUntil(() -> shownInOrder(activity, hot)));
        activity.findViewById(R.id.radio_btn_newest).performClick();
        assertTrue(waitUntil(() -> shownInOrder(activity, newest)));
    }

    private static boolean shownInOrder(SearchActivity2 activity, java.util.List<String> titles) {
        java.util.List<String> shown = texts(activity.findViewById(R.id.rcv_search_result));
        shown.retainAll(titles);
        return shown.equals(titles);
    }

    @Test
    public void aKeywordWithNoMatchClearsTheResults() throws Exception {
        SearchActivity2 activity = search("水兵");
        assertTrue(waitUntil(() -> texts(activity.findViewById(R.id.rcv_search_result)).contains("水兵舞基础步伐")));
        ((ClearableEditText) activity.findViewById(R.id.edt_search)).getEditText().setText("探戈");
        runFor(1500);
        activity.findViewById(R.id.tv_search).performClick();
        assertTrue(waitUntil(() -> !texts(activity.findViewById(R.id.rcv_search_result)).contains("水兵舞基础步伐")));
    }
}
