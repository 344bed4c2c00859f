package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bokecc.JobTest;
import com.bokecc.dance.R;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.fragment.MyAttentionFragment;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.bokecc.dance.player.DancePlayTinyFragment;
import com.ixdatia.libijk.core.IjkVideoView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends JobTest {

    private static Dialog dialogShowing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    private static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View followTab(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyAttentionFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Publishes a tiny video as the token's user: its upload policy, then the file under the policy's key. */
    private static void publishTiny(String token, String title) throws Exception {
        String policy = new String(new URL(server.baseUrl() + "api.php?mod=video_upload&ac=policy&type=10&token=" + token
                + "&title=" + URLEncoder.encode(title, "UTF-8")).openStream().readAllBytes(), "UTF-8");
        HttpURLConnection upload = (HttpURLConnection) new URL(server.baseUrl() + "upload/"
                + JSON.parseObject(policy).getJSONObject("datas").getString("key")).openConnection();
        upload.setRequestMethod("PUT");
        upload.setDoOutput(true);
        upload.getOutputStream().write(1);
        assertEquals(200, upload.getResponseCode());
    }

    @Test
    public void badgesShowNewFollowsAndUnreadMessagesAndTheFollowTabClearsItsBadge() throws Exception {
        logIn("13800000001");
        MainActivity activity = start(MainActivity.class, new Intent());
        assertTrue(waitUntil(() -> activity.tv_follow_new.getVisibility() == View.VISIBLE
                && activity.tv_me_new.getVisibility() == View.VISIBLE));
        assertEquals("1", activity.tv_me_new.getText().toString());

        tap(activity.findViewById(R.id.radio_follow));
        assertEquals(1, activity.main_viewPager.getCurrentItem());
        assertEquals(View.GONE, activity.tv_follow_new.getVisibility());
        assertTrue(waitUntil(() -> texts(followTab(activity)).contains("水兵舞基础步伐")));

        MainActivity again = start(MainActivity.class, new Intent());
        runFor(2000);
        assertEquals(View.GONE, again.tv_follow_new.getVisibility());
    }

    @Test
    public void loggedOutTheHubShowsNoBadgesAndOpensTheRequestedTab() throws Exception {
        MainActivity activity = start(MainActivity.class, new Intent().putExtra("tab", 1));
        runFor(2000);
        assertEquals(1, activity.main_viewPager.getCurrentItem());
        assertEquals(View.GONE, activity.tv_follow_new.getVisibility());
        assertEquals(View.GONE, activity.tv_me_new.getVisibility());
    }

    @Test
    public void theQuestionnaireOpensItsPageAndIsNotAskedAgainOnceAnswered() throws Exception {
        logIn("13800000003");
        MainActivity activity = start(MainActivity.class, new Intent());
        assertTrue(waitUntil(() -> dialogShowing("您最喜欢哪种舞蹈？") != null));
        tap(viewWithText(dialogShowing("您最喜欢哪种舞蹈？").getWindow().getDecorView(), "我来参与一下"));
        Intent page = nextStartedActivity(activity);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("EXTRA_WEBVIEW_URL").endsWith("/seed/share.html"));

        runFor(1000);
        ShadowDialog.reset();
        start(MainActivity.class, new Intent());
        runFor(2000);
        assertEquals(null, dialogShowing("您最喜欢哪种舞蹈？"));
    }

    @Test
    public void anOlderAppIsOfferedTheNewRelease() throws Exception {
        String version = DeviceInfo.appVersion;
        DeviceInfo.appVersion = "0.9.0";
        try {
            start(MainActivity.class, new Intent());
            assertTrue(waitUntil(() -> dialogShowing("修复已知问题") != null));
            assertTrue(texts(dialogShowing("修复已知问题").getWindow().getDecorView()).contains("新版：1.0.0"));
        } finally {
            DeviceInfo.appVersion = version;
        }
    }

    @Test
    public void theCurrentAppIsOfferedNoUpdate() throws Exception {
        String version = DeviceInfo.appVersion;
        DeviceInfo.appVersion = "1.0.0";
        try {
            start(MainActivity.class, new Intent());
            runFor(2000);
            assertFalse(dialogShowing("修复已知问题") != null);
        } finally {
            DeviceInfo.appVersion = version;
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void swipingToTheLastTinyVideoOfTheFeedAppendsItsNextPage() throws Exception {
        String token = logIn("13800000004").token;
        for (int i = 1; i <= 9; i++) {
            publishTiny(token, "小视频" + i);
        }
        MainActivity activity = start(MainActivity.class, new Intent());
        assertTrue(waitUntil(() -> viewWithText(activity.getWindow().getDecorView(), "小视频9") != null));
        tap(((View) viewWithText(activity.getWindow().getDecorView(), "小视频9").getParent()).findViewById(R.id.iv_cover));
        DancePlayLiteTinyActivity tiny = start(DancePlayLiteTinyActivity.class, nextStartedActivity(activity));
        ViewPager pager = tiny.findViewById(R.id.view_pager);
        // the feed's first page holds 小视频9 to 小视频1 and the seed's 106; 105 is on its next page
        assertEquals(10, pager.getAdapter().getCount());
        pager.setCurrentItem(9);
        assertTrue(waitUntil(() -> pager.getAdapter().getCount() == 11));
        assertTrue(waitUntil(() -> shownPagePlays(tiny)));
        pager.setCurrentItem(10);
        assertTrue(waitUntil(() -> shownPagePlays(tiny)));
    }

    /** Whether the tiny player's page on screen is playing its video. */
    private static boolean shownPagePlays(DancePlayLiteTinyActivity tiny) {
        for (Fragment page : tiny.getSupportFragmentManager().getFragments()) {
            if (page instanceof DancePlayTinyFragment && page.getUserVisibleHint() && page.getView() != null
                    && ((IjkVideoView) page.getView().findViewById(R.id.video_view)).isPlaying()) {
                return true;
            }
        }
        return false;
    }
}
