package com.bokecc.dance.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.bokecc.JobTest;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.dance.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class MyDownloadActivityTest extends JobTest {

    @Test
    public void aDownloadedSongIsListedAndSelectAllShowsOnlyInEditMode() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadTaskManager manager = DownloadTaskManager.getInstance(RuntimeEnvironment.getApplication());
        // The song download the player starts for a video's music.
        manager.startTask(new DownloadTask2(server.baseUrl() + "seed/song.mp3", null, "欢快的早晨.mp3", "欢快的早晨", null,
                DateUtils.getNow(), "示例乐队", "欢快的早晨", "201", null, DateUtils.getNow()), false);
        assertTrue(waitUntil(() -> !manager.getCompletedTasks().isEmpty()));
        MyDownloadActivity activity = start(MyDownloadActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("欢快的早晨")));
        View selectAll = activity.findViewById(R.id.tv_all_select);
        View delete = activity.findViewById(R.id.tv_delete);
        assertFalse(selectAll.isShown() || delete.isShown());
        activity.findViewById(R.id.ivfinish).performClick();
        runFor(200);
        assertTrue(selectAll.isShown() && selectAll.getWidth() > 0 && delete.isShown() && delete.getWidth() > 0);
        selectAll.performClick();
        assertTrue(texts(activity).contains("取消全选"));
        activity.findViewById(R.id.tvfinish).performClick();
        assertFalse(selectAll.isShown() || delete.isShown());
    }
}
