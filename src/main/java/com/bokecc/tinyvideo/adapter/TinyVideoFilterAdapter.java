/*
 * Shows a strip of video filters and prepares a tapped filter before announcing it. Binding looks
 * in the filter cache for a zip named from the filter id and the URL's last segment. When that
 * zip's folder exists, binding fills the model's video, mask and effect paths, and extracts again
 * in the background if needed files are missing. A tap, once past a two-second debounce, marks the
 * filter current and either announces it at once or downloads and extracts its zip first. Download
 * callbacks write progress into the model and post to the handler, which refreshes rows and hands
 * the chosen filter to the listener or to EventBus.
 */
package com.bokecc.tinyvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.download.DownloadListener;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.ZipExtractTask;
import com.bokecc.danceshow.widget.VerticalProgressBar;
import com.bokecc.tinyvideo.R;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TinyVideoFilterAdapter extends RecyclerView.Adapter {

    /**
     * Static, so the two-second debounce is shared by every adapter instance and every row: a tap
     * on any filter blocks taps on all others.
     */
    private static long lastClickTime;
    private Context context;
    String tag = "TinyVideoFilterAdapter";
    private List<TinyVideoFilterModel> filters;
    private LayoutInflater inflater;
    /**
     * Paths are formed by appending names directly to this value, as in cachePath + "7_rain.zip"
     * for the zip and cachePath + "7_rain" for its extracted folder.
     */
    String cachePath;

    /**
     * Output folders whose extraction is still running.
     */
    private final Set<String> extracting = new HashSet<>();

    /**
     * Built without a Looper, so it is bound to the thread that constructs the adapter; messages
     * posted from download and extraction callbacks are handled there, which is what lets them
     * touch views. For a what of 1, arg1 carries the filter index.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message redraws all rows first, so a selection also refreshes the highlight
            // and progress display.
            notifyDataSetChanged();
            switch (msg.what) {
                case 1: //成功
                    // What 1 means the filter at arg1 is ready; without a registered listener the
                    // model is posted on the default EventBus instead.
                    if (filterSelectListener != null) {
                        filterSelectListener.onFilterSelected(filters.get(msg.arg1));
                    } else {
                        EventBus.getDefault().post(filters.get(msg.arg1));
                    }
                    break;

                case 2: //更新进度
                    notifyItemChanged(msg.arg1);
                    break;

                case 3: //失败
                    ToastUtils.getInstance().showToast(context, "下载失败，请检查！");
                    break;

                default:
                    break;
            }
        };

    };
    /**
     * Told true when a download starts and false when it finishes or fails, so a caller can show a
     * busy state.
     */
    private LoadingListener loadingListener;

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public interface LoadingListener {
        void onLoadingChanged(boolean isLoading);
    }

    public TinyVideoFilterAdapter(Context context, List<TinyVideoFilterModel> filters) {
        this.context = context;
        this.filters = filters;
        inflater = LayoutInflater.from(context);
        cachePath = FileUtils2.getFilterDir();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_filter_recycler_view, null);
        FilterViewHolder filterViewHolder = new FilterViewHolder(view);
        return filterViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        // Remembered so the click handler knows which filter this row shows at tap time.
        filterViewHolder.position = position;
        final TinyVideoFilterModel model = filters.get(position);
        // Id "0" is the no-filter entry: it always shows the local placeholder image instead of a
        // remote picture.
        if (!TextUtils.isEmpty(model.getPic()) && !model.getId().equals("0")) {
            ImageLoader.loadWithThumbnail(UrlUtils.getImageUrl(filters.get(position).getPic()), filterViewHolder.filterImage,0.3f);
        }

        if (model.getId().equals("0")) {
            ImageLoader.loadWithThumbnail(R.drawable.pic_small_nothing, filterViewHolder.filterImage,0.3f);
        }
        if (!TextUtils.isEmpty(model.getTheme_url())) {
            // The cache name joins the id and the URL's last segment: id "7" with a URL ending in
            // "/rain.zip" gives "7_rain.zip". downloadFilter saves under the same name, so
            // finished downloads are found here on later binds.
            String temps[] = model.getTheme_url().split("/");
            final String in = model.getId() + "_" + temps[temps.length - 1];
            final String out;

            if (!TextUtils.isEmpty(in) && in.contains(".zip")) {
                if (FileUtils2.fileExists(cachePath + in)) {
                    // The extracted folder is the zip path without ".zip", for example "7_rain";
                    // nothing is done unless that folder already exists.
                    out = cachePath + in.replace(".zip", "");

                    if (FileUtils2.dirExists(out)) {
                        final String videoPath = out + "/video.mp4";
                        final String maskPath = out + "/mask.mp4";
                        final String effectPath = out + "/filter.gif";

                        // Compose type "2" needs only the mask, and the effect gif is optional;
                        // other types need both video and mask before any path is set.
                        if (!TextUtils.isEmpty(model.getCompose_type()) && "2".equals(model.getCompose_type())) {
                            if (FileUtils2.fileExists(maskPath)) {
                                model.setMask(maskPath);
                                if (FileUtils2.fileExists(effectPath)) {
                                    model.setEffect(effectPath);
                                }
                            } else if (extracting.add(out)) {
                                TaskExecutor.execute(new ZipExtractTask(cachePath + in, out, new ZipExtractTask.ExtractCallback() {
                                    @Override
                                    public void onFinished(boolean ret) {
                                        Log.i(tag, "getCallback: 解压文件 成功？  " + ret + "    in = " + in + "  out = " + out);
                                        // Removed whatever the result, so a later bind can retry a
                                        // failed extraction; the model is filled only if the
                                        // expected files now exist.
                                        extracting.remove(out);

                                        if (FileUtils2.fileExists(maskPath)) {
                                            model.setMask(maskPath);
                                            if (FileUtils2.fileExists(effectPath)) {
                                                model.setEffect(effectPath);
                                            }
                                        }
                                    }
                                }), new Void[0]);
                            }
                        } else {
                            if (FileUtils2.fileExists(videoPath) && FileUtils2.fileExists(maskPath)) {
                                model.setVideo(videoPath);
                                model.setMask(maskPath);
                                if (FileUtils2.fileExists(effectPath)) {
                                    model.setEffect(effectPath);
                                }
                            } else if (extracting.add(out)) {
                                TaskExecutor.execute(new ZipExtractTask(cachePath + in, out, new ZipExtractTask.ExtractCallback() {
                                    @Override
                                    public void onFinished(boolean ret) {
                                        Log.i(tag, "getCallback: 解压文件 成功？  " + ret + "    in = " + in + "  out = " + out);
                                        extracting.remove(out);

                                        if (FileUtils2.fileExists(videoPath) && FileUtils2.fileExists(maskPath)) {
                                            model.setVideo(videoPath);
                                            model.setMask(maskPath);
                                            if (FileUtils2.fileExists(effectPath)) {
                                                model.setEffect(effectPath);
                                            }
                                        }
                                    }
                                }), new Void[0]);
                            }
                        }
                    }
                }
            }
        }

        filterViewHolder.progressBar.setVisibility(View.GONE);
        filterViewHolder.progressText.setVisibility(View.GONE);
        // -1 marks no download or a failed one, and 100 a finished one; only values in between
        // show the bar, so 42 shows "42%".
        if (model.getProgress() != -1 && model.getProgress() < 100) {
            filterViewHolder.progressBar.setVisibility(View.VISIBLE);
            filterViewHolder.progressText.setVisibility(View.VISIBLE);

            filterViewHolder.progressBar.setProgress(model.getProgress());
            filterViewHolder.progressText.setText(model.getProgress() + "%");
        }

        if (!TextUtils.isEmpty(model.getTitle())) {
            filterViewHolder.titleText.setText(model.getTitle());
        }

        // Row 0 has no remote picture, so its highlight is a swap between the selected and plain
        // placeholder images.
        if (model.isCurrent()) {
            filterViewHolder.currentIcon.setVisibility(View.VISIBLE);
            filterViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.c_ff5374));

            if (position == 0)
                filterViewHolder.filterImage.setImageResource(R.drawable.pic_small_nothing_select);

        } else {
            filterViewHolder.currentIcon.setVisibility(View.INVISIBLE);
            filterViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.c_666666));

            if (position == 0)
                filterViewHolder.filterImage.setImageResource(R.drawable.pic_small_nothing);

        }


    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView filterImage;
        ImageView currentIcon;
        TextView titleText;
        VerticalProgressBar progressBar;
        TextView progressText;
        public int position;

        public FilterViewHolder(View view) {
            super(view);
            filterImage = (ImageView) view.findViewById(R.id.img_filter);
            progressBar = (VerticalProgressBar) view.findViewById(R.id.verticalProgressBar);
            progressText = (TextView) view.findViewById(R.id.tv_progress);
            currentIcon = (ImageView) view.findViewById(R.id.iv_current);
            titleText = (TextView) view.findViewById(R.id.tv_item_title);

            filterImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(tag, "onClick: ------ " + position);
            long nowTime = System.currentTimeMillis();
            // 两秒内的重复点击不处理
            if (nowTime - lastClickTime >= 2000L) {
                lastClickTime = nowTime;
                changeFilter(position,FilterViewHolder.this);
            } else {
                Log.e(tag, "onClick: -------------- " + (nowTime - lastClickTime));
            }

        }
    }

    /**
     * 高亮当前滤镜
     */
    private void updateCurrent(int position) {
        // Leaves exactly one filter current when position is in range; an out-of-range position
        // clears them all.
        for (int i = 0; i < filters.size(); i++) {
            if (i == position) {
                filters.get(position).setCurrent(true);
            } else {
                filters.get(i).setCurrent(false);
            }
        }
    }

    /**
     * The filter is selected at once when it is the "0" entry or already has both video and mask.
     * A filter with a mask but no video, such as an extracted compose-type "2" filter, is also
     * selected at once. A filter with no mask is downloaded if the network is up; offline, only
     * the highlight changes.
     */
    public void changeFilter(int position,FilterViewHolder viewHolder){
        Log.d(tag, "changeFilter: ------  position = " + position + "    viewHolder is null  = " + (viewHolder == null));
        updateCurrent(position);
        // The highlight is redrawn before any download so the row shows as current while it loads.
        notifyDataSetChanged();
        if (!filters.get(position).getId().equals("0") && (TextUtils.isEmpty(filters.get(position).getVideo()) || TextUtils.isEmpty(filters.get(position).getMask()))) {
            if (!TextUtils.isEmpty(filters.get(position).getMask())) {
                Message message = new Message();
                message.what = 1;
                message.arg1 = position;
                handler.sendMessage(message);
            } else {
                if (checkNetwork()) {
                    if (viewHolder != null) {
                        // The tapped row shows 0% straight away instead of waiting for the first
                        // progress callback; the null check lets callers pass no holder.
                        resetProgress(viewHolder);
                    }
                    downloadFilter(filters.get(position).getTheme_url(), position, filters.get(position).getId());
                }
            }
        } else {
            Message message = new Message();
            message.what = 1;
            message.arg1 = position;
            handler.sendMessage(message);
        }
    }

    private void resetProgress(FilterViewHolder viewHolder) {
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.progressText.setVisibility(View.VISIBLE);

        viewHolder.progressBar.setProgress(0);
        viewHolder.progressText.setText("0%");
    }

    public boolean checkNetwork() {
        boolean ret = false;
        // When offline, a notice dialog with an empty button handler is shown and false is
        // returned, so the caller skips the download.
        if (!NetWorkHelper.isNetworkAvailable(context)) {
            DialogHelper.createGeneralDialog(context, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                }
            }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * 下载滤镜压缩包，完成后解压
     */
    private void downloadFilter(String url, int position, String id) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Any earlier record for the same download URL is removed first so the new task starts
        // from a fresh record.
        DownloadTask2 oldTask = DownloadTaskManager.getInstance(context).getTaskById(UrlUtils.getDownloadUrl(url));
        if (oldTask != null) {
            DownloadTaskManager.getInstance(context).deleteTaskRecord(oldTask);
        }

        String temps[] = url.split("/");
        // This is the same name that onBindViewHolder looks for, so the two must change together.
        String title = id + "_" + temps[temps.length - 1];
        DownloadTask2 task = new DownloadTask2(UrlUtils.getDownloadUrl(url), cachePath, title, title, null, "", "");

        if (DownloadTaskManager.getInstance(context).isTaskRunning(task)) {
            DownloadTaskManager.getInstance(context).deleteTaskRecord(task);
        }
        // The listener is attached after the task starts; it carries the position so callbacks
        // update the right model.
        DownloadTaskManager.getInstance(context).startTask(task, true);
        DownloadTaskManager.getInstance(context).addListener(task, new FilterDownloadCallback(task, position));
    }

    /**
     * One instance is made per started download, and every callback writes into filters at its
     * saved position, so the list must not be reordered while the download runs.
     */
    class FilterDownloadCallback implements DownloadListener {
        private DownloadTask2 task;
        private int position;

        public FilterDownloadCallback(DownloadTask2 task, int position) {
            this.task = task;
            this.position = position;
        }

        @Override
        public void onDownloadFinish(String arg0) {
            if (loadingListener != null) {
                loadingListener.onLoadingChanged(false);
            }
            // The task record is marked finished at full size, and the model is set to 100 so the
            // progress bar hides on the next bind.
            task.setState(DownloadState.FINISHED);
            task.setDownloadedSize(task.getTotalSize());
            task.setProgress(100);

            filters.get(position).setProgress(100);
            Message msgUpdate = handler.obtainMessage();
            msgUpdate.what = 2;
            msgUpdate.arg1 = position;
            handler.sendEmptyMessage(2);

            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // This runs on the UI thread through the Activity, so context must be an
                    // Activity. Only zip files are extracted, into the file path without ".zip",
                    // the same folder onBindViewHolder checks.
                    if (task.getFileName().contains(".zip")) {
                        TaskExecutor.execute(new ZipExtractTask(task.getFilePath() + task.getFileName(), task.getFilePath() + task.getFileName().replace(".zip", ""), new ZipExtractTask.ExtractCallback() {
                            @Override
                            public void onFinished(boolean ret) {
                                Log.d(tag, "getCallback: 解压文件 成功？  " + ret);
                                // A failed extraction sets no paths and shows the failure toast,
                                // so the mask stays empty and the next tap downloads again.
                                if (!ret) {
                                    handler.sendEmptyMessage(3);
                                    return;
                                }
                                String url = task.getUrl();
                                Log.d(tag, "getCallback: --  task.getUrl() = " + url);
                                Message message = new Message();
                                message.what = 1;
                                message.arg1 = position;
                                // All three paths are set without checking that the files exist;
                                // the model is then announced as selected through message 1.
                                filters.get(position).setVideo(task.getFilePath() + task.getFileName().replace(".zip", "") + "/video.mp4");
                                filters.get(position).setMask(task.getFilePath() + task.getFileName().replace(".zip", "") + "/mask.mp4");
                                filters.get(position).setEffect(task.getFilePath() + task.getFileName().replace(".zip", "") + "/filter.gif");
                                handler.sendMessage(message);
                            }
                        }), new Void[0]);
                    }
                    // The record is deleted once the extraction is handed to TaskExecutor, whether
                    // or not the file was a zip.
                    DownloadTaskManager.getInstance(context).deleteTaskRecord(task);
                }
            });

        }

        @Override
        public void onDownloadStart() {
            if (loadingListener != null) {
                loadingListener.onLoadingChanged(true);
            }
            task.setState(DownloadState.INITIALIZE);
            filters.get(position).setProgress(0);
            Message msgUpdate = handler.obtainMessage();
            msgUpdate.what = 2;
            msgUpdate.arg1 = position;
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onDownloadPause() {
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            if (loadingListener != null) {
                loadingListener.onLoadingChanged(false);
            }
            task.setState(DownloadState.FAILED);
            // The partial file is removed and the model set to -1, hiding the bar and leaving the
            // mask empty so a later tap downloads again.
            FileUtils2.deleteFile(task.getFilePath() + task.getFileName()); // 下载失败删除未下载完的文件
            DownloadTaskManager.getInstance(context).cancelAndDeleteTask(task);

            filters.get(position).setProgress(-1);
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onDownloadProgress(long current, long total, long speed) {
            task.setState(DownloadState.DOWNLOADING);
            task.setDownloadedSize(current);
            task.setTotalSize(total);
            // The percentage is computed in long arithmetic before the int cast: 512 of 2048 bytes
            // gives 51200 / 2048 = 25.
            task.setProgress((int) (current * 100 / total));
            task.setSpeed((int) speed);
            Log.d(tag, "percent : " + current * 100 / total);
            filters.get(position).setProgress((int) (current * 100 / total));
            Message msgDownload = handler.obtainMessage();
            msgDownload.what = 2;
            msgDownload.arg1 = position;
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * When set, selected filters go here instead of onto EventBus.
     */
    private FilterSelectListener filterSelectListener;

    public void setFilterSelectListener(FilterSelectListener filterSelectListener) {
        this.filterSelectListener = filterSelectListener;
    }

    public interface FilterSelectListener {
        void onFilterSelected(TinyVideoFilterModel filterModel);
    }


}
