/*
 * Drives the cover-picking screen of the video editor. A seek bar scrubs through cached frame
 * thumbnails to pick the cover image and its time; when no keys are cached, background tasks pull
 * frames with a MediaMetadataRetriever instead. A row of ten text-style icons adds styled text
 * boxes over the cover, and saveCover writes the result to cover.jpg in the image folder. The
 * preview button swaps the still cover for live playback: an IjkMediaPlayer prepares
 * asynchronously, its prepared callback sets up the DrawPadView, and startDrawPad wires the player
 * into a main or two-video layer, with an optional MV or mask layer, before play starts.
 * changeShowView switches between the two modes; leaving preview waits for effect processing and
 * the DrawPad to stop before stopPlayer releases the players and, for STOP_AND_NEXT, tells the
 * activity to move on. Source path, frame keys, filter, effects and music settings are read from
 * the host, which must be a TinyVideoEditorActivity.
 */
package com.bokecc.tinyvideo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.download.DownloadListener;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.views.DrawableCenterTextView;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.activity.TinyVideoEditorActivity;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.bokecc.tinyvideo.interfacelistener.OnStopPreviewListener;
import com.bokecc.tinyvideo.model.EffectItemModel;
import com.bokecc.tinyvideo.model.TextStyle;
import com.bokecc.tinyvideo.widget.AddTextViewLayout;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.MVLayer;
import com.lansosdk.box.MVLayerENDMode;
import com.lansosdk.box.TwoVideoLayer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadCompletedListener;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.MediaInfo;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 封面选择页
 */
public class CoverFragment extends Fragment implements OnStopPreviewListener {

    /**
     * Mode values compared with equals in changeShowView and stored in currentMode.
     */
    public static String COVER_MODE = "cover";
    public static String PREVIEW_MODE = "preview";
    private String videoPath;
    /**
     * Opened on the source video in onCreateView. setSeekBarBg and each CoverFrameTask read frames
     * from it, and onDestroyView releases it on the AsyncTask serial executor.
     */
    private MediaMetadataRetriever retriever;
    private String logTag = "CoverFragment";
    /**
     * Video length in milliseconds from MediaInfo. It stays 0 when prepare fails, and the
     * retriever path in setSeekBarBg then clamps every slot time to 0.
     */
    private int durationMs;
    private int totalFrames;
    /**
     * Created lazily by preparePlayer, then released and set back to null by stopPlayer; callbacks
     * check for null to detect a released player.
     */
    private IjkMediaPlayer player = null;
    private DisplayMetrics displayMetrics;
    /**
     * Screen size in pixels; setSeekBarBg uses the width to work out how many thumbnail slots fit.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * 文字图标ID（R.id.iv_addtext_rw等）
     */
    private int selectedViewId = -1;
    /**
     * 当前选中的textIconViews和textStyles的索引
     */
    private int selectedIndex = -1;

    //bg_view中图片的缓存key集合
    ArrayList<String> frameKeys = new ArrayList<>();


    @BindView(R.id.touch_outside)
    LinearLayout mTouchOutside;
    @BindView(R.id.surfaceview)
    DrawPadView mDrawPadView;
    @BindView(R.id.surfaceview_layout)
    LinearLayout mSurfaceviewLayout;
    @BindView(R.id.focus_edt)
    EditText mFocusEdt;
    @BindView(R.id.addtextview_layout)
    AddTextViewLayout mAddTextViewLayout;
    @BindView(R.id.bg_view)
    LinearLayout mBgView;
    @BindView(R.id.seekbar)
    SeekBar mSeekbar;
    @BindView(R.id.iv_addtext_rw)
    ImageView mIvAddtextRw;
    @BindView(R.id.iv_addtext_ww)
    ImageView mIvAddtextWw;
    @BindView(R.id.iv_addtext_wr)
    ImageView mIvAddtextWr;
    @BindView(R.id.iv_addtext_cw)
    ImageView mIvAddtextCw;
    @BindView(R.id.iv_addtext_bubble)
    ImageView mIvAddtextBubble;
    @BindView(R.id.iv_addtext_gw)
    ImageView mIvAddtextGw;
    @BindView(R.id.iv_addtext_window)
    ImageView mIvAddtextWindow;
    @BindView(R.id.iv_addtext_bw)
    ImageView mIvAddtextBw;
    @BindView(R.id.iv_addtext_rtf)
    ImageView mIvAddtextRtf;
    @BindView(R.id.iv_addtext_shz)
    ImageView mIvAddtextShz;
    @BindView(R.id.tv_preview)
    DrawableCenterTextView mPreview;
    @BindView(R.id.iv_cover)
    ImageView mIvCover;
    /**
     * Image shown in mIvCover and saved by saveCover. The seek bar listener replaces it with a
     * cached frame, and the first CoverFrameTask replaces it with its full-size frame.
     */
    private Bitmap coverBitmap;
    //存预设饰字的icon的数组
    private ArrayList<ImageView> textIconViews;
    //存预设饰字
    private ArrayList<TextStyle> textStyles;

    /**
     * 当前特效的滤镜模型
     */
    private TinyVideoFilterModel currentFilter;
    /**
     * Layer the player renders into when the filter's compose type is not "2".
     */
    private VideoLayer mainVideoLayer = null;

    /**
     * Overlay built from the filter's video and mask; addMVLayer removes the previous one before
     * adding a new one.
     */
    private MVLayer mvLayer = null;

    // 播放第二路（遮罩）视频的播放器
    private MediaPlayer audioPlayer = null;
    /**
     * Used for compose type "2": the main player feeds its first texture and audioPlayer its
     * second.
     */
    private TwoVideoLayer secondVideoLayer = null;

