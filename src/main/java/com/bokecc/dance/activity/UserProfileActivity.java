package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.MineSpaceFragment;

/**
 * A user's space. MineSpaceFragment reads the extras (uid, fromkey, isupdate, mp3id, the splash
 * and push flags) from this activity's intent; back closes the space the fragment's way.
 */
public class UserProfileActivity extends BaseActivity {
    private MineSpaceFragment spaceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        spaceFragment = MineSpaceFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, spaceFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (spaceFragment != null) {
            spaceFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        spaceFragment.finishSpace();
    }
}
