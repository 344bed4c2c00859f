package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class ProfileActivityTest extends JobTest {

    private static String serverAvatar() {
        return RpcClient2.getBasicService2().getSpaceUserByUid("1").blockingFirst().getDatas().avatar;
    }

    @Test
    public void aPickedGenderIsSavedOnTheServer() throws Exception {
        logIn("13800000003");
        ProfileActivity activity = start(ProfileActivity.class, new Intent());
        TextView gender = (TextView) activity.findViewById(R.id.tvGender);
        assertEquals("男", gender.getText().toString());
        tap(activity.findViewById(R.id.layout_gender));
        // the second option: a divider stands between the rows
        tap(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container)).getChildAt(2));
        assertTrue(waitUntil(() -> "女".equals(gender.getText().toString())));
        assertEquals("2", logIn("13800000003").gender);
    }

    @Test
    public void aGalleryPhotoIsCroppedAndUploadedAsTheAvatar() throws Exception {
        logIn("13800000001");
        RpcHelper.getInstance(RuntimeEnvironment.getApplication()).activate("0", "");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String before = serverAvatar();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (InputStream in = new URL(server.baseUrl() + "seed/pic.png").openStream()) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ProfileActivity activity = start(ProfileActivity.class, new Intent());
        tap(activity.findViewById(R.id.layout_avatar));
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_items);
        tap(items.getChildAt(items.getChildCount() - 1).findViewById(R.id.item));
        Intent pick = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropRequest = nextStartedActivity(activity);
        CropImageActivity crop = start(CropImageActivity.class, cropRequest);
        tap(crop.findViewById(R.id.tvfinish));
        shadowOf(activity).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(waitUntil(() -> !before.equals(serverAvatar())));
    }
}
