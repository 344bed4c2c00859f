package com.bokecc.tinyvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.activity.DraftsActivity;
import com.bokecc.dance.activity.LoginActivity;
import com.bokecc.dance.sdk.UploadService;
import com.bokecc.tinyvideo.R;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.VideoUserProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TinyVideoSendActivityTest extends JobTest {

    private UploadService service;
    private File video;

    /** The send screen for a freshly recorded 150 KB video in the drafts folder, bound to a running upload service. */
    private TinyVideoSendActivity open(boolean fromDrafts) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class), service.onBind(null));
        video = new File(FileUtils2.getDraftsDir(), "smallvideo--" + System.currentTimeMillis() + ".mp4");
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[150 * 1024]);
        }
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(new byte[64]);
        }
        Bundle data = new Bundle();
        data.putString("srcvideopath", video.getAbsolutePath());
        data.putString("srccoverpath", cover.getAbsolutePath());
        data.putString("mp3id", "201");
        data.putString("mp3name", "欢快的早晨");
        data.putString("fromAct", "1");
        data.putBoolean("fromdrafts", fromDrafts);
        data.putString("type", "1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTinyVideoSend(host, data);
        return start(TinyVideoSendActivity.class, nextStartedActivity(host));
    }

    private static List<VideoUserProfile> spaceVideos(String uid) throws Exception {
        return ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                .getUserSpaceVideos(Integer.parseInt(uid), 0, 1, null).execute().body().getDatas();
    }

    @Test
    public void aPublishedVideoIsUploadedAndListedInTheUsersSpace() throws Exception {
        String uid = logIn("13800000003").id;
        // the start-up call stores the account's bound phone
        RpcHelper.getInstance(RuntimeEnvironment.getApplication()).activate("0", "");
        int before = spaceVideos(uid).size();
        TinyVideoSendActivity activity = open(false);
        tap(activity.findViewById(R.id.btn_publish));
        runFor(1000);
        Intent profile = nextStartedActivity(activity);
        assertEquals(Integer.parseInt(uid), profile.getIntExtra("uid", 0));
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (upload.getStringExtra("filePath") == null) {
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        service.onStartCommand(upload, 0, 1);
        UploadService.UploadBinder binder = (UploadService.UploadBinder) service.onBind(null);
        assertTrue(waitUntil(() -> binder.getStatus() == 500));
        List<VideoUserProfile> space = spaceVideos(uid);
        assertEquals(before + 1, space.size());
        // the newest video has the send screen's title, cover and song
        assertEquals(AccountUtil.getUserName() + "欢快的早晨", space.get(0).getTitle());
        assertTrue(space.get(0).getPic().contains("/uploads/"));
        assertEquals("欢快的早晨", ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                .getMp3InfoByVid(space.get(0).getVid()).blockingFirst().getDatas().name);
    }

    @Test
    public void aSavedDraftIsListedAndSentAgainWithItsSongAndCover() throws Exception {
        logIn("13800000003");
        FileUtils2.clearDirectory(FileUtils2.getDraftsDir());
        TinyVideoSendActivity activity = open(false);
        // the recorder left the video's settings beside it
        File config = new File(video.getParent(), "." + video.getName().replace(".mp4", ".txt"));
        try (FileOutputStream out = new FileOutputStream(config)) {
            out.write("{\"fromAct\":\"1\",\"type\":\"1\"}".getBytes("UTF-8"));
        }
        tap(activity.findViewById(R.id.btn_save_drafts));
        runFor(1000);
        Intent drafts = nextStartedActivity(activity);
        assertEquals(DraftsActivity.class.getName(), drafts.getComponent().getClassName());
        DraftsActivity list = start(DraftsActivity.class, drafts);
        assertTrue(waitUntil(() -> list.findViewById(com.bokecc.dance.R.id.tvsend) != null));
        tap(list.findViewById(com.bokecc.dance.R.id.tvsend));
        Bundle data = nextStartedActivity(list).getBundleExtra("data");
        assertEquals(video.getAbsolutePath(), data.getString("srcvideopath"));
        assertEquals("201", data.getString("mp3id"));
        assertEquals(new File(FileUtils2.getDraftsCoverDir(), video.getName().replace(".mp4", ".jpg")).getPath(), data.getString("srccoverpath"));
    }

    @Test
    public void offlineAPublishedVideoIsSavedAsADraft() throws Exception {
        logIn("13800000003");
        TinyVideoSendActivity activity = open(false);
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(activity.findViewById(R.id.btn_publish));
        runFor(1000);
        Intent drafts = nextStartedActivity(activity);
        assertEquals(DraftsActivity.class.getName(), drafts.getComponent().getClassName());
    }

    @Test
    public void publishingLoggedOutAsksToLogIn() throws Exception {
        TinyVideoSendActivity activity = open(false);
        tap(activity.findViewById(R.id.btn_publish));
        runFor(1000);
        Intent next = nextStartedActivity(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aDraftIsReEditedInTheEditor() throws Exception {
        TinyVideoSendActivity activity = open(true);
        // the device's decoder reads a 10-second 720x1280 video
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        tap(activity.findViewById(R.id.tv_reedit));
        runFor(1000);
        org.robolectric.shadows.ShadowActivity.IntentForResult editor = waitForResult(activity);
        assertEquals(TinyVideoEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(235, editor.requestCode);
    }

    private static org.robolectric.shadows.ShadowActivity.IntentForResult waitForResult(Activity activity) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] next = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null && next[0].requestCode != -1);
        return next[0];
    }
}
