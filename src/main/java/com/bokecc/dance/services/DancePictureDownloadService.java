/*
 * Fetches the hot background list on creation and, when on Wi-Fi, caches each background package
 * and its cover image into the hot background directory, then stops itself. In parallel it deletes
 * two older background directories on plain threads. downloadAt walks the list by index. It
 * advances directly when a package is already present or has no URL, and otherwise from the
 * package download's finish or fail listener, so package downloads are chained one after another.
 * Cover images start alongside without waiting. The walk ends at cacheLimit or the end of the
 * list, reporting how many packages it requested before calling stopSelf.
 */
package com.bokecc.dance.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bokecc.basic.download.DownloadListener;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BackgroundPic;
import com.ixdatia.datasdk.model.BaseModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DancePictureDownloadService extends Service{

    /**
     * Filled by the hot-list response; downloadAt indexes into it.
     */
    private List<BackgroundPic> pictures = new ArrayList<>();
    /**
     * Copied into cacheLimit when an instance is constructed, so changing it only affects services
     * created afterwards.
     */
    public static int maxCacheCount = 16;

    /**
     * Counts positions whose package download was requested, not confirmed finished; it is
     * reported only when nonzero.
     */
    private int cachedCount = 0;

    /**
     * Highest index downloadAt processes, inclusive. With the default 16, indexes 0 to 16 are
     * considered, which is up to 17 items.
     */
    private int cacheLimit = maxCacheCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // loadHotList only enqueues the request, so clearOldCache runs before any response
        // arrives.
        loadHotList();
        clearOldCache();
    }

    /**
     * 清除旧的背景缓存目录
     */
    private void clearOldCache() {
        // If storage is not mounted, sdcardPath stays null and both paths begin with the text
        // "null". The exists checks then decide whether anything is deleted.
        String sdcardPath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdcardPath = Environment.getExternalStorageDirectory().getPath();
        }
        final String hotDir = sdcardPath + "/CCDownload/backgroundnew_hot/";
        if (new File(hotDir).exists()) {
            // Deletion runs on its own thread so a large directory does not hold up onCreate on
            // the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils2.deleteDirectory(hotDir);
                }
            }).start();
        }
        final String backupDir = sdcardPath + "/CCDownload/backgroundnew/";
        if (new File(backupDir).exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils2.deleteDirectory(backupDir);
                }
            }).start();
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /** 加载热门背景*/
    private void loadHotList() {
        ApiClient.getInstance(RpcHelper.getBaseUrl())
                .getBasicService()
                .getHotTabList(0).enqueue(new DnsFallbackCallBack<List<BackgroundPic>>() {
            @Override
            public void onCResponse(Call<BaseModel<List<BackgroundPic>>> call, BaseModel<List<BackgroundPic>> response) {
                // When the body or the list is null, nothing is started and stopSelf is not called
                // on this path.
                if (response == null || response.getDatas() == null) {
                    return;
                }
                //加载数据
                pictures.addAll(response.getDatas());
                Log.d("cache_next_position_all", "all list size " + pictures.size());
                // Caching starts only when the list is non-empty and the device is on Wi-Fi at
                // response time.
                if (pictures != null && pictures.size() > 0 && NetWorkHelper.isWifi(getApplicationContext())) {
                    if (pictures.size() < maxCacheCount) {
                        // For example, 10 pictures give a cacheLimit of 9, the last valid index.
                        // With 16 or more pictures the limit stays 16.
                        cacheLimit = pictures.size() - 1;
                    }
                    //开启下载第一张
                    downloadAt(0);
                }
            }

            @Override
            public void onCFailure(Call<BaseModel<List<BackgroundPic>>> call, Throwable t) {
                // A request failure only shows a toast; the service is not stopped here.
                ToastUtils.getInstance().showText(getString(R.string.load_fail), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 循环下载序列号为position的背景
     * @param position 下载索引
     */
    private void downloadAt(final int position) {
        //下载索引达到最大值
        if (position > cacheLimit || position > (pictures.size() - 1)) {
            // Reached once position passes cacheLimit or the last index. For example, position 17
            // with the default limit, or position 10 for a 10-item list.
            Log.d("PictureDownload_finish", "finish = end at max_cache_count , position " + position + " all size = "+ pictures.size());
            if(cachedCount > 0){
                StatisticsUtils.onEvent(getApplicationContext(), "EVENT_CARMERA_BACKGROUND_DOWN_NUM", cachedCount + "");
            }
            stopSelf();
            return;
        }
        //当前无wifi,终止操作
        if (!NetWorkHelper.isWifi(getApplicationContext())) {
            // Wi-Fi is checked again for every item, so losing it mid-walk stops the service at
            // the next step.
            Log.d("PictureDownload_finish", "finish = wifi is lose , position " + position + " all size = "+ pictures.size());
            stopSelf();
            return;
        }
        final BackgroundPic pic = pictures.get(position);
        if(pic.getTheme_url() != null){
            //获取文件名字
            String[] ss = pic.getTheme_url().split("/");
            // The cache name is id_type_lastPathSegment. For example, id 5, type 2 and a URL
            // ending in /a.zip give 5_2_a.zip. downloadFile builds package names the same way from
            // the URL it receives.
            String name = pic.getId() + "_" + pic.getType() + "_" + ss[ss.length - 1];
            Log.d("PictureDownload_loading", "loading"+position + " name = "+name);
            if(!TextUtils.isEmpty(name)){
                // An already cached package moves straight to the next index. The cover is not
                // downloaded for it, and cachedCount is not incremented.
                if(FileUtils2.isFileExists(FileUtils2.getHotBackgroundDir() + name)){
                    Log.d("PictureDownload_loading", "next one" + position);
                    //文件已经存在，继续下载下一个
                    downloadAt(position +1);
                }else{
                    //下载当前背景，下载完成后再继续下一个
                    if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                        Log.d("PictureDownload_loading", "on by one"+position + " name = "+UrlUtils.getDownloadUrl(pic.getTheme_url()));
                        cachedCount++;
                        // The package download (fileType 0) carries the walk forward through its
                        // listener. The cover (fileType 1) gets no listener and does not affect
                        // the order.
                        downloadFile(UrlUtils.getDownloadUrl(pic.getTheme_url()), position, pic.getId(), pic.getType(), 0);
                        downloadFile(UrlUtils.getPicUrl(pic.getPic()), position, pic.getId(), pic.getType(), 1);
                    }

                }
            }
        }else{
            //空异常
            Log.d("PictureDownload_null", "exception = " + position);
            // An item without a theme URL is skipped.
            downloadAt(position + 1);
        }
    }

    /**
     * 开启下载文件
     * @param url 下载URL
     * @param position 下载索引
     * @param id 背景ID
     * @param type 背景文件类型
     * @param fileType 文件类型 0 - 背景包， 1 - 首图
     */
    private void downloadFile(final String url, final int position, String id, int type, int fileType) {
        if(!TextUtils.isEmpty(url)){
            if(TextUtils.isEmpty(url)){
                return;
            }
            // If the manager already has the local file, a package advances the walk at once,
            // while a cover simply returns.
            if (DownloadTaskManager.getInstance(getApplicationContext()).isLocalFileReady(
                    UrlUtils.getPicUrl(url))) {
                if (fileType == 0) {
                    downloadAt(position + 1);
                }
                return;
            } else {
                // Any earlier record for the same download URL is removed so startTask begins from
                // a fresh task.
                DownloadTask2 oldTask = DownloadTaskManager.getInstance(getApplicationContext()).getTaskById(UrlUtils.getDownloadUrl(url));
                if (oldTask != null) {
                    DownloadTaskManager.getInstance(getApplicationContext()).deleteTaskRecord(oldTask);
                }
                Log.d("PictureDownload_err", "err = " + url);
                final String name;
                // Packages are named id_type_lastSegment and covers id.png, both stored in the hot
                // background directory.
                if(fileType == 0){
                    String[] ss = url.split("/");
                    name = id + "_" + type + "_" + ss[ss.length - 1];
                }else{
                    name = id + ".png";
                }
                //开启下载文件
                DownloadTask2 newTask = new DownloadTask2(
                        UrlUtils.getDownloadUrl(url), FileUtils2.getHotBackgroundDir(),
                        name, name,
                        null, "", "");
                // A task with the same identity that is still running has its record deleted
                // before the new start.
                if (DownloadTaskManager.getInstance(getApplicationContext()).isTaskRunning(newTask)) {
                    DownloadTaskManager.getInstance(getApplicationContext()).deleteTaskRecord(newTask);
                }
                DownloadTaskManager.getInstance(getApplicationContext()).startTask(newTask, true);
                // Only the package gets a listener, so the walk advances only when the package
                // finishes or fails.
                if(fileType == 0){
                    //新加背景包监听
                    DownloadTaskManager.getInstance(getApplicationContext()).addListener(newTask, new DownloadListener() {
                        @Override
                        public void onDownloadStart() {

                        }

                        @Override
                        public void onDownloadFinish(String filePath) {
                            //下载完毕，继续下载下一个
                            Log.d("PictureDownload_finish", "finish = " + url + " filepath "+filePath);
                            downloadAt(position +1);
                        }

                        @Override
                        public void onDownloadPause() {

                        }

                        @Override
                        public void onDownloadStop() {

                        }

                        @Override
                        public void onDownloadFail() {
                            // A failed package still advances, so one bad item does not halt the
                            // rest of the walk.
                            downloadAt(position + 1);

                        }

                        @Override
                        public void onDownloadProgress(long currentBytes, long totalBytes, long networkSpeed) {

                        }
                    });
                }
            }
        }
    }
}
