/*
 * Hosts an ActiveFragment, filling it with a song item, an Active whose pid identifies the post,
 * and source tags. Intent extras are used when a "tinymp3" item is present, else a deep link
 * matching the tangdouscheme resource; a "notification" start then overrides the item with a
 * push-typed one.
 */
package com.bokecc.tinyvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.fragment.ActiveFragment;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

public class TinyVideoActiveActivity extends BaseActivity {

	private ActiveFragment activeFragment;
	private boolean fromViewAction = false;
	private String queryType = "0"; // 0表示进首页，1表示进某个帖子
	private boolean fromSplash;
	private boolean notification;
	private String pid;
	public ActiveModel.Active mActive;
	public TinyMp3ItemModel mTinyMp3ItemModel; // 打开tinymp3内页
	private String keyword;
	private String source;
	private String clientModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_example_video);
		notification = getIntent().getBooleanExtra("notification", false);
		fromSplash = getIntent().getBooleanExtra(
				"KEY_PARAM_IS_FROM_SPLASH", false);
		mTinyMp3ItemModel = (TinyMp3ItemModel) getIntent()
				.getSerializableExtra("tinymp3");
		mActive = (ActiveModel.Active) getIntent().getSerializableExtra(
				"active");
		pid = getIntent().getStringExtra("pid");
		source = getIntent().getStringExtra("source");
		clientModule = getIntent().getStringExtra("client_module");
		activeFragment = ActiveFragment.newInstance();
		// With an item in the extras, the item's id becomes the pid when no Active was passed.
		if (mTinyMp3ItemModel != null) {
			activeFragment.sourceId = source;
			activeFragment.sourceName = clientModule;
			activeFragment.activeTag = "";
			if (mActive == null) {
				mActive = new ActiveModel.Active();
				mActive.pid = mTinyMp3ItemModel.getId();
			}
		} else {
			parseSchemeIntent(activeFragment);
		}
		// Runs after either branch, so a push start always replaces the item from extras or URI,
		// and fills pid from the "pid" extra only when no Active exists yet.
		if (notification) {
			mTinyMp3ItemModel = new TinyMp3ItemModel();
			mTinyMp3ItemModel.setFromType("FROM_TYPE_PUSH");
			if (mActive == null) {
				mActive = new ActiveModel.Active();
				mActive.pid = pid;
			}
		}
		// Assigned last, so the fragment receives the final item and Active.
		activeFragment.mp3Item = mTinyMp3ItemModel;
		activeFragment.active = mActive;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_more, activeFragment)
				.commitAllowingStateLoss();
	}

	protected void parseSchemeIntent(ActiveFragment videoFragmen) {
		try {
			String action = getIntent().getScheme();
			String scheme = getResources().getString(R.string.tangdouscheme);
			if (!TextUtils.isEmpty(action) && action.equals(scheme)) {
				Uri uri = getIntent().getData();
				if (uri != null) {
					queryType = uri.getQueryParameter("type");
					mTinyMp3ItemModel = new TinyMp3ItemModel();
					mTinyMp3ItemModel.setFromType("FROM_TYPE_H5");
					keyword = uri.getQueryParameter("keyword");
					source = uri.getQueryParameter("source");
					clientModule = uri.getQueryParameter("client_module");
					if (mActive == null) {
						mActive = new ActiveModel.Active();
					}
					// The URI's pid overwrites any pid on an Active passed in the extras; it is
					// null if the link has no pid.
					mActive.pid = uri.getQueryParameter("pid");
					// Writes the activeFragment field directly; onCreate passes that same fragment
					// and later assigns the same mActive again.
					activeFragment.active = mActive;
					videoFragmen.sourceId = source;
					videoFragmen.sourceName = clientModule;
					videoFragmen.activeTag = keyword;
					if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
						fromViewAction = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// As && binds before ||, a splash start alone opens the main screen; a notification start
		// does so only when this first condition fails.
		if (fromViewAction && !TextUtils.isEmpty(queryType)
				&& queryType.equals("0") || fromSplash) {
			IntentUtils.openMainActivityForScheme(this, fromViewAction);
		} else if (notification) {
			IntentUtils.openMainActivityForScheme(activity, false);
		}
		finish();
	}
}
