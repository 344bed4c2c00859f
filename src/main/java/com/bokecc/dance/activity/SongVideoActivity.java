package com.bokecc.dance.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.Videoinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos danced to one song: a search over all videos for its name ("name") of kind "type",
 * a page at a time; a video plays. The source and module go with it ("module", "fromkey").
 */
public class SongVideoActivity extends BaseActivity {
    protected final List<Videoinfo> videos = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int page = 1;
    private boolean loading;
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_video);
        ((TextView) findViewById(R.id.title)).setText(getPageTitle());
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IntentUtils.playVideoWithSource(SongVideoActivity.this, videos.get(position),
                        getPageTitle(), getIntent().getStringExtra("module"));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                        && !loading && !noMore) {
                    new LoadTask().execute();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        new LoadTask().execute();
    }

    protected String getPageTitle() {
        return getIntent().getStringExtra("name");
    }

    protected Videoinfo.VideoinfoRequestData fetch(int page) throws Exception {
        return RpcHelper.getInstance(this).getAllVideos(getIntent().getStringExtra("name"),
                getIntent().getStringExtra("type"), page);
    }

    private class LoadTask extends AsyncTask<Void, Void, Videoinfo.VideoinfoRequestData> {
        @Override
        protected void onPreExecute() {
            loading = true;
        }

        @Override
        protected Videoinfo.VideoinfoRequestData doInBackground(Void... params) {
            try {
                return fetch(page);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Videoinfo.VideoinfoRequestData data) {
            loading = false;
            if (data == null) {
                return;
            }
            if (data.datas == null || data.datas.isEmpty()) {
                noMore = true;
                return;
            }
            for (Videoinfo videoinfo : data.datas) {
                videos.add(videoinfo);
                titles.add(videoinfo.title);
            }
            adapter.notifyDataSetChanged();
            noMore = data.datas.size() < data.pagesize;
            page++;
        }
    }
}
