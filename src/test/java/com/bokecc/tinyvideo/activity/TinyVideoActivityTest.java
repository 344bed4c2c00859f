package com.bokecc.tinyvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.fragment.AlbumFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

// The recorder's native half is not on this machine: instrumented, its native calls answer nothing.
@Config(instrumentedPackages = "com.ixdatia.recorder")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    @Test
    public void aKaraokeSongFromALinkIsReadyToSingTo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        RpcHelper.getInstance(RuntimeEnvironment.getApplication()).activate("0", "");
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));

        TinyVideoActivity activity = start(TinyVideoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dancevideo://tinyvideo?mp3id=203")));

        assertTrue(waitUntil(() -> activity.findViewById(R.id.lrclayout).isShown()));
        assertEquals("一起唱（伴奏版）", ((TextView) activity.findViewById(R.id.tv_song_title)).getText().toString());
    }

    @Test
    public void aUserSetsUpTheRecorderAndRecords() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTinyVideoWithTab(host, "0", TinyVideoActivity.TAB_RECORD, true);
        TinyVideoActivity activity = start(TinyVideoActivity.class, nextStartedActivity(host));
        runFor(500);

        tap(activity.findViewById(R.id.iv_music));
        assertEquals(TinySongActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        tap(activity.findViewById(R.id.iv_beauty));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        tap(activity.findViewById(R.id.iv_filter));
        tap(activity.findViewById(R.id.filter_close));
        int camera = PreferenceUtils.getLastTinyCamera(activity);
        tap(activity.findViewById(R.id.switch_camera));
        assertNotEquals(camera, PreferenceUtils.getLastTinyCamera(activity));
        tap(activity.findViewById(R.id.switch_light));
        assertTrue(activity.findViewById(R.id.switch_light).isSelected());
        tap(activity.findViewById(R.id.switch_count_time));
        assertFalse(PreferenceUtils.isLastTinyCountTime(activity));

        // with no count-down the recording starts at once; stopping it would wait on the
        // recorder's encoder threads, which never end on this machine
        tap(activity.findViewById(R.id.iv_record));
        assertTrue(activity.findViewById(R.id.iv_record).isSelected());
        assertFalse(activity.findViewById(R.id.action_bar).isShown());
    }
}
