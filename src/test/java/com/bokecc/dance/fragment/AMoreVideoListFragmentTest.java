package com.bokecc.dance.fragment;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bokecc.JobTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AMoreVideoListFragmentTest extends JobTest {

    /** No screen of the app hosts the list, so a plain activity holds it with the arguments it reads. */
    @Test
    public void theCategoryListShowsItsDanceVideos() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AMoreVideoListFragment fragment = new AMoreVideoListFragment();
        Bundle args = new Bundle();
        args.putString("param_action", "hot");
        args.putString("param_source", "热门");
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(waitUntil(() -> texts(host).containsAll(java.util.Arrays.asList("入门广场舞 第一课", "双人舞表演"))));
        assertTrue(waitUntil(() -> texts(host).contains("没有更多了")));
    }
}
