package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UpdateSpaceBgActivityTest extends JobTest {

    /** The cover button of the user's own space, with a bound phone and storage granted, and "change cover" chosen. */
    private UserProfileActivity chooseNewCover(String mobile, String signature) throws Exception {
        String uid = logIn(mobile).id;
        RpcHelper.getInstance(RuntimeEnvironment.getApplication()).activate("0", "");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class);
        intent.putExtra("uid", Integer.parseInt(uid));
        UserProfileActivity space = start(UserProfileActivity.class, intent);
        assertTrue(waitUntil(() -> texts(space).contains(signature)));
        tap(space.findViewById(R.id.iv_change_cover));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.item));
        return space;
    }

    @Test
    public void theDefaultCoverIsSaved() throws Exception {
        UserProfileActivity space = chooseNewCover("13800000002", "教大家跳好每一支舞");
        UpdateSpaceBgActivity activity = start(UpdateSpaceBgActivity.class, nextStartedActivity(space));
        tap(activity.findViewById(R.id.tv_default));
        assertTrue(waitUntil(activity::isFinishing));
        assertEquals("", RpcClient2.getBasicService2().getSpaceUserByUid("2").blockingFirst().getDatas().space_pic);
    }

    @Test
    public void aGalleryPhotoIsCroppedAndSavedAsTheCover() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (InputStream in = new URL(server.baseUrl() + "seed/pic.png").openStream()) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        UserProfileActivity space = chooseNewCover("13800000002", "教大家跳好每一支舞");
        Intent request = nextStartedActivity(space);
        UpdateSpaceBgActivity activity = start(UpdateSpaceBgActivity.class, request);
        tap(activity.findViewById(R.id.tv_gallery));
        shadowOf(activity).receiveResult(nextStartedActivity(activity), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropRequest = nextStartedActivity(activity);
        CropSpaceImageActivity crop = start(CropSpaceImageActivity.class, cropRequest);
        tap(crop.findViewById(R.id.tvfinish));
        shadowOf(activity).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(waitUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(RpcClient2.getBasicService2().getSpaceUserByUid("2").blockingFirst().getDatas().space_pic.contains("/uploads/"));
    }

    @Test
    public void theCameraIsGivenAContentUriToWriteThePhotoTo() throws Exception {
        UserProfileActivity space = chooseNewCover("13800000002", "教大家跳好每一支舞");
        UpdateSpaceBgActivity activity = start(UpdateSpaceBgActivity.class, nextStartedActivity(space));
        tap(activity.findViewById(R.id.tv_camera));
        Intent capture = nextStartedActivity(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        assertTrue((capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
    }

    @Test
    public void usersBelowLevelFiveKeepTheirCover() throws Exception {
        UserProfileActivity space = chooseNewCover("13800000001", "爱跳舞的小芳");
        assertEquals("5级以上的用户才可以更换空间封面哦", ShadowToast.getTextOfLatestToast());
        runFor(500);
        assertNull(shadowOf(space).getNextStartedActivity());
    }
}
