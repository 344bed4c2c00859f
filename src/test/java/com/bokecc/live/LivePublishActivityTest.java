package com.bokecc.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.dance.R;
import com.bokecc.live.activity.AccountPayActivity;
import com.bokecc.live.activity.LiveActivity;
import com.bokecc.live.dialog.LivePresentDialog;
import com.bokecc.live.gift.StreamPusher;
import com.ixdatia.datasdk.model.Account;
import com.ksyun.media.streamer.kit.KSYStreamer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LivePublishActivityTest extends JobTest {

    private static final List<ActivityController<LivePublishActivity>> opened = new ArrayList<>();

    /** Opens a room's screen as the app starts it; the screens a test opened leave their rooms after it. */
    private static LivePublishActivity open(String pullId) {
        opened.add(Robolectric.buildActivity(LivePublishActivity.class, new Intent().putExtra("EXTRA_PULLID", pullId)).setup());
        return opened.get(opened.size() - 1).get();
    }

    @After
    public void leaveTheRooms() {
        for (ActivityController<LivePublishActivity> screen : opened) {
            screen.get().finish();
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Opens anchor 2's room and waits until the stream plays (the cover is hidden) and the room has taken the viewer in. */
    private static LivePublishActivity watch() throws Exception {
        LivePublishActivity activity = open("2");
        assertTrue(waitUntil(() -> activity.findViewById(R.id.iv_live_cover).getVisibility() == View.GONE && joined(activity)));
        return activity;
    }

    private static boolean joined(LivePublishActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_online_num)).getText().toString().startsWith("直播");
    }

    /** Anchor 2 on air with viewers 1 and 3 in its room, each screen opened as its user, all seeing two online. */
    private static LivePublishActivity[] room() throws Exception {
        logIn("13800000002");
        LivePublishActivity anchor = open("");
        tap(anchor.findViewById(R.id.tv_preview_start));
        assertTrue(waitUntil(() -> joined(anchor)));
        logIn("13800000001");
        LivePublishActivity fang = watch();
        logIn("13800000003");
        LivePublishActivity[] screens = {anchor, fang, watch()};
        for (LivePublishActivity screen : screens) {
            assertTrue(waitUntil(() -> texts(screen.findViewById(R.id.c_anchor_view)).contains("直播\n2")
                    && ((RecyclerView) screen.findViewById(R.id.rv_online)).getAdapter().getItemCount() == 2));
        }
        return screens;
    }

    /**
     * Acts as the given user. The screens share the app's one account store: it is held until the
     * user is signed out again, so the other screens take what was sent as another's.
     */
    private static void as(String mobile, Runnable acts) throws Exception {
        Account user = logIn(mobile);
        SharedPreferences accounts = RuntimeEnvironment.getApplication().getSharedPreferences("account", 0);
        Field lock = accounts.getClass().getDeclaredField("mLock");
        lock.setAccessible(true);
        synchronized (lock.get(accounts)) {
            AccountUtil.saveAccount(user);
            acts.run();
            AccountUtil.clearAccount();
        }
    }

    private static void say(LivePublishActivity screen, String text) {
        tap(screen.findViewById(R.id.tv_switch_message));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_message)).setText(text);
        tap(input.findViewById(R.id.ll_send_message));
    }

    private static boolean chatShows(LivePublishActivity activity, String... parts) {
        return count(texts(activity.findViewById(R.id.liveMessageView)), parts) > 0;
    }

    /** How many lines hold all the given parts (a chat line is the sender's name, then the text). */
    private static int count(List<String> texts, String... parts) {
        int n = 0;
        for (String t : texts) {
            boolean all = true;
            for (String part : parts) all &= t.contains(part);
            if (all) n++;
        }
        return n;
    }

    private static boolean liveListShows(String name) throws Exception {
        LiveActivity list = start(LiveActivity.class, new Intent());
        waitUntil(() -> texts(list).contains("广场舞老师") || texts(list).contains("还没有直播~"));
        runFor(500);
        return texts(list).contains(name);
    }

    @Test
    public void anAnchorGoesLiveSwitchesTheCameraAndEndsTheLiveAfterConfirming() throws Exception {
        logIn("13800000001");
        LivePublishActivity activity = open("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.c_preview_view).getVisibility());
        tap(activity.findViewById(R.id.tv_preview_start));
        assertTrue(waitUntil(() -> activity.rtmpUrl.endsWith("/live/1")));
        assertTrue(liveListShows("舞友小芳"));

        assertFalse(frontCamera(activity));
        tap(activity.findViewById(R.id.iv_bottom_menu_camera));
        assertTrue(frontCamera(activity));

        tap(activity.findViewById(R.id.iv_close_living));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定结束直播吗"));
        tap(confirm.findViewById(R.id.butnConfirm));
        assertTrue(waitUntil(activity::isFinishing));
        assertFalse(liveListShows("舞友小芳"));
    }

    @Test
    public void aViewerSeesTheStreamPlayWithTheRoomControls() throws Exception {
        LivePublishActivity activity = watch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.c_menu_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_bottom_menu_gift).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_bottom_menu_camera).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.c_preview_view).getVisibility());
    }

    @Test
    public void theAnchorAndTwoViewersSeeEachOthersChatLines() throws Exception {
        LivePublishActivity[] screens = room();
        as("13800000001", () -> say(screens[1], "老师好"));
        as("13800000003", () -> say(screens[2], "一起跳"));
        as("13800000002", () -> say(screens[0], "欢迎大家"));
        for (LivePublishActivity screen : screens) {
            assertTrue(waitUntil(() -> chatShows(screen, "舞友小芳", "老师好") && chatShows(screen, "快乐舞者", "一起跳")
                    && chatShows(screen, "广场舞老师", "欢迎大家")));
        }
    }

    @Test
    public void aViewersLikeAnimatesAHeartAndReachesTheOthersInTheRoom() throws Exception {
        LivePublishActivity[] screens = room();
        logIn("13800000001");
        ViewGroup hearts = screens[1].findViewById(R.id.flowLikeView);
        tap(screens[1].findViewById(R.id.iv_bottom_menu_light));
        assertEquals(1, hearts.getChildCount());
        assertTrue(waitUntil(() -> chatShows(screens[0], "舞友小芳", "点亮了") && chatShows(screens[2], "舞友小芳", "点亮了")));
    }

    @Test
    public void aGiftIsPaidFromTheBalanceAndReachesTheOthersInTheRoom() throws Exception {
        LivePublishActivity[] screens = room();
        logIn("13800000001");
        Dialog gifts = openGifts(screens[1]);
        TextView balance = gifts.findViewById(R.id.tv_account_money);
        assertTrue(waitUntil(() -> "100".equals(balance.getText().toString())));
        View clap = (View) findText(gifts.findViewById(R.id.vp_present), "掌声").getParent();
        assertEquals(R.id.ll_present_root, clap.getId());
        tap(clap);
        tap(gifts.findViewById(R.id.tv_send_present));
        assertTrue(waitUntil(() -> "99".equals(balance.getText().toString())));
        assertTrue(waitUntil(() -> chatShows(screens[0], "舞友小芳", "送出") && chatShows(screens[2], "舞友小芳", "送出")));

        AccountPayActivity pay = start(AccountPayActivity.class, new Intent());
        assertTrue(waitUntil(() -> "99".equals(((TextView) pay.findViewById(R.id.tvMoney)).getText().toString())));
    }

    @Test
    public void aGiftBeyondTheBalanceAsksToRecharge() throws Exception {
        logIn("13800000003");
        LivePublishActivity activity = watch();
        Dialog gifts = openGifts(activity);
        TextView balance = gifts.findViewById(R.id.tv_account_money);
        assertTrue(waitUntil(() -> "0".equals(balance.getText().toString())));
        tap(gifts.findViewById(R.id.tv_send_present));
        assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());

        tap(gifts.findViewById(com.bokecc.tinyvideo.R.id.tv_pay));
        Intent recharge = nextStartedActivity(activity);
        assertEquals(AccountPayActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(100, recharge.getIntExtra("resultValue", 0));
    }

    @Test
    public void aViewerUnfollowsTheAnchorFromItsCard() throws Exception {
        logIn("13800000003");
        LivePublishActivity activity = watch();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_attention).getVisibility());
        tap(activity.findViewById(R.id.iv_anchor_avatar));
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(waitUntil(() -> texts(card.getWindow().getDecorView()).contains("广场舞老师")));
        runFor(100);
        View follow = card.findViewById(R.id.ll_follow);
        assertEquals(Arrays.asList("已关注"), texts(follow));
        tap(follow);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        assertTrue(waitUntil(() -> activity.findViewById(R.id.ll_attention).getVisibility() == View.VISIBLE));
        assertEquals("关注", ((TextView) card.findViewById(R.id.tv_profile_follow)).getText().toString());

        LivePublishActivity again = watch();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_attention).getVisibility());
    }

    @Test
    public void aViewerStaysInTheRoomAfterUnfollowingOnAProfile() throws Exception {
        logIn("13800000003");
        LivePublishActivity activity = watch();
        tap(activity.findViewById(R.id.iv_anchor_avatar));
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(waitUntil(() -> texts(card.getWindow().getDecorView()).contains("广场舞老师")));
        tap(card.findViewById(R.id.rl_profile_avatar));
        Intent profile = nextStartedActivity(activity);
        shadowOf(activity).receiveResult(profile, 1831, new Intent().putExtra("uid", "2"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aViewerTheAnchorBansFromAChatLineNoLongerReachesTheRoom() throws Exception {
        LivePublishActivity[] screens = room();
        as("13800000003", () -> say(screens[2], "捣乱"));
        assertTrue(waitUntil(() -> chatShows(screens[0], "捣乱")));
        logIn("13800000002");
        tap(findText(screens[0].findViewById(R.id.liveMessageView), "捣乱"));
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(waitUntil(() -> texts(card.getWindow().getDecorView()).contains("快乐舞者")));
        View op = card.findViewById(R.id.iv_op);
        assertTrue(waitUntil(op::isShown));
        tap(op);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_live_black));
        assertTrue(waitUntil(() -> "禁言成功".equals(ShadowToast.getTextOfLatestToast())));

        as("13800000003", () -> {
            say(screens[2], "又来捣乱");
            tap(screens[2].findViewById(R.id.iv_bottom_menu_light));
        });
        for (LivePublishActivity screen : new LivePublishActivity[] {screens[0], screens[1]}) {
            assertTrue(waitUntil(() -> chatShows(screen, "快乐舞者", "点亮了")));
            assertFalse(chatShows(screen, "又来捣乱"));
        }
    }

    @Test
    public void shareOffersTheRoomLink() throws Exception {
        LivePublishActivity activity = watch();
        tap(activity.findViewById(R.id.iv_bottom_menu_share));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        Field helper = share.getClass().getField("shareHelper");
        Object util = helper.get(share);
        assertNotNull(util);
        Field url = util.getClass().getDeclaredField("shareUrl");
        url.setAccessible(true);
        assertTrue(((String) url.get(util)).contains("share.php?suid=2"));
    }

    /** Taps the gift button until the gift list has loaded and the dialog shows. */
    private static Dialog openGifts(LivePublishActivity activity) throws Exception {
        assertTrue(waitUntil(() -> {
            if (!(ShadowDialog.getLatestDialog() instanceof LivePresentDialog)) {
                tap(activity.findViewById(R.id.iv_bottom_menu_gift));
            }
            return ShadowDialog.getLatestDialog() instanceof LivePresentDialog;
        }));
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the anchor's streamer films with the front camera. */
    private static boolean frontCamera(LivePublishActivity activity) throws Exception {
        Field pusher = LivePublishActivity.class.getDeclaredField("streamer");
        pusher.setAccessible(true);
        Field streamer = StreamPusher.class.getDeclaredField("streamer");
        streamer.setAccessible(true);
        return ((KSYStreamer) streamer.get(pusher.get(activity))).isFrontCamera();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
