/*
 * Hosts one VideoCollectionFragment in R.id.fl_content, built from the vtype and oid string extras
 * of the launching intent.
 */
package com.bokecc.tinyvideo.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.bokecc.dance.app.BaseActivity;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.fragment.VideoCollectionFragment;

public class TinyVideoCollectionActivity extends BaseActivity {
    FrameLayout contentLayout;

    //拉起短视频参数
    private String vtype = "";
    private String oid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_collection);
        // Must run before initFragment, which passes vtype and oid to the fragment.
        // Missing extras leave both null.
        readExtras();
        initFragment();
    }

    private void readExtras() {
        vtype = getIntent().getStringExtra("vtype");
        oid = getIntent().getStringExtra("oid");
    }

    private void initFragment() {
        contentLayout = findViewById(R.id.fl_content);
        // replace removes any fragment already in fl_content, so the container holds only the new
        // collection fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, VideoCollectionFragment.newInstance(vtype, oid)).commit();
    }
}
