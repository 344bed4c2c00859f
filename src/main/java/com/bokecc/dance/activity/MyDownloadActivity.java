/*
 * Shows the download screen: it logs a show event and places a new DownloadingFragment into the
 * frame layout.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;

import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.DownloadingFragment;

public class MyDownloadActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);
        StatisticsUtils.onEvent(activity, "EVENT_A_DOWNLOAD_SHOW");

        DownloadingFragment downloadingFragment = new DownloadingFragment();
        // commitAllowingStateLoss lets the replace go through even after state has been saved.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.frame_layout, downloadingFragment).commitAllowingStateLoss();
    }
}
