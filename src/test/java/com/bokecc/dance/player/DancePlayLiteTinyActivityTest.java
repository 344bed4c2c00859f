package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.ShareActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DancePlayLiteTinyActivityTest extends JobTest {

    private static View shownPage(DancePlayLiteTinyActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DancePlayTinyFragment && fragment.getUserVisibleHint() && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The control of the page's overlay with the id, the one that takes taps. */
    private static View button(View root, int id) {
        if (root.getId() == id && root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String likes(DancePlayLiteTinyActivity activity) {
        View page = shownPage(activity);
        return page == null ? null : ((TextView) page.findViewById(R.id.tvfavnum)).getText().toString();
    }

    private static DancePlayLiteTinyActivity openTiny(String vid) throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        IntentUtils.openDancePlayLite(main, vid, "推送", "推送", false);
        return start(DancePlayLiteTinyActivity.class, nextStartedActivity(main));
    }

    @Test
    public void aTinyVideoShowsItsSongsDancersItsAuthorAndItsDegree() throws Exception {
        RpcHelper.getInstance(RuntimeEnvironment.getApplication()).activate("0", "");
        DancePlayLiteTinyActivity activity = openTiny("105");
        assertTrue(waitUntil(() -> shownPage(activity) != null
                && "4人在拍精彩片段".equals(((TextView) shownPage(activity).findViewById(R.id.tv_paishenum)).getText().toString())));
        View page = shownPage(activity);
        assertTrue(((TextView) page.findViewById(R.id.tv_videoinfo)).getText().toString().startsWith("舞友小芳 : "));
        assertEquals("入门", ((TextView) page.findViewById(R.id.tvdgree)).getText().toString());
    }

    @Test
    public void likingATinyVideoCountsTheLike() throws Exception {
        logIn("13800000001");
        DancePlayLiteTinyActivity activity = openTiny("106");
        assertTrue(waitUntil(() -> "0".equals(likes(activity))));
        tap(button(shownPage(activity), R.id.iv_player_love));
        assertTrue(waitUntil(() -> "1".equals(likes(activity))));
    }

    @Test
    public void likingWhileLoggedOutAsksToLogIn() throws Exception {
        DancePlayLiteTinyActivity activity = openTiny("106");
        assertTrue(waitUntil(() -> shownPage(activity) != null));
        tap(button(shownPage(activity), R.id.iv_player_love));
        runFor(1000);
        assertEquals(com.bokecc.dance.activity.LoginActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void shareATinyVideo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        DancePlayLiteTinyActivity activity = openTiny("105");
        assertTrue(waitUntil(() -> shownPage(activity) != null && !((TextView) shownPage(activity).findViewById(R.id.tv_mp3name)).getText().toString().isEmpty()));
        tap(button(shownPage(activity), R.id.iv_player_share));
        Intent next = nextStartedActivity(activity);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
    }
}
