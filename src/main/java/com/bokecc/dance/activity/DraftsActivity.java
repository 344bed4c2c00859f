/*
 * Lists video draft files from a drafts directory, grouped by day. It lets the user select and
 * delete drafts along with their companion files, and passes a chosen "smallvideo" draft to the
 * send screen. onResume refills the shared mFileModes list through loadDrafts. The inner
 * DraftsAdapter reads that same list, and its notifyDataSetChanged reports emptiness, which shows
 * or hides the dustbin icon, and pushes the checked count to DraftsDialog. The dustbin enters edit
 * mode and cancel leaves it; edit mode shows the dialog, whose callbacks check, uncheck or delete
 * entries. A draft's settings come from a hidden .txt JSON beside the video when it exists, or
 * else from the "--" separated fields of its file name.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aliyun.common.utils.FileUtils;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.NetworkUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.OnToggleListener;
import com.bokecc.dance.views.DraftsDialog;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.activity.TinyVideoFilterUtils;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.FirstTakeTinyVideoSrcModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DraftsActivity extends BaseActivity {
    /**
     * Epoch-millisecond cutoff that checkFileSource compares with a draft file's lastModified
     * value.
     */
    public static final long DIFF_TIME = 1509465600000l;
    public static final long DIFF_TIME_NEW = 1520179200000l;
    public static final String TYPE_DEFAULT = "-1";
    public static final String TYPE_FRONT_FILTER = "1";
    public static final String TYPE_BACK_FILTER = "2";

    @BindView(R.id.ivback)
    protected ImageView mIvBack;
    @BindView(R.id.tv_back)
    protected TextView mTvBack;
    @BindView(R.id.ivfinish)
    protected ImageView mIvFinish;
    @BindView(R.id.tvfinish)
    protected TextView mTvFinish;
    @BindView(com.ixdatia.libijk.R.id.title)
    protected TextView mTvTitle;
    @BindView(com.bokecc.dance.R.id.tv_alert)
    protected TextView mTvAlert;

    /**
     * Resolved once, when the activity is constructed. It seeds currFile and supplies the path
     * shown in the address text.
     */
    private final File mDraftsDir = new File(FileUtils2.getDraftsDir());
    private PullToRefreshListView mListView;
    private DraftsAdapter mAdapter;
    private DraftsDialog mSelectDialog;
    private View mFooterView;
    private View mEmptyView;
    /**
     * Written only by resolveDownloadId. When no download task matches, it keeps whatever value an
     * earlier lookup left.
     */
    private String mSourceId = "";
    private TextView mTvAddress;
    public File currFile; // directory whose drafts are listed
    /**
     * Separator between the fields packed into a draft file name. For example, "a--b--c.mp4"
     * splits into "a", "b" and "c.mp4", which is why later fields strip ".mp4". The value has no
     * regex metacharacters, so String.split treats it literally.
     */
    public static final String KEY = "--";
    /**
     * Shared by the activity and DraftsAdapter. onDelete swaps in a new list through setData, so
     * code must read the field each time rather than keep a reference to the old list.
     */
    private List<com.bokecc.dance.models.FileMode> mFileModes = new ArrayList<com.bokecc.dance.models.FileMode>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.activity_drafts);
        ButterKnife.bind(this);
        // loadDrafts scans currFile, not mDraftsDir, so pointing currFile elsewhere changes which
        // directory is listed.
        currFile = mDraftsDir;
        // initViews must run before initList and the first loadDrafts. The adapter's
        // notifyDataSetChanged calls into mSelectDialog, and setEditMode uses mFooterView.
        initViews();
        initList();
        initAddressView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not just in onCreate, picks up drafts added or removed while
        // another screen was in front.
        loadDrafts();
    }

    private void initViews() {
        mIvFinish.setImageResource(com.bokecc.dance.R.drawable.icon_dustbin);
        mTvFinish.setText(com.bokecc.dance.R.string.cancel);
        mTvFinish.setVisibility(View.GONE);
        // INVISIBLE keeps the icon's space in the title bar. The toggle listener in initList makes
        // it visible once the adapter reports a non-empty list.
        mIvFinish.setVisibility(View.INVISIBLE);
        mIvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(true);
            }
        });
        mTvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditMode(false);
            }
        });

        // The text back button replaces the icon one; both simply finish the activity.
        mTvBack.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.GONE);
        mTvTitle.setText(com.bokecc.dance.R.string.text_drafts_title);
        mTvTitle.setVisibility(View.VISIBLE);

        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The dialog callbacks all work on mFileModes. Each notifyDataSetChanged goes through the
        // adapter override, which recounts checked entries and passes the count back to this
        // dialog.
        mSelectDialog = new DraftsDialog(this, new DraftsDialog.DraftsDialogListener() {
            @Override
            public void onSelectAll() {
                for (com.bokecc.dance.models.FileMode fileMode : mFileModes) {
                    fileMode.setChecked(true);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDeselectAll() {
                for (com.bokecc.dance.models.FileMode fileMode : mFileModes) {
                    fileMode.setChecked(false);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDelete() {
                // Unchecked entries are collected into a new list, and checked ones have their
                // files removed. setData must run before setEditMode(false), because leaving edit
                // mode clears the check flags of whatever list is current. loadDrafts then
                // rebuilds the list from disk. The success toast appears only when at least one
                // entry was checked.
                ArrayList<com.bokecc.dance.models.FileMode> lastFileModes = new ArrayList<>();
                boolean hasSelection = false;
                for (com.bokecc.dance.models.FileMode fileMode : mFileModes) {
                    if (fileMode.isChecked()){
                        deleteDraft(fileMode);
                        hasSelection = true;
                    } else {
                        lastFileModes.add(fileMode);
                    }
                }
                mAdapter.setData(lastFileModes);
                // notifyDataSetInvalidated does not go through the adapter's notifyDataSetChanged
                // override. The selected count is refreshed later, when setEditMode(false)
                // notifies.
                mAdapter.notifyDataSetInvalidated();
                if (hasSelection)
                    ToastUtils.getInstance().show(getString(com.bokecc.dance.R.string.text_del_success), Toast.LENGTH_SHORT);
                setEditMode(false);
                loadDrafts();
            }
        });


        // A blank spacer row whose height is footer_padding_height. setEditMode adds it to the
        // list when edit mode starts and removes it when edit mode ends.
        mFooterView = new View(this);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(com.bokecc.dance.R.dimen.footer_padding_height)));

    }

    /**
     * Removes the listed file and then its companions, all derived by string replacement on the
     * path. For /d/filter_smallvideo--a.mp4, the derived paths are /d/smallvideo--a.mp4 (the
     * unfiltered video), /d/smallvideo--a.jpg (the cover), /d/.smallvideo--a.txt (the settings)
     * and "smallvideo--a.jpg" inside the drafts cover directory.
     */
    private void deleteDraft(com.bokecc.dance.models.FileMode fileMode) {
        FileUtils2.deleteFile(fileMode.file.getAbsolutePath());
        String name = fileMode.file.getName();
        if (!TextUtils.isEmpty(name) && name.contains("smallvideo")) {
            String mFilterPath = fileMode.file.getAbsolutePath().replace("filter_", "");
            String mCoverPath = mFilterPath.replace(".mp4", ".jpg");
            String mDetailPath = mFilterPath.replace(".mp4", ".txt").replace("smallvideo", ".smallvideo");
            FileUtils2.deleteFile(mFilterPath);
            FileUtils2.deleteFile(mCoverPath);
            FileUtils2.deleteFile(mDetailPath);
            FileUtils2.deleteFile(FileUtils2.getDraftsCoverDir() + name.replace(".mp4", ".jpg").replace("filter_", ""));
            // When the listed file is the unfiltered one, its filtered copy is deleted too. For
            // example, smallvideo--a.mp4 leads to filter_smallvideo--a.mp4.
            if (!name.contains("filter_smallvideo"))
                FileUtils2.deleteFile(fileMode.file.getAbsolutePath().replace("smallvideo", "filter_smallvideo"));
        }
        // Deletes a matching audio file built from the first two name fields. "v--m--x.mp4" gives
        // parent/v--m.m4a. A two-field name "v--m.mp4" keeps the extension in field one and gives
        // v--m.mp4.m4a.
        String fileName = fileMode.file.getName();
        String[] strings = fileName.split(KEY);
        if (strings.length > 1) {
            String mp3ID = strings[1];
            String videoID = strings[0];
            String mp3Path = fileMode.file.getParent() + "/" + videoID + KEY + mp3ID + ".m4a";
            if (FileUtils2.isFileExists(mp3Path)) {
                FileUtils2.deleteFile(mp3Path);
            }
        }
    }

    /**
     * Entering edit mode swaps the dustbin icon for the cancel text, shows row checkboxes, shows
     * the dialog anchored to the list and appends the spacer. Leaving edit mode reverses each
     * step, and the adapter clears every check flag.
     */
    private void setEditMode(boolean isEditMode) {
        if (isEditMode) {
            mIvFinish.setVisibility(View.GONE);
            mTvFinish.setVisibility(View.VISIBLE);
            mAdapter.setEditMode(true);
            mSelectDialog.show(mListView);
            mListView.getRefreshableView().addFooterView(mFooterView);
        } else {
            mTvFinish.setVisibility(View.GONE);
            mIvFinish.setVisibility(View.VISIBLE);
            mAdapter.setEditMode(false);
            mSelectDialog.dismiss();
            mListView.getRefreshableView().removeFooterView(mFooterView);
        }

    }

    /**
     * The address view stays hidden but still receives the drafts path.
     */
    private void initAddressView() {
        mTvAddress = (TextView) findViewById(com.bokecc.dance.R.id.tv_address);
        mTvAddress.setVisibility(View.GONE);
        fillDraftsPath();
    }

    private void fillDraftsPath() {
        mTvAddress.setText(mDraftsDir.getAbsolutePath());
    }

    /**
     * Pull-to-refresh is disabled, so the widget acts as a plain list. The adapter's toggle
     * listener is installed right after the adapter is created, because the override calls it on
     * every notify.
     */
    private void initList() {
        mListView = findViewById(com.bokecc.dance.R.id.listView);
        mAdapter = new DraftsAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter.setListener(new OnToggleListener() {
            @Override
            public void onToggle(boolean state) {
                // outside edit mode, the delete button is shown only when there are drafts
                if (mTvFinish.getVisibility() != View.VISIBLE) {
                    if (state) {
                        mIvFinish.setVisibility(View.INVISIBLE);
                    } else {
                        mIvFinish.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions arrive one higher than the matching index in mFileModes, hence
                // position - 1. Small videos open the send flow. Other names are split into
                // fields, and a bad or empty time field leaves time at -1. For example,
                // "v--m--7--12.mp4" gives tpCreateId "7" and time 12.
                if (position - 1 < mFileModes.size() && isValidFile(mFileModes.get(position - 1).file)) {
                    if (isSmallVideo(mFileModes.get(position - 1).file.getName())) {
                        parseSmallVideo(mFileModes.get(position - 1).file);
                    } else {
                        String filename = mFileModes.get(position - 1).file.getName();
                        String[] strings = filename.split(KEY);

                        String videoPath = strings[0];

                        String tpCreateId = "";
                        if (strings.length > 2) {
                            tpCreateId = strings[2].replace(".mp4", "");
                        }
                        int time = -1;
                        if (strings.length > 3) {
                            String timeTemp = strings[3].replace(".mp4", "");
                            if (!TextUtils.isEmpty(timeTemp)) {
                                try {
                                    time = Integer.valueOf(timeTemp);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        String mp3Name = "";
                        if (strings.length > 4) {
                            mp3Name = strings[4].replace(".mp4", "");
                        }
                        String tpImgName = "";
                        if (strings.length > 5) {
                            tpImgName = strings[5].replace(".mp4", "");
                        }
                    }
                }
            }
        });

        // Inflated with attachToRoot false and installed as the list's empty view by
        // bindEmptyView. Its record button opens tiny-video recording with "4" when the network is
        // connected, or shows a toast otherwise. In both cases it closes this screen.
        mEmptyView = getLayoutInflater().inflate(com.bokecc.dance.R.layout.layout_drafts_activity_empty, mListView, false);
        mEmptyView.findViewById(com.bokecc.dance.R.id.tv_to_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected()) {
                    IntentUtils.openTinyVideo(activity, "4");
                } else {
                    ToastUtils.getInstance().show("\u62cd\u5c0f\u89c6\u9891");
                }
                finish();
            }
        });
        bindEmptyView();
    }

    /**
     * Clears the list first, so a missing or empty directory leaves it empty. An empty list makes
     * the adapter hide the dustbin, and the alert text is hidden as well.
     */
    private void loadDrafts() {
        mFileModes.clear();

        if (currFile.listFiles() != null && currFile.listFiles().length > 0) {
            mTvAlert.setVisibility(View.VISIBLE);

            File[] files = currFile.listFiles();
            for (File file : files) {
                // Companion files are skipped by substring match anywhere in the name, not only at
                // the end. "clip.jpg.mp4" is skipped as well.
                if (file.getName().contains(".m4a") || file.getName().contains(".aac") || file.getName().contains(".txt")
                        || file.getName().contains(".jpg")) {
                    continue;
                }
                if (isValidFile(file)) {
                    // a filtered copy replaces the unfiltered video in the list
                    if (file.getName().contains("smallvideo")) {
                        String filterPath = file.getAbsolutePath().replace("smallvideo", "filter_smallvideo");
                        File filterFile = new File(filterPath);
                        if (filterFile.exists())
                            continue;
                    }
                    com.bokecc.dance.models.FileMode fileMode = new com.bokecc.dance.models.FileMode();
                    fileMode.lasttime = file.lastModified();
                    fileMode.file = file;
                    mFileModes.add(fileMode);
                }
            }

            // After sorting, the first entry of each new day is marked for a top margin, as
            // decided by DateUtils.isSameDay, and becomes the start of the next group. The first
            // entry never gets a margin. An entry with lastModified 0 leaves lasttime at 0, so the
            // next entry restarts the grouping.
            Collections.sort(mFileModes);
            // Example: sorted entries on days A, A, B, B, C. The first entry sets lasttime to A,
            // the third marks a margin and moves lasttime to B, and the fifth marks a margin for
            // C. Each load creates fresh FileMode objects, so no stale margin flag carries over.
            long lasttime = 0;
            for (com.bokecc.dance.models.FileMode fileMode : mFileModes) {
                if (lasttime == 0) {
                    lasttime = fileMode.lasttime;
                }
                boolean isSameDay = DateUtils.isSameDay(lasttime, fileMode.lasttime);
                if (!isSameDay) {
                    fileMode.setShowMargin(true);
                    lasttime = fileMode.lasttime;
                }
            }
            // Besides redrawing rows, the override reports emptiness to the toggle listener and
            // refreshes the dialog's selected count.
            mAdapter.notifyDataSetChanged();
        } else {
            mTvAlert.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * An inner class so it can read the activity's mFileModes, mSelectDialog and helper methods
     * directly. It keeps no copy of the data.
     */
    private class DraftsAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private boolean mEditMode;
        private OnToggleListener mListener;

        public DraftsAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        /**
         * Replaces the activity's list without notifying; the caller must trigger a refresh
         * afterwards.
         */
        public void setData(List<com.bokecc.dance.models.FileMode> mFileModes) {
            DraftsActivity.this.mFileModes = mFileModes;
        }

        /**
         * Leaving edit mode clears every check flag, so the next edit session starts with nothing
         * selected.
         */
        public void setEditMode(boolean state) {
            this.mEditMode = state;
            if (!mEditMode) {
                for (com.bokecc.dance.models.FileMode fileMode : mFileModes) {
                    fileMode.setChecked(false);
                }
            }
            notifyDataSetChanged();
        }

        public void setListener(OnToggleListener listener) {
            this.mListener = listener;
        }

        /**
         * Requires mListener and mSelectDialog to be set before the first notify. initList and
         * initViews run before onResume's first loadDrafts, which satisfies both.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (mFileModes != null) {
                mListener.onToggle(mFileModes.isEmpty());
            }
            updateSelectCount();
        }

        // passes the number of checked drafts to the selection dialog
        private void updateSelectCount() {
            int count = 0;
            for (com.bokecc.dance.models.FileMode fileMode : mFileModes) {
                if (fileMode.isChecked()) {
                    count++;
                }
            }
            mSelectDialog.setSelectedCount(count);
        }

        @Override
        public int getCount() {
            return mFileModes.size();
        }

        @Override
        public Object getItem(int pos) {
            return mFileModes.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The row position doubles as its id, so ids are not stable across reloads.
            return pos;
        }

        /**
         * Rows are recycled, so every per-row state is set on each call: checkbox, send button,
         * title and margin. The checkbox shows only in edit mode, and the send button only outside
         * it.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DraftViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(com.bokecc.dance.R.layout.item_drafts, parent, false);
                holder = new DraftViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DraftViewHolder) convertView.getTag();
            }
            final com.bokecc.dance.models.FileMode fileMode = mFileModes.get(position);
            holder.ivSelect.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
            holder.tvSend.setVisibility(mEditMode ? View.GONE : View.VISIBLE);
            if (fileMode.isChecked()) {
                holder.ivSelect.setImageResource(com.bokecc.dance.R.drawable.ic_watch_select);
            } else {
                holder.ivSelect.setImageResource(com.bokecc.dance.R.drawable.ic_watch_n);
            }
            Log.i(DraftsActivity.class.getSimpleName(), "getView: CCDownload/drafts/" + fileMode.file.getName());

            // The video file's own path is handed to ImageLoader to draw the cover thumbnail, with
            // default_pic_small passed for both drawable arguments.
            ImageLoader.displayImage(fileMode.file.getAbsolutePath(), holder.ivCover, com.bokecc.dance.R.drawable.default_pic_small, com.bokecc.dance.R.drawable.default_pic_small);

            // The first "--" field is shown as the title unless it is empty or one of the
            // small-video prefixes. "mytitle--x.mp4" shows "mytitle", and "smallvideo--x.mp4"
            // hides the title. A name without "--", such as "clip.mp4", shows in full.
            final String[] strings = fileMode.file.getName().split("--");
            if (!TextUtils.isEmpty(strings[0]) && !strings[0].equals("smallvideo") && !strings[0].equals("filter_smallvideo")) {
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(strings[0]);
            } else {
                holder.tvTitle.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(strings[0])) {
                holder.tvRecordTime.setText(DateUtils.getMonthDayFormat().format(fileMode.lasttime));
            }

            if (fileMode.isShowMargin()) {
                holder.vMarginTop.setVisibility(View.VISIBLE);
            } else {
                holder.vMarginTop.setVisibility(View.GONE);
            }

            // A final copy of the holder, so the anonymous listeners below can update this row's
            // checkbox.
            final DraftViewHolder holderRef = holder;
            // A cover tap plays a small video locally. For other drafts it only toggles selection,
            // and only in edit mode.
            holder.ivCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSmallVideo(fileMode.file.getName())) {
                        IntentUtils.playLocalVideo(DraftsActivity.this, fileMode.file.getAbsolutePath(), false);
                    } else {
                        if (mEditMode) {
                            toggleItem(fileMode, holderRef);
                        }
                    }
                }
            });

            // Small videos go through parseSmallVideo. Other names are split into fields read by
            // index: 2 as an id, 3 as an integer duration defaulting to -1, then 4, 5, 7, 8, 9 and
            // 10. resolveDownloadId also refreshes mSourceId for this row.
            holder.tvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSmallVideo(fileMode.file.getName())) {
                        parseSmallVideo(fileMode.file);
                    } else {
                        String filename = fileMode.file.getName();
                        String[] strings = filename.split(KEY);

                        String tpCreateId = "";
                        if (strings.length > 2) {
                            tpCreateId = strings[2].replace(".mp4", "");
                        }
                        int duration = -1;
                        if (strings.length > 3) {
                            String timeTemp = strings[3].replace(".mp4", "");
                            if (!TextUtils.isEmpty(timeTemp)) {
                                try {
                                    duration = Integer.valueOf(timeTemp);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        String mp3Name = "";
                        if (strings.length > 4) {
                            mp3Name = strings[4].replace(".mp4", "");
                        }
                        String tpImgName = "";
                        if (strings.length > 5) {
                            tpImgName = strings[5].replace(".mp4", "");
                        }
                        resolveDownloadId(position);
                        String defaulteffect = "";
                        if (strings.length > 7) {
                            defaulteffect = strings[7].replace(".mp4", "");
                        }
                        String type = "";
                        if (strings.length > 8) {
                            type = strings[8].replace(".mp4", "");
                        }
                        String copyUrl = "";
                        if (strings.length > 9) {
                            copyUrl = strings[9].replace(".mp4", "");
                        }
                        String tempUrl = "";
                        if (strings.length > 10) {
                            tempUrl = strings[10].replace(".mp4", "");

                        }
                    }
                }
            });

            // In edit mode the whole row toggles selection. Outside edit mode the listener is
            // removed and setClickable(false) is also needed, because setOnClickListener marks a
            // view clickable and a recycled row would otherwise keep consuming taps meant for the
            // list's item click.
            if (mEditMode) {
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggleItem(fileMode, holderRef);
                    }
                });
            } else {
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
            }
            return convertView;
        }

        /**
         * Updates only this row's checkbox image instead of notifying the whole adapter, then
         * pushes the new count to the dialog.
         */
        private void toggleItem(com.bokecc.dance.models.FileMode fileMode, DraftViewHolder holder) {

            fileMode.setChecked(!fileMode.isChecked());
            if (fileMode.isChecked()) {
                holder.ivSelect.setImageResource(com.bokecc.dance.R.drawable.ic_watch_select);
            } else {
                holder.ivSelect.setImageResource(com.bokecc.dance.R.drawable.ic_watch_n);
            }
            updateSelectCount();
        }


        // looks up the download task of the draft's video to remember its source id
        private void resolveDownloadId(int position) {
            // The first "--" field is looked up as a task name first. If that gives no file id,
            // the same string is tried as a task path, and the lookup uses the video vid instead.
            String videoId = mFileModes.get(position).file.getName().split(KEY)[0];
            DownloadTask2 task = DownloadTaskManager.getInstance(DraftsActivity.this).getTaskByName(videoId);
            if (task != null) {
                mSourceId = task.getFileId();
            }
            if (TextUtils.isEmpty(mSourceId)) {
                DownloadTask2 task2 = DownloadTaskManager.getInstance(DraftsActivity.this).getTaskByPath(videoId);
                if (task2 != null) {
                    mSourceId = task2.getVideoVid();
                }
            }
        }
    }

    /**
     * Once set, the list widget shows mEmptyView whenever the adapter's count is 0.
     */
    private void bindEmptyView() {
        mListView.setEmptyView(mEmptyView);
    }

    /**
     * True for any non-empty name containing "smallvideo", which includes filtered copies. A null
     * or empty name gives false.
     */
    private boolean isSmallVideo(String filename) {
        return !TextUtils.isEmpty(filename) && (filename.contains("smallvideo") || filename.contains("filter_smallvideo"));
    }

    // reads the draft's settings from its .txt file, or else from its file name, and opens the send screen
    private void parseSmallVideo(File file) {
        String videoPath = file.getAbsolutePath();
        if (!TextUtils.isEmpty(videoPath)) {
            String mp3Name = "";
            String coverPath = "";
            String mp3id = "";
            String filterId = "0";
            String defaulteffect = FirstTakeTinyVideoSrcModel.TYPE_DEFAULT_NO;
            String type = "";
            String FromAct = "";
            long coverTime = -1;
            String createActive = "0";
            String activeId = "";
            boolean tempb = false;
            ArrayList<Integer> list = new ArrayList<>();
            // mTempFilterPath is the unfiltered video path. For /d/filter_smallvideo--a.mp4 it is
            // /d/smallvideo--a.mp4, and the settings file is /d/.smallvideo--a.txt.
            String mTempFilterPath = videoPath.replace("filter_smallvideo", "smallvideo");
            String mDetailPath = mTempFilterPath.replace(".mp4", "").replace("smallvideo", ".smallvideo") + ".txt";
            File detailFile = new File(mDetailPath);
            if (detailFile.exists()) {
                String detailJson = FileUtils.readFileToString(detailFile);
                // A settings file that exists but reads as empty leaves every default in place,
                // and the source-time check is not run.
                if (!TextUtils.isEmpty(detailJson)) {
                    DraftsVideoConfig videoConfig = DraftsVideoConfig.fromJson(detailJson);
                    mp3Name = videoConfig.getMp3name();
                    mp3id = videoConfig.getMp3id();
                    String from = videoConfig.getFrom();
                    String isfrommp3 = videoConfig.getIsfrommp3();
                    defaulteffect = videoConfig.getDefaultEffect();
                    type = videoConfig.getType();
                    FromAct = videoConfig.getFromAct();
                    String durationTemp = videoConfig.getCoverTime();
                    // createActive stays "0" unless the config supplies a non-empty value.
                    if (!TextUtils.isEmpty(videoConfig.getIs_create_active())) {
                        createActive = videoConfig.getIs_create_active();
                    }
                    activeId = videoConfig.getActiveId();
                    filterId = videoConfig.getEffectid();
                    coverPath = videoConfig.getCoverPath();
                    list = videoConfig.getEffects();
                    PreferenceUtils.setTinyFromType(this, videoConfig.getFromType());
                    if (!TextUtils.isEmpty(isfrommp3)) {
                        tempb = Boolean.parseBoolean(isfrommp3);
                        Log.i(TAG, "parseSamllVideo: tempb--" + tempb);
                        PreferenceUtils.setTinyFromMp3(getApplicationContext(), tempb);
                    }
                    // Long.valueOf throws NumberFormatException for null as well as for bad text,
                    // so a missing cover time leaves coverTime at -1.
                    try {
                        coverTime = Long.valueOf(durationTemp);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The file-name fallback is used only for files not newer than DIFF_TIME. Newer
                // files show a toast and nothing is opened.
                boolean excceedTimeLimit = checkFileSource(file);
                if (excceedTimeLimit) return;

                // Fields are split from the full unfiltered path. For
                // ".../smallvideo--song--12--cat--true--f--x--1--t.mp4", the fields give mp3Name
                // "song", mp3id "12", the stored category "cat", from-mp3 true, filterId "f",
                // defaulteffect "1" and type "t".
                String[] strings = mTempFilterPath.split(KEY);
                if (strings.length > 1) {
                    mp3Name = strings[1].replace(".mp4", "");
                }
                if (strings.length > 2) {
                    mp3id = strings[2].replace(".mp4", "");
                }
                if (strings.length > 3) {
                    String category = strings[3].replace(".mp4", "");
                    if (!TextUtils.isEmpty(category)) {
                        PreferenceUtils.setTinyFrom(getApplicationContext(), category);
                    }
                }
                if (strings.length > 4) {
                    String temp = strings[4].replace(".mp4", "");
                    if (!TextUtils.isEmpty(temp)) {
                        tempb = Boolean.parseBoolean(temp);
                        Log.i(TAG, "parseSamllVideo: temp--" + tempb);
                        PreferenceUtils.setTinyFromMp3(getApplicationContext(), tempb);
                    }
                }
                // filterId comes from field 5, but only when more than six fields exist; otherwise
                // it stays "0".
                if (strings.length > 6) {
                    filterId = strings[5].replace(".mp4", "");
                }
                if (strings.length > 7) {
                    defaulteffect = strings[7].replace(".mp4", "");
                }
                if (strings.length > 8) {
                    type = strings[8].replace(".mp4", "");
                }
            }

            // Fallback cover size, used when no cover bitmap can be read or generated.
            int coverPahtWidth = 720;
            int coverPahtheight = 960;

            // With no configured cover, the cover path is the unfiltered video path with ".jpg" in
            // place of ".mp4".
            if (TextUtils.isEmpty(coverPath)) {
                coverPath = mTempFilterPath.replace(".mp4", ".jpg");
            }
            if (!TextUtils.isEmpty(coverPath)) {
                File fileCover = new File(coverPath);
                if (fileCover.exists()) {
                    LogUtils.log(TAG, "coverPath : " + coverPath);
                    Bitmap bitmap = BitmapUtils.loadBitmapFromPath(coverPath);
                    if (bitmap != null) {
                        coverPahtWidth = bitmap.getWidth();
                        coverPahtheight = bitmap.getHeight();
                    }
                } else {
                    // When the cover file is missing, a frame is taken from the unfiltered video
                    // at coverTime (-1 if unknown) and saved to coverPath. A later call then finds
                    // the file and only reads its size.
                    Bitmap bitmap = TinyVideoFilterUtils.getFrameBitmap(mTempFilterPath, coverTime);
                    if (bitmap != null) {
                        coverPahtWidth = bitmap.getWidth();
                        coverPahtheight = bitmap.getHeight();
                        BitmapUtils.saveBitmapAsPng(coverPath, bitmap);
                    }
                }
            }
            // For a filtered file, the source is the unfiltered path, or null if that file is
            // gone. For an unfiltered file, the file itself becomes the source and videoPath
            // becomes empty.
            String oldvieo = null;
            if (videoPath.contains("filter_")) {
                oldvieo = videoPath.replace("filter_", "");
                if (!(new File(oldvieo).exists())) {
                    oldvieo = null;
                }
            } else {
                oldvieo = videoPath;
                videoPath = "";
            }
            LogUtils.log(TAG, "parseSamllVideo: oldvieo---" + oldvieo + "\nvideoPath =   "
                    + videoPath + "\ncoverPath =   " + coverPath + "\ncoverPahtWidth =   " + coverPahtWidth
                    + "\ncoverPahtheight =   " + coverPahtheight + "\nmp3ID =   " + mp3id + "\nfilterId =   " + filterId
                    + "\nmp3name =   " + mp3Name + "\ndefaulteffect =   " + defaulteffect + "\ntype =   " + type + "\n");
            // Cover width and height are stored as strings, and coverTime as a long. "active" is
            // stored as null and "fromdrafts" is always true.
            Bundle bundle = new Bundle();
            bundle.putString("srcvideopath", oldvieo);
            bundle.putString("videopath", videoPath);
            bundle.putString("srccoverpath", coverPath);
            bundle.putString("srccoverpathwidth", coverPahtWidth + "");
            bundle.putString("srccoverpathheigh", coverPahtheight + "");
            bundle.putString("mp3id", mp3id);
            bundle.putString("mp3name", mp3Name);
            bundle.putString("effectId", filterId);
            bundle.putString("defaulteffect", defaulteffect);
            bundle.putBoolean("fromdrafts", true);
            bundle.putString("type", type);
            bundle.putLong("time", coverTime);
            bundle.putSerializable("active", null);
            bundle.putString("fromAct", FromAct);
            bundle.putString("createactive", createActive);
            bundle.putString("activeid", activeId);
            bundle.putIntegerArrayList("effects", list);
            IntentUtils.openTinyVideoSend(this, bundle);
        }
    }

    // drafts without a settings file that are newer than DIFF_TIME are rejected
    private boolean checkFileSource(File file) {
        long time = file.lastModified();
        LogUtils.log(TAG, "lastModified : " + time);

        if (time > DIFF_TIME) {
            ToastUtils.getInstance().show("\u6587\u4ef6\u6765\u6e90\u65e0\u6cd5\u8bc6\u522b\uff0c\u8bf7\u52ff\u4e0a\u4f20\uff01");
            return true;
        } else {
            return false;
        }

    }

    /**
     * Accepts every file, so the isValidFile checks in loadDrafts and the item click listener
     * never exclude anything.
     */
    private boolean isValidFile(File file) {
        return true;
    }

    /**
     * Caches a row's child views, looked up once when the row is inflated and stored as its tag.
     * The title view id comes from the libijk resources.
     */
    public static class DraftViewHolder {
        public ImageView ivSelect;
        public TextView tvRecordTime;
        public TextView tvSend;
        public TextView tvTitle;
        public ImageView ivCover;
        public View vMarginTop;

        public DraftViewHolder(View v) {
            ivSelect = (ImageView) v.findViewById(com.bokecc.dance.R.id.iv_select);
            tvRecordTime = (TextView) v.findViewById(com.bokecc.dance.R.id.tv_record_time);
            tvSend = (TextView) v.findViewById(com.bokecc.dance.R.id.tvsend);
            tvTitle = (TextView) v.findViewById(com.ixdatia.libijk.R.id.title);
            ivCover = (ImageView) v.findViewById(com.bokecc.dance.R.id.ivImageView);
            vMarginTop = v.findViewById(com.bokecc.dance.R.id.v_margin_top);
        }
    }
}
