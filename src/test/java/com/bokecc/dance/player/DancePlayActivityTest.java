package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MyDownloadActivity;
import com.bokecc.dance.activity.ReportCommentActivity;
import com.bokecc.dance.activity.ReportVideoActivity;
import com.bokecc.dance.activity.ShareActivity;
import com.bokecc.dance.activity.SongVideoActivity;
import com.bokecc.dance.activity.WaterMaskActivity;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.sdk.DownloadService;
import com.bokecc.dance.sdk.UploadManager;
import com.ixdatia.libijk.core.IjkVideoView;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w360dp-h4000dp")
public class DancePlayActivityTest extends JobTest {

    @Before
    public void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PreferenceUtils.setValue(RuntimeEnvironment.getApplication(), "KEY_VIDEO_AD_SHOW", "0");
    }

    private static RpcHelper api() {
        return RpcHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens the player the way the feed does, with the video the server gives for the id. */
    private static DancePlayActivity open(String vid) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.playVideo(host, api().getVideoById(vid));
        return start(DancePlayActivity.class, shadowOf(host).getNextStartedActivity());
    }

    private static DancePlayActivity play(String vid) throws Exception {
        DancePlayActivity activity = open(vid);
        waitUntil(() -> texts(activity).contains("学会了，谢谢") || texts(activity).contains("入门广场舞 第一课") && texts(activity).size() > 12);
        runFor(500);
        return activity;
    }

    /** Taps the view showing the text, or its nearest clickable ancestor. */
    private static boolean click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            System.out.println("== no " + text + " in " + texts(root));
            return false;
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                tap(v);
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** A tap as the comment rows take it: their touch listener acts on a short press. */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A tap on a comment's text, inside the row's comment view (its avatar and name open the profile). */
    private static void tapComment(DancePlayActivity activity, String text) {
        tap(find(rowPart(activity, text, R.id.rela_CommentView), text));
    }

    /** The row of the comment list that shows the text, with the given view id inside it. */
    private static View rowPart(DancePlayActivity activity, String text, int id) {
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i).findViewById(id);
            }
        }
        return null;
    }

    private static boolean hasComment(String vid, String content) throws Exception {
        for (Comment comment : api().getComments("video_comment", "", 1, vid, "").datas) {
            if (content.equals(comment.content)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playAVideoShowsItsCommentsPlaysAndCountsTheHit() throws Exception {
        int hits = api().getVideoById("101").hits_total;
        DancePlayActivity activity = play("101");
        assertTrue(texts(activity).toString(), texts(activity).containsAll(java.util.Arrays.asList("入门广场舞 第一课", "学会了，谢谢")));
        IjkVideoView video = activity.findViewById(R.id.video_view);
        assertTrue(waitUntil(video::isPlaying));
        assertFalse(texts(activity).contains("重播"));
        assertTrue(waitUntil(() -> api().getVideoById("101").hits_total > hits));
    }

    private static void onMobileData() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void onMobileDataThePlayerWaitsForTheUser() throws Exception {
        onMobileData();
        DancePlayActivity activity = play("102");
        IjkVideoView video = activity.findViewById(R.id.video_view);
        runFor(1000);
        assertFalse(video.isPlaying());
        tap(activity.findViewById(R.id.play_btn_nowifi));
        assertTrue(click(dialog(), activity.getString(R.string.only_wifi_ok)));
        assertTrue(waitUntil(video::isPlaying));
    }

    @Test
    public void fullScreenAndBack() throws Exception {
        DancePlayActivity activity = play("101");
        View sizeButton = activity.findViewById(R.id.playScreenSizeBtn);
        tap(sizeButton);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutsend).getVisibility());
        tap(sizeButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutsend).getVisibility());
    }

    @Test
    public void theAdSwitchPutsAPreRollBeforeSomeoneElsesVideo() throws Exception {
        logIn("13800000003");
        PreferenceUtils.setValue(RuntimeEnvironment.getApplication(), "KEY_VIDEO_AD_SHOW", "1");
        PreferenceUtils.setValue(RuntimeEnvironment.getApplication(), "KEY_VIDEO_AD_SHOW_TIME", "3");
        DancePlayActivity someonesVideo = open("102");
        runFor(500);
        assertNotNull(someonesVideo.getSupportFragmentManager().findFragmentByTag("TAG_AD_FRAG"));
        IjkVideoView afterTheAd = someonesVideo.findViewById(R.id.video_view);
        assertTrue(waitUntil(afterTheAd::isPlaying));
        assertEquals(null, someonesVideo.getSupportFragmentManager().findFragmentByTag("TAG_AD_FRAG"));
        DancePlayActivity myVideo = play("104");
        assertEquals(null, myVideo.getSupportFragmentManager().findFragmentByTag("TAG_AD_FRAG"));
        IjkVideoView video = myVideo.findViewById(R.id.video_view);
        assertTrue(waitUntil(video::isPlaying));
    }

    @Test
    public void onMobileDataThePreRollWaitsForTheUser() throws Exception {
        onMobileData();
        logIn("13800000003");
        PreferenceUtils.setValue(RuntimeEnvironment.getApplication(), "KEY_VIDEO_AD_SHOW", "1");
        PreferenceUtils.setValue(RuntimeEnvironment.getApplication(), "KEY_VIDEO_AD_SHOW_TIME", "3");
        DancePlayActivity activity = open("102");
        runFor(500);
        tap(activity.getSupportFragmentManager().findFragmentByTag("TAG_AD_FRAG").getView().findViewById(R.id.play_btn_nowwifi_ad));
        assertTrue(click(dialog(), activity.getString(R.string.only_wifi_ok)));
        assertTrue(waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TAG_AD_FRAG") == null));
    }

    @Test
    public void aRelatedVideoOpensInThePlayer() throws Exception {
        DancePlayActivity activity = play("104");
        assertTrue(texts(activity).toString(), texts(activity).containsAll(java.util.Arrays.asList("双人舞表演", "入门广场舞 第一课")));
        assertTrue(waitUntil(() -> {
            View counts = rowPart(activity, "入门广场舞 第一课", R.id.ll_follow_bleft);
            return counts.isShown() && counts.getWidth() > 0 && !texts(counts).isEmpty();
        }));
        touch(rowPart(activity, "入门广场舞 第一课", R.id.rl_recommend_video));
        Intent next = nextStartedActivity(activity);
        assertEquals(DancePlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", ((Videoinfo) next.getSerializableExtra("videoinfo")).vid);
    }

    @Test
    public void likeAVideo() throws Exception {
        logIn("13800000001");
        DancePlayActivity activity = play("101");
        tap(activity.findViewById(R.id.iv_player_love));
        assertTrue(waitUntil(() -> "2".equals(api().getVideoById("101").good_total)));
        TextView likes = activity.findViewById(R.id.tvfavnum);
        assertTrue(waitUntil(() -> "2".equals(likes.getText().toString())));
    }

    @Test
    public void favouriteAVideo() throws Exception {
        logIn("13800000001");
        DancePlayActivity activity = play("101");
        tap(activity.findViewById(R.id.iv_player_collect));
        assertTrue(waitUntil(() -> {
            for (Videoinfo v : api().getFavVideos("lists", 1, "1").datas) {
                if ("101".equals(v.vid)) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void commentOnAVideo() throws Exception {
        logIn("13800000001");
        PreferenceUtils.setMobileNo(RuntimeEnvironment.getApplication(), "13800000001");
        DancePlayActivity activity = play("104");
        tap(activity.findViewById(R.id.edtReply));
        View box = dialog();
        ((EditText) box.findViewById(R.id.edtReply)).setText("跟着老师学");
        tap(box.findViewById(R.id.tvSend));
        assertTrue(waitUntil(() -> texts(activity).contains("跟着老师学")));
        assertTrue(hasComment("104", "跟着老师学"));
    }

    @Test
    public void theKeyboardsSendKeyPostsTheComment() throws Exception {
        logIn("13800000001");
        PreferenceUtils.setMobileNo(RuntimeEnvironment.getApplication(), "13800000001");
        DancePlayActivity activity = play("104");
        tap(activity.findViewById(R.id.edtReply));
        EditText box = dialog().findViewById(R.id.edtReply);
        box.setText("跟着节拍练");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(waitUntil(() -> hasComment("104", "跟着节拍练")));
    }

    @Test
    public void aVideoTheViewerPausedStaysPausedWhenTheViewerComesBack() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.playVideo(host, api().getVideoById("101"));
        ActivityController<DancePlayActivity> screen = Robolectric.buildActivity(DancePlayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        IjkVideoView video = screen.get().findViewById(R.id.video_view);
        assertTrue(waitUntil(video::isPlaying));
        tap(screen.get().findViewById(R.id.btnPlay));
        assertFalse(video.isPlaying());
        screen.pause().stop().restart().start().resume();
        runFor(500);
        assertFalse(video.isPlaying());
    }

    @Test
    public void replyToAComment() throws Exception {
        logIn("13800000001");
        PreferenceUtils.setMobileNo(RuntimeEnvironment.getApplication(), "13800000001");
        DancePlayActivity activity = play("101");
        tapComment(activity, "学会了，谢谢");
        assertTrue(click(dialog(), "回复评论"));
        runFor(500);
        View box = dialog();
        ((EditText) box.findViewById(R.id.edtReply)).setText("一起加油");
        tap(box.findViewById(R.id.tvSend));
        assertTrue(waitUntil(() -> api().getComments("video_comment", "", 1, "101", "").datas.stream()
                .anyMatch(c -> "一起加油".equals(c.content) && "学会了，谢谢".equals(c.recontent))));
    }

    @Test
    public void likeSomeoneElsesComment() throws Exception {
        logIn("13800000001");
        DancePlayActivity activity = play("101");
        touch(rowPart(activity, "学会了，谢谢", R.id.tvzan));
        assertTrue(waitUntil(() -> api().getComments("video_comment", "", 1, "101", "").datas.stream()
                .anyMatch(c -> "902".equals(c.cid) && c.praise == 1)));
    }

    @Test
    public void aLoggedOutViewerIsSentToLogInToComment() throws Exception {
        DancePlayActivity activity = play("101");
        tap(activity.findViewById(R.id.edtReply));
        assertEquals("com.bokecc.dance.activity.LoginActivity", nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void deleteMyComment() throws Exception {
        logIn("13800000001");
        DancePlayActivity activity = play("101");
        tapComment(activity, "老师跳得真好");
        assertTrue(click(dialog(), "删除评论"));
        assertTrue(click(dialog(), "确定"));
        assertTrue(waitUntil(() -> !hasComment("101", "老师跳得真好")));
        assertTrue(waitUntil(() -> !texts(activity).contains("老师跳得真好")));
    }

    @Test
    public void blacklistACommenterOnMyVideo() throws Exception {
        logIn("13800000002");
        DancePlayActivity activity = play("101");
        tapComment(activity, "学会了，谢谢");
        assertTrue(click(dialog(), "拉入黑名单"));
        assertTrue(click(dialog(), "确定"));
        assertTrue(waitUntil(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void reportSomeoneElsesComment() throws Exception {
        logIn("13800000001");
        DancePlayActivity activity = play("101");
        tapComment(activity, "学会了，谢谢");
        assertTrue(click(dialog(), "举报评论"));
        Intent next = nextStartedActivity(activity);
        assertEquals(ReportCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("902", next.getStringExtra("EXTRA_CID"));
        ReportCommentActivity report = start(ReportCommentActivity.class, next);
        ListView reasons = report.findViewById(R.id.listView);
        reasons.setItemChecked(2, true);
        tap(report.findViewById(R.id.tvok));
        assertTrue(waitUntil(report::isFinishing));
    }

    @Test
    public void deleteMyOwnVideo() throws Exception {
        logIn("13800000001");
        DancePlayActivity activity = play("103");
        tap(activity.findViewById(R.id.iv_player_report));
        assertTrue(click(dialog(), "删除视频"));
        assertTrue(click(dialog(), "删除"));
        assertTrue(waitUntil(activity::isFinishing));
        assertEquals(1832, shadowOf(activity).getResultCode());
        assertEquals(null, api().getVideoById("103"));
    }

    @Test
    public void reportSomeoneElsesVideo() throws Exception {
        logIn("13800000003");
        DancePlayActivity activity = play("101");
        tap(activity.findViewById(R.id.iv_player_report));
        assertTrue(click(dialog(), activity.getString(R.string.video_report)));
        Intent next = nextStartedActivity(activity);
        assertEquals(ReportVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("EXTRA_VID"));
    }

    @Test
    public void theMusicTagOpensTheVideosOfTheSong() throws Exception {
        DancePlayActivity activity = play("101");
        TextView tag = activity.findViewById(R.id.tvMusicTag);
        assertTrue(waitUntil(() -> "欢快的早晨".equals(tag.getText().toString())));
        tap(tag);
        Intent next = nextStartedActivity(activity);
        assertEquals(SongVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("欢快的早晨", next.getStringExtra("name"));
    }

    @Test
    public void shareAVideo() throws Exception {
        DancePlayActivity activity = play("101");
        tap(activity.findViewById(R.id.iv_player_share));
        Intent next = nextStartedActivity(activity);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("入门广场舞 第一课", next.getStringExtra("title"));
        ShareActivity share = start(ShareActivity.class, next);
        assertFalse(texts(share).isEmpty());
    }

    @Test
    public void downloadAVideoAndItsMusic() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(FileUtils2.getDownloadDir(), 100000, 100000, 100000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        logIn("13800000001");
        api().activate("0", "");
        DancePlayActivity activity = play("102");
        IjkVideoView video = activity.findViewById(R.id.video_view);
        assertTrue(waitUntil(video::isPlaying));
        tap(activity.findViewById(R.id.iv_player_down));
        assertTrue(texts(dialog()).contains("舞蹈提供：广场舞老师"));
        tap(dialog().findViewById(R.id.tvok));
        Intent service = shadowOf(activity).getNextStartedService();
        while (service != null && service.getStringExtra("downloadurl") == null) {
            service = shadowOf(activity).getNextStartedService();
        }
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.baseUrl() + "seed/video.mp4", service.getStringExtra("downloadurl"));
        assertTrue(UploadManager.containsVideo("水兵舞基础步伐"));
        DownloadTaskManager downloads = DownloadTaskManager.getInstance(activity);
        assertTrue(waitUntil(() -> downloads.getCompletedTasks().stream().anyMatch(t -> "海边的风".equals(t.getTitle()) || "水兵舞基础步伐".equals(t.getTitle()))));
        MyDownloadActivity mine = start(MyDownloadActivity.class, new Intent());
        assertTrue(waitUntil(() -> Collections.frequency(texts(mine), "水兵舞基础步伐") == 2));
    }

    @Test
    public void saveThePlayingVideoToTheGallery() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DancePlayActivity activity = play("101");
        IjkVideoView video = activity.findViewById(R.id.video_view);
        assertTrue(waitUntil(video::isPlaying));
        tap(activity.findViewById(R.id.iv_player_share));
        ShareActivity share = start(ShareActivity.class, nextStartedActivity(activity));
        tap(share.findViewById(R.id.tv_bottom_download));
        WaterMaskActivity save = start(WaterMaskActivity.class, nextStartedActivity(share));
        assertTrue(waitUntil(save::isFinishing));
        assertEquals("已成功保存到手机相册", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/101c.mp4").length() > 0);
    }
}
