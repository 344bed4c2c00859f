/*
 * Hosts a SongFragment under a title bar whose back text closes the activity, and keeps no saved
 * state.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.SongFragment;

public class SongActivity extends BaseActivity {

    private TextView titleBack, titleText;
    private String title = "";
    private ImageView backImage;
    private boolean openedFromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);
        openedFromNotification = getIntent().getBooleanExtra("notification", false);
        initTitleBar();
        SongFragment songFragment = new SongFragment();
        // commitAllowingStateLoss lets the replace go through even after state was saved; onCreate
        // adds a fresh fragment each time it runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_more, songFragment).commitAllowingStateLoss();
    }

    private void initTitleBar() {
        titleBack = (TextView) findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        backImage = (ImageView) findViewById(com.bokecc.tinyvideo.R.id.ivback);
        titleText = (TextView) findViewById(com.ixdatia.libijk.R.id.title);

        titleText.setText("舞曲");
        titleText.setVisibility(View.VISIBLE);
        titleBack.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);

        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so the title-bar back text and the back key both just close the page.
        finish();
    }

}
