package com.bokecc.dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bokecc.JobTest;
import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.dialog.DownloadVideoDialog;
import com.bokecc.basic.dialog.ExitVideoDialog;
import com.bokecc.basic.dialog.HasDownloadedDialog;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.activity.LoginActivity;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.MyCollectActivity;
import com.bokecc.dance.activity.PayActivity;
import com.bokecc.dance.activity.PersonaliseActivity;
import com.bokecc.dance.activity.ProfileActivity;
import com.bokecc.dance.activity.SearchActivity2;
import com.bokecc.dance.activity.SetActivity;
import com.bokecc.dance.activity.ShareActivity;
import com.bokecc.dance.activity.localPlayer.IJKLocalVideoPlayerActivity;
import com.bokecc.dance.activity.team.CreateTeamActivity;
import com.bokecc.dance.activity.team.SignInSuccessActivity;
import com.bokecc.dance.activity.team.TeamDetailActivity;
import com.bokecc.dance.activity.team.TeamMsgListActivity;
import com.bokecc.dance.activity.team.TeamRegisterActivity;
import com.bokecc.dance.models.TalentVideoinfo;
import com.bokecc.dance.views.ClearableEditText;
import com.bokecc.live.activity.AccountPayActivity;
import com.bokecc.live.dialog.LiveBlackDialog;
import com.bokecc.live.dialog.LiveShareDialog;
import com.bokecc.tinyvideo.activity.TinyVideoActivity;
import com.bokecc.tinyvideo.activity.TinyVideoEditorActivity;
import com.bokecc.tinyvideo.activity.TinyVideoEditorActivityTest;
import com.bokecc.tinyvideo.activity.TinyVideoSendActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

// The screens whose controls showed no words, opened the way the app opens them.
public class ControlWordsTest extends JobTest {

    private static void assertShows(View view, String... words) throws Exception {
        boolean shown = waitUntil(() -> texts(view).containsAll(Arrays.asList(words)));
        assertTrue(texts(view).toString(), shown);
    }

    private static void assertShows(Activity activity, String... words) throws Exception {
        assertShows(activity.getWindow().getDecorView(), words);
    }

