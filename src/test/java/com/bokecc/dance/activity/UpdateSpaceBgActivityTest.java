package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.R;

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
        space.findViewById(R.id.iv_change_cover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item).performClick();
        return space;
    }

    @Test
    public void theDefaultCoverIsSaved() throws Exception {
        UserProfileActivity space = chooseNewCover("13800000002", "教大家跳好每一支舞");
        UpdateSpaceBgActivity activity = start(UpdateSpaceBgActivity.class, nextStartedActivity(space));
        activity.findViewById(R.id.tv_default).performClick();
        assertTrue(waitUntil(activity::isFinishing));
        assertEquals("", RpcClient2.getBasicService2().getSpaceUserByUid("2").blockingFirst().getDatas().space_pic);
    }

    @Test
    public void usersBelowLevelFiveKeepTheirCover() throws Exception {
        UserProfileActivity space = chooseNewCover("13800000001", "爱跳舞的小芳");
        assertEquals("5级以上的用户才可以更换空间封面哦", ShadowToast.getTextOfLatestToast());
        runFor(500);
        assertNull(shadowOf(space).getNextStartedActivity());
    }
}
