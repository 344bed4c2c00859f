package com.bokecc.dance.activity.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bokecc.JobTest;
import com.bokecc.dance.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CreateTeamActivityTest extends JobTest {

    private static CreateTeamActivity fill(String name, String address) {
        CreateTeamActivity activity = start(CreateTeamActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.edtName)).setText(name);
        ((EditText) activity.findViewById(R.id.edt_address)).setText(address);
        return activity;
    }

    @Test
    public void creatingATeamOpensItsPage() throws Exception {
        logIn("13800000001");
        CreateTeamActivity activity = fill("望京晨曦舞队", "望京公园");
        File cropped = File.createTempFile("crop", ".jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(new byte[]{1, 2, 3});
        }
        activity.onActivityResult(207, Activity.RESULT_OK, new Intent().putExtra("EXTRA_CROP_IMAGE", cropped.getPath()));
        tap(activity.findViewById(R.id.tvcreate));
        Intent next = nextStartedActivity(activity);
        assertEquals(TeamDetailActivity.class.getName(), next.getComponent().getClassName());
        TeamDetailActivity team = start(TeamDetailActivity.class, next);
        assertTrue(waitUntil(() -> texts(team).containsAll(Arrays.asList("望京晨曦舞队", "望京公园", "舞队成员 1"))));
    }

    @Test
    public void aTeamNeedsAPhoto() throws Exception {
        logIn("13800000001");
        CreateTeamActivity activity = fill("望京晨曦舞队", "望京公园");
        tap(activity.findViewById(R.id.tvcreate));
        assertEquals("请设置舞队头像", ShadowToast.getTextOfLatestToast());
    }
}
