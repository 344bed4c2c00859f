/*
 * Shows one image, given by URL in the EXTRA_IMAGE extra, in a PhotoView, with a back text that
 * closes the screen. launch stores the URL under the same key that onCreate reads.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.photoview.PhotoView;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	public static final String EXTRA_IMAGE = "DetailActivity:image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_scale);
		((TextView)findViewById(com.bokecc.tinyvideo.R.id.tv_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		PhotoView photoView = (PhotoView) findViewById(R.id.image);

		// getStringExtra returns null when the caller did not supply EXTRA_IMAGE, and that null
		// goes to loadImage as is.
		String url = getIntent().getStringExtra(EXTRA_IMAGE);

		ImageLoader.loadImage(url, photoView, -1, -1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public static void launch(BaseActivity activity, View transitionView, String url) {
		Intent intent = new Intent(activity, PhotoActivity.class);
		intent.putExtra(EXTRA_IMAGE, url);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
	}
}
