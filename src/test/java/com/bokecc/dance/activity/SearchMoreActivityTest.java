package com.bokecc.dance.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;

import org.junit.Test;

public class SearchMoreActivityTest extends JobTest {

    private static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean followed(ViewGroup list, String name) {
        View row = rowWith(list, name);
        return row != null && row.findViewById(R.id.ivFollowed).getVisibility() == View.VISIBLE;
    }

    @Test
    public void matchingUsersAreListedAndCanBeFollowed() throws Exception {
        logIn("13800000001");
        Intent intent = new Intent().putExtra("search_key", "舞");
        SearchMoreActivity activity = start(SearchMoreActivity.class, intent);
        ListView list = activity.findViewById(R.id.lv_search_more);
        assertTrue(waitUntil(() -> rowWith(list, "快乐舞者") != null && rowWith(list, "广场舞老师") != null));
        assertTrue(followed(list, "广场舞老师"));
        assertTrue(!followed(list, "快乐舞者"));

        View follow = rowWith(list, "快乐舞者").findViewById(R.id.ll_follow);
        tap(follow);
        assertTrue(waitUntil(() -> followed(list, "快乐舞者")));

        SearchMoreActivity again = start(SearchMoreActivity.class, intent);
        ListView listAgain = again.findViewById(R.id.lv_search_more);
        assertTrue(waitUntil(() -> followed(listAgain, "快乐舞者")));
    }
}
