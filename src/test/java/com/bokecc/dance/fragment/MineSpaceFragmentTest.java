package com.bokecc.dance.fragment;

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
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.activity.UserProfileActivity;
import com.bokecc.dance.sdk.UploadService;
import com.bokecc.dance.views.pulltozoomview.PullToZoomRecyclerViewEx;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.activity.TinyVideoSendActivity;

import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MineSpaceFragmentTest extends JobTest {

    private static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /** The entries of the space's video list. */
    private static int items(UserProfileActivity space) {
        PullToZoomRecyclerViewEx list = space.findViewById(com.bokecc.dance.R.id.user_video_listview);
        return ((RecyclerView) list.getPullRootView()).getAdapter().getItemCount();
    }

    @Test
    public void aFailedUploadIsRetriedAndTheVideoListedInMySpace() throws Exception {
        logIn("13800000003");
        Application app = RuntimeEnvironment.getApplication();
        RpcHelper.getInstance(app).activate("0", "");
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        UploadService.UploadBinder binder = (UploadService.UploadBinder) service.onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class), binder);
        File video = new File(FileUtils2.getDraftsDir(), "smallvideo--" + System.currentTimeMillis() + ".mp4");
        File cover = new File(app.getCacheDir(), "cover.png");
        write(video, 150 * 1024);
        write(cover, 64);
        Bundle data = new Bundle();
        data.putString("srcvideopath", video.getAbsolutePath());
        data.putString("srccoverpath", cover.getAbsolutePath());
        data.putString("fromAct", "1");
        data.putString("type", "1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTinyVideoSend(host, data);
        TinyVideoSendActivity send = start(TinyVideoSendActivity.class, nextStartedActivity(host));
        tap(send.findViewById(R.id.btn_publish));
        runFor(1000);
        Intent profile = nextStartedActivity(send);
        Intent upload = shadowOf(app).getNextStartedService();
        while (upload.getStringExtra("filePath") == null) {
            upload = shadowOf(app).getNextStartedService();
        }
        UserProfileActivity space = start(UserProfileActivity.class, profile);
        assertTrue(waitUntil(() -> texts(space).contains("双人舞表演")));
        int listed = items(space);
        // the file is gone when the service starts: the upload fails, and the space retries it
        File file = new File(upload.getStringExtra("filePath"));
        assertTrue(file.delete());
        service.onStartCommand(upload, 0, 1);
        assertTrue(waitUntil(() -> binder.getStatus() == 400));
        write(file, 150 * 1024);
        assertTrue(waitUntil(() -> binder.getStatus() == 500));
        // the list reloads from the server when the upload is done
        assertTrue(waitUntil(() -> items(space) == listed + 1));
    }
}
