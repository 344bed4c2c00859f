package com.bokecc.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;
import com.bokecc.live.activity.AccountPayActivity;
import com.bokecc.live.activity.LiveActivity;
import com.bokecc.live.dialog.LivePresentDialog;
import com.bokecc.live.helper.LiveSocketClient;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LivePublishActivityTest extends JobTest {

    private static Intent room(String pullId) {
        return new Intent().putExtra("EXTRA_PULLID", pullId);
    }

    /** Opens anchor 2's room and waits until the stream plays (the cover is hidden). */
    private static LivePublishActivity watch() throws Exception {
        LivePublishActivity activity = start(LivePublishActivity.class, room("2"));
        assertTrue(waitUntil(() -> activity.findViewById(R.id.iv_live_cover).getVisibility() == View.GONE));
        return activity;
    }

    /** The room socket's listener: there is no chat server, so the test plays the server's side. */
    private static LiveSocketClient.SocketListener socket(LivePublishActivity activity) throws Exception {
        Field client = LivePublishActivity.class.getDeclaredField("webSocketClient");
        client.setAccessible(true);
        Field listener = LiveSocketClient.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return (LiveSocketClient.SocketListener) listener.get(client.get(activity));
    }

    private static boolean chatShows(LivePublishActivity activity, String text) {
        return count(texts(activity.findViewById(R.id.liveMessageView)), text) > 0;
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
    public void anAnchorGoesLiveAndEndsTheLiveAfterConfirming() throws Exception {
        logIn("13800000001");
        LivePublishActivity activity = start(LivePublishActivity.class, room(""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.c_preview_view).getVisibility());
        activity.findViewById(R.id.tv_preview_start).performClick();
        assertTrue(waitUntil(() -> activity.rtmpUrl.endsWith("/live/1")));
        assertTrue(liveListShows("舞友小芳"));

        activity.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定结束直播吗"));
        confirm.findViewById(R.id.butnConfirm).performClick();
        assertTrue(waitUntil(activity::isFinishing));
        assertFalse(liveListShows("舞友小芳"));
    }

    @Test
    public void aViewerSeesTheStreamPlayWithTheRoomControls() throws Exception {
        LivePublishActivity activity = watch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.c_menu_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_bottom_menu_gift).getVisibility());
    }

    @Test
    public void chatShowsSentAndReceivedMessagesButNotTheSendersEcho() throws Exception {
        logIn("13800000001");
        LivePublishActivity activity = watch();
        LiveSocketClient.SocketListener socket = socket(activity);
        socket.onConnected();

        activity.findViewById(R.id.tv_switch_message).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_message)).setText("老师好");
        input.findViewById(R.id.ll_send_message).performClick();
        socket.onMessage("{\"t_p\":1,\"uid\":\"1\",\"n\":\"舞友小芳\",\"c\":\"老师好\",\"l\":\"3\",\"o_n\":\"2\"}");
        socket.onMessage("{\"t_p\":1,\"uid\":\"3\",\"n\":\"快乐舞者\",\"c\":\"一起跳\",\"l\":\"2\",\"o_n\":\"2\"}");
        assertTrue(waitUntil(() -> chatShows(activity, "一起跳")));
        List<String> chat = texts(activity.findViewById(R.id.liveMessageView));
        assertEquals(1, count(chat, "舞友小芳", "老师好"));
        assertEquals(1, count(chat, "快乐舞者", "一起跳"));
    }

    @Test
    public void aLikeAnimatesAHeartAndReceivedLikesShowInTheChat() throws Exception {
        logIn("13800000001");
        LivePublishActivity activity = watch();
        socket(activity).onConnected();
        ViewGroup hearts = activity.findViewById(R.id.flowLikeView);
        activity.findViewById(R.id.iv_bottom_menu_light).performClick();
        assertEquals(1, hearts.getChildCount());

        socket(activity).onMessage("{\"t_p\":3,\"uid\":\"3\",\"n\":\"快乐舞者\",\"c\":\"点亮了\",\"l\":\"2\"}");
        assertTrue(waitUntil(() -> chatShows(activity, "点亮了")));
    }

    @Test
    public void aGiftIsPaidFromTheBalance() throws Exception {
        logIn("13800000001");
        LivePublishActivity activity = watch();
        Dialog gifts = openGifts(activity);
        TextView balance = gifts.findViewById(R.id.tv_account_money);
        assertTrue(waitUntil(() -> "100".equals(balance.getText().toString())));
        gifts.findViewById(R.id.tv_send_present).performClick();
        assertTrue(waitUntil(() -> "90".equals(balance.getText().toString())));

        AccountPayActivity pay = start(AccountPayActivity.class, new Intent());
        assertTrue(waitUntil(() -> "90".equals(((TextView) pay.findViewById(R.id.tvMoney)).getText().toString())));
    }

    @Test
    public void aGiftBeyondTheBalanceAsksToRecharge() throws Exception {
        logIn("13800000003");
        LivePublishActivity activity = watch();
        Dialog gifts = openGifts(activity);
        TextView balance = gifts.findViewById(R.id.tv_account_money);
        assertTrue(waitUntil(() -> "0".equals(balance.getText().toString())));
        gifts.findViewById(R.id.tv_send_present).performClick();
        assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());

        gifts.findViewById(com.bokecc.tinyvideo.R.id.tv_pay).performClick();
        Intent recharge = nextStartedActivity(activity);
        assertEquals(AccountPayActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(100, recharge.getIntExtra("resultValue", 0));
    }

    @Test
    public void aViewerUnfollowsTheAnchorFromItsCard() throws Exception {
        logIn("13800000003");
        LivePublishActivity activity = watch();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_attention).getVisibility());
        activity.findViewById(R.id.iv_anchor_avatar).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(waitUntil(() -> texts(card.getWindow().getDecorView()).contains("广场舞老师")));
        card.findViewById(R.id.ll_follow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm).performClick();
        assertTrue(waitUntil(() -> activity.findViewById(R.id.ll_attention).getVisibility() == View.VISIBLE));
        assertEquals("关注", ((TextView) card.findViewById(R.id.tv_profile_follow)).getText().toString());

        LivePublishActivity again = watch();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_attention).getVisibility());
    }

    @Test
    public void theAnchorBansAViewerFromAChatMessage() throws Exception {
        logIn("13800000002");
        LivePublishActivity activity = start(LivePublishActivity.class, room(""));
        socket(activity).onConnected();
        socket(activity).onMessage("{\"t_p\":1,\"uid\":\"3\",\"n\":\"快乐舞者\",\"c\":\"捣乱\",\"l\":\"2\"}");
        // the anchor's live views show once the stream opens, and no streaming server runs here
        activity.findViewById(R.id.liveMessageView).setVisibility(View.VISIBLE);
        assertTrue(waitUntil(() -> chatShows(activity, "捣乱")));

        ((View) findText(activity.findViewById(R.id.liveMessageView), "捣乱")).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.iv_op).performClick();
        Dialog ban = ShadowDialog.getLatestDialog();
        ban.findViewById(R.id.tv_live_black).performClick();
        assertTrue(waitUntil(() -> "禁言成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void shareOffersTheRoomLink() throws Exception {
        LivePublishActivity activity = watch();
        activity.findViewById(R.id.iv_bottom_menu_share).performClick();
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
                activity.findViewById(R.id.iv_bottom_menu_gift).performClick();
            }
            return ShadowDialog.getLatestDialog() instanceof LivePresentDialog;
        }));
        return ShadowDialog.getLatestDialog();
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
