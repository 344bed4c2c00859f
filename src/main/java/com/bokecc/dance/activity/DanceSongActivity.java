package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.RankSongAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.DanceSong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The songs of one category ("type", titled "title"), a page at a time from
 * top&ac=music_recommend; a song opens its videos.
 */
public class DanceSongActivity extends BaseActivity {
    private RankSongAdapter adapter;
    private String type;
    private int page = 1;
    private boolean loading;
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dance_song);
        type = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new RankSongAdapter(this, R.layout.item_dance_song, this, new ArrayList<DanceSong>());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                        && !loading && !noMore) {
                    loadSongs();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        loadSongs();
    }

    private void loadSongs() {
        loading = true;
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("page", page);
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getDanceSongList(map), new SimpleResultCallback<ArrayList<DanceSong>>() {
            @Override
            public void onSuccess(ArrayList<DanceSong> songs, ResultCallback.PageInfo pageInfo) throws Exception {
                loading = false;
                if (songs == null || songs.isEmpty()) {
                    noMore = true;
                    return;
                }
                adapter.addSongs(songs);
                page++;
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
                loading = false;
            }
        });
    }
}
