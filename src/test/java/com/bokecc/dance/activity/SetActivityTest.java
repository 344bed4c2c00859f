package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bokecc.JobTest;
import com.bokecc.basic.dialog.AppInstallDialog;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.R;
import com.bokecc.live.LivePublishActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SetActivityTest extends JobTest {

    private SetActivity openSettings() {
        return start(SetActivity.class, new Intent());
    }

    @Test
    public void logOutClearsTheAccountAfterConfirming() throws Exception {
        logIn("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        SetActivity activity = openSettings();
        tap(activity.findViewById(R.id.tvlogout));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        assertFalse(AccountUtil.isLoggedIn());
        assertTrue(activity.isFinishing());
        assertTrue(waitUntil(() -> main.findViewById(R.id.tv_no_login).getVisibility() == 0));
        assertEquals(8, openSettings().findViewById(R.id.tvlogout).getVisibility());
    }

    @Test
    public void theReceivePushToggleIsKeptForTheNextVisit() throws Exception {
        CheckBox push = (CheckBox) openSettings().findViewById(R.id.setMessage);
        boolean before = push.isChecked();
        tap(push);
        assertEquals(!before, PreferenceUtils.isReceiveMessage(RuntimeEnvironment.getApplication()));
        assertEquals(!before, ((CheckBox) openSettings().findViewById(R.id.setMessage)).isChecked());
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFolder() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SetActivity activity = openSettings();
        tap(activity.findViewById(R.id.layout_clear));
        assertFalse(cached.exists());
        assertEquals("0k", ((TextView) activity.findViewById(R.id.tvcache)).getText().toString());
    }

    @Test
    public void aCacheUnderOneKilobyteIsShownInBytes() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin"))) {
            out.write(new byte[500]);
        }
        assertEquals("500.0B", ((TextView) openSettings().findViewById(R.id.tvcache)).getText().toString());
    }

    @Test
    public void checkingForUpdatesOnTheCurrentVersionOffersNoInstall() throws Exception {
        SetActivity activity = openSettings();
        tap(activity.findViewById(R.id.layout_update));
        assertTrue(waitUntil(() -> "当前版本是最新版本,不需要升级".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsShowTheVersionAndANewerReleaseOffersAnUpdateThatCanBeDeclined() throws Exception {
        SetActivity activity = openSettings();
        assertEquals("当前版本:1.0.0", ((TextView) activity.findViewById(R.id.tvversion)).getText().toString());
        JSONObject release = seed("release");
        release.put("version", "1.0.1");
        try {
            tap(activity.findViewById(R.id.layout_update));
            assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AppInstallDialog));
            Dialog update = ShadowDialog.getLatestDialog();
            tap(update.findViewById(R.id.iv_app_close));
            assertFalse(update.isShowing());
        } finally {
            release.put("version", "1.0.0");
        }
    }

    @Test
    public void aFailedUpdateDownloadSaysSoAndClosesTheDialog() throws Exception {
        SetActivity activity = openSettings();
        JSONObject release = seed("release");
        release.put("version", "1.0.1");
        release.put("url", "/seed/gone.apk");
        try {
            tap(activity.findViewById(R.id.layout_update));
            assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AppInstallDialog));
            Dialog update = ShadowDialog.getLatestDialog();
            tap(update.findViewById(R.id.tv_app_install));
            assertTrue(waitUntil(() -> !update.isShowing()));
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        } finally {
            release.put("version", "1.0.0");
            release.put("url", "/seed/update.apk");
        }
    }

    @Test
    public void theBlacklistAsksALoggedOutUserToLogIn() throws Exception {
        SetActivity activity = openSettings();
        tap(activity.findViewById(R.id.rl_black_list));
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void theBlacklistOpensForALoggedInUser() throws Exception {
        logIn("13800000001");
        SetActivity activity = openSettings();
        tap(activity.findViewById(R.id.rl_black_list));
        assertEquals(BlackActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void myLiveLoadsTheLiveComponentAndOpensTheGoLiveScreen() throws Exception {
        logIn("13800000002");
        SetActivity activity = openSettings();
        View myLive = activity.findViewById(R.id.rl_my_live);
        assertTrue(waitUntil(() -> myLive.getVisibility() == View.VISIBLE));
        tap(myLive);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm));
        Intent next = nextStartedActivity(activity);
        assertEquals(LivePublishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("EXTRA_PULLID"));
    }

    @Test
    public void aboutOpensItsWebPage() throws Exception {
        SetActivity activity = openSettings();
        tap(activity.findViewById(R.id.layout_aboutApp));
        Intent next = nextStartedActivity(activity);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("关于舞趣", next.getStringExtra("EXTRA_WEBVIEW_TITLE"));
    }
}
