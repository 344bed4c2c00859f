package com.bokecc.tinyvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.fragment.AlbumFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TinyVideoActivityTest extends JobTest {

    @Test
    public void userStartReopensTheRememberedAlbumTab() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        PreferenceUtils.setStartAlbumTabOn(RuntimeEnvironment.getApplication(), "1");
        PreferenceUtils.setTinyVideoTab(RuntimeEnvironment.getApplication(), "0");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        IntentUtils.openTinyVideoWithTab(host, TinyVideoActivity.TYPE_FROM_TINY_VIDEO_ACT_SPACE, TinyVideoActivity.TAB_RECORD, true);
        TinyVideoActivity activity = start(TinyVideoActivity.class, nextStartedActivity(host));
        runFor(500);

        assertTrue(((RadioButton) activity.findViewById(R.id.radio_album)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radio_record).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.album_line).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("0") instanceof AlbumFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("1"));
    }
}