    private static void assertShows(Dialog dialog, String... words) throws Exception {
        assertShows(dialog.getWindow().getDecorView(), words);
    }

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = nextStartedActivity(from);
        assertEquals(intent.toString(), new ComponentName(RuntimeEnvironment.getApplication(), type), intent.getComponent());
        return start(type, intent);
    }

    @Test
    public void homeTabsTheLoggedOutMeTabAndLogin() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        assertShows(main.findViewById(R.id.main_tab_RadioGroup), "关注", "推荐");
        tap(main.findViewById(R.id.radio_me));
        assertShows(main, "登录/注册");
        tap(main.findViewById(R.id.tv_no_login));
        assertShows(next(main, LoginActivity.class), "返回", "登录", "注册", "忘记密码", "微信登录");
    }

    @Test
    public void settingsRechargePayShareAndFavourites() throws Exception {
        logIn("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        tap(main.findViewById(R.id.radio_me));
        tap(main.findViewById(R.id.layout_set));
        SetActivity set = next(main, SetActivity.class);
        assertShows(set, "我的舞队", "充值", "接收消息推送", "秀舞", "录制声音", "退出登录");
        tap(set.findViewById(R.id.rl_account_pay));
        AccountPayActivity recharge = next(set, AccountPayActivity.class);
        assertShows(recharge, "60糖币");
        ListView goods = ((PullToRefreshListView) recharge.findViewById(R.id.mAccountListview)).getRefreshableView();
        tap(goods.getChildAt(goods.getHeaderViewsCount()).findViewById(R.id.rl_accout_pay));
        assertShows(next(recharge, PayActivity.class), "确认支付", "微信支付", "支付宝支付");
        tap(set.findViewById(R.id.layout_share));
        assertShows(next(set, ShareActivity.class), "微信好友", "QQ好友", "QQ空间", "朋友圈", "取消");
        tap(main.findViewById(R.id.layout_my_collect));
        assertShows(next(main, MyCollectActivity.class), "水兵舞基础步伐", "删除");
    }

    @Test
    public void teamRegisterDetailPhotosRequestsAndSignInCard() throws Exception {
        logIn("13800000001");
        PreferenceUtils.setMobileNo(RuntimeEnvironment.getApplication(), "13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Activity host = host();
        IntentUtils.openTeamRegister(host);
        TeamRegisterActivity register = next(host, TeamRegisterActivity.class);
        assertShows(register, "创建舞队", "搜索舞队");
        tap(register.findViewById(R.id.btn_register));
        assertShows(next(register, CreateTeamActivity.class), "创建舞队");

        RpcClient2.getBasicService2().teamJoin("501").blockingFirst();
        logIn("13800000002");
        TeamMsgListActivity requests = start(TeamMsgListActivity.class, new Intent().putExtra("msgtype", 0));
        assertShows(requests, "处理");
        tap(requests.findViewById(R.id.tvButton));
        assertShows(requests, "同意", "拒绝");

        IntentUtils.openTeamDetail(host, "501");
        TeamDetailActivity team = next(host, TeamDetailActivity.class);
        assertShows(team, "签到", "上传照片", "删除");
        tap(team.findViewById(R.id.tv_signed));
        assertShows(next(team, SignInSuccessActivity.class), "分享");
        RecyclerView list = team.findViewById(R.id.recycler_view);
        tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_delete_photo));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 1));
        assertShows(team, "上传照片");
    }

    @Test
    public void playerLibraryAndTheirSheets() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "download.mp4");
        Files.copy(ApiServer.class.getResourceAsStream("seed/video.mp4"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Activity host = host();
        IntentUtils.playLocalVideo(host, file.getAbsolutePath(), true);
        assertShows(next(host, IJKLocalVideoPlayerActivity.class), "慢放", "AB循环");

        DownloadVideoDialog download = new DownloadVideoDialog(host, RpcHelper.getInstance(host).getVideoById("101"), false);
        download.show();
        assertShows(download, "视频", "舞曲", "下载");
        new HasDownloadedDialog(host).show();
        assertShows(ShadowDialog.getLatestDialog(), "查看");
        new ExitVideoDialog(host).setData(null, new TalentVideoinfo.Infos()).show();
        assertShows(ShadowDialog.getLatestDialog(), "不喜欢", "关注", "不再提示");
        DialogHelper.showRateDialog(host);
        assertShows(ShadowDialog.getLatestDialog(), "去评分", "下次再说");
        new LiveBlackDialog(host, "3", "2").show();
        assertShows(ShadowDialog.getLatestDialog(), "禁言", "取消");
        new LiveShareDialog(host).show();
        assertShows(ShadowDialog.getLatestDialog(), "微信好友", "QQ好友", "QQ空间", "朋友圈");
    }

    @Test
    public void albumEditorAndSendScreens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        PreferenceUtils.setStartAlbumTabOn(RuntimeEnvironment.getApplication(), "1");
        PreferenceUtils.setTinyVideoTab(RuntimeEnvironment.getApplication(), "0");
        Activity host = host();
        IntentUtils.openTinyVideoWithTab(host, TinyVideoActivity.TYPE_FROM_TINY_VIDEO_ACT_SPACE, TinyVideoActivity.TAB_RECORD, true);
        assertShows(next(host, TinyVideoActivity.class), "拍摄", "相册");

        IntentUtils.openTinyVideoEditor(host, TinyVideoEditorActivityTest.shotVideo(), TinyVideoEditorActivityTest.mic(), "0",
                TinyVideoEditorActivityTest.covers(), "0", false, "0", "0", null);
        assertShows(next(host, TinyVideoEditorActivity.class), "返回", "下一步", "音乐", "滤镜", "封面", "特效");

        Bundle data = new Bundle();
        data.putString("srcvideopath", TinyVideoEditorActivityTest.shotVideo());
        data.putString("fromAct", "1");
        IntentUtils.openTinyVideoSend(host, data);
        assertShows(next(host, TinyVideoSendActivity.class), "发布", "存草稿", "参加活动", "@好友");
    }

    @Test
    public void searchResultTabsAndPersonaliseChoices() throws Exception {
        SearchActivity2 search = start(SearchActivity2.class, new Intent());
        EditText edit = ((ClearableEditText) search.findViewById(R.id.edt_search)).getEditText();
        edit.setText("水兵");
        runFor(500);
        tap(search.findViewById(R.id.tv_search));
        assertShows(search.findViewById(R.id.rcv_search_result), "最热", "最新");

        logIn("13800000001");
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        tap(profile.findViewById(R.id.layout_personalise));
        assertShows(next(profile, PersonaliseActivity.class), "领队/领舞", "队员", "未入队", "入门", "进阶", "50岁以下", "50-60岁", "60岁以上");
    }
}
