package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    /** The heart of the page's overlay, the one that takes taps. */
    private static View loveButton(View root) {
        if (root.getId() == R.id.iv_player_love && root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = loveButton(((ViewGroup) root).getChildAt(i));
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
        loveButton(shownPage(activity)).performClick();
        assertTrue(waitUntil(() -> "1".equals(likes(activity))));
    }

    @Test
    public void likingWhileLoggedOutAsksToLogIn() throws Exception {
        DancePlayLiteTinyActivity activity = openTiny("106");
        assertTrue(waitUntil(() -> shownPage(activity) != null));
        loveButton(shownPage(activity)).performClick();
        runFor(1000);
        assertEquals(com.bokecc.dance.activity.LoginActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }
}
