/*
 * Binds a list of effect models to RecyclerView rows, downloads an entry's effect archive on tap
 * when it has none, and applies it once it is ready. A tap goes through changeFilter, which marks
 * one model current and then either starts downloadSticker or posts message 1 to the handler.
 * DownloadCallback writes progress into the shared models and posts message 2 so the row is
 * rebound. When the download finishes, it stores the effect path and posts message 1. The handler
 * passes the chosen model to the FilterSelectListener or, failing that, posts it on EventBus. The
 * current flag, the progress and the effect path are all kept on the models, so each rebind reads
 * the row's whole state from them.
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
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.ZipExtractTask;
import com.bokecc.danceshow.widget.VerticalProgressBar;
import com.bokecc.tinyvideo.R;
import com.bokecc.basic.rpc.RpcHelper;
import com.ixdatia.datasdk.model.TinyVideoStickerModel;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class TinyVideoFilterAdapter2 extends RecyclerView.Adapter {

    private Context context;

    /**
     * Shared with the caller and changed in place: markCurrent, the download callbacks and
     * onBindViewHolder all set current, progress or effect on these models.
     */
    private List<TinyVideoStickerModel> stickers;

    private LayoutInflater inflater;
    private ProgressStateListener stateListener;

    /**
     * Folder where archives are saved. Paths are built by appending a file name straight to it,
     * with no separator added.
     */
    String downloadDir;
    String TAG = "TinyVideoFilterAdapter";
    /**
     * Time of the last accepted tap in milliseconds, shared by all view holders for the one-second
     * debounce in onClick.
     */
    private long lastClickTime = 0;
    private FilterSelectListener filterListener;
    /**
     * 当前被选中的 item
     */
    private int selectedPosition = 0;

    public TinyVideoFilterAdapter2(Context context, List<TinyVideoStickerModel> stickers) {
        this.context      = context;
        this.stickers     = stickers;
        this.inflater     = LayoutInflater.from(context);
        downloadDir = FileUtils2.getTinyVideoEffectDir();
    }

    public void setStateListener(ProgressStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_filter_recycler_view, null);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder holder1 = (FilterViewHolder) holder;
        // Stored for the click handler, which reads this value instead of asking for the adapter
        // position.
        holder1.position = position;
        TinyVideoStickerModel stickerModel = stickers.get(position);

        // Id "0" marks the no-effect entry, which gets a local placeholder image instead of a
        // remote picture.
        if (!TextUtils.isEmpty(stickerModel.getPic()) && !stickerModel.getId().equals("0")) {
            ImageLoader.loadImage(UrlUtils.getImageUrl(stickerModel.getPic()), holder1.imageView, .3f);
        }
        if (stickerModel.getId().equals("0")) {
            ImageLoader.loadImageResource(R.drawable.pic_small_nothing, holder1.imageView, .3f);
        }
        if (!TextUtils.isEmpty(stickerModel.getTheme_url())) {
            String[] split = stickerModel.getTheme_url().split("/");
            // Same naming as downloadSticker: id "12" with a theme URL ending in "b.zip" gives
            // "12_b.zip", so a file downloaded earlier is found and its path is restored as the
            // effect.
            String name = stickerModel.getId() + "_" + split[split.length - 1];
            if (!TextUtils.isEmpty(name) && name.contains(".zip")) {
                if (FileUtils2.isFileExist(downloadDir + name)) {
                    stickerModel.setEffect(downloadDir + name);
                }
            }
        }
        LogUtils.log(TAG, "onBindViewHolder percent == " + stickerModel.getProgress() + " position== " + position);
        // Hidden first because holders are recycled. It is shown again only for progress 0 to 99,
        // while -1 (failed) and 100 (done) keep it hidden.
        holder1.progressBar.setVisibility(View.GONE);
        holder1.progressText.setVisibility(View.GONE);
        if (stickerModel.getProgress() != -1 && stickerModel.getProgress() < 100) {
            holder1.progressBar.setVisibility(View.VISIBLE);
            holder1.progressText.setVisibility(View.VISIBLE);
            holder1.progressBar.setProgress(stickerModel.getProgress());
            holder1.progressText.setText(stickerModel.getProgress() + "%");
        }
        if (!TextUtils.isEmpty(stickerModel.getTitle())) {
            holder1.titleView.setText(stickerModel.getTitle());
        }
        String path = RpcHelper.getBaseUrl() + stickerModel.getPic();
        if (stickerModel.isCurrent()) {
            holder1.currentIcon.setVisibility(View.VISIBLE);
            holder1.titleView.setTextColor(context.getResources().getColor(R.color.c_ff5374));
            // Row 0 always shows the placeholder drawable, in its selected or plain form,
            // overriding any picture loaded above.
            if (position == 0) {
                holder1.imageView.setImageResource(R.drawable.pic_small_nothing_select);
            }
        } else {
            holder1.currentIcon.setVisibility(View.INVISIBLE);
            holder1.titleView.setTextColor(context.getResources().getColor(R.color.c_666666));
            if (position == 0) {
                holder1.imageView.setImageResource(R.drawable.pic_small_nothing);
            }
        }

    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    //修改列表当前选中
    private void markCurrent(int position) {
        // Leaves exactly one model current when position is in range; an out-of-range position
        // clears all of them.
        for (int i = 0; i < stickers.size(); i++) {
            if (i == position) {
                stickers.get(position).setCurrent(true);
            } else {
                stickers.get(i).setCurrent(false);
            }
        }
    }

    /**
     * 点击item改变滤镜
     *
     * @param position 当前位置
     * @param holder
     */
    public void changeFilter(int position, final FilterViewHolder holder) {
        Log.d(TAG, "changeFilter: ------  position = " + position + "    viewHolder is null  = " + (holder == null));
        markCurrent(position);
        // Full refresh so that the previously current row also loses its highlight.
        notifyDataSetChanged();
        // A download is needed only for a real entry (id not "0") whose effect path is still
        // empty. When offline, the dialog is shown and nothing is applied, though the row stays
        // marked current.
        if (!stickers.get(position).getId().equals("0") && TextUtils.isEmpty(stickers.get(position).getEffect())) {
            //没下载就去下载
            if (isNetworkAvailable()) {
                // holder may be null; in that case the 0% state appears only once DownloadCallback
                // posts a refresh.
                if (holder != null) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(0);
                    holder.progressText.setText("0%");
                }
                downloadSticker(stickers.get(position).getTheme_url(), position, stickers.get(position).getId());
            }
        } else {
            //交给 handler 切换滤镜
            Message message = new Message();
            message.what = 1;
            message.arg1 = position;
            handler.sendMessage(message);
        }
    }

    /**
     * Created with no Looper, so it runs on the thread that constructs the adapter, and download
     * callbacks route their list updates through it. Codes: 1 applies the model at arg1, 2 rebinds
     * that row, and 3 shows the failure toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (filterListener != null && selectedPosition == msg.arg1) {
                        filterListener.onFilterSelected(stickers.get(msg.arg1));
                    } else {
                        EventBus.getDefault().post(stickers.get(msg.arg1));
                    }
                    break;
                case 2:
                    notifyItemChanged(msg.arg1);
                    break;
                case 3: //文件下载失败
                    ToastUtils.getInstance().showToast(context, "下载失败，请检查！");
                    break;
            }
        }
    };

    public boolean isNetworkAvailable() {

        // Returns false when offline, after opening a notice dialog whose single button does
        // nothing but close it.
        boolean isNetwork = true;
        if (!NetWorkHelper.isNetworkAvailable(context)) {
            isNetwork = false;
            DialogHelper.createGeneralDialog(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, (DialogInterface.OnClickListener) null, "提示", "请确认你的网络是否连接？", "知道了", "");
        }
        return isNetwork;
    }

    /**
     * Listener for one download, tied to the adapter position captured when the download started.
     * Each state change is written into that position's model and followed by message 2 so the row
     * redraws.
     */
    class DownloadCallback implements DownloadListener {
        private DownloadTask2 task;

        private int position;

        public DownloadCallback(DownloadTask2 task, int position) {
            this.task = task;
            this.position = position;
        }

        @Override
        public void onDownloadFinish(String fileName) {
            if (stateListener != null) {
                stateListener.onLoadingChanged(false);
            }
            task.setState(DownloadState.FINISHED);
            task.setDownloadedSize(task.getTotalSize());
            task.setProgress(100);
            // Progress 100 hides the row's bar on the next bind.
            stickers.get(position).setProgress(100);
            Message progress = handler.obtainMessage();
            progress.what = 2;
            progress.arg1 = position;
            handler.sendMessage(progress);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (task.getFileName().contains(".zip")) {
                        String type = stickers.get(position).getType();
                        // Types "0" and "2" use the zip path as the effect directly, and type "1"
                        // is extracted first. Any other type gets no effect, and nothing is
                        // applied.
                        switch (type) {
                            case "0":
                            case "2":
                                Message message = new Message();
                                message.what = 1;
                                message.arg1 = position;
                                stickers.get(position).setEffect(task.getFilePath() + task.getFileName());
                                handler.sendMessage(message);
                                break;
                            case "1"://先解压再切换
                                // Extracts "12_b.zip" into "12_b" in the same directory. The
                                // effect is set to the zip path only when extraction succeeds.
                                TaskExecutor.execute(new ZipExtractTask(task.getFilePath() + task.getFileName(), task.getFilePath() + task.getFileName().replace(".zip", ""), new ZipExtractTask.ExtractCallback() {
                                    @Override
                                    public void onFinished(boolean success) {
                                        Log.d(TAG, "getCallback: 解压文件 成功？  " + success);
                                        if (!success) {
                                            FileUtils2.deleteFile(task.getFilePath() + task.getFileName());
                                            handler.sendEmptyMessage(3);
                                            return;
                                        }
                                        String url = task.getUrl();
                                        Log.d(TAG, "getCallback: --  task.getUrl() = " + url);
                                        Message message = new Message();
                                        message.what = 1;
                                        message.arg1 = position;
                                        stickers.get(position).setEffect(task.getFilePath() + task.getFileName());
                                        handler.sendMessage(message);
                                    }
                                }));
                                break;
                        }
                    }
                    // Runs for every finished archive. For type "1" this happens before extraction
                    // ends, because the extraction runs on TaskExecutor.
                    DownloadTaskManager.getInstance(context).deleteTaskRecord(task);
                }
            });
        }

        @Override
        public void onDownloadStart() {
            if (stateListener != null) {
                stateListener.onLoadingChanged(true);
            }
            task.setState(DownloadState.INITIALIZE);
            // Resetting progress to 0 makes the bar appear at 0% on the next bind.
            stickers.get(position).setProgress(0);
            Message message = handler.obtainMessage();
            message.what = 2;
            message.arg1 = position;
            handler.sendMessage(message);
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
            if (stateListener != null) {
                stateListener.onLoadingChanged(false);
            }
            task.setState(DownloadState.FAILED);
            // Removes the partial file so that onBindViewHolder cannot take it for a finished
            // download and set it as the effect.
            FileUtils2.deleteFile(task.getFilePath() + task.getFileName());
            DownloadTaskManager.getInstance(context).cancelAndDeleteTask(task);
            // -1 hides the row's bar on rebind, and because the effect stays empty, the next tap
            // downloads again.
            stickers.get(position).setProgress(-1);
            Message progress = handler.obtainMessage();
            progress.what = 2;
            progress.arg1 = position;
            handler.sendMessage(progress);
            handler.sendEmptyMessage(3);

        }

        @Override
        public void onDownloadProgress(long downloadSize, long totalSize, long speed) {
            task.setState(DownloadState.DOWNLOADING);
            task.setDownloadedSize(downloadSize);
            task.setTotalSize(totalSize);
            // Integer percent: 512 of 2048 bytes gives 51200 / 2048 = 25. Long arithmetic keeps
            // the multiplication from overflowing int on large files.
            task.setProgress((int) (downloadSize * 100 / totalSize));
            task.setSpeed((int) speed);
            Log.d(TAG, "onDownloadProgress percent : " + (downloadSize * 100 / totalSize) + " position =" + position);
            stickers.get(position).setProgress((int) (downloadSize * 100 / totalSize));
            Message progress = handler.obtainMessage();
            progress.what = 2;
            progress.arg1 = position;
            handler.sendMessage(progress);
        }
    }

    /**
     * 下载网络文件
     *
     * @param url
     * @param position
     * @param id
     */
    private void downloadSticker(String url, final int position, String id) {
        // With an empty URL nothing starts, so no callback ever arrives for that tap.
        if (!TextUtils.isEmpty(url)) {
            // Tasks are looked up by full URL, so any stale record for the same URL is dropped
            // before a fresh task is built.
            DownloadTask2 savedTask = DownloadTaskManager.getInstance(context).getTaskById(UrlUtils.getFullUrl(url));
            if (savedTask != null) {
                DownloadTaskManager.getInstance(context).deleteTaskRecord(savedTask);
            }
            String[] split = url.split("/");
            // Must match the name built in onBindViewHolder, or later binds would not find the
            // finished file.
            String name = id + "_" + split[split.length - 1];
            DownloadTask2 task = new DownloadTask2(UrlUtils.getFullUrl(url), downloadDir, name, name, null, "", "");

            if (DownloadTaskManager.getInstance(context).isTaskRunning(task)) {
                DownloadTaskManager.getInstance(context).deleteTaskRecord(task);
            }
            DownloadTaskManager.getInstance(context).startTask(task, true);
            DownloadTaskManager.getInstance(context).addListener(task, new DownloadCallback(task, position));
        }
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        ImageView imageView;
        VerticalProgressBar progressBar;
        TextView progressText;
        ImageView currentIcon;
        TextView titleView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_filter);
            progressBar = itemView.findViewById(R.id.verticalProgressBar);
            progressText = itemView.findViewById(R.id.tv_progress);
            currentIcon = itemView.findViewById(R.id.iv_current);
            titleView = itemView.findViewById(R.id.tv_item_title);

            // Only the image reacts to taps, not the whole row.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: ------ " + position);
            long curClickTime = System.currentTimeMillis();
            // Accepts a tap when at least 1000 ms have passed since the last accepted one, or when
            // the clock went backwards. With the last tap at 5000, a tap at 5600 is ignored and a
            // tap at 6000 is accepted.
            if (curClickTime < lastClickTime || (curClickTime - lastClickTime) >= 1000) {
                lastClickTime = curClickTime;
                selectedPosition = position;
                changeFilter(position, this);
            } else {
                Log.e(TAG, "onClick: -------------- " + (curClickTime - lastClickTime));
            }
        }
    }


    /**
     * 下载状态回调
     */
    public interface ProgressStateListener {
        /**
         * Called with true when a download starts and with false when it finishes or fails.
         */
        public void onLoadingChanged(boolean loading);
    }


    /**
     * Receives the model to apply when its position is still the last one tapped.
     */
    public interface FilterSelectListener {
        void onFilterSelected(TinyVideoStickerModel filter);
    }

    public void setFilterListener(FilterSelectListener listener) {
        filterListener = listener;
    }
}
