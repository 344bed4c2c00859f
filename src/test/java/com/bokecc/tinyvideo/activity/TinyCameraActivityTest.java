package com.bokecc.tinyvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.tinyvideo.R;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class TinyCameraActivityTest extends JobTest {

    @Test
    public void thePickedSongTitlesTheCamera() throws Exception {
        TinyCameraActivity activity = start(TinyCameraActivity.class, new Intent(RuntimeEnvironment.getApplication(), TinyCameraActivity.class));
        runFor(500);
        for (int id : new int[] {R.id.tv_carmera_play, R.id.iv_select_music, R.id.iv_camera_switch, R.id.iv_splash, R.id.iv_disenable_beautfu}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        tap(activity.findViewById(R.id.iv_select_music));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TinySongActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(228, pick.requestCode);

        TinyMp3ItemModel song = new TinyMp3ItemModel();
        song.setId("202");
        song.setName("海边的风");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("tinymp3", song).putExtra("recordmic", false).putExtra("mp3id", "202"));

        assertEquals("海边的风", ((TextView) activity.findViewById(R.id.tv_song_title)).getText().toString());
    }

    @Test
    public void theBackKeyAfterALinkOpensTheMainScreenOnce() throws Exception {
        TinyCameraActivity activity = start(TinyCameraActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dancevideo://tinycamera?type=0")));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        int mainScreens = 0;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                mainScreens++;
            }
        }
        assertEquals(1, mainScreens);
        assertTrue(activity.isFinishing());
    }
}
