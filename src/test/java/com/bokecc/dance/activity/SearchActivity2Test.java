package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.views.ClearableEditText;
import com.ixdatia.datasdk.model.SearchKey;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SearchActivity2Test extends JobTest {

    private static SearchActivity2 search(String keyword) throws Exception {
        SearchActivity2 activity = start(SearchActivity2.class, new Intent());
        EditText edit = ((ClearableEditText) activity.findViewById(R.id.edt_search)).getEditText();
        edit.setText(keyword);
        runFor(500);
        tap(activity.findViewById(R.id.tv_search));
        return activity;
    }

    /** The text view under the given view that reads the given text, or null. */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SearchKey saved(String keyword, long time) {
        SearchKey key = new SearchKey();
        key.keyword = keyword;
        key.lastSearchTime = time;
        return key;
    }

    @Test
    public void typingSuggestsAndSearchingShowsMatchingVideosAndKeepsTheKeyword() throws Exception {
        SearchActivity2 activity = start(SearchActivity2.class, new Intent());
        EditText edit = ((ClearableEditText) activity.findViewById(R.id.edt_search)).getEditText();
        edit.setText("水兵");
        assertTrue(waitUntil(() -> texts(activity.findViewById(R.id.lv_search_sug)).contains("水兵舞基础步伐")));

        tap(activity.findViewById(R.id.tv_search));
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
        tap(activity.findViewById(R.id.radio_btn_newest));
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
        tap(activity.findViewById(R.id.tv_search));
        assertTrue(waitUntil(() -> !texts(activity.findViewById(R.id.rcv_search_result)).contains("水兵舞基础步伐")));
        assertTrue(waitUntil(() -> texts(activity.findViewById(R.id.rcv_search_result)).containsAll(java.util.Arrays.asList("无用户", "无内容"))));
    }

    @Test
    public void aWordMatchingAUserSuggestsTheUser() throws Exception {
        SearchActivity2 activity = start(SearchActivity2.class, new Intent());
        ((ClearableEditText) activity.findViewById(R.id.edt_search)).getEditText().setText("快乐");
        assertTrue(waitUntil(() -> texts(activity.findViewById(R.id.lv_search_sug)).contains("快乐舞者")));
    }

    @Test
    public void deletingAHistoryEntryBesideNewDiscoveryKeywordsRemovesThatEntry() throws Exception {
        ArrayList<SearchKey> history = new ArrayList<>();
        history.add(saved("双人", 2));
        history.add(saved("水兵", 1));
        PreferenceUtils.setSearchHistory(RuntimeEnvironment.getApplication(), history);
        // the server answers once the screen is laid out, as over a slow network
        List<Runnable> requests = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(requests::add));
        SearchActivity2 activity = start(SearchActivity2.class, new Intent());
        RxJavaPlugins.setIoSchedulerHandler(null);
        requests.forEach(request -> Schedulers.io().scheduleDirect(request));
        View list = activity.findViewById(R.id.lv_search_recommend);
        assertTrue(waitUntil(() -> texts(list).contains("广场舞")));

        View delete = ((View) textView(list, "水兵").getParent()).findViewById(R.id.imgDelete);
        tap(delete);
        assertTrue(waitUntil(() -> !texts(list).contains("水兵")));
        assertTrue(texts(list).contains("双人"));
        assertEquals(Collections.singletonList(saved("双人", 2)), PreferenceUtils.getSearchHistory(activity));
    }

    @Test
    public void tappingAResultsTitleOpensThePlayerWithIt() throws Exception {
        SearchActivity2 activity = search("舞");
        View results = activity.findViewById(R.id.rcv_search_result);
        assertTrue(waitUntil(() -> textView(results, "水兵舞基础步伐") != null));
        tap(textView(results, "水兵舞基础步伐"));
        Intent play = nextStartedActivity(activity);
        assertEquals(DancePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("102", ((Videoinfo) play.getSerializableExtra("videoinfo")).vid);
    }

    @Test
    public void theSearchButtonShowsItsWordAndTheSuggestionsHideOnSearching() throws Exception {
        SearchActivity2 activity = start(SearchActivity2.class, new Intent());
        runFor(200);
        TextView button = activity.findViewById(R.id.tv_search);
        assertTrue(button.isShown() && button.getWidth() > 0);
        assertEquals("搜索", button.getText().toString());
        ((ClearableEditText) activity.findViewById(R.id.edt_search)).getEditText().setText("水兵");
        View suggestions = activity.findViewById(R.id.lv_search_sug);
        assertTrue(waitUntil(() -> suggestions.isShown() && texts(suggestions).contains("水兵舞基础步伐")));
        tap(button);
        assertTrue(waitUntil(() -> texts(activity.findViewById(R.id.rcv_search_result)).contains("水兵舞基础步伐")));
        assertFalse(suggestions.isShown() || activity.findViewById(R.id.lv_search_history).isShown());
    }

    @Test
    public void backEmptiesTheBoxAndTheButtonThenCancels() throws Exception {
        SearchActivity2 activity = search("水兵");
        assertTrue(waitUntil(() -> texts(activity.findViewById(R.id.rcv_search_result)).contains("水兵舞基础步伐")));
        activity.onBackPressed();
        TextView button = activity.findViewById(R.id.tv_search);
        assertEquals("", ((ClearableEditText) activity.findViewById(R.id.edt_search)).getEditText().getText().toString());
        assertEquals("取消", button.getText().toString());
        tap(button);
        assertNotEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }
}