    /**
     * 当前所处的模式（封面还是试播状态）
     */
    private String currentMode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here. initData must run first because the retriever, MediaInfo and seek bar
     * all use videoPath and frameKeys from the activity. The screen width must also be read before
     * setSeekBarBg works out how many thumbnails fit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cover, container, false);
        ButterKnife.bind(this, view);
        initData();
        // A failed setDataSource is only logged and the retriever is kept; setSeekBarBg reads
        // frames from it only when there are no cached keys.
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MediaInfo mInfo = new MediaInfo(videoPath);
        // vDuration is scaled by 1000 into milliseconds, e.g. 12.5 becomes 12500. If prepare
        // fails, both duration and frame count stay 0.
        if (mInfo.prepare()) {
            durationMs = (int) (mInfo.vDuration * 1000);
            totalFrames = mInfo.vTotalFrames;
            LogUtils.debug(logTag, "onCreate: -- dstPath  mInfo = " + mInfo.toString());
        }
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        initSeekBar();
        initSeekBarPadding();
        // scaleSurfaceView must come before initTextStyles, which computes style positions from
        // the already scaled text layout size.
        scaleSurfaceView();
        //饰字加控件初始化
        initTextStyles();
        //设置bgView处理
        setSeekBarBg();
        return view;
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // frameKeys holds the activity's own list object, not a copy. It may be null or empty;
        // setSeekBarBg handles that case by extracting frames itself.
        videoPath = getEditorActivity().mSrcVideoPath;
        this.frameKeys = getEditorActivity().mKeys;
    }

    /**
     * 进度控制初始化
     */
    private void initSeekBar() {
        //seekbar处理
        if (frameKeys != null && frameKeys.size() > 0) {
            // One seek bar step per cached key, so progress is an index into frameKeys; with 30
            // keys the range is 0 to 29.
            mSeekbar.setMax(frameKeys.size() - 1);
            mSeekbar.setProgress(0);
            // The first cached frame becomes the initial cover.
            coverBitmap = ImageCacheManager.getInstance().getBitmap(frameKeys.get(0));
            if (coverBitmap != null) {
                mIvCover.setImageBitmap(coverBitmap);
            }
        }

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each key is parsed as a long and passed to the activity through setTimeUs as the
                // cover time; a key that is not a number sends 0. Nothing changes when the cached
                // bitmap for that key is gone.
                if (progress < frameKeys.size()) {
                    String key = frameKeys.get(progress);
                    if (ImageCacheManager.getInstance().getBitmap(key) != null) {
                        long timeus = 0;
                        try {
                            timeus = Long.valueOf(key);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        getEditorActivity().setTimeUs(timeus);
                        coverBitmap = ImageCacheManager.getInstance().getBitmap(key);
                        mIvCover.setImageBitmap(coverBitmap);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the seek bar ends any running preview, so the still cover is shown
                // while scrubbing.
                changeShowView(COVER_MODE, Signal.STOP);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * 饰字加控件初始化
     */
    private void initTextStyles() {
        // All ten icons share one listener, which tells them apart by view id.
        mIvAddtextRw.setOnClickListener(textIconClickListener);
        mIvAddtextWw.setOnClickListener(textIconClickListener);
        mIvAddtextWr.setOnClickListener(textIconClickListener);
        mIvAddtextCw.setOnClickListener(textIconClickListener);
        mIvAddtextBubble.setOnClickListener(textIconClickListener);
        mIvAddtextGw.setOnClickListener(textIconClickListener);
        mIvAddtextWindow.setOnClickListener(textIconClickListener);
        mIvAddtextBw.setOnClickListener(textIconClickListener);
        mIvAddtextRtf.setOnClickListener(textIconClickListener);
        mIvAddtextShz.setOnClickListener(textIconClickListener);
        //单独处理text,icon, bg三个drawable和气泡文字style的初始化
        textIconViews = new ArrayList<>();
        textIconViews.add(mIvAddtextWw);
        textIconViews.add(mIvAddtextWindow);
        textIconViews.add(mIvAddtextCw);
        textIconViews.add(mIvAddtextWr);
        textIconViews.add(mIvAddtextGw);
        textIconViews.add(mIvAddtextBubble);
        textIconViews.add(mIvAddtextRw);
        textIconViews.add(mIvAddtextBw);
        textIconViews.add(mIvAddtextRtf);
        textIconViews.add(mIvAddtextShz);

        // Positions below are computed from this layout's params, which scaleSurfaceView has
        // already scaled.
        ViewGroup.LayoutParams layoutParams = mAddTextViewLayout.getLayoutParams();
        //style
        textStyles = new ArrayList<>();
        // 添加闪色模式的style
        TextStyle style_shanse = new TextStyle();
        style_shanse.setIconRes(R.drawable.addtext_cw);
        style_shanse.setSelectedIconRes(R.drawable.addtext_cw_select);
        style_shanse.setSelected(false);
        style_shanse.setTextColorRes(R.color.white);
        style_shanse.setBackgroundRes(R.drawable.addtext_bg_color);
        style_shanse.setCursorRes(R.drawable.edittext_cursor_white);
        style_shanse.setPadding(20, 0, 20, 0);
        // The first position value centres the background drawable across the layout and the
        // second is half the layout height. For example, a 600 px layout and a 200 px wide
        // drawable give x = (600 - 200) / 2 = 200.
        style_shanse.setPosition((layoutParams.width - BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_color).getWidth()) / 2, layoutParams.height / 2);
        style_shanse.setShadowEnabled(false);

        // 添加综艺模式的style
        TextStyle style_zongyi = new TextStyle();
        style_zongyi.setIconRes(R.drawable.addtext_ww);
        style_zongyi.setSelectedIconRes(R.drawable.addtext_ww_select);
        style_zongyi.setSelected(false);
        style_zongyi.setTextColorRes(R.color.white);
        style_zongyi.setBackgroundRes(-1);
        style_zongyi.setCursorRes(R.drawable.edittext_cursor_white);
        style_zongyi.setPadding(20, 12, 25, 13);
        style_zongyi.setPosition(0, layoutParams.height / 2);
        style_zongyi.setTypeface(Typeface.DEFAULT_BOLD);

        //字幕模式
        TextStyle style_zimu = new TextStyle();
        style_zimu.setIconRes(R.drawable.addtext_rw);
        style_zimu.setSelectedIconRes(R.drawable.addtext_rw_select);
        style_zimu.setSelected(false);
        style_zimu.setTextColorRes(R.color.white);
        style_zimu.setBackgroundRes(R.drawable.addtext_bg_red);
        style_zimu.setCursorRes(R.drawable.edittext_cursor_white);
        style_zimu.setOrientation(1);
        style_zimu.setPadding(12, 20, 13, 25);
        // Placed three quarters across the layout and 20 px down, e.g. x = 450 for a 600 px wide
        // layout.
        style_zimu.setPosition(layoutParams.width * 3 / 4, 20);
        style_zimu.setShadowEnabled(false);
        style_zimu.setFontName("typeface_kaiti.ttf");
        // The font is loaded only if the file is already in the font folder. Otherwise the
        // typeface stays null, and updateTextStyleSelection downloads the font when this style is
        // picked.
        if (FileUtils2.isFileExists(FileUtils2.getFontPath() + style_zimu.getFontName())) {
            try {
                style_zimu.setTypeface(Typeface.createFromFile(FileUtils2.getFontPath() + style_zimu.getFontName()));
            } catch (Exception e) {
                e.printStackTrace();
                style_zimu.setTypeface((Typeface) null);
            }

        } else {
            style_zimu.setTypeface((Typeface) null);
        }

        //温柔模式
        TextStyle style_wenrou = new TextStyle();
        style_wenrou.setIconRes(R.drawable.addtext_wr);
        style_wenrou.setSelectedIconRes(R.drawable.addtext_wr_select);
        style_wenrou.setSelected(false);
        style_wenrou.setTextColorRes(R.color.red);
        style_wenrou.setBackgroundRes(R.drawable.addtext_bg_white);
        style_wenrou.setCursorRes(R.drawable.edittext_cursor_red);
        style_wenrou.setPadding(20, 12, 25, 13);
        style_wenrou.setPosition((layoutParams.width - BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_white).getWidth()) / 2, layoutParams.height / 2);
        style_wenrou.setFontName("typeface_kaiti.ttf");
        style_wenrou.setShadowEnabled(false);
        if (FileUtils2.isFileExists(FileUtils2.getFontPath() + style_wenrou.getFontName())) {
            try {
                style_wenrou.setTypeface(Typeface.createFromFile(FileUtils2.getFontPath() + style_wenrou.getFontName()));
            } catch (Exception e) {
                e.printStackTrace();
                style_wenrou.setTypeface((Typeface) null);
            }
        } else {
            style_wenrou.setTypeface((Typeface) null);

        }

        //添加橱窗模式的style
        TextStyle style_chuchuang = new TextStyle();
        style_chuchuang.setIconRes(R.drawable.addtext_window);
        style_chuchuang.setSelectedIconRes(R.drawable.addtext_window_select);
        style_chuchuang.setSelected(false);
        style_chuchuang.setTextColorRes(R.color.c_580000);
        style_chuchuang.setBackgroundRes(R.drawable.addtext_bg_window);
        style_chuchuang.setCursorRes(R.drawable.edittext_cursor_white);
        style_chuchuang.setPadding(20, 0, 20, 0);
        style_chuchuang.setPosition((layoutParams.width - BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_window).getWidth()) / 2, layoutParams.height / 2);
        style_chuchuang.setShadowEnabled(false);

        //添加港味模式的style
        TextStyle style_gw = new TextStyle();
        style_gw.setIconRes(R.drawable.addtext_gw);
        style_gw.setSelectedIconRes(R.drawable.addtext_gw_select);
        style_gw.setSelected(false);
        style_gw.setTextColorRes(R.color.white);
        style_gw.setBackgroundRes(R.drawable.addtext_bg_gw);
        style_gw.setCursorRes(R.drawable.edittext_cursor_white);
        style_gw.setPadding(20, 0, 20, 0);
        style_gw.setPosition((layoutParams.width - BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_gw).getWidth()) / 2, layoutParams.height / 2);
        style_gw.setShadowEnabled(false);

        //添加气泡模式的style
        TextStyle style_bubble = new TextStyle();
        style_bubble.setIconRes(R.drawable.addtext_bubble);
        style_bubble.setSelectedIconRes(R.drawable.addtext_bubble_select);
        style_bubble.setSelected(false);
        style_bubble.setTextColorRes(R.color.c_333333);
        style_bubble.setBackgroundRes(R.drawable.addtext_bg_bubble);
        style_bubble.setCursorRes(R.drawable.edittext_cursor_black);
        style_bubble.setPadding(20, 0, 20, 15);
        style_bubble.setPosition((layoutParams.width - BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_bubble).getWidth()) / 2, layoutParams.height / 2);
        style_bubble.setShadowEnabled(false);

        //添加报纸模式的style
        TextStyle style_bw = new TextStyle();
        style_bw.setIconRes(R.drawable.addtext_bw);
        style_bw.setSelectedIconRes(R.drawable.addtext_bw_select);
        style_bw.setSelected(false);
        style_bw.setTextColorRes(R.color.white);
        style_bw.setBackgroundRes(R.drawable.addtext_bg_bw);
        style_bw.setCursorRes(R.drawable.edittext_cursor_white);
        style_bw.setPadding(20, 0, 20, 0);
        style_bw.setPosition((layoutParams.width - BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_bw).getWidth()) / 2, layoutParams.height / 2);
        style_bw.setShadowEnabled(false);
        style_bw.setFontName("typeface_kaiti.ttf");
        if (FileUtils2.isFileExists(FileUtils2.getFontPath() + style_bw.getFontName())) {
            try {
                style_bw.setTypeface(Typeface.createFromFile(FileUtils2.getFontPath() + style_bw.getFontName()));
            } catch (Exception e) {
                e.printStackTrace();
                style_bw.setTypeface((Typeface) null);
            }
        } else {
            style_bw.setTypeface((Typeface) null);
        }

        //添加热血模式的style
        TextStyle style_rtf = new TextStyle();
        style_rtf.setIconRes(R.drawable.addtext_rtf);
        style_rtf.setSelectedIconRes(R.drawable.addtext_rtf_select);
        style_rtf.setSelected(false);
        style_rtf.setTextColorRes(R.color.c_f8e71c);
        style_rtf.setBackgroundRes(R.drawable.addtext_bg_rtf);
        style_rtf.setCursorRes(R.drawable.edittext_cursor_white);
        style_rtf.setPadding(20, 0, 20, 16);
        // Unlike the other centred styles, a negative x, from a drawable wider than the layout, is
        // clamped to 0.
        int left = (layoutParams.width - BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_rtf).getWidth()) / 2;
        style_rtf.setPosition(left < 0 ? 0 : left, layoutParams.height / 2);
        style_rtf.setShadowEnabled(false);
        if (FileUtils2.isFileExists(FileUtils2.getFontPath() + style_rtf.getFontName())) {
            try {
                style_rtf.setTypeface(Typeface.createFromFile(FileUtils2.getFontPath() + style_rtf.getFontName()));
            } catch (Exception e) {
                e.printStackTrace();
                style_rtf.setTypeface((Typeface) null);
            }
        } else {
            style_rtf.setTypeface((Typeface) null);
        }

        //添加书法模式的style
        TextStyle style_shufa = new TextStyle();
        style_shufa.setIconRes(R.drawable.addtext_shz);
        style_shufa.setSelectedIconRes(R.drawable.addtext_shz_select);
        style_shufa.setSelected(false);
        style_shufa.setTextColorRes(R.color.white);
        style_shufa.setBackgroundRes(R.drawable.addtext_bg_shz);
        style_shufa.setCursorRes(R.drawable.edittext_cursor_white);
        style_shufa.setOrientation(1);
        style_shufa.setPadding(18, 60, 18, 25);
        // Right-aligned 15 px from the edge: a 600 px layout and a 120 px drawable give x = 600 -
        // 120 - 15 = 465, with y = 20.
        style_shufa.setPosition(layoutParams.width - BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_shz).getWidth() - 15, 20);
        style_shufa.setShadowEnabled(false);
        style_shufa.setFontName("typeface_kaiti.ttf");
        if (FileUtils2.isFileExists(FileUtils2.getFontPath() + style_shufa.getFontName())) {
            try {
                style_shufa.setTypeface(Typeface.createFromFile(FileUtils2.getFontPath() + style_shufa.getFontName()));
            } catch (Exception e) {
                e.printStackTrace();
                style_shufa.setTypeface((Typeface) null);
            }
        } else {
            style_shufa.setTypeface((Typeface) null);
        }


        // This order defines the index shared with textIconViews; reordering one list without the
        // other pairs icons with the wrong style.
        textStyles.add(style_zongyi);
        textStyles.add(style_chuchuang);
        textStyles.add(style_shanse);
        textStyles.add(style_wenrou);
        textStyles.add(style_gw);
        textStyles.add(style_bubble);
        textStyles.add(style_zimu);
        textStyles.add(style_bw);
        textStyles.add(style_rtf);
        textStyles.add(style_shufa);

        // Lets the layout report when an empty text box is removed, which clears the icon
        // selection.
        mAddTextViewLayout.setMyAddTextViewTouchCallBack(textLayoutCallback);
    }

    // 饰字+回调
    private View.OnClickListener textIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every icon click first stops a preview, so text is edited over the still cover.
            selectedViewId = v.getId();
            changeShowView(COVER_MODE, Signal.STOP);
            // Clicking the icon that is already selected does nothing, so it does not add a second
            // box. selectedIndex is -1 at start and after an empty box is removed, so the first
            // click after either passes this check.
            if (selectedIndex != -1 && selectedViewId == textIconViews.get(selectedIndex).getId()) // 再次点击该View，不需要对当前结果进行更新处理
            {
                return;
            }
            // Marks the style whose icon id matches as selected, records its position in
            // selectedIndex, and marks every other style unselected.
            for (int i = 0; i < textIconViews.size(); ++i) {
                if (selectedViewId == textIconViews.get(i).getId()) {
                    selectedIndex = i;
                    textStyles.get(i).setSelected(true);
                } else {
                    textStyles.get(i).setSelected(false);
                }
            }
            // Redraws all icons and adds a text box for the selected style.
            updateTextStyleSelection();
        }
    };

    /**
     * 饰字回调
     */
    private AddTextViewLayout.AddTextViewTouchCallback textLayoutCallback = new AddTextViewLayout.AddTextViewTouchCallback() {
        @Override
        public void onEmptyTextRemoved() {
            // Clears every selection, so the next click on any icon, including the one last used,
            // adds a new box.
            for (int i = 0; i < textIconViews.size(); ++i) {
                textStyles.get(i).setSelected(false);
            }
            selectedIndex = -1;
            updateTextStyleSelection();
        }

        @Override
        public void onEditTextMoved(TextView tv) {
        }

        @Override
        public void onEditTextTouched() {
        }

        @Override
        public void onSwipe(int mode) {
        }
    };

    /**
     * 对外提供方法，使fragment停止预览
     *
     * @param signal stop --> STOP ,stopNext --> STOP_AND_NEXT
     */
    @Override
    public void onStopPreview(Signal signal) {
        // currentMode starts empty, so the first call always goes to changeShowView. Outside cover
        // mode, changeShowView stops the preview and passes the signal on. In cover mode nothing
        // needs stopping, so STOP_AND_NEXT is answered at once.
        if (currentMode != COVER_MODE) {
            changeShowView(COVER_MODE, signal);
        } else {
            if (signal == Signal.STOP_AND_NEXT) {
                getEditorActivity().onStopPreviewCallBack();
            }
        }
    }

    /**
     * seekbar背景处理
     */
    private void setSeekBarBg() {
        mBgView.removeAllViews();
        long start = System.currentTimeMillis();
        int count;
        //计算有多少个滑块
        float width = screenWidth - AppUtils2.dp2px(getActivity(), 45);
        float barWidth = AppUtils2.dp2px(getActivity(), 45);
        float barHeight = AppUtils2.dp2px(getActivity(), 60);
        if (width % barWidth == 0) {
            count = (int) (width / barWidth);
        } else {
            count = (int) (width / barWidth) + 1;
        }
        // Without cached keys, frames are pulled from the video in the background, one
        // CoverFrameTask per slot.
        if (frameKeys == null || frameKeys.size() == 0) {
            long interval = durationMs * 1000 / count;
            long firstTimeUs;
            // Sampling starts 2 s in for videos over 5 s and 1 s in otherwise. It then steps
            // forward 20 ms at a time until the retriever returns a frame or the end is reached.
            if (durationMs > 5000) {
                firstTimeUs = 2000000L;
            } else {
                firstTimeUs = 1000000L;
            }
            //找到第一个能取到画面的时间点
            boolean found = false;
            while (!found && firstTimeUs < durationMs * 1000L) {
                Bitmap frame = retriever.getFrameAtTime(firstTimeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null) {
                    // The probe frame is only a test and is recycled at once.
                    frame.recycle();
                    found = true;
                    continue;
                }
                firstTimeUs += 20000L;
                Log.d(logTag, "setSeekBarBg:  --  this frame is null!!!");
            }
            LogUtils.debug(logTag, "setSeekBarBg:  -- " + firstTimeUs + "   " + durationMs * 1000 / count + "    " + (durationMs * 1000 / count == firstTimeUs));
            // The span from the first good frame to the end is split into count equal steps. For
            // example, a 10 s video with count 7 starting at 2 s gives (10,000,000 - 2,000,000) /
            // 7 = 1,142,857 between slots.
            long timeStep = (durationMs * 1000 - firstTimeUs) / count;
            for (int i = 0; i < count; i++) {
                long timeUs = i * timeStep + firstTimeUs;
                // The clamp can only take effect when the search above ran to the end without
                // finding a frame; otherwise every slot time stays below the end.
                if (timeUs > durationMs * 1000) {
                    timeUs = durationMs * 1000;
                }
                LogUtils.debug(logTag, "setSeekBarBg: -- " + timeUs);
                // execute queues the tasks on AsyncTask's serial executor, so frames are extracted
                // in index order. onDestroyView queues the retriever release on that same executor
                // so it runs after them.
                new CoverFrameTask(timeUs, i).execute(new Long[0]);
            }
        } else {
            Bitmap bitmap;
            // With cached keys, every step-th key is used: 40 keys and count 7 give step 5 and
            // keys 0, 5, …, 30. With fewer keys than slots, step is 0 and every slot shows key 0.
            int step = (frameKeys.size() / count);
            Log.d(logTag, "setSeekBarBg: ---" + "   count = " + count + "   step = " + step + "   seekbarWidth = " + width + "   mKeys = " + frameKeys);
            for (int i = 0; i < count; i++) {
                Log.d(logTag, "setSeekBarBg: --- " + (i * step));
                bitmap = BitmapUtils.scaleBitmap(ImageCacheManager.getInstance().getBitmap(frameKeys.get(i * step)), (int) barWidth, (int) barHeight);
                // A missing cached bitmap stops filling the strip at that slot and skips the
                // timing log.
                if (bitmap == null) {
                    return;
                }
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mBgView.addView(imageView, i);
                // The seek bar becomes visible once more than half the slots are filled, e.g. from
                // slot 4 when count is 7. The retriever path does not change visibility here.
                if (i > count / 2) {
                    mSeekbar.setVisibility(View.VISIBLE);
                }
            }
        }

        long end = System.currentTimeMillis();
        LogUtils.debug(logTag, "setSeekBarBg:  time  -- " + (end - start));
    }

    /**
     * 去掉seekbar左右内边距
     */
    private void initSeekBarPadding() {
        mSeekbar.setPadding(0, mSeekbar.getPaddingTop(), 0, mSeekbar.getPaddingBottom());
        mSeekbar.requestLayout();
    }

    /**
     * surfaceview的放缩
     */
    private void scaleSurfaceView() {
        //进行surfaceview的放缩
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int containerHeight;
        // The space left for the preview is the screen height less 242 dp when the activity has
        // one fragment, or less 282 dp otherwise.
        if (getEditorActivity().mFragments.size() == 1) {
            containerHeight = displayMetrics.heightPixels - (int) (displayMetrics.density * 242);
        } else {
            containerHeight = displayMetrics.heightPixels - (int) (displayMetrics.density * 282);
        }
        ViewGroup.LayoutParams layoutParams = mSurfaceviewLayout.getLayoutParams();
        // One factor maps the layout's declared height onto that space, and the same factor scales
        // the overlay views below so they stay aligned. For example, a declared height of 400 px
        // into 1200 px gives scale 3. The declared sizes must be fixed pixel values, since
        // MATCH_PARENT and WRAP_CONTENT are negative constants.
        float scale = containerHeight * 1.0f / layoutParams.height;
        layoutParams.height *= scale;
        layoutParams.width *= scale;
        mSurfaceviewLayout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams padParams = mDrawPadView.getLayoutParams();
        padParams.height *= scale;
        padParams.width *= scale;
        mDrawPadView.setLayoutParams(padParams);

        ViewGroup.LayoutParams coverParams = mIvCover.getLayoutParams();
        coverParams.height *= scale;
        coverParams.width *= scale;
        mIvCover.setLayoutParams(coverParams);

        // addtextLayout的放缩，饰字区域也按同样比例适配
        ViewGroup.LayoutParams addtextLayoutParams = mAddTextViewLayout.getLayoutParams();
        addtextLayoutParams.height *= scale;
        addtextLayoutParams.width *= scale;
        mAddTextViewLayout.setLayoutParams(addtextLayoutParams);

        //试播按钮只缩放宽度
        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
        previewParams.width *= scale;
        mPreview.setLayoutParams(previewParams);
    }

    /**
     * 播放器初始化
     *
     * @param videoPath
     */
    private void preparePlayer(String videoPath) {
        // An empty path does nothing, so no preview starts.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        // Reuses a player left from an earlier preview; reset returns it to the idle state before
        // new data is set.
        if (player == null) {
            player = new IjkMediaPlayer();
        }
        player.reset();
        try {
            // The player's output later goes to a Surface built on a DrawPad layer texture.
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC__ES2);
            // With a genre chosen, this five-argument setDataSource also takes the accompaniment
            // path, the music type and both volume levels from the activity. Without one, only the
            // video plays, at volume 0.7.
            if (getEditorActivity().isGenre()) {
                //选了Genre
                player.setDataSource(videoPath, getEditorActivity().mMp3ItemModel.getPathBanzou(), getEditorActivity().mCurMusicType, getEditorActivity().mCurVideoVolume, getEditorActivity().mCurMusicVolume);
            } else {
                //没选Genre
                player.setDataSource(videoPath);
                player.setVolume(0.7f, 0.7f);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The DrawPad is set up only once the player is prepared, because startDrawPad needs the
        // video width and height from it. The null check skips a player that stopPlayer has
        // already released.
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                if (player != null) {
                    initDrawPad();
                }
            }
        });
        // Playback reaching the end returns to cover mode.
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                changeShowView(COVER_MODE, Signal.STOP);
            }
        });

        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int arg1, int arg2) {
                LogUtils.debug(logTag, "onError: ----- ");
                return false;
            }
        });
        try {
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化DrawPad
     */
    private void initDrawPad() {
        //读取视频信息
        MediaInfo mInfo = new MediaInfo(videoPath, false);
        // If MediaInfo cannot read the file, the DrawPad is never started and the player stays
        // prepared but is never played.
        if (mInfo.prepare()) {
            Log.d(logTag, "initDrawPad: -   video = " + mInfo.vWidth + " * " + mInfo.vHeight);
            Log.d(logTag, "initDrawPad: -- mSurfaceviewLayout = " + mSurfaceviewLayout.getLayoutParams().width + " * " + mSurfaceviewLayout.getLayoutParams().height);
            // A DrawPad left running from an earlier preview is stopped before its update mode is
            // set again.
            if (mDrawPadView != null && mDrawPadView.isRunning()) {
                mDrawPadView.stopDrawPad();
            }
            //预先设置pad更新为视频源来的时候更新。
            mDrawPadView.setUpdateMode(DrawPadUpdateMode.ALL_VIDEO_READY, (int) mInfo.vFrameRate);
            mDrawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {

                @Override
                public void onProgress(DrawPad v, long currentTimeUs) {
                }
            });

            // 延迟100毫秒后开启DrawPad
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDrawPad();
                }
            }, 100);
        }
    }

    /**
     * 开启DrawPad
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void startDrawPad() {
        Log.d(logTag, "startDrawPad: -----------");
        // The pad is started and paused at once, so layers can be added before any frame is drawn;
        // it is resumed once they are in place.
        mDrawPadView.startDrawPad();
        long start = SystemClock.currentThreadTimeMillis();
        mDrawPadView.pauseDrawPad();
        // The default filter is written back to the activity, so later previews and other readers
        // of mCurrentFilterModel see it too.
        if (getEditorActivity().mCurrentFilterModel == null) {
            //没有滤镜时使用id为0的默认滤镜
            getEditorActivity().mCurrentFilterModel = new TinyVideoFilterModel();
            getEditorActivity().mCurrentFilterModel.setId("0");
        }
        currentFilter = getEditorActivity().mCurrentFilterModel;
        // Compose type "2" renders through a two-video layer. The player fills its first texture,
        // and the filter's mask video, if any, plays into the second. Here the player starts
        // before the pad resumes.
        if (!TextUtils.isEmpty(currentFilter.getCompose_type()) && "2".equals(currentFilter.getCompose_type())) {
            // If the player was released during the 100 ms delay, the method ends here with the
            // pad still paused and setEffectValue skipped.
            if (player == null) {
                return;
            }
            secondVideoLayer = mDrawPadView.addTwoVideoLayer(player.getVideoWidth(), player.getVideoHeight());
            if (secondVideoLayer != null) {
                Surface sur = new Surface(secondVideoLayer.getVideoTexture());
                player.setSurface(sur);
            }
            player.start();

            if (!TextUtils.isEmpty(currentFilter.getMask())) {
                playMaskVideo(currentFilter.getMask());
            }
            mDrawPadView.resumeDrawPad();

        } else {
            if (player == null) {
                return;
            }
            // Otherwise the player draws into a main video layer. An MV overlay is added only when
            // the filter has both a video and a mask, and the pad resumes before play starts.
            mainVideoLayer = mDrawPadView.addMainVideoLayer(player.getVideoWidth(), player.getVideoHeight(), null);
            if (mainVideoLayer != null) {
                Surface sur = new Surface(mainVideoLayer.getVideoTexture());
                player.setSurface(sur);
            }
            if (!TextUtils.isEmpty(currentFilter.getVideo()) && !TextUtils.isEmpty(currentFilter.getMask())) {
                addMVLayer();
            }
            long end = SystemClock.currentThreadTimeMillis();
            Log.d(logTag, "startDrawPad:   - startDrawpad time = " + (end - start));
            mDrawPadView.resumeDrawPad();
            player.start();
        }

        // Effects are applied after playback starts.
        setEffectValue();

    }

    /**
     * mvLayer初始化
     */
    private void addMVLayer() {
        // 删除已经存在的Layer
        Log.d(logTag, "addMVLayer:  ------ ---" + (mvLayer != null));
        // Removes an earlier overlay first, so repeated previews do not stack MV layers.
        if (mvLayer != null) {
            mDrawPadView.removeLayer(mvLayer);
            mvLayer = null;
        }
        mvLayer = mDrawPadView.addMVLayer(currentFilter.getVideo(), currentFilter.getMask());
        if (mvLayer != null) {
            Log.d(logTag, "addMVLayer:   - MVLayer pad  " + mvLayer.getPadWidth() + " * " + mvLayer.getPadHeight());
            // Scales the overlay to fill the whole pad.
            mvLayer.setScaledValue(mvLayer.getPadWidth(), mvLayer.getPadHeight());
            // Loop type "1" plays the overlay once and hides it at the end; any other value,
            // including null, loops it.
            if ("1".equals(currentFilter.getLoop_type())) {
                mvLayer.setEndMode(MVLayerENDMode.INVISIBLE);
            } else {
                mvLayer.setEndMode(MVLayerENDMode.LOOP);
            }
        }
        Log.d(logTag, "addMVLayer:   -   " + (mvLayer == null) + "   isRecording = " + mDrawPadView.isRecording() + "   isRunning = " + mDrawPadView.isRunning() + "   isShown=  " + mDrawPadView.isShown());
    }

    /**
     * 第二路（遮罩）视频的播放
     *
     * @param url
     */
    private void playMaskVideo(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // Reuses the Android MediaPlayer after a reset, or creates one. prepare() is
                // synchronous, so the source is opened before this method continues.
                if (audioPlayer != null) {
                    audioPlayer.reset();
                } else {
                    audioPlayer = new MediaPlayer();
                }
                audioPlayer.setDataSource(url);
                audioPlayer.prepare();
                // Same loop rule as the MV layer: "1" plays the mask video once, anything else
                // loops it.
                if ("1".equals(currentFilter.getLoop_type())) {
                    audioPlayer.setLooping(false);
                } else {
                    audioPlayer.setLooping(true);
                }
                if (secondVideoLayer != null) {
                    Surface sur = new Surface(secondVideoLayer.getVideoTexture2());
                    audioPlayer.setSurface(sur);
                    audioPlayer.start();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 特效参数设置
     */
    private void setEffectValue() {
        Log.e(logTag, "setEffectValue: ----  " + player.getCurrentPosition() + "   " + getEditorActivity().mCurSortEffects.toString());
        if (getEditorActivity().mCurSortEffects.size() > 0) {
            // Only the first sorted effect is sent to the player: its start time is multiplied by
            // 1000 and its duration divided by 1000. A type 1 effect is first forced to 3000,
            // which becomes 3. setDuration writes into the activity's effect model itself.
            EffectItemModel effect = getEditorActivity().mCurSortEffects.get(0);
            if (effect.getType() == 1) {
                effect.setDuration(3000);
            }
            player.updateVideoParams(effect.getStartTime() * 1000, effect.getType(), effect.getDuration() / 1000);
        }
    }

    /**
     * 外围点击消失
     */
    @OnClick(R.id.touch_outside)
    public void onOutSideClick() {
        // runOnUiThread runs finishEditing at once when already on the UI thread and posts it
        // otherwise. saveCover calls this method so that a box being edited is closed first.
        getEditorActivity().runOnUiThread(new Runnable() {
            public void run() {
                mAddTextViewLayout.finishEditing();
            }
        });
    }

    /**
     * 预览点击
     */
    @OnClick(R.id.tv_preview)
    public void onIvPreviewClick() {
        changeShowView(PREVIEW_MODE, Signal.STOP);
    }

    /**
     * 切换预览与封面展示
     *
     * @param coverOrPreview
     * @param signal
     */
    public void changeShowView(final String coverOrPreview, final Signal signal) {
        Log.e(logTag, "changeShowView: -----  coverOrPreview = " + coverOrPreview + "  signal = " + signal + "   time = " + System.currentTimeMillis());
        // Leaving preview takes one of three paths depending on what is running. Each ends in
        // stopPlayer and, for STOP_AND_NEXT, in the activity callback.
        if (COVER_MODE.equals(coverOrPreview)) {
            // When effects are active and the player is playing, the player's effect processing
            // must stop first. Its completion callback then stops the DrawPad if it is still
            // running and waits for that too.
            if (getEditorActivity().mCurSortEffects.size() > 0 && null != player && player.isPlaying()) {
                player.setOnStopVideoProcessingListener(new IMediaPlayer.OnStopVideoProcessingListener() {
                    @Override
                    public void onCompletion(int duration) {
                        Log.d(logTag, "changeShowView   setOnStopVideoProcessingListener.onCompletion: ---- " + (mDrawPadView != null && mDrawPadView.isRunning()));
                        if (mDrawPadView != null && mDrawPadView.isRunning()) {
                            Log.d(logTag, "changeShowView  setOnDrawPadCompletedListener: ---- ");
                            // The completed listener is registered before stopDrawPad is called,
                            // so the completion cannot be missed.
                            mDrawPadView.setOnDrawPadCompletedListener(new onDrawPadCompletedListener() {
                                @Override
                                public void onCompleted(DrawPad v) {
                                    Log.d(logTag, "changeShowView  setOnDrawPadCompletedListener.onCompleted: ---- ");
                                    // The listener removes itself, so a later stopDrawPad from
                                    // another path does not repeat stopPlayer and the activity
                                    // callback.
                                    mDrawPadView.setOnDrawPadCompletedListener(null);
                                    stopPlayer();
                                    if (signal == Signal.STOP_AND_NEXT) {
                                        getEditorActivity().onStopPreviewCallBack();
                                    }
                                }
                            });
                            mDrawPadView.stopDrawPad();
                        } else {
                            stopPlayer();
                            if (signal == Signal.STOP_AND_NEXT) {
                                getEditorActivity().onStopPreviewCallBack();
                            }
                        }
                    }
                });
                player.stopVideoProcessing();
            } else if (mDrawPadView != null && mDrawPadView.isRunning()) {
                mDrawPadView.setOnDrawPadCompletedListener(new onDrawPadCompletedListener() {
                    @Override
                    public void onCompleted(DrawPad v) {
                        mDrawPadView.setOnDrawPadCompletedListener(null);
                        stopPlayer();
                        if (signal == Signal.STOP_AND_NEXT) {
                            getEditorActivity().onStopPreviewCallBack();
                        }
                    }
                });
                mDrawPadView.stopDrawPad();

            } else {
                // Nothing is running, so the views are reset and the activity told at once.
                stopPlayer();
                if (signal == Signal.STOP_AND_NEXT) {
                    getEditorActivity().onStopPreviewCallBack();
                }
            }

        } else if (PREVIEW_MODE.equals(coverOrPreview)) {
            // Preview shows the DrawPadView right away. If effect processing is active it is
            // stopped first, and the player is prepared again from its completion callback.
            // preparePlayer resets and reuses an existing player, so a preview requested during
            // preview plays again from its new data source.
            mDrawPadView.setVisibility(View.VISIBLE);
            Log.d(logTag, "changeShowView: -----  coverOrPreview = " + coverOrPreview + "  " + (getEditorActivity().mCurSortEffects.size() > 0 && null != player && player.isPlaying()));
            if (getEditorActivity().mCurSortEffects.size() > 0 && null != player && player.isPlaying()) {
                player.setOnStopVideoProcessingListener(new IMediaPlayer.OnStopVideoProcessingListener() {
                    @Override
                    public void onCompletion(int duration) {
                        Log.d(logTag, "onCompletion: -------setOnStopVideoProcessingListener-------");
                        // let it replay
                        preparePlayer(videoPath);

                        mAddTextViewLayout.setVisibility(View.GONE);
                        mIvCover.setVisibility(View.GONE);
                    }
                });
                player.stopVideoProcessing();
            } else {
                preparePlayer(videoPath);

                mAddTextViewLayout.setVisibility(View.GONE);
                mIvCover.setVisibility(View.GONE);
            }
        }

        // currentMode changes as soon as the request is made, not when the asynchronous stop or
        // preparation finishes.
        currentMode = coverOrPreview;
    }

    /**
     * 停止播放器
     */
    private void stopPlayer() {
        Log.d(logTag, "stopPlayer: -------- ");
        // Restores the still-cover view: cover and text layer visible, DrawPad hidden.
        mIvCover.setVisibility(View.VISIBLE);
        mAddTextViewLayout.setVisibility(View.VISIBLE);
        mDrawPadView.setVisibility(View.GONE);
        // Releases the preview player and sets it to null, so the next preview builds a new one
        // and pending callbacks that check for null do nothing.
        if (player != null) {
            player.pause();
            player.stop();
            player.release();
            player = null;
        }
        // The mask player is released too; playMaskVideo creates a new one next time.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * 饰字选择触发事件
     */
    private void updateTextStyleSelection() {
        // Walks every style: the selected one gets its highlighted icon and a new text box, and
        // every other style gets its normal icon.
        for (int i = 0; i < textStyles.size(); ++i) {
            if (textStyles.get(i).isSelected()) {
                textIconViews.get(i).setImageResource(textStyles.get(i).getSelectedIconRes());
                // A style whose font did not load at startup retries the local file. If the file
                // is still absent, the font is downloaded and the download listener adds the text
                // box instead of this method.
                if (textStyles.get(i).getTypeface() == null && !TextUtils.isEmpty(textStyles.get(i).getFontName())) {
                    if (FileUtils2.isFileExists(FileUtils2.getFontPath() + textStyles.get(i).getFontName())) {
                        try {
                            textStyles.get(i).setTypeface(Typeface.createFromFile(FileUtils2.getFontPath() + textStyles.get(i).getFontName()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            textStyles.get(i).setTypeface((Typeface) null);
                        }

                        // The box is added even if loading the file threw, in which case the
                        // typeface is null.
                        mAddTextViewLayout.addEditTextFromModel(null, "", textStyles.get(i));
                    } else {
                        downloadFont(textStyles.get(i), true);
                    }
                } else {
                    mAddTextViewLayout.addEditTextFromModel(null, "", textStyles.get(i));
                }
            } else {
                textIconViews.get(i).setImageResource(textStyles.get(i).getIconRes());
            }
        }
    }

    /**
     * 下载预设饰字
     * @param textModel
     * @param isProgress
     */
    private void downloadFont(TextStyle textModel, boolean isProgress) {
        if (textModel != null || TextUtils.isEmpty(textModel.getFontName())) {
            // Without a network, only a toast is shown and no text box is added.
            if (!NetWorkHelper.isNetworkAvailable((Context) getActivity())) {
                ToastUtils.getInstance().show(getString(R.string.network_error_please_check), 0);
            } else {
                String path = "/font/";
                // The font is fetched from the URL UrlUtils builds for the font path and saved in
                // the local font folder under its own name. That is where initTextStyles and
                // updateTextStyleSelection look for it.
                String url = UrlUtils.getResourceUrl(path + textModel.getFontName());
                String folder = FileUtils2.getFontPath();
                String name = textModel.getFontName();
                // Any earlier record for the same URL is deleted, as is a running task matching
                // the new one, before the new task starts.
                DownloadTask2 task = DownloadTaskManager.getInstance(getActivity()).getTaskById(url);
                if (task != null) {
                    DownloadTaskManager.getInstance(getActivity()).deleteTaskRecord(task);
                }
                task = new DownloadTask2(url, folder, name, name, null, "", "");
                if (DownloadTaskManager.getInstance(getActivity()).isTaskRunning(task)) {
                    DownloadTaskManager.getInstance(getActivity()).deleteTaskRecord(task);
                }
                DownloadTaskManager.getInstance(getActivity()).startTask(task, true);
                startFontDownload(task, textModel, isProgress);
            }
        }
    }

    /**
     * Mirrors download events onto the task's state, size and progress fields. When showProgress
     * is set, it also drives the activity's progress dialog and, once the download finishes, adds
     * a text box with the new font. UI work is posted with runOnUiThread.
     */
    class FontDownloadListener implements DownloadListener {

        private DownloadTask2 task;
        private TextStyle style;
        private boolean showProgress;

        public FontDownloadListener(DownloadTask2 task, TextStyle style, boolean showProgress) {
            this.task = task;
            this.style = style;
            this.showProgress = showProgress;
        }

        @Override
        public void onDownloadFinish(String path) {
            LogUtils.debug(logTag, "onDownloadFinish");
            task.setState(DownloadState.FINISHED);
            task.setDownloadedSize(task.getTotalSize());
            task.setProgress(100);
            // The file path is the task's folder plus its file name. The typeface is replaced only
            // if that file exists; the box is still added with whatever typeface the style already
            // has.
            File file = new File(task.getFilePath() + task.getFileName());
            if (file.exists()) {
                style.setTypeface(Typeface.createFromFile(file));
            }
            if (showProgress) {
                getEditorActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getEditorActivity().hideProgressDialog();
                        mAddTextViewLayout.addEditTextFromModel(null, "", style);
                    }
                });
            }
        }

        @Override
        public void onDownloadStart() {
            task.setState(DownloadState.INITIALIZE);
            getEditorActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showProgress) {
                        getEditorActivity().showProgressDialog("0%");
                    }
                }
            });
        }

        @Override
        public void onDownloadPause() {
            LogUtils.debug(logTag, "onDownloadPause");
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            LogUtils.debug(logTag, "onDownloadStop");
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            LogUtils.debug(logTag, "onDownloadFail");
            task.setState(DownloadState.FAILED);
        }

        @Override
        public void onDownloadProgress(final long downloadSize, final long totalSize, long updateSize) {
            task.setState(DownloadState.DOWNLOADING);
            task.setDownloadedSize(downloadSize);
            task.setTotalSize(totalSize);
            // Percent uses long arithmetic, e.g. 512,000 of 2,048,000 gives 25, and requires a
            // non-zero totalSize.
            task.setProgress((int) (downloadSize * 100 / totalSize));
            task.setSpeed((int) (updateSize));
            LogUtils.verbose(logTag,"percent : " + downloadSize * 100 / totalSize);
            getEditorActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showProgress) {
                        getEditorActivity().showProgressDialog((int) (downloadSize * 100 / totalSize) + "%");
                    }
                }
            });
        }
    }

    /**
     * Registers a FontDownloadListener with the download manager for this task; downloadFont calls
     * it right after startTask.
     */
    public void startFontDownload(DownloadTask2 task, TextStyle style, boolean showProgress) {
        DownloadTaskManager.getInstance(getActivity()).addListener(task, new FontDownloadListener(task, style, showProgress));
    }

    /**
     * 保存封面图
     *
     * @return
     */
    public String saveCover() {
        // Ends text editing first; see onOutSideClick for when this takes effect at once.
        onOutSideClick();
        // Always writes to the same path, deleting any earlier file first, and returns that path.
        String path = FileUtils2.getImagePath() + "cover.jpg";
        if (FileUtils2.isFileExists(path)) {
            FileUtils2.deleteFile(path);
        }
        // With no text boxes, the cover frame is saved as it is. If that bitmap is null or
        // recycled, a MINI_KIND thumbnail of the video is saved instead and becomes coverBitmap.
        if (mAddTextViewLayout.getViewSize() == 0) {
            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                BitmapUtils.saveBitmapAsPng(path, coverBitmap);
            } else {
                coverBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                BitmapUtils.saveBitmapAsPng(path, coverBitmap);
            }
        } else {
            // With text boxes, the text layout is drawn over the cover bitmap. If that gives no
            // usable bitmap, the plain cover or a video thumbnail is saved instead.
            Bitmap bitmap = BitmapUtils.overlayViewOnBitmap(getEditorActivity(), mAddTextViewLayout, coverBitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                BitmapUtils.saveBitmapAsPng(path, bitmap);
            } else {
                if (coverBitmap != null && !coverBitmap.isRecycled()) {
                    BitmapUtils.saveBitmapAsPng(path, coverBitmap);
                } else {
                    coverBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    BitmapUtils.saveBitmapAsPng(path, coverBitmap);
                }
            }
        }
        return path;
    }

    /**
     * 获取封面宽度
     */
    public int getCoverWidth() {
        // Falls back to 720 when the bitmap reports zero width (960 for height below); coverBitmap
        // must not be null when either is called.
        return coverBitmap.getWidth() == 0 ? 720 : coverBitmap.getWidth();
    }

    /**
     * 获取封面高度
     */
    public int getCoverHeight() {
        return coverBitmap.getHeight() == 0 ? 960 : coverBitmap.getHeight();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The fragment only works inside TinyVideoEditorActivity; getActivity returns null once the
     * fragment is detached.
     */
    private TinyVideoEditorActivity getEditorActivity() {
        return ((TinyVideoEditorActivity) getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume: ----Tester");
        // Preview starts automatically only when the activity reports this fragment as its current
        // one.
        if (getEditorActivity().currentFragment instanceof CoverFragment) {
            Log.d(logTag, "onResume: --Tester-- show CoverFragment !!!");
            changeShowView(PREVIEW_MODE, Signal.STOP);
        }
    }

    @Override
    public void onPause() {
        Log.d(logTag, "onPause:");
        super.onPause();
        // Leaving the screen stops any preview, using STOP so the activity is not told to move on.
        onStopPreview(Signal.STOP);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (retriever != null) {
            // Released after the frame tasks queued before it, which read it.
            final MediaMetadataRetriever queued = retriever;
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        queued.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Extracts one thumbnail at timeUs on a background thread and appends it to the strip on the
     * UI thread. The task for slot 0 also sets the cover and the activity's cover time. It is
     * raw-typed: execute passes an empty Long array, which doInBackground casts back.
     */
    private class CoverFrameTask extends AsyncTask {
        long timeUs = 0;
        /**
         * Slot size in pixels, matching the strip slots in setSeekBarBg.
         */
        float barWidth = AppUtils2.dp2px(getActivity(), 45);
        float barHeight = AppUtils2.dp2px(getActivity(), 60);

        int index;

        public CoverFrameTask(long timeUs, int index) {
            this.timeUs = timeUs;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return extractFrame((Long[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showFrame((Bitmap) o);
        }

        /**
         * 提取图片
         *
         * @param times 未使用，时间取自timeUs（微秒）
         * @return
         */
        protected Bitmap extractFrame(Long... times) {

            // Tries the exact frame first, then the closest, next and previous sync frames,
            // keeping the first non-null result.
            Bitmap bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
            if (bitmap == null) {
                bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }
            if (bitmap == null) {
                bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_NEXT_SYNC);
            }
            if (bitmap == null) {
                bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            }
            // The first slot's task gives coverBitmap the full-size frame before scaling, and sets
            // the activity time even when no frame was found.
            if (index == 0) {
                coverBitmap = bitmap;
                getEditorActivity().setTimeUs(timeUs);
            }
            if (bitmap == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            // Scales to the slot width while keeping the aspect ratio: a 720 x 1280 frame with a
            // 135 px slot becomes 135 x 240.
            float scale = barWidth / bitmap.getWidth();
            bitmap = BitmapUtils.scaleBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
            return bitmap;
        }

        /**
         * Appends to the end of mBgView, so the strip follows the serial executor's task order.
         * The thumbnail is skipped when no frame was found, and slot 0 also shows the full-size
         * coverBitmap in mIvCover.
         */
        protected void showFrame(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mBgView.addView(imageView);
                if (index == 0) {
                    if (coverBitmap != null && !coverBitmap.isRecycled()) {
                        mIvCover.setImageBitmap(coverBitmap);
                    }
                }
            }
        }
    }
}
