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
import com.bokecc.dance.views.ClearableEditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class MyDownloadActivityTest extends JobTest {

    @Test
    public void withNoDownloadsGoLookLeadsToTheLibraryAndItsSearchFindsVideosAndUsers() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        tap(main.findViewById(R.id.radio_me));
        runFor(1000);
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        tap(main.findViewById(com.bokecc.tinyvideo.R.id.layout_my_down));
        MyDownloadActivity downloads = start(MyDownloadActivity.class, nextStartedActivity(main));
        // no 取消 nor dustbin over an empty list
        assertFalse(downloads.findViewById(R.id.tvfinish).isShown() || downloads.findViewById(R.id.ivfinish).isShown());
        tap(downloads.findViewById(R.id.btn_no));
        VideosTutorialActivity library = start(VideosTutorialActivity.class, nextStartedActivity(downloads));
        tap(library.findViewById(com.bokecc.tinyvideo.R.id.ivfinish));
        SearchActivity2 search = start(SearchActivity2.class, nextStartedActivity(library));
        ((ClearableEditText) search.findViewById(R.id.edt_search)).getEditText().setText("舞");
        runFor(500);
        tap(search.findViewById(R.id.tv_search));
        assertTrue(waitUntil(() -> texts(search.findViewById(R.id.rcv_search_result))
                .containsAll(Arrays.asList("水兵舞基础步伐", "快乐舞者"))));
    }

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
        assertFalse(activity.findViewById(R.id.btn_no).isShown());
        View selectAll = activity.findViewById(R.id.tv_all_select);
        View delete = activity.findViewById(R.id.tv_delete);
        assertFalse(selectAll.isShown() || delete.isShown());
        tap(activity.findViewById(R.id.ivfinish));
        runFor(200);
        assertTrue(delete.isShown() && delete.getWidth() > 0);
        tap(selectAll);
        assertTrue(texts(activity).contains("取消全选"));
        tap(activity.findViewById(R.id.tvfinish));
        assertFalse(selectAll.isShown() || delete.isShown());
    }
}
