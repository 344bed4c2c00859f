/*
 * Validates download tasks, runs each as a DownloadTask on a shared fixed thread pool and persists
 * its record through a main DownloadDBHelper and a BackupDownloadDao over download.db. Two maps
 * keyed by DownloadTask2 hold each task's running DownloadTask and its listener set; the start
 * methods fill them, and cancelAndDeleteTask and deleteTaskRecord clear them. isDownloading looks
 * tasks up with a key holding only a URL, so it finds them only if DownloadTask2 equality depends
 * on the URL alone.
 */
package com.bokecc.basic.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.ExternalStorageContext;
import com.bokecc.basic.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTaskManager {

    /**
     * 默认下载目录
     */
    private static final String defaultPath = FileUtils2.getDownloadDir();
    /**
     * 控制最大同时下载量
     */
    private static int maxThreads = 2;
    /**
     * maxThreads is read once at class load, so changing it later does not resize this static pool
     * that every started DownloadTask receives.
     */
    private static ExecutorService executor = Executors
            .newFixedThreadPool(maxThreads);
    private static DownloadTaskManager instance;

    private DownloadDBHelper taskDao;
    private BackupDownloadDao backupDao;
    private Context context;
    /**
     * A runningTasks entry stays until cancelAndDeleteTask or deleteTaskRecord removes it; pausing
     * keeps it.
     */
    private HashMap<DownloadTask2, DownloadTask> runningTasks;
    private HashMap<DownloadTask2, CopyOnWriteArraySet<DownloadListener>> listenerMap;

    private DownloadTaskManager(Context context) {
        this.context = context;
        runningTasks = new HashMap<>();
        listenerMap = new HashMap<>();
        taskDao = new DownloadDBHelper(context, "download.db");
        backupDao = new BackupDownloadDao(new ExternalStorageContext(context), "download.db");
    }

    public static synchronized DownloadTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTaskManager(context);
        }
        return instance;
    }

    /**
     * 开启一个下载任务
     * @param task
     */
    public void startTask(DownloadTask2 task, boolean isUpdate) {
        // A blank path falls back to the download directory, while a blank name or a non-HTTP(S)
        // URL throws IllegalArgumentException before any state changes.
        if (task.getFilePath() == null
                || task.getFilePath().trim().length() == 0) {
            Log.w("DownloadTaskManager", "file path is invalid. file path : "
                    + task.getFilePath()
                    + ", use default file path : " + FileUtils2.getDownloadDir());
            task.setFilePath(FileUtils2.getDownloadDir());
        }
        if (task.getFileName() == null
                || task.getFileName().trim().length() == 0) {
            Log.w("DownloadTaskManager",
                    "file name is invalid. file name : " + task.getFileName());
            throw new IllegalArgumentException("file name is invalid");
        }
        if (task.getUrl() == null
                || (!URLUtil.isHttpUrl(task.getUrl()) && !URLUtil.isHttpsUrl(task
                .getUrl()))) {
            Log.w("DownloadTaskManager",
                    "invalid http url: " + task.getUrl());
            throw new IllegalArgumentException("invalid http url");
        }
        // An already running task is only logged: it is neither restarted nor written again.
        if (runningTasks.containsKey(task)) {
            Log.w("DownloadTaskManager", "task existed");
        } else {
            // 如果任务中不存在该任务的监听set，则创建一个并放入任务中
            if (listenerMap.get(task) == null) {
                CopyOnWriteArraySet<DownloadListener> listeners = new CopyOnWriteArraySet<>();
                listenerMap.put(task, listeners);
            }
            task.setState(DownloadState.INITIALIZE);
            if (TextUtils.isEmpty(task.getCreateTime())) {
                task.setCreateTime(DateUtils.getNow());
            }
            // The write is skipped only when the stored task for this URL equals task. For a new
            // URL getTaskByUrl returns null, equals(null) is false, and saveTaskAll inserts into
            // both databases; with isUpdate only the main database is written.
            if (!task.equals(getTaskByUrl(task.getUrl()))) {    // 原数据库中没有这个任务，则插入一条任务到数据库中
                if (!isUpdate) {
                    saveTaskAll(task);
                } else {
                    // 更新任务
                    updateTask(task);
                }
            }
            // Stored before start, so a repeated startTask during the run is ignored.
            DownloadTask downloadTask = new DownloadTask(this, task, isUpdate);
            runningTasks.put(task, downloadTask);
            downloadTask.start(executor);
        }
    }

    public void restartTask(DownloadTask2 task) {
        if (runningTasks.containsKey(task)) {
            DownloadTask downloadTask = runningTasks.get(task);
            downloadTask.restart();
        }
    }
    /**
     * 新建一个下载任务
     * 和startTask方法相比
     * 不检查任务是否已在运行，也不设置创建时间
     * @param task
     * @param isUpdate
     */
    public void startTaskQuick(DownloadTask2 task, boolean isUpdate) {
        if (task.getFilePath() == null
                || task.getFilePath().trim().length() == 0) {
            Log.w("DownloadTaskManager", "file path is invalid. file path : "
                    + task.getFilePath()
                    + ", use default file path : " + FileUtils2.getDownloadDir());
            task.setFilePath(FileUtils2.getDownloadDir());
        }
        if (task.getFileName() == null
                || task.getFileName().trim().length() == 0) {
            Log.w("DownloadTaskManager",
                    "file name is invalid. file name : " + task.getFileName());
            throw new IllegalArgumentException("file name is invalid");
        }
        if (task.getUrl() == null
                || (!URLUtil.isHttpUrl(task.getUrl()) && !URLUtil.isHttpsUrl(task
                .getUrl()))) {
            Log.w("DownloadTaskManager",
                    "invalid http url: " + task.getUrl());
            throw new IllegalArgumentException("invalid http url");
        }
        // 如果任务中不存在该任务的监听set，则创建一个并放入任务中
        if (listenerMap.get(task) == null) {
            CopyOnWriteArraySet<DownloadListener> listeners = new CopyOnWriteArraySet<>();
            listenerMap.put(task, listeners);
        }
        task.setState(DownloadState.INITIALIZE);
        // Same database rule as startTask, but createTime is written as the caller left it.
        if (!task.equals(getTaskByUrl(task.getUrl()))) {    // 原数据库中没有这个任务
            if (!isUpdate) {
                saveTaskAll(task);
            } else {
                // 更新任务
                updateTask(task);
            }
        }
        // With no running check, a second call replaces the runningTasks entry with a new
        // DownloadTask; the earlier one is not paused or cancelled here.
        DownloadTask downloadTask = new DownloadTask(this, task, isUpdate);
        runningTasks.put(task, downloadTask);
        downloadTask.start(executor);
    }

    /**
     * 查询所有下载任务 该DownloadTask对象从db中取出，其实例非任何一个运行中的任务.
     */
    public List<DownloadTask2> getAllTasks() {
        return  taskDao.listAllDownloads();
    }

    /**
     * 查询备份的所有下载任务 该DownloadTask对象从db中取出，其实例非任何一个运行中的任务.
     */
    public List<DownloadTask2> getBackupTasks() {
        return  backupDao.queryAll();
    }

    /**
     * 查询所有待下载和正在下载的任务
     */
    public List<DownloadTask2> getDownloadingTasks() {
        return taskDao.listUnfinishedDownloads();
    }

    /**
     * 查询所有已完成的下载任务
     */
    public List<DownloadTask2> getCompletedTasks() {
        return taskDao.listFinishedDownloads();
    }

    public ArrayList<DownloadTask2> getSavedTasks() {
        // The cast throws ClassCastException unless listFinishedMp3 returns an ArrayList.
        return (ArrayList<DownloadTask2>) taskDao.listFinishedMp3();
    }

    /**
     * 插入一条数据
     * @param task
     */
    public void insertTask(DownloadTask2 task) {
        taskDao.insertDownload(task);
    }

    /**
     * 保存下载任务到主数据库和备份数据库中
     * @param task: 下载任务
     */
    void saveTaskAll(DownloadTask2 task) {
        taskDao.insertDownload(task);
        backupDao.insert(task);
    }

    void updateTask(DownloadTask2 task) {
        // Unlike updateTaskAll, this writes only the main database.
        taskDao.insertDownloadMp3(task);
    }

    /**
     * 更新下载任务到主数据库和备份数据库中
     * @param task : 下载任务
     */
    public void updateTaskAll(DownloadTask2 task) {
        taskDao.updateDownload(task);
        backupDao.update(task);
    }

    public void removeTask(DownloadTask2 task) {
        // Only calls taskDao.updateMp3; maps, backup and file stay as they are.
        taskDao.updateMp3(task);
    }
    
    /**
     * 取消下载任务，并删除其在数据库（含备份数据库）和内存中的数据
     */
    public void cancelAndDeleteTask(DownloadTask2 task) {
        // Listeners hear onDownloadStop only for a non-null, unfinished task; with none
        // registered, getListeners yields an empty set and the loop does nothing.
        if (task != null && task.getState() != DownloadState.FINISHED) {
            for (DownloadListener listener : getListeners(task)) {
                listener.onDownloadStop();
            }
            getListeners(task).clear();
        }
        // Map removal and both database deletes run whatever the state, so finished tasks lose
        // their records too.
        runningTasks.remove(task);
        listenerMap.remove(task);
        taskDao.deleteDownload(task);
        backupDao.delete(task);
    }

    /**
     * 删除下载任务的数据库记录（和移除任何listener）
     * 并不删除下载的文件本身
     */
    public int deleteTaskRecord(DownloadTask2 task) {
        // No null check here, so a null task throws NullPointerException; only the main row is
        // deleted, the backup row stays, and deleteMp3's count is returned.
        if (task.getState() != DownloadState.FINISHED) {
            for (DownloadListener listener : getListeners(task)) {
                listener.onDownloadStop();
            }
            getListeners(task).clear();
        }
        runningTasks.remove(task);
        listenerMap.remove(task);
        return taskDao.deleteMp3(task);
    }

    /**
     * 删除下载任务下载的文件
     */
    public void deleteTaskFile(DownloadTask2 task) {
        if (task != null) {
            // deleteFile returns false both for a missing file and a failed delete; the result is
            // dropped.
            deleteFile(task.getFilePath() + "/" + task.getFileName());
        }
    }

    /**
     * 根据下载url获取下载任务
     */
    public DownloadTask2 getTaskByUrl(String url) {
        return  TextUtils.isEmpty(url) ? null : taskDao.queryDownloadByUrl(url);
    }

    public DownloadTask2 getTaskByPath(String url) {
        return  TextUtils.isEmpty(url) ? null : taskDao.queryDownloadByUserKey(url);
    }

    public DownloadTask2 getTaskById(String url) {
        return taskDao.queryMp3ByUrl(url);
    }

    public DownloadTask2 getTaskByName(String url) {
        return taskDao.queryMp3ByTitle(url);
    }

    public int countTasks(String url) {
        return taskDao.deleteMp3ByUrl(url);

    }
    /**
     * 返回正在运行中的下载任务
     */
    public AsyncTask getRunningTask(DownloadTask2 task) {
        // runningTasks is never null after construction; an empty map returns null just like a
        // missing key.
        return runningTasks != null && runningTasks.size() > 0 ? runningTasks
                .get(task) : null;
    }
    /**
     * Pauses the running download of the task; its file is kept for resuming.
     */
    public void pauseTask(DownloadTask2 task) {
        // The entry stays in runningTasks, so startTask for this task is then only logged;
        // restartTask acts on it.
        DownloadTask downloadTask = runningTasks.get(task);
        if (downloadTask != null) {
            downloadTask.pause();
        }
    }

    public boolean isDownloading(String url) {
        DownloadTask2 key = new DownloadTask2();
        key.setUrl(url);
        DownloadTask downloadTask = runningTasks.get(key);
        // getStatus is AsyncTask's, so a task still PENDING in the pool or already FINISHED gives
        // false.
        return downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * 此任务是否正在运行中
     */
    public boolean isTaskRunning(DownloadTask2 task) {
        return runningTasks.containsKey(task);
    }
    /**
     * 获取任务的所有监听listeners
     */
    CopyOnWriteArraySet<DownloadListener> getListeners(
            DownloadTask2 task) {
        // A missing set yields a new empty set that is not stored, so listeners added to it are
        // lost; use addListener.
        return listenerMap.get(task) != null ? listenerMap.get(task) : new CopyOnWriteArraySet<DownloadListener>();
    }
    /**
     * 为该下载任务添加监听listener
     */
    public void addListener(DownloadTask2 task,
                            DownloadListener listener) {
        // Removing then adding moves an existing listener to the end of the set's insertion order;
        // add alone would leave it in place.
        if (listenerMap.get(task) != null) {
            listenerMap.get(task).remove(listener);
            listenerMap.get(task).add(listener);
            Log.d("DownloadTaskManager", task.getFileName() + " addListener ");
        } else {
            // 如果不存在对应的listeners，则创建后并添加该listener
            CopyOnWriteArraySet<DownloadListener> listeners = new CopyOnWriteArraySet<>();
            listenerMap.put(task, listeners);
            listenerMap.get(task).add(listener);
        }
    }

    public void removeListeners(DownloadTask2 task) {
        // Drops the whole set; the start methods and addListener create a new one when needed.
        listenerMap.remove(task);
    }
    /**
     * 删除文件
     */
    public boolean deleteFile(String pathName) {
        File file = new File(pathName);
        return file.exists() && file.delete();
    }

    public boolean isTaskDownloaded(String videoId) {

        // videoId is looked up as a download URL; true only for a FINISHED record whose file at
        // path + '/' + name exists.
        DownloadTask2 task = taskDao.queryDownloadByUrl(videoId);
        if (task != null
                && task.getState() == DownloadState.FINISHED
                && new File(task.getFilePath() + "/" + task.getFileName()).exists()) {
            return true;
        }
        return false;
    }
    public boolean hasTask(String path) {
        return taskDao.queryDownloadByUrl(path) != null;
    }

    public boolean isLocalFileReady(String videoId) {
        // Path and name are joined with no separator, so the file is found only if the stored path
        // ends with one: path /a/ and name b.mp3 give /a/b.mp3.
        DownloadTask2 task = taskDao.queryMp3ByUrlDetail(videoId);
        if (task != null
                && task.getState() == DownloadState.FINISHED
                && new File(task.getFilePath() + task.getFileName()).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string, never null, unless the task is FINISHED and its file exists.
     */
    public String getLocalFilePath(String videoId) {
        DownloadTask2 task = taskDao.queryMp3ByUrlDetail(videoId);
        if (task != null) {
            if(task.getState() == DownloadState.FINISHED) {
                if (new File(task.getFilePath() + task.getFileName()).exists()) {
                    return task.getFilePath() + task.getFileName();
                }
            }
        }
        return "";
    }

    public Context getContext() {
        return context;
    }
}
