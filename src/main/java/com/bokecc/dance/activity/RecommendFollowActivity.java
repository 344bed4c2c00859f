/*
 * Hosts RecommendFollowFragment in ll_follow_root and records an analytics event and a log line
 * each time the screen is created.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;

import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.RecommendFollowFragment;

public class RecommendFollowActivity extends BaseActivity {

	private boolean fromNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_follow);
		fromNotification  = getIntent().getBooleanExtra("notification", false);
		RecommendFollowFragment fragment = new RecommendFollowFragment();
		// commitAllowingStateLoss does not throw if the activity state was already saved, but the
		// transaction may then be lost on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_follow_root, fragment).commitAllowingStateLoss();
		StatisticsUtils.onEvent(this, "EVENT_ATTENTION_RECOMMEND");
		LogUtils.log(TAG, "StatUtils.EVENT_ATTENTION_RECOMMEND");
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
