package com.bokecc.dance.player;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.PageLoader;
import com.bokecc.dance.models.DanceTinyMiddleData;
import com.bokecc.dance.models.DanceTinyPagerData;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.adapter.DanceTinyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiny-video player, one video a page. Opened from a feed ("originPosition") it pages through
 * the list the feed stored in DanceTinyMiddleData; opened with "videoinfo" it shows that video;
 * opened with "id" it loads that video first (video&ac=byid). Back returns the page reached as
 * "position"; a player opened from the splash goes on to the main screen.
 */
public class DancePlayLiteTinyActivity extends BaseActivity {
    private ViewPager viewPager;
    private List<DanceTinyPagerData> pages = new ArrayList<>();
    private PageLoader.PageCallback pageCallback = new PageLoader.PageCallback() {
        @Override
        public void onPageLoaded(List<DanceTinyPagerData> list) {
            if (isFinishing()) {
                return;
            }
            pages.addAll(list);
            viewPager.getAdapter().notifyDataSetChanged();
            ((Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).setUserVisibleHint(true);
        }

        @Override
        public void onFailed() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dance_play_lite_tiny);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        Intent intent = getIntent();
        String source = intent.getStringExtra("source");
        String clientModule = intent.getStringExtra("clientmoudle");
        Videoinfo videoinfo = (Videoinfo) intent.getSerializableExtra("videoinfo");
        String vid = intent.getStringExtra("id");
        if (TextUtils.isEmpty(vid)) {
            vid = intent.getStringExtra("vid");
        }
        if (intent.hasExtra("originPosition") && DanceTinyMiddleData.getDanceTinyPagerData() != null) {
            showPages(DanceTinyMiddleData.getDanceTinyPagerData());
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (position == pages.size() - 1) {
                        pageCallback.setPage(Integer.parseInt(pages.get(position).position) + 1);
                        DanceTinyMiddleData.getPageLoader().nextPage(pageCallback);
                    }
                }
            });
        } else if (videoinfo != null) {
            showVideo(videoinfo, source, clientModule);
        } else if (!TextUtils.isEmpty(vid)) {
            new VideoTask(vid, source, clientModule).execute();
        } else {
            finish();
        }
    }

    private void showVideo(Videoinfo videoinfo, String source, String clientModule) {
        List<DanceTinyPagerData> list = new ArrayList<>();
        list.add(new DanceTinyPagerData(videoinfo, source, clientModule, clientModule,
                getIntent().getStringExtra("source_page"), getIntent().getStringExtra("source_position"),
                getIntent().getFloatExtra("imageH", 0), videoinfo.vid, false));
        showPages(list);
    }

    private void showPages(List<DanceTinyPagerData> list) {
        pages = list;
        viewPager.setAdapter(new DanceTinyPagerAdapter(getSupportFragmentManager(), this, pages));
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("position", getIntent().getIntExtra("originPosition", 0) + viewPager.getCurrentItem());
        setResult(RESULT_OK, data);
        if (getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false)) {
            IntentUtils.openMainActivityForScheme(this, false);
        }
        finish();
    }

    private class VideoTask extends AsyncTask<Void, Void, Videoinfo> {
        private final String vid;
        private final String source;
        private final String clientModule;

        VideoTask(String vid, String source, String clientModule) {
            this.vid = vid;
            this.source = source;
            this.clientModule = clientModule;
        }

        @Override
        protected Videoinfo doInBackground(Void... params) {
            try {
                return RpcHelper.getInstance(DancePlayLiteTinyActivity.this).getVideoById(vid);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Videoinfo videoinfo) {
            if (isFinishing()) {
                return;
            }
            if (videoinfo == null) {
                ToastUtils.getInstance().show(DancePlayLiteTinyActivity.this, "视频不存在");
                finish();
            } else {
                showVideo(videoinfo, source, clientModule);
            }
        }
    }
}
