package com.bokecc.dance.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bokecc.JobTest;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.adapter.BaseFeedAdapter;
import com.bokecc.dance.models.VideoAttentionModel;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubserver.ApiServer;

public class RecommendFragmentTest extends JobTest {

    private interface Match {
        boolean test(VideoAttentionModel item);
    }

    private static RecyclerView feed(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecommendFragment) {
                return fragment.getView().findViewById(com.bokecc.tinyvideo.R.id.rcv_attention);
            }
        }
        return null;
    }

    /** The shown feed row whose item matches, or null. */
    private static BaseFeedAdapter.FeedViewHolder row(RecyclerView feed, Match match) {
        BaseFeedAdapter<?> adapter = (BaseFeedAdapter<?>) feed.getAdapter();
        for (int i = 0; i < feed.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = feed.getChildViewHolder(feed.getChildAt(i));
            int index = holder.getAdapterPosition() - adapter.getHeaderCount();
            if (holder instanceof BaseFeedAdapter.FeedViewHolder && index >= 0 && index < adapter.items.size()
                    && match.test((VideoAttentionModel) adapter.items.get(index))) {
                return (BaseFeedAdapter.FeedViewHolder) holder;
            }
        }
        return null;
    }

    @Test
    public void tappingADanceVideoOpensThePlayerWithIt() throws Exception {
        MainActivity activity = start(MainActivity.class, new Intent());
        RecyclerView feed = feed(activity);
        Match match = item -> "水兵舞基础步伐".equals(item.getTitle());
        assertTrue(waitUntil(() -> row(feed, match) != null));
        tap(row(feed, match).descText);
        Intent play = nextStartedActivity(activity);
        assertEquals(DancePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("102", ((Videoinfo) play.getSerializableExtra("videoinfo")).vid);
    }

    // A screen the seed feed overfills, as a real feed does.
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theFeedReportsTheVideosItShows() throws Exception {
        start(MainActivity.class, new Intent());
        assertTrue(waitUntil(() -> {
            for (Object log : serverTable("logs")) {
                JSONObject row = (JSONObject) log;
                if ("video_display".equals(row.getString("ac")) && "推荐流".equals(row.getString("client_module")) && !row.getString("vid").isEmpty()) {
                    return true;
                }
            }
            return false;
        }));
    }

    /** A table the stand-in server holds. */
    private static List<Object> serverTable(String name) throws Exception {
        Field storeField = ApiServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(server);
        Field seedField = store.getClass().getDeclaredField("seed");
        seedField.setAccessible(true);
        synchronized (store) {
            JSONArray rows = ((JSONObject) seedField.get(store)).getJSONArray(name);
            return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
        }
    }

    // A tiny video whose size the server does not know is shown at the portrait size.
    @Test
    public void aTinyVideoWithNoSizeGetsAPortraitCover() throws Exception {
        for (Object video : serverTable("videos")) {
            if (((JSONObject) video).getIntValue("item_type") == 3) {
                ((JSONObject) video).put("width", 0);
            }
        }
        MainActivity activity = start(MainActivity.class, new Intent());
        RecyclerView feed = feed(activity);
        Match match = item -> item.getItem_type() == 3;
        assertTrue(waitUntil(() -> row(feed, match) != null && row(feed, match).coverImage.getWidth() > 0));
        int width = row(feed, match).coverImage.getWidth();
        assertEquals(width * 960 / 720, row(feed, match).coverImage.getHeight(), 1);
    }

    @Test
    public void tappingATinyVideoOpensTheTinyPlayerAtIt() throws Exception {
        MainActivity activity = start(MainActivity.class, new Intent());
        RecyclerView feed = feed(activity);
        Match match = item -> item.getItem_type() == 3;
        assertTrue(waitUntil(() -> row(feed, match) != null));
        tap(row(feed, match).coverImage);
        Intent play = nextStartedActivity(activity);
        assertEquals(DancePlayLiteTinyActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.hasExtra("originPosition"));
    }
}
