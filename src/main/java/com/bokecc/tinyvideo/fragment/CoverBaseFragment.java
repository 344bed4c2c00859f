/*
 * Lets the user pick a video cover frame, add styled text over it and preview the video with
 * filters and music, and saves the cover image. Cached frame bitmaps, looked up by keys that are
 * also parsed as times, drive the seek bar and thumbnail strip; without keys, background tasks
 * decode thumbnails from the video. Cover mode shows the chosen frame as a bitmap layer on the
 * DrawPad. Preview mode removes that layer and prepares a player whose prepared callback
 * configures the DrawPad, adds video layers and starts playback. changeMode switches between these
 * states, and onPause releases players and pad so preview rebuilds them.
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
import android.support.annotation.Nullable;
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
import android.widget.Toast;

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
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.views.DrawableCenterTextView;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.activity.VideoEditorBaseActivity;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.bokecc.tinyvideo.interfacelistener.OnStopPreviewListener;
import com.bokecc.tinyvideo.model.TextStyle;
import com.bokecc.tinyvideo.widget.AddTextViewLayout;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.MVLayer;
import com.lansosdk.box.MVLayerENDMode;
import com.lansosdk.box.TwoVideoLayer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadOutFrameListener;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.lansongsdk.gpuimage.c;

public class CoverBaseFragment extends Fragment implements OnStopPreviewListener {
    /**
     * The two mode values kept in currentMode. Callers hand these exact constants to changeMode,
     * which stores the reference. The cover-mode checks in the icon listener, onStopPreview and
     * the out-frame listener compare by reference.
     */
    public static String COVER_MODE = "cover";
    public static String PREVIEW_MODE = "preview";
    @BindView(R.id.addtextview_layout)
    AddTextViewLayout mAddTextViewLayout;
    @BindView(R.id.bg_view)
    LinearLayout mBgView;
    @BindView(R.id.focus_edt)
    EditText mFocusEdt;
    @BindView(R.id.iv_addtext_bubble)
    ImageView mIvAddtextBubble;
    @BindView(R.id.iv_addtext_bw)
    ImageView mIvAddtextBw;
    @BindView(R.id.iv_addtext_cw)
    ImageView mIvAddtextCw;
    @BindView(R.id.iv_addtext_gw)
    ImageView mIvAddtextGw;
    @BindView(R.id.iv_addtext_rtf)
    ImageView mIvAddtextRtf;
    @BindView(R.id.iv_addtext_rw)
    ImageView mIvAddtextRw;
    @BindView(R.id.iv_addtext_shz)
    ImageView mIvAddtextShz;
    @BindView(R.id.iv_addtext_window)
    ImageView mIvAddtextWindow;
    @BindView(R.id.iv_addtext_wr)
    ImageView mIvAddtextWr;
    @BindView(R.id.iv_addtext_ww)
    ImageView mIvAddtextWw;
    @BindView(R.id.tv_preview)
    DrawableCenterTextView mPreview;
    @BindView(R.id.seekbar)
    SeekBar mSeekbar;
    @BindView(R.id.surfaceview)
    DrawPadView mDrawPadView;
    @BindView(R.id.surfaceview_bg)
    View mSurfaceviewBg;
    @BindView(R.id.surfaceview_layout)
    RelativeLayout mSurfaceviewLayout;
    @BindView(R.id.touch_outside)
    LinearLayout mTouchOutside;
    /**
     * Frame currently treated as the cover. It is replaced by seek-bar moves, icon taps and the
     * first strip thumbnail task (from a background thread). On API 21+ it is also replaced by
     * every frame the DrawPad emits, so after a preview it may hold a rendered frame rather than a
     * cached one.
     */
    private Bitmap coverBitmap;
    /**
     * Key of the selected cached frame; the seek-bar listener also parses it as a number and
     * passes it to the editor as the cover time.
     */
    private String currentFrameKey;
    /**
     * Video duration in milliseconds, from MediaInfo's duration in seconds times 1000; used to
     * spread thumbnails when no cached keys exist.
     */
    private int durationMs;
    private DisplayMetrics displayMetrics;
    private TinyVideoFilterModel currentFilterModel;
    private String tempVideoPath;
    private float rotationAngle;
    /**
     * Parallel lists: the icon at index i of textIconViews belongs to the style at index i of
     * textStyles, so both must be filled in the same order.
     */
    private ArrayList<ImageView> textIconViews;
    private ArrayList<TextStyle> textStyles;
    private String logTag = "CoverBaseFragment";
    private MediaPlayer videoPlayer = null;
    /**
     * Plays the editor's separate music file during preview; it is muted in cover mode and
     * released by stopAudio.
     */
    private MediaPlayer audioPlayer;
    private int screenWidth;
    private int screenHeight;
    /**
     * Kept open after onCreateView for the thumbnail tasks, which read it from a background
     * thread; onDestroyView releases it.
     */
    private MediaMetadataRetriever retriever;
    /**
     * Surface the video player currently renders into; this fragment owns it and releases it when
     * replaced or in onPause.
     */
    private Surface videoSurface;
    /**
     * Display-oriented size, swapped in onCreateView for 90 or 270 degree rotation.
     */
    private int videoWidth;
    private int videoHeight;
    private int totalFrames;
    private String videoPath;
    private int selectedViewId = -1;
    /**
     * Index into textStyles of the selected style, or -1 when none; a tap on the icon at this
     * index is ignored.
     */
    private int selectedIndex = -1;
    /**
     * Keys into ImageCacheManager supplied by the editor activity; seek-bar position p shows
     * frameKeys.get(p).
     */
    private ArrayList<String> frameKeys = new ArrayList<>();
    /**
     * Copy of the editor's beauty-filter state, taken when the bitmap layer was last built or the
     * DrawPad last started. changeMode rebuilds the layer when the editor's value no longer
     * matches, and "init" leaves the layers unfiltered.
     */
    private String beautyFilterState = "init";
    /**
     * Set by adjustLayoutSizes when the first cached frame is smaller than the preview in either
     * dimension. Once set, every bitmap sent to the bitmap layer is first scaled to the DrawPad
     * size.
     */
    private boolean needsUpscale = false;
    /**
     * Frames counted by the out-frame listener while a publish is pending; the publish screen
     * opens once the count passes 20.
     */
    int previewFrameCount = 0;
    /**
     * Shared by the ten text-style icons; a tap selects that style and adds a text box in it.
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            selectedViewId = id;
            // A tap while previewing drops back to cover mode and shows the seek bar's current
            // cached frame, upscaled to the DrawPad size when needed.
            if (COVER_MODE != currentMode) {
                changeMode(COVER_MODE);
                if (ImageCacheManager.getInstance().getBitmap(currentFrameKey) != null && bitmapLayer != null) {
                    coverBitmap = ImageCacheManager.getInstance().getBitmap(currentFrameKey);
                    if (needsUpscale) {
                        coverBitmap = BitmapUtils.scaleBitmap(coverBitmap, mDrawPadView.getDrawPadWidth(), mDrawPadView.getDrawPadHeight());
                    }
                    bitmapLayer.switchBitmap(coverBitmap, false);
                }
            }
            // A second tap on the selected icon returns early, so no second empty box of the same
            // style is added; onEmptyTextRemoved resets selectedIndex so it can be tapped again.
            if (selectedIndex != -1 && id == textIconViews.get(selectedIndex).getId()) {
                return;
            }
            // Marks only the tapped style as selected; refreshTextViews then swaps the icons and
            // adds an edit text for that style.
            for (int i = 0; i < textIconViews.size(); i++) {
                if (id == textIconViews.get(i).getId()) {
                    selectedIndex = i;
                    textStyles.get(i).setSelected(true);
                } else {
                    textStyles.get(i).setSelected(false);
                }
            }
            refreshTextViews();
        }
    };
    /**
     * DrawPad layers. mainVideoLayer or twoVideoLayer carries the video in preview; twoVideoLayer
     * is used when the filter compose type is "2". mvLayer overlays the filter's video and mask,
     * and bitmapLayer shows the cover frame and exists only in cover mode.
     */
    private VideoLayer mainVideoLayer = null;
    private MVLayer mvLayer = null;
    /**
     * Plays the filter's mask file into the two-video layer's second texture.
     */
    private MediaPlayer maskPlayer = null;
    private TwoVideoLayer twoVideoLayer = null;
    private BitmapLayer bitmapLayer = null;
    /**
     * Empty until the first changeMode call, so the first cover-mode check in the icon listener or
     * onStopPreview always performs a switch.
     */
    private String currentMode = "";
    /**
     * Callbacks from the text overlay; only removal of an empty text box changes state here.
     */
    private AddTextViewLayout.AddTextViewTouchCallback textLayoutCallback = new AddTextViewLayout.AddTextViewTouchCallback() {
        @Override
        public void onEditTextMoved(TextView view) {
        }

        @Override
        public void onEditTextTouched() {

        }

        @Override
        public void onEmptyTextRemoved() {
            // Clears every style's selection when an empty box is removed, so all icons revert and
            // any icon, including the last one used, can add a box again.
            for (int i = 0; i < textIconViews.size(); i++) {
                textStyles.get(i).setSelected(false);
            }
            selectedIndex = -1;
            refreshTextViews();
        }

        @Override
        public void onSwipe(final int viewSize) {
        }
    };
    /**
     * Set by onPublishRequested on API 21+; the out-frame listener opens the publish screen after
     * enough frames and clears it.
     */
    private boolean pendingPublish = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base_cover, container, false);
        // Binding must come first because every later step touches bound views; readEditorParams
        // must run before the retriever and MediaInfo because it sets videoPath.
        ButterKnife.bind(this, rootView);
        readEditorParams();
        // New mp4 path in the final directory; the DrawPad encodes preview output into it, and
        // onDestroy deletes it.
        tempVideoPath = SDKFileUtils.newFilePath(FileUtils2.getTinyVideoFinalDir(), ".mp4");
        // A failed setDataSource is only logged, so later frame decoding from this retriever can
        // find nothing.
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaInfo mInfo = new MediaInfo(videoPath);
        // If MediaInfo cannot prepare, the duration, frame count and size stay 0.
        if (mInfo.prepare()) {
            durationMs = (int) (mInfo.vDuration * 1000f);
            totalFrames = mInfo.vTotalFrames;
            videoWidth = mInfo.vWidth;
            videoHeight = mInfo.vHeight;
            rotationAngle = mInfo.vRotateAngle;
            // Example: a 1920x1080 stream with rotation 90 becomes 1080 wide by 1920 high,
            // matching how it is shown.
            if (rotationAngle == 90 || rotationAngle == 270) {
                videoWidth = mInfo.vHeight;
                videoHeight = mInfo.vWidth;
            }
            LogUtils.logInfo(logTag, "onCreate: -- dstPath  mInfo = " + mInfo.toString());
        }
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Order matters. adjustLayoutSizes sets the text layout size that setupTextStyles reads to
        // place styles. It also sets needsUpscale before any bitmap layer is built.
        setupSeekBar();
        fixSeekBarPadding();
        adjustLayoutSizes();
        setupTextStyles();
        setupBackgroundStrip();
        return rootView;
    }

    private void readEditorParams() {
        // Source path and cached frame keys come from the hosting editor activity.
        videoPath = getEditorActivity().mSrcVideoPath;
        frameKeys = getEditorActivity().mKeys;
    }

    private void setupSeekBar() {
        // With no keys the seek bar keeps its default range, and coverBitmap stays null until the
        // first strip thumbnail loads.
        if (frameKeys != null && frameKeys.size() > 0) {
            // One seek-bar step per cached key; for example, 30 keys give positions 0 to 29.
            mSeekbar.setMax(frameKeys.size() - 1);
            mSeekbar.setProgress(0);
            currentFrameKey = frameKeys.get(0);
            coverBitmap = ImageCacheManager.getInstance().getBitmap(frameKeys.get(0));
        }
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The key text is parsed as a number and sent to the editor as the cover time; a
                // non-numeric key sends 0.
                if (progress < frameKeys.size()) {
                    currentFrameKey = frameKeys.get(progress);
                    long timeMs = 0;
                    try {
                        timeMs = Long.valueOf(currentFrameKey);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    getEditorActivity().setTimeUs(timeMs);
                    // The bitmap is swapped in place only when the frame is cached and cover mode
                    // has built the layer.
                    if (ImageCacheManager.getInstance().getBitmap(currentFrameKey) != null && bitmapLayer != null) {
                        coverBitmap = ImageCacheManager.getInstance().getBitmap(currentFrameKey);
                        if (needsUpscale) {
                            coverBitmap = BitmapUtils.scaleBitmap(coverBitmap, mDrawPadView.getDrawPadWidth(), mDrawPadView.getDrawPadHeight());
                        }
                        bitmapLayer.switchBitmap(coverBitmap, false);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag while previewing switches to cover mode, so the bitmap layer
                // exists for the frames that follow.
                if (!COVER_MODE.equals(currentMode)) {
                    changeMode(COVER_MODE);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Wires the ten icons to the shared listener and builds one TextStyle per icon. Most styles
     * are centred horizontally: x is half the gap between the layout width and the style's
     * background drawable width, clamped to 0, and y is half the layout height. For example, a
     * layout width of 576 and a background 400 wide give x 88.
     */
    private void setupTextStyles() {
        mIvAddtextRw.setOnClickListener(iconClickListener);
        mIvAddtextWw.setOnClickListener(iconClickListener);
        mIvAddtextWr.setOnClickListener(iconClickListener);
        mIvAddtextCw.setOnClickListener(iconClickListener);
        mIvAddtextBubble.setOnClickListener(iconClickListener);
        mIvAddtextGw.setOnClickListener(iconClickListener);
        mIvAddtextWindow.setOnClickListener(iconClickListener);
        mIvAddtextBw.setOnClickListener(iconClickListener);
        mIvAddtextRtf.setOnClickListener(iconClickListener);
        mIvAddtextShz.setOnClickListener(iconClickListener);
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
        // This width and height are the preview size that adjustLayoutSizes has just set.
        ViewGroup.LayoutParams parames = mAddTextViewLayout.getLayoutParams();
        Log.e(logTag, "initAddTextView: Xlong  -- parames  = " + parames.width + "," + parames.height);
        textStyles = new ArrayList<>();

        TextStyle cwStyle = new TextStyle();
        cwStyle.setIconRes(R.drawable.addtext_cw);
        cwStyle.setSelectedIconRes(R.drawable.addtext_cw_select);
        cwStyle.setSelected(false);
        cwStyle.setTextColorRes(R.color.white);
        cwStyle.setBackgroundRes(R.drawable.addtext_bg_color);
        cwStyle.setCursorRes(R.drawable.edittext_cursor_white);
        cwStyle.setPadding(20, 0, 20, 0);
        int dstWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_color).getWidth();
        int distX = (parames.width - dstWidth) / 2;
        cwStyle.setPosition(distX < 0 ? 0 : distX, parames.height / 2);
        cwStyle.setShadowEnabled(false);

        TextStyle wwStyle = new TextStyle();
        wwStyle.setIconRes(R.drawable.addtext_ww);
        wwStyle.setSelectedIconRes(R.drawable.addtext_ww_select);
        wwStyle.setSelected(false);
        wwStyle.setTextColorRes(R.color.white);
        wwStyle.setBackgroundRes(-1);
        wwStyle.setCursorRes(R.drawable.edittext_cursor_white);
        wwStyle.setPadding(20, 12, 25, 13);
        wwStyle.setPosition(0, parames.height / 2);
        wwStyle.setTypeface(Typeface.DEFAULT_BOLD);

        TextStyle rwStyle = new TextStyle();
        rwStyle.setIconRes(R.drawable.addtext_rw);
        rwStyle.setSelectedIconRes(R.drawable.addtext_rw_select);
        rwStyle.setSelected(false);
        rwStyle.setTextColorRes(R.color.white);
        rwStyle.setBackgroundRes(R.drawable.addtext_bg_red);
        rwStyle.setCursorRes(R.drawable.edittext_cursor_white);
        rwStyle.setOrientation(1);
        rwStyle.setPadding(12, 20, 13, 25);
        // Placed three quarters of the way across and 20 from the top instead of centred.
        rwStyle.setPosition(parames.width * 3 / 4, 20);
        rwStyle.setShadowEnabled(false);
        rwStyle.setFontName("typeface_kaiti.ttf");
        // Same font step as for wr, bw, rtf and shz. When the file is in the fonts directory, a
        // typeface is created from it. A missing file or a load error leaves the typeface null,
        // and refreshTextViews retries or downloads the font when the style is picked.
        if (FileUtils2.isFileExists(FileUtils2.getTinyVideoFontsDir() + rwStyle.getFontName())) {
            try {
                Typeface typeface = Typeface.createFromFile(FileUtils2.getTinyVideoFontsDir() + rwStyle.getFontName());
                rwStyle.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
                rwStyle.setTypeface((Typeface) null);
            }
        } else {
            rwStyle.setTypeface((Typeface) null);
        }


        TextStyle wrStyle = new TextStyle();
        wrStyle.setIconRes(R.drawable.addtext_wr);
        wrStyle.setSelectedIconRes(R.drawable.addtext_wr_select);
        wrStyle.setSelected(false);
        wrStyle.setTextColorRes(R.color.red);
        wrStyle.setBackgroundRes(R.drawable.addtext_bg_white);
        wrStyle.setCursorRes(R.drawable.edittext_cursor_red);
        wrStyle.setPadding(20, 12, 25, 13);
        dstWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_white).getWidth();
        distX = (parames.width - dstWidth) / 2;
        wrStyle.setPosition(distX < 0 ? 0 : distX, parames.height / 2);
        wrStyle.setFontName("typeface_kaiti.ttf");
        wrStyle.setShadowEnabled(false);
        if (FileUtils2.isFileExists(FileUtils2.getTinyVideoFontsDir() + wrStyle.getFontName())) {
            try {
                Typeface typeface = Typeface.createFromFile(FileUtils2.getTinyVideoFontsDir() + wrStyle.getFontName());
                wrStyle.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
                wrStyle.setTypeface((Typeface) null);
            }
        } else {
            wrStyle.setTypeface((Typeface) null);
        }

        TextStyle windowStyle = new TextStyle();
        windowStyle.setIconRes(R.drawable.addtext_window);
        windowStyle.setSelectedIconRes(R.drawable.addtext_window_select);
        windowStyle.setSelected(false);
        windowStyle.setTextColorRes(R.color.c_580000);
        windowStyle.setBackgroundRes(R.drawable.addtext_bg_window);
        windowStyle.setCursorRes(R.drawable.edittext_cursor_white);
        windowStyle.setPadding(20, 0, 20, 0);
        dstWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_window).getWidth();
        distX = (parames.width - dstWidth) / 2;
        windowStyle.setPosition(distX < 0 ? 0 : distX, parames.height / 2);
        windowStyle.setShadowEnabled(false);

        TextStyle gwStyle = new TextStyle();
        gwStyle.setIconRes(R.drawable.addtext_gw);
        gwStyle.setSelectedIconRes(R.drawable.addtext_gw_select);
        gwStyle.setSelected(false);
        gwStyle.setTextColorRes(R.color.white);
        gwStyle.setBackgroundRes(R.drawable.addtext_bg_gw);
        gwStyle.setCursorRes(R.drawable.edittext_cursor_white);
        gwStyle.setPadding(20, 0, 20, 0);
        dstWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_gw).getWidth();
        distX = (parames.width - dstWidth) / 2;
        gwStyle.setPosition(distX < 0 ? 0 : distX, parames.height / 2);
        gwStyle.setShadowEnabled(false);

        TextStyle bubbleStyle = new TextStyle();
        bubbleStyle.setIconRes(R.drawable.addtext_bubble);
        bubbleStyle.setSelectedIconRes(R.drawable.addtext_bubble_select);
        bubbleStyle.setSelected(false);
        bubbleStyle.setTextColorRes(R.color.c_333333);
        bubbleStyle.setBackgroundRes(R.drawable.addtext_bg_bubble);
        bubbleStyle.setCursorRes(R.drawable.edittext_cursor_black);
        bubbleStyle.setPadding(20, 0, 20, 15);
        dstWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_bubble).getWidth();
        distX = (parames.width - dstWidth) / 2;
        bubbleStyle.setPosition(distX < 0 ? 0 : distX, parames.height / 2);
        bubbleStyle.setShadowEnabled(false);

        TextStyle bwStyle = new TextStyle();
        bwStyle.setIconRes(R.drawable.addtext_bw);
        bwStyle.setSelectedIconRes(R.drawable.addtext_bw_select);
        bwStyle.setSelected(false);
        bwStyle.setTextColorRes(R.color.white);
        bwStyle.setBackgroundRes(R.drawable.addtext_bg_bw);
        bwStyle.setCursorRes(R.drawable.edittext_cursor_white);
        bwStyle.setPadding(20, 0, 20, 0);
        dstWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_bw).getWidth();
        distX = (parames.width - dstWidth) / 2;
        bwStyle.setPosition(distX < 0 ? 0 : distX, parames.height / 2);
        bwStyle.setShadowEnabled(false);
        bwStyle.setFontName("typeface_kaiti.ttf");
        if (FileUtils2.isFileExists(FileUtils2.getTinyVideoFontsDir() + bwStyle.getFontName())) {
            try {
                Typeface typeface = Typeface.createFromFile(FileUtils2.getTinyVideoFontsDir() + bwStyle.getFontName());
                bwStyle.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
                bwStyle.setTypeface((Typeface) null);
            }
        } else {
            bwStyle.setTypeface((Typeface) null);
        }

        TextStyle rtfStyle = new TextStyle();
        rtfStyle.setIconRes(R.drawable.addtext_rtf);
        rtfStyle.setSelectedIconRes(R.drawable.addtext_rtf_select);
        rtfStyle.setSelected(false);
        rtfStyle.setTextColorRes(R.color.c_f8e71c);
        rtfStyle.setBackgroundRes(R.drawable.addtext_bg_rtf);
        rtfStyle.setCursorRes(R.drawable.edittext_cursor_white);
        rtfStyle.setPadding(20, 0, 20, 16);
        dstWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_rtf).getWidth();
        distX = (parames.width - dstWidth) / 2;
        rtfStyle.setPosition(distX < 0 ? 0 : distX, parames.height / 2);
        rtfStyle.setShadowEnabled(false);
        rtfStyle.setFontName("typeface_kaiti.ttf");
        if (FileUtils2.isFileExists(FileUtils2.getTinyVideoFontsDir() + rtfStyle.getFontName())) {
            try {
                Typeface typeface = Typeface.createFromFile(FileUtils2.getTinyVideoFontsDir() + rtfStyle.getFontName());
                rtfStyle.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
                rtfStyle.setTypeface((Typeface) null);
            }
        } else {
            rtfStyle.setTypeface((Typeface) null);
        }

        TextStyle shzStyle = new TextStyle();
        shzStyle.setIconRes(R.drawable.addtext_shz);
        shzStyle.setSelectedIconRes(R.drawable.addtext_shz_select);
        shzStyle.setSelected(false);
        shzStyle.setTextColorRes(R.color.white);
        shzStyle.setBackgroundRes(R.drawable.addtext_bg_shz);
        shzStyle.setCursorRes(R.drawable.edittext_cursor_white);
        shzStyle.setOrientation(1);
        shzStyle.setPadding(18, 60, 18, 25);
        // Right-aligned: x is the layout width minus the background width minus 15, so the box
        // ends 15 pixels from the right edge.
        shzStyle.setPosition(parames.width - BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_shz).getWidth() - 15, 20);
        shzStyle.setShadowEnabled(false);
        shzStyle.setFontName("typeface_kaiti.ttf");
        if (FileUtils2.isFileExists(FileUtils2.getTinyVideoFontsDir() + shzStyle.getFontName())) {
            try {
                Typeface typeface = Typeface.createFromFile(FileUtils2.getTinyVideoFontsDir() + shzStyle.getFontName());
                shzStyle.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
                shzStyle.setTypeface((Typeface) null);
            }
        } else {
            shzStyle.setTypeface((Typeface) null);
        }
        //顺序需与textIconViews一致
        textStyles.add(wwStyle);
        textStyles.add(windowStyle);
        textStyles.add(cwStyle);
        textStyles.add(wrStyle);
        textStyles.add(gwStyle);
        textStyles.add(bubbleStyle);
        textStyles.add(rwStyle);
        textStyles.add(bwStyle);
        textStyles.add(rtfStyle);
        textStyles.add(shzStyle);
        mAddTextViewLayout.setMyAddTextViewTouchCallBack(textLayoutCallback);
    }

    /**
     * Toggle: a stopped DrawPad starts preview, and a running one returns to cover mode.
     */
    public void switchPlaybackMode() {
        if (mDrawPadView != null) {
            if (!mDrawPadView.isRunning()) {
                changeMode(PREVIEW_MODE);
            } else {
                changeMode(COVER_MODE);
            }
        }
    }

    /**
     * 这里，暂停了就释放了，退出在Onpause中释放。
     */
    @Override
    public void onStopPreview(Signal signal) {
        Log.e(logTag, "onStopPreview: ------------");
        // Returns to cover mode with the current cached frame and resets the publish frame
        // counter; the music player is stopped in every case.
        if (COVER_MODE != currentMode) {
            changeMode(COVER_MODE);
            if (ImageCacheManager.getInstance().getBitmap(currentFrameKey) != null && bitmapLayer != null) {
                coverBitmap = ImageCacheManager.getInstance().getBitmap(currentFrameKey);
                if (needsUpscale) {
                    coverBitmap = BitmapUtils.scaleBitmap(coverBitmap, mDrawPadView.getDrawPadWidth(), mDrawPadView.getDrawPadHeight());
                }
                bitmapLayer.switchBitmap(coverBitmap, false);
                previewFrameCount = 0;
            }
            Log.e(logTag, "onStopPreview: ------ switchBitmap =");
        }
        stopAudio();
    }

    private void setupBackgroundStrip() {
        // Clears old thumbnails, then fills the strip with count thumbnails, each frameHeight high
        // and as wide as the video aspect allows, rounding count up to cover the seek bar width.
        // Example: with a seek bar width of 945 px and frameHeight 180 px, a 720x1280 video gives
        // 101.25 px per thumbnail. 945/101.25 is 9.33, so count is 10.
        mBgView.removeAllViews();
        long startTime = System.currentTimeMillis();
        float seekbarWidth = screenWidth - AppUtils2.dp2px(getActivity(), 45.0f);
        float frameHeight = AppUtils2.dp2px(getActivity(), 60.0f);
        float oneFrameWidth = videoWidth * frameHeight / videoHeight;
        int count = 0;
        Bitmap mBitmap = null;
        if (seekbarWidth % oneFrameWidth == 0) {
            count = (int) (seekbarWidth / oneFrameWidth);
        } else {
            count = (int) (seekbarWidth / oneFrameWidth) + 1;
        }
        if (frameKeys != null && frameKeys.size() != 0) {
            // Cached path: takes every step-th key, with step = keys / count. For example, 100
            // keys and count 10 use keys 0, 10, ..., 90; with fewer keys than count, step is 0 and
            // every thumbnail shows key 0.
            int step = frameKeys.size() / count;
            //预览高度其实一共是  count * oneFrameWidth
            Log.d(logTag, "setSeekBarBg: - --   count = " + count + "   step = " + step + "   seekbarWidth = " + seekbarWidth + "   mKeys = " + frameKeys);
            for (int i = 0; i < count; i++) {
                Log.d(logTag, "setSeekBarBg: --- " + step * i);
                mBitmap = ImageCacheManager.getInstance().getBitmap(frameKeys.get(step * i));
                mBitmap = BitmapUtils.scaleBitmap(mBitmap, (int) oneFrameWidth, (int) frameHeight);
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageBitmap(mBitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mBgView.addView(imageView, i);
                // The seek bar is made visible once more than half of the thumbnails are added.
                if (i > count / 2) {
                    mSeekbar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            //这里为了快速获得奇数帧，所以算法先确定首帧的位置。
            long firstFrameTime = 0;
            long step = durationMs * 1 * 1000 / count;
            // Without cached keys, frames are decoded from the video. The first thumbnail starts
            // at 2 s for videos longer than 5 s, otherwise 1 s. It moves forward 20 ms at a time
            // until the retriever returns a sync frame, stopping past the end.
            if (durationMs > 5 * 1000) {
                firstFrameTime = 2000000;
            } else {
                firstFrameTime = 1000000;
            }
            boolean hasGotFirstFrame = false;
            while (!hasGotFirstFrame && firstFrameTime <= durationMs * 1000L) {
                Bitmap tempBitmap = retriever.getFrameAtTime(firstFrameTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (tempBitmap != null) {
                    // The probe bitmap only tests that a frame exists there, so it is recycled at
                    // once.
                    tempBitmap.recycle();
                    hasGotFirstFrame = true;
                } else {
                    firstFrameTime += 20 * 1000;

                    Log.d(logTag, "setSeekBarBg:  --  this frame is null!!!");
                }
            }
            LogUtils.logInfo(logTag, "setSeekBarBg:  -- " + firstFrameTime + "   " + (durationMs * 1 * 1000 / count) + "    " + ((durationMs * 1 * 1000 / count) == firstFrameTime));
            // The remaining time is split evenly from the first frame. For example, 10000 ms, a
            // first frame at 2 s and count 10 give 0.8 s steps at 2.0, 2.8, ..., 9.2 s; any later
            // time is clamped to the end.
            long intervals = (durationMs * 1 * 1000 - firstFrameTime) / count;
            for (int i = 0; i < count; i++) {
                long frameTime = i * intervals + firstFrameTime;
                if (frameTime > durationMs * 1 * 1000) {
                    frameTime = durationMs * 1 * 1000;
                }
                LogUtils.logInfo(logTag, "setSeekBarBg: -- " + frameTime);
                // Each time is decoded by its own FrameLoadTask. On API 11 and above, execute runs
                // these one after another on AsyncTask's serial executor, so thumbnails are
                // appended in time order and only one task uses the retriever at a time.
                FrameLoadTask task = new FrameLoadTask(frameTime, i);
                task.execute(new Long[0]);
            }
        }

        long endTime = System.currentTimeMillis();
        LogUtils.logInfo(logTag, "setSeekBarBg:  time  -- " + (endTime - startTime));
    }

    private void fixSeekBarPadding() {
        // Drops only the horizontal padding, keeping top and bottom, then requests a layout so the
        // change applies.
        mSeekbar.setPadding(0, mSeekbar.getPaddingTop(), 0, mSeekbar.getPaddingBottom());
        mSeekbar.requestLayout();
    }

    /**
     * Sizes the preview area: the usable height is the screen height minus 282 dp of other UI, and
     * the width cap is three quarters of that. Example: a 1920 px screen at density 3 gives
     * maxHeight 1074 and maxWidth 805. A 720x1280 video then takes the full height with width 604.
     */
    private void adjustLayoutSizes() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //屏幕高度减上下ui剩余高度
        int maxHeight = displayMetrics.heightPixels - (int) (displayMetrics.density * 282);
        //按短边的预览比例求最大宽度
        int maxWidth = (int) (maxHeight * 1.0f / (4.0f / 3.0f));
        int previewW = 0;
        int previewH = 0;
        int topMargin = 0;
        if (videoHeight < videoWidth) {//长边为宽度
            //以宽度为基准自适应
            previewW = maxWidth;
            previewH = videoHeight * maxWidth / videoWidth;
        } else if (videoHeight > videoWidth) {
            //以高度为基准自适应
            previewH = maxHeight;
            previewW = videoWidth * maxHeight / videoHeight;
        } else {
            previewH = maxWidth;
            previewW = maxWidth;
        }
        LogUtils.logInfo(logTag, "initSurfaceView: -- maxHeight " + maxHeight + "   maxWidth = " + maxWidth + "   previewW = " + previewW + "  previewH = " + previewH + "  topMargin = " + topMargin);
        // Both sides are rounded down to multiples of 32: 604 becomes 576 and 1074 becomes 1056.
        // The 18 px lost in height is split into a 9 px top margin.
        previewW = previewW - previewW % 32;
        previewH = previewH - previewH % 32;
        if (previewH != maxHeight){
            topMargin = (maxHeight - previewH) / 2;
        }else {
            topMargin = 0;
        }
        LogUtils.logInfo(logTag, "initSurfaceView: ----new size ---previewW = " + previewW + "   previewH = " + previewH);
        // The surface layout and text layout get the same size and margin, so text lines up over
        // the video. The preview button matches the width, and the background spans the full
        // usable height.
        RelativeLayout.LayoutParams frameLayout = (RelativeLayout.LayoutParams) mSurfaceviewLayout.getLayoutParams();
        frameLayout.width = previewW;
        frameLayout.height = previewH;
        frameLayout.topMargin = topMargin;
        mSurfaceviewLayout.setLayoutParams(frameLayout);
        RelativeLayout.LayoutParams addTextViewFrame = (RelativeLayout.LayoutParams) mAddTextViewLayout.getLayoutParams();
        addTextViewFrame.width = previewW;
        addTextViewFrame.height = previewH;
        addTextViewFrame.topMargin = topMargin;
        mAddTextViewLayout.setLayoutParams(addTextViewFrame);
        RelativeLayout.LayoutParams previewFrame = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
        previewFrame.width = previewW;
        mPreview.setLayoutParams(previewFrame);
        RelativeLayout.LayoutParams svbgFrame = (RelativeLayout.LayoutParams) mSurfaceviewBg.getLayoutParams();
        svbgFrame.width = previewW;
        svbgFrame.height = maxHeight;
        mSurfaceviewBg.setLayoutParams(svbgFrame);
        // Checked once, on the first cached frame only; that result applies to every later cover
        // bitmap.
        if (frameKeys != null && frameKeys.size() > 0) {
            Bitmap bitmap = ImageCacheManager.getInstance().getBitmap(frameKeys.get(0));
            if (bitmap != null) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                if (bitmapHeight < previewH || bitmapWidth < previewW) {
                    needsUpscale = true;
                    Log.d(logTag, "initSurfaceView: ---- 需要放大图片 -- bitmap = " + bitmapWidth + "*" + bitmapHeight);
                }
            }

        }

    }

    /**
     * Prepares the looping video player asynchronously. Drawing starts only from onPrepared, which
     * builds the DrawPad and then plays either the separate music with the video muted or the
     * video's own sound.
     */
    private void preparePlayer(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            if (videoPlayer == null) {
                videoPlayer = new MediaPlayer();
            }
            // reset returns a reused player to idle so setDataSource may be called again.
            videoPlayer.reset();
            try {
                videoPlayer.setLooping(true);
                videoPlayer.setDataSource(videoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    initDrawPad();
                    if (!TextUtils.isEmpty(getEditorActivity().mMp3Path)) {
                        // A music player that is still playing is rewound instead of recreated;
                        // otherwise controlAudio with control 1 creates or reloads one.
                        if (audioPlayer != null && audioPlayer.isPlaying()) {
                            audioPlayer.seekTo(0);
                            audioPlayer.setVolume(1.0f, 1.0f);
                            audioPlayer.start();
                        } else {
                            controlAudio(1, getEditorActivity().mMp3Path);
                        }
                        videoPlayer.setVolume(0.0f, 0.0f);
                    } else {
                        videoPlayer.setVolume(1.0f, 1.0f);
                    }
                }
            });
            // Completion returns to cover mode; because onError returns false, MediaPlayer also
            // calls this completion listener after an error.
            videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    changeMode(COVER_MODE);
                }
            });
            videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtils.logInfo(logTag, "onError: ----- ");
                    return false;
                }
            });
            try {
                videoPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconfigures the DrawPad for the source video. Any running pad is stopped and its frame
     * listener cleared first. Real-time encoding into tempVideoPath is then set up with the source
     * size, bit rate and frame rate, and a frame is drawn only when all video layers have data.
     */
    private void initDrawPad() {
        MediaInfo mediaInfo = new MediaInfo(videoPath, false);
        if (mediaInfo.prepare()) {
            Log.d(logTag, "initDrawPad: -   video = " + mediaInfo.vWidth + " * " + mediaInfo.vHeight);
            Log.d(logTag, "initDrawPad: -- mSurfaceviewLayout = " + mSurfaceviewLayout.getLayoutParams().width + " * " + mSurfaceviewLayout.getLayoutParams().height);
            if (mDrawPadView != null && mDrawPadView.isRunning()) {
                mDrawPadView.stopDrawPad();
                mDrawPadView.setOnDrawPadEncodeFrameListener(0, 0, 0, null);
            }
            mDrawPadView.setRealEncodeEnable(mediaInfo.vWidth, mediaInfo.vHeight,
                    mediaInfo.vBitRate, (int) mediaInfo.vFrameRate, tempVideoPath);
            mDrawPadView.setUpdateMode(DrawPadUpdateMode.ALL_VIDEO_READY, (int) mediaInfo.vFrameRate);
            mDrawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {
                @Override
                public void onProgress(DrawPad v, long currentTimeUs) {
                }
            });

            // On API 21 and above the pad returns each encoded frame as a bitmap at pad size; for
            // a fixed list of device models that size is halved in each dimension.
            if (Build.VERSION.SDK_INT >= 21) {
                int bmWidth = mDrawPadView.getDrawPadWidth();
                int bmHeight = mDrawPadView.getDrawPadHeight();
                String[] sudaModels = {"OPPO A79", "OPPO A83", "OPPO A73", "PRO 7-S"};
                String deviceModel = DeviceInfo.deviceModel;
                for (int i = 0; i < sudaModels.length; i++) {
                    if (deviceModel.equalsIgnoreCase(sudaModels[i])) {
                        bmWidth = mDrawPadView.getDrawPadWidth() / 2;
                        bmHeight = mDrawPadView.getDrawPadHeight() / 2;
                        break;
                    }
                }
                mDrawPadView.setOnDrawPadEncodeFrameListener(bmWidth, bmHeight, 1, new onDrawPadOutFrameListener() {
                    @Override
                    public void onDrawPadOutFrame(DrawPad v, Object bmp, int passCount, long presentationTimeUs) {
                        // Every frame overwrites coverBitmap. In cover mode with a pending
                        // publish, the 21st counted frame opens the publish screen and clears the
                        // flag.
                        coverBitmap = (Bitmap) bmp;
                        if (bmp != null) {
                            if (COVER_MODE == currentMode) {
                                if (pendingPublish) {
                                    previewFrameCount++;
                                    if (previewFrameCount > 20) {
                                        getEditorActivity().showPublishActivity();
                                        pendingPublish = false;
                                    }
                                }
                            }
                        }
                    }
                });
            }
            // The pad is started 100 ms after configuration, through a handler on the current
            // thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDrawPad();
                }
            }, 100);
        }
    }

    /**
     * Starts the pad and pauses it at once, so layers are attached before drawing. When the editor
     * has no filter model, a default one with id "0" is created. Compose type "2" uses a two-video
     * layer with the mask video in its second texture. Any other type uses a main video layer,
     * plus an MV layer when the model has both a video and a mask.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void startDrawPad() {
        Log.d(logTag, "startDrawPad: -----------");
        mDrawPadView.startDrawPad();
        long startDrawTime = SystemClock.currentThreadTimeMillis();
        mDrawPadView.pauseDrawPad();
        if (getEditorActivity().mCurrentFilterModel == null) {
            getEditorActivity().mCurrentFilterModel = new TinyVideoFilterModel();
            getEditorActivity().mCurrentFilterModel.setId("0");
        }
        currentFilterModel = getEditorActivity().mCurrentFilterModel;
        beautyFilterState = getEditorActivity().mStateBeautyFilter;
        if (TextUtils.isEmpty(currentFilterModel.getCompose_type()) || !("2").equals(currentFilterModel.getCompose_type())) {
            if (videoPlayer != null) {
                mainVideoLayer = mDrawPadView.addMainVideoLayer(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), null);
                if (mainVideoLayer != null) {
                    // The player renders into a new Surface that wraps the layer texture. The
                    // previous Surface is released only after the player has switched, and the new
                    // one is kept for onPause to release.
                    Surface surface = new Surface(mainVideoLayer.getVideoTexture());
                    videoPlayer.setSurface(surface);
                    if (videoSurface != null) {
                        videoSurface.release();
                    }
                    videoSurface = surface;
                    // Beauty state "init" puts no filter on the layer; any other state applies a c
                    // filter.
                    if ("init".equals(getEditorActivity().mStateBeautyFilter)) {
                        mDrawPadView.switchFilterTo(mainVideoLayer, null);
                    } else {
                        mDrawPadView.switchFilterTo(mainVideoLayer, new c());
                    }
                }
                if (!TextUtils.isEmpty(currentFilterModel.getVideo()) && !TextUtils.isEmpty(currentFilterModel.getMask())) {
                    addMVLayer();
                }
                Log.d(logTag, "startDrawPad:   - startDrawpad time = " + (SystemClock.currentThreadTimeMillis() - startDrawTime));
                // In this path drawing resumes before the player starts.
                mDrawPadView.resumeDrawPad();
                videoPlayer.start();
            }
        } else {
            if (videoPlayer != null) {
                twoVideoLayer = mDrawPadView.addTwoVideoLayer(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
                if (twoVideoLayer != null) {
                    Surface surface = new Surface(twoVideoLayer.getVideoTexture());
                    videoPlayer.setSurface(surface);
                    if (videoSurface != null) {
                        videoSurface.release();
                    }
                    videoSurface = surface;
                    if ("init".equals(getEditorActivity().mStateBeautyFilter)) {
                        mDrawPadView.switchFilterTo(twoVideoLayer, null);
                    } else {
                        mDrawPadView.switchFilterTo(twoVideoLayer, new c());
                    }
                }
                // In this path the main player starts, then the mask player, and only then does
                // drawing resume.
                videoPlayer.start();
                if (!TextUtils.isEmpty(currentFilterModel.getMask())) {
                    startMaskPlayer(currentFilterModel.getMask());
                }
                mDrawPadView.resumeDrawPad();
            }
        }
    }


    /**
     * Replaces any previous MV layer with one built from the filter's video and mask, scaled to
     * the pad size. Loop type "1" makes it invisible after it ends, and any other value loops it.
     */
    private void addMVLayer() {
        Log.d(logTag, "addMVLayer:  ------ ---" + (mvLayer != null));
        if (mvLayer != null) {
            mDrawPadView.removeLayer(mvLayer);
            mvLayer = null;
        }
        mvLayer = mDrawPadView.addMVLayer(currentFilterModel.getVideo(), currentFilterModel.getMask());
        if (mvLayer != null) {
            Log.d(logTag, "addMVLayer:   - MVLayer pad  " + mvLayer.getPadWidth() + " * " + mvLayer.getPadHeight());
            mvLayer.setScaledValue(mvLayer.getPadWidth(), mvLayer.getPadHeight());
            if ("1".equals(currentFilterModel.getLoop_type())) {
                mvLayer.setEndMode(MVLayerENDMode.INVISIBLE);
            } else {
                mvLayer.setEndMode(MVLayerENDMode.LOOP);
            }
        }
        Log.d(logTag, "addMVLayer:   -   " + (mvLayer == null) + "   isRecording = " + mDrawPadView.isRecording()
                + "   isRunning = " + mDrawPadView.isRunning() + "   isShown=  " + mDrawPadView.isShown());
    }

    /**
     * Reuses or creates the mask player and prepares it synchronously, so this call blocks until
     * the mask file is ready. Loop type "1" plays it once, as in addMVLayer. It starts only when a
     * two-video layer exists, feeding that layer's second texture; an IOException is logged and
     * leaves the mask unplayed.
     */
    private void startMaskPlayer(String mask) {
        if (!TextUtils.isEmpty(mask)) {
            try {
                if (maskPlayer != null) {
                    maskPlayer.reset();
                } else {
                    maskPlayer = new MediaPlayer();
                }
                maskPlayer.setDataSource(mask);
                maskPlayer.prepare();
                if ("1".equals(currentFilterModel.getLoop_type())) {
                    maskPlayer.setLooping(false);
                } else {
                    maskPlayer.setLooping(true);
                }
                if (twoVideoLayer != null) {
                    Surface surface = new Surface(twoVideoLayer.getVideoTexture2());
                    maskPlayer.setSurface(surface);
                    maskPlayer.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the cover layer instead of switching its bitmap, so a changed beauty state takes
     * effect; the filter is attached only on API 21+ with a non-init state. The state is recorded
     * so changeMode can detect the next change.
     */
    private void updateBitmapLayer(Bitmap bmp) {
        if (bitmapLayer != null) {
            mDrawPadView.removeLayer(bitmapLayer);
            bitmapLayer = null;
        }
        if (needsUpscale) {
            bmp = BitmapUtils.scaleBitmap(bmp, mDrawPadView.getDrawPadWidth(), mDrawPadView.getDrawPadHeight());
        }
        if (!"init".equals(getEditorActivity().mStateBeautyFilter) && Build.VERSION.SDK_INT >= 21) {
            bitmapLayer = mDrawPadView.addBitmapLayer(bmp, new c());
        } else {
            bitmapLayer = mDrawPadView.addBitmapLayer(bmp, null);
        }
        beautyFilterState = getEditorActivity().mStateBeautyFilter;
        if (bitmapLayer != null) {
            bitmapLayer.setScaledValue(bitmapLayer.getPadWidth(), bitmapLayer.getPadHeight());
        }
    }

    @OnClick(R.id.touch_outside)
    public void onOutSideClick() {
        // runOnUiThread runs the task at once when already on the UI thread, so a call there from
        // saveCoverImage finishes editing before the overlay is drawn.
        getEditorActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAddTextViewLayout.finishEditing();
            }
        });
    }

    @OnClick(R.id.tv_preview)
    public void onIvPreviewClick() {
        changeMode(PREVIEW_MODE);
    }


    /**
     * Cover mode shows the text overlay, mutes both players without stopping them, and builds the
     * bitmap layer when it is missing or the beauty state has changed since it was built. Preview
     * mode hides the overlay, removes the bitmap layer and prepares the player, which restarts the
     * DrawPad once ready. currentMode is updated last in both cases.
     */
    public void changeMode(String mode) {
        if (COVER_MODE.equals(mode)) {
            mAddTextViewLayout.setVisibility(View.VISIBLE);
            if (videoPlayer != null) {
                videoPlayer.setVolume(0, 0);
            }
            if (audioPlayer != null) {
                audioPlayer.setVolume(0, 0);
            }
            // Falls back to the first cached frame when no frame has been chosen yet.
            if (coverBitmap == null) {
                coverBitmap = ImageCacheManager.getInstance().getBitmap(frameKeys.get(0));
            }
            if (bitmapLayer == null || beautyFilterState != getEditorActivity().mStateBeautyFilter) {
                // After a beauty-state change the cached frame is reloaded, so the rebuilt layer
                // gets the cached frame and not a bitmap captured from the pad.
                if (beautyFilterState != getEditorActivity().mStateBeautyFilter) {
                    coverBitmap = ImageCacheManager.getInstance().getBitmap(currentFrameKey);
                }
                updateBitmapLayer(coverBitmap);
            }
        } else if (PREVIEW_MODE.equals(mode)) {
            mAddTextViewLayout.setVisibility(View.GONE);
            if (bitmapLayer != null) {
                mDrawPadView.removeLayer(bitmapLayer);
                bitmapLayer = null;
            }
            preparePlayer(videoPath);
        }
        currentMode = mode;
    }

    /**
     * Redraws every icon from the selection flags and adds a new empty text box for the selected
     * style. If that style's font is not loaded, it is read from disk when present and otherwise
     * downloaded. In the download case, FontDownloadListener adds the box when the download
     * finishes.
     */
    private void refreshTextViews() {
        for (int i = 0; i < textStyles.size(); i++) {
            if (textStyles.get(i).isSelected()) {
                textIconViews.get(i).setImageResource(textStyles.get(i).getSelectedIconRes());
                if (textStyles.get(i).getTypeface() == null && !TextUtils.isEmpty(textStyles.get(i).getFontName())) {
                    if (FileUtils2.isFileExists(FileUtils2.getTinyVideoFontsDir() + textStyles.get(i).getFontName())) {
                        try {
                            Typeface typeface = Typeface.createFromFile(FileUtils2.getTinyVideoFontsDir() + textStyles.get(i).getFontName());
                            textStyles.get(i).setTypeface(typeface);
                        } catch (Exception e) {
                            e.printStackTrace();
                            textStyles.get(i).setTypeface((Typeface) null);
                        }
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
     * Offline, this only shows a toast. Otherwise the URL is "/font/" plus the font name, and the
     * file is saved under that name in the fonts directory. Any stored record for the same URL, or
     * a running copy of the task, is deleted so the download starts fresh; then it is started and
     * a listener is attached.
     */
    private void downloadFont(TextStyle textStyle, boolean showToast) {
        if (textStyle != null || TextUtils.isEmpty(textStyle.getFontName())) {
            if (!NetWorkHelper.isNetworkConnected(getActivity())) {
                ToastUtils.getInstance().show(getString(R.string.network_error_please_check), Toast.LENGTH_SHORT);
            } else {
                String url = UrlUtils.buildUrl("/font/" + textStyle.getFontName());
                String savePath = FileUtils2.getTinyVideoFontsDir();
                String fileName = textStyle.getFontName();
                DownloadTask2 task2ById = DownloadTaskManager.getInstance(getActivity()).getTaskById(url);
                if (task2ById != null) {
                    DownloadTaskManager.getInstance(getActivity()).deleteTaskRecord(task2ById);
                }
                DownloadTask2 task = new DownloadTask2(url, savePath, fileName, fileName, null, "", "");
                if (DownloadTaskManager.getInstance(getActivity()).isTaskRunning(task)) {
                    DownloadTaskManager.getInstance(getActivity()).deleteTaskRecord(task);
                }
                DownloadTaskManager.getInstance(getActivity()).startTask(task, true);
                startFontDownload(task, textStyle, showToast);
            }
        }
    }

    /**
     * Registers a FontDownloadListener. It keeps the task's state current and, when showProgress
     * is true, drives the progress dialog and adds the text box on success.
     */
    public void startFontDownload(DownloadTask2 task, TextStyle textStyle, boolean showProgress) {
        DownloadTaskManager.getInstance(getActivity()).addListener(task, new FontDownloadListener(task, textStyle, showProgress));
    }

    /**
     * On API 21+ publishing waits, through pendingPublish, for the DrawPad to output frames in
     * cover mode. Below that no out-frame listener is installed, so the publish screen opens at
     * once.
     */
    public void onPublishRequested() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pendingPublish = true;
        } else {
            getEditorActivity().showPublishActivity();
        }
    }

    /**
     * 保存用户选择的一帧作为封面（含文字层）。
     */
    public String saveCoverImage() {
        // Writes cover.jpg in the final directory, replacing any old file, and returns its path.
        // With beauty state "init" the cached frame at the seek-bar position is used. Otherwise
        // coverBitmap is used, which may be a filtered frame rendered by the pad.
        Log.d(logTag, "saveCoverBitmap: ----- ");
        onOutSideClick();
        String coverPath = FileUtils2.getTinyVideoFinalDir() + "cover.jpg";
        if (FileUtils2.isFileExists(coverPath)) {
            FileUtils2.deleteFile(coverPath);
        }
        //如果没有滤镜说明没有设置滤镜，我们使用平常滑动seekBar的bitmap。
        if ("init".equals(getEditorActivity().mStateBeautyFilter)) {
            coverBitmap = ImageCacheManager.getInstance().getBitmap(currentFrameKey);
        }
        // With no text boxes the bitmap is saved as it is. With text, the overlay view is drawn
        // over it. Each branch falls back to a mini thumbnail of the video when no usable bitmap
        // remains.
        if (mAddTextViewLayout.getViewSize() == 0) {
            if (coverBitmap != null && !coverBitmap.isRecycled()) {

                BitmapUtils.saveBitmapAsPng(coverPath, coverBitmap);
            } else {
                //当然会有空的情况
                coverBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                BitmapUtils.saveBitmapAsPng(coverPath, coverBitmap);
            }
        } else {
            //有文字水印才需要组合封面
            Bitmap bitmaps = BitmapUtils.overlayViewOnBitmap(getEditorActivity(), mAddTextViewLayout, coverBitmap);
            // The overlaid result is preferred; a null or recycled result falls back to the plain
            // cover frame.
            if (bitmaps != null && !bitmaps.isRecycled()) {
                BitmapUtils.saveBitmapAsPng(coverPath, bitmaps);
            } else if (coverBitmap != null && !coverBitmap.isRecycled()) {
                BitmapUtils.saveBitmapAsPng(coverPath, coverBitmap);
            } else {
                //当然会有空的情况
                coverBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                BitmapUtils.saveBitmapAsPng(coverPath, coverBitmap);
            }
        }
        return coverPath;
    }

    /**
     * Reports the cover width, using 720 when the bitmap reports 0; coverBitmap must be non-null
     * here, as in getCoverHeight.
     */
    public int getCoverWidth() {
        return coverBitmap.getWidth() == 0 ? 720 : coverBitmap.getWidth();
    }

    /**
     * Same as getCoverWidth, with 960 as the fallback height.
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
     * The host is cast on every call, so this fragment must be attached to a
     * VideoEditorBaseActivity.
     */
    private VideoEditorBaseActivity getEditorActivity() {
        return (VideoEditorBaseActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preview is restarted only when the editor reports this fragment as current, because
        // onPause has released the players and pad.
        if (getEditorActivity().currentFragment instanceof CoverBaseFragment) {
            Log.d(logTag, "startPre: --Xlong-- show CoverFragment !!!");
            changeMode(PREVIEW_MODE);
        }
    }

    @Override
    public void onPause() {
        Log.d(logTag, "onPause:");
        super.onPause();
        // Releases everything preview holds: the video player and its surface, the mask player and
        // the music, then stops the pad and clears its frame listener. The fields are nulled so
        // the next preview creates fresh players.
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        if (maskPlayer != null) {
            maskPlayer.release();
            maskPlayer = null;
        }
        stopAudio();
        if (mDrawPadView != null && mDrawPadView.isRunning()) {
            mDrawPadView.stopDrawPad();
            mDrawPadView.setOnDrawPadEncodeFrameListener(0, 0, 0, null);
        }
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
        // Removes the preview encode file created in onCreateView.
        if (SDKFileUtils.fileExist(tempVideoPath)) {
            SDKFileUtils.deleteFile(tempVideoPath);
        }
    }

    // control: -1 停止，0 暂停，其它值开始播放
    public void controlAudio(int control, String currenMP3Path) {
        // An empty path does nothing, even for pause or stop.
        if (!TextUtils.isEmpty(currenMP3Path)) {
            switch (control) {
                // Start case, also reached with control 1 from preparePlayer. An existing player
                // is reset, reloaded and set to loop. A new player gets a prepared listener that
                // starts it.
                default:
                    // Errors while starting playback are logged, so a bad path leaves the
                    // player unprepared.
                    try {
                        if (!TextUtils.isEmpty(currenMP3Path)) {
                            if (audioPlayer != null) {
                                audioPlayer.reset();
                                audioPlayer.setDataSource(currenMP3Path);
                                audioPlayer.setLooping(true);
                                audioPlayer.prepareAsync();
                            } else {
                                audioPlayer = new MediaPlayer();
                                audioPlayer.setDataSource(currenMP3Path);
                                audioPlayer.prepareAsync();
                                audioPlayer.setLooping(true);
                                audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        audioPlayer.start();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    try {
                        if (audioPlayer != null) {
                            audioPlayer.pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    try {
                        stopAudio();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Stops, releases and clears the music player, so the next start in controlAudio builds a new
     * one.
     */
    private void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }


    /**
     * Copies download callbacks into the task's state. When showProgress is true it also drives
     * the editor's progress dialog on the UI thread. On finish, the style's typeface is set from
     * the downloaded file.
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
        public void onDownloadFinish(String savePath) {
            LogUtils.logInfo(logTag, "onDownloadFinish");
            task.setState(DownloadState.FINISHED);
            task.setDownloadedSize(task.getTotalSize());
            task.setProgress(100);
            // The font path is the task's directory plus its file name, which downloadFont set to
            // the font name.
            File file = new File(task.getFilePath() + task.getFileName());
            if (file.exists()) {
                style.setTypeface(Typeface.createFromFile(file));
            }
            // The text box is added only when showProgress is true; refreshTextViews always passes
            // true.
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
            LogUtils.logInfo(logTag, "onDownloadPause");
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            LogUtils.logInfo(logTag, "onDownloadStop");
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            LogUtils.logInfo(logTag, "onDownloadFail");
            task.setState(DownloadState.FAILED);
            if (showProgress) {
                getEditorActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getEditorActivity().hideProgressDialog();
                    }
                });
            }
        }

        @Override
        public void onDownloadProgress(final long downloadedSize, final long totalSize, long transferedSize) {
            this.task.setState(DownloadState.DOWNLOADING);
            this.task.setDownloadedSize(downloadedSize);
            this.task.setTotalSize(totalSize);
            // The percent is downloaded times 100 divided by total in long arithmetic; for
            // example, 512 of 2048 bytes gives 25.
            this.task.setProgress((int) (downloadedSize * 100 / totalSize));
            this.task.setSpeed((int) transferedSize);
            LogUtils.logDebug(logTag, "percent : " + downloadedSize * 100 / totalSize);
            getEditorActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showProgress) {
                        getEditorActivity().showProgressDialog((int) (downloadedSize * 100 / totalSize) + "%");
                    }
                }
            });
        }
    }

    /**
     * Decodes one strip thumbnail at frameTimeUs in the background and appends it on the UI
     * thread. Index 0 also sets the cover frame and the editor time. The argument given to execute
     * is not read.
     */
    private class FrameLoadTask extends AsyncTask {
        long frameTimeUs = 0;
        /**
         * Holds 45 dp converted to pixels; loadFrame scales each decoded frame to this width.
         */
        float seekbarWidth = AppUtils2.dp2px(getActivity(), 45.0f);
        float frameHeight = AppUtils2.dp2px(getActivity(), 60.0f);
        private int index;

        @Override
        protected Object doInBackground(Object[] arr) {
            return loadFrame((Long[]) arr);
        }

        @Override
        protected void onPostExecute(Object result) {
            showFrame((Bitmap) result);
        }

        public FrameLoadTask(long frameTimeUs, int index) {
            this.frameTimeUs = frameTimeUs;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Bitmap loadFrame(Long... param) {
            Bitmap mBitmap = null;
            /**
             * getFrameAtTime使用传入选项手动选取目标的相关帧或关键帧在指定时间
             * 参数说明
             *          timeUs
             *          将检索帧的时间微秒 - 相对时间开始，必须是非负的
             *          option
             *          指示如何选择帧的选项，
             *              OPTION_PREVIOUS_SYNC
             *              OPTION_NEXT_SYNC
             *              OPTION_CLOSEST_SYNC
             *              OPTION_CLOSEST
             */
            mBitmap = retriever.getFrameAtTime(frameTimeUs, MediaMetadataRetriever.OPTION_CLOSEST);
            // Tries the retrieval options in turn — closest frame, closest sync, next sync,
            // previous sync — until one returns a bitmap.
            if (mBitmap == null) {
                mBitmap = retriever.getFrameAtTime(frameTimeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }
            if (mBitmap == null) {
                mBitmap = retriever.getFrameAtTime(frameTimeUs, MediaMetadataRetriever.OPTION_NEXT_SYNC);
            }
            if (mBitmap == null) {
                mBitmap = retriever.getFrameAtTime(frameTimeUs, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            }
            // The first thumbnail's unscaled frame becomes coverBitmap, and the editor time is set
            // even when no frame was found.
            if (index == 0) {
                coverBitmap = mBitmap;
                getEditorActivity().setTimeUs(frameTimeUs);
            }
            if (mBitmap == null) {
                return null;
            }
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inScaled = false;
            // Scales uniformly to the target width; for example, a 720x1280 frame with a 135 px
            // target gives factor 0.1875 and a 135x240 bitmap.
            float scaleWidth = seekbarWidth / mBitmap.getWidth();
            mBitmap = BitmapUtils.scaleBitmap(mBitmap, (int) (mBitmap.getWidth() * scaleWidth), (int) (mBitmap.getHeight() * scaleWidth));
            return mBitmap;
        }

        protected void showFrame(Bitmap mBitmap) {
            super.onPostExecute(mBitmap);
            if (mBitmap != null) {
                ImageView mBg = new ImageView(getActivity());
                mBg.setImageBitmap(mBitmap);
                mBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // addView appends, so the strip follows the order in which tasks finish.
                mBgView.addView(mBg);

                // The first thumbnail switches to cover mode once its frame is usable, which
                // builds the bitmap layer from coverBitmap.
                if (index == 0 && coverBitmap != null && !coverBitmap.isRecycled()) {
                    changeMode(COVER_MODE);
                }
            }
        }
    }
}
