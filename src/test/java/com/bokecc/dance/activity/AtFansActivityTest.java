package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.player.DancePlayActivity;
import com.ixdatia.datasdk.model.Members;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@Config(qualifiers = "w360dp-h4000dp")
public class AtFansActivityTest extends JobTest {

    @Test
    public void mentionAFollowedUserInAComment() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PreferenceUtils.setValue(app, "KEY_VIDEO_AD_SHOW", "0");
        logIn("13800000001");
        PreferenceUtils.setMobileNo(app, "13800000001");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.playVideo(host, RpcHelper.getInstance(app).getVideoById("104"));
        DancePlayActivity player = start(DancePlayActivity.class, shadowOf(host).getNextStartedActivity());
        runFor(1000);

        tap(player.findViewById(R.id.iv_comment_at));
        Intent open = shadowOf(player).getNextStartedActivityForResult().intent;
        AtFansActivity picker = start(AtFansActivity.class, open);
        ListView list = picker.findViewById(R.id.listView);
        assertTrue(waitUntil(() -> list.getCount() == 1));
        assertTrue(texts(picker).contains("广场舞老师"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        tap(picker.findViewById(R.id.tvfinish));

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<Members> picked = (ArrayList<Members>) result.getSerializableExtra("atuser");
        assertEquals("2", picked.get(0).getId());
        shadowOf(player).receiveResult(open, Activity.RESULT_OK, result);
        runFor(500);
        EditText box = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.edtReply);
        assertTrue(box.getText().toString().contains("@广场舞老师"));
    }
}
