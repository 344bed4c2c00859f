package com.bokecc.dance.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PhotoActivityTest extends JobTest {

    @Test
    public void thePhotoIsLoadedFullScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class);
        intent.putExtra(PhotoActivity.EXTRA_IMAGE, server.baseUrl() + "seed/pic.png");
        PhotoActivity activity = start(PhotoActivity.class, intent);
        ImageView photo = (ImageView) activity.findViewById(R.id.image);
        assertTrue(waitUntil(() -> photo.getDrawable() != null));
        tap(activity.findViewById(R.id.tv_back));
        assertTrue(activity.isFinishing());
    }
}
