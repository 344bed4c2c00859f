package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.bokecc.JobTest;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.dance.R;
import com.bokecc.dance.views.ClearableEditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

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

    @Test
    public void aRestartedDownloadStartsAgainOnlyOnceItsRunningTransferHasStopped() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A song server that holds the first transfer after its first half, and serves a range at once.
        byte[] song = new byte[64 * 1024];
        CountDownLatch holdFirstTransfer = new CountDownLatch(1);
        ServerSocket songServer = new ServerSocket(0);
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = songServer.accept();
                    new Thread(() -> {
                        try (Socket c = client) {
                            BufferedReader request = new BufferedReader(new InputStreamReader(c.getInputStream()));
                            int from = -1;
                            for (String line; !(line = request.readLine()).isEmpty(); ) {
                                if (line.startsWith("Range: bytes=")) {
                                    from = Integer.parseInt(line.replaceAll("\\D", ""));
                                }
                            }
                            OutputStream out = c.getOutputStream();
                            out.write(((from < 0 ? "HTTP/1.1 200 OK" : "HTTP/1.1 206 Partial Content")
                                    + "\r\nContent-Length: " + (song.length - Math.max(from, 0)) + "\r\n\r\n").getBytes());
                            if (from < 0) {
                                out.write(song, 0, song.length / 2);
                                out.flush();
                                holdFirstTransfer.await();
                                from = song.length / 2;
                            }
                            out.write(song, from, song.length - from);
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            } catch (Exception closed) {
            }
        }).start();
        DownloadTaskManager manager = DownloadTaskManager.getInstance(RuntimeEnvironment.getApplication());
        String url = "http://127.0.0.1:" + songServer.getLocalPort() + "/song.mp3";
        DownloadTask2 task = new DownloadTask2(url, null, "重来的歌.mp3", "重来的歌", null,
                DateUtils.getNow(), "示例乐队", "重来的歌", "203", null, DateUtils.getNow());
        manager.startTask(task, false);
        File file = new File(task.getFilePath(), task.getFileName());
        assertTrue(waitUntil(() -> file.length() == song.length / 2));
        AsyncTask firstRun = manager.getRunningTask(task);
        manager.restartTask(task);
        runFor(1000);
        holdFirstTransfer.countDown();
        assertTrue(waitUntil(() -> firstRun.getStatus() == AsyncTask.Status.FINISHED
                && manager.getRunningTask(task) != firstRun
                && manager.getRunningTask(task).getStatus() == AsyncTask.Status.FINISHED));
        songServer.close();
        assertEquals(song.length, file.length());
        assertTrue(manager.isTaskDownloaded(url));
    }
}
