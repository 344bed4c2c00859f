package com.bokecc.dance.activity;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.models.Videoinfo;

/**
 * A special's video list: list "action" filtered by the special's "pid", titled by "desc".
 */
public class SpecialTopListActivity extends SongVideoActivity {

    @Override
    protected String getPageTitle() {
        return getIntent().getStringExtra("desc");
    }

    @Override
    protected Videoinfo.VideoinfoRequestData fetch(int page) throws Exception {
        return RpcHelper.getInstance(this).getVideosByFilter(getIntent().getStringExtra("action"),
                getIntent().getStringExtra("pid"), 0, 0, 0, page, "", "");
    }
}
