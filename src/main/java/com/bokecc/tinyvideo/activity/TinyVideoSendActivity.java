/*
 * Collects a description with @user mentions and #activity tags for a finished short clip, then
 * publishes it, saves it as a draft, or sends it back to the editor. onCreate loads the clip,
 * cover, music and effect fields from the launching intent's "data" bundle, restores a saved
 * description for drafts, and binds UploadService so a binder is ready by publish time. Publishing
 * goes onPublishClick, then a policy request, onPolicyReceived, uploadVideo and finishAllPages;
 * draft saving runs DraftSaveTask off the UI thread. Re-editing goes reeditVideo, then
 * fetchMp3Info or onMp3Ready or downloadMp3, then openVideoEditor, and the editor's result returns
 * through applyEditorResult. All paths share the activity's fields, which are copied into the
 * draft config, the upload intent and the editor intent.
 */
package com.bokecc.tinyvideo.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.common.utils.FileUtils;
import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.download.DownloadListener;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.VideoUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.AppConfig;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.MembersFormatData;
import com.bokecc.dance.sdk.UploadItem;
import com.bokecc.dance.sdk.UploadManager;
import com.bokecc.dance.sdk.UploadService;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.ZipExtractTask;
import com.bokecc.dance.views.mentionEdit.MentionEditTextSuper;
import com.bokecc.dance.views.mentionEdit.span.MentionTagHandler;
import com.bokecc.dance.views.mentionEdit.span.TagBean;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.bokecc.tinyvideo.model.ActiveSelection;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.bokecc.upload.PolicyLoader;
import com.lansosdk.videoeditor.MediaInfo;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.FirstTakeTinyVideoSrcModel;
import com.ixdatia.datasdk.model.Members;
import com.ixdatia.datasdk.model.PolicyModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * Holds the state of one clip across the publish, draft and re-edit paths; most fields are read
 * from the intent once and then replaced only by picker or editor results.
 */
public class TinyVideoSendActivity extends BaseActivity {
    @BindView(R.id.btn_publish)
    Button mBtnPublish;
    @BindView(R.id.tv_active)
    TextView mTvActive;
    @BindView(R.id.tv_friend)
    TextView mBtnFriend;
    @BindView(R.id.btn_save_drafts)
    Button btn_save_drafts;
    @BindView(R.id.tv_reedit)
    TextView mTvreedit;
    @BindView(R.id.edt_content)
    MentionEditTextSuper mEdtContent;
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.iv_cover)
    ImageView mIvCover;
    /**
     * Effect id forwarded to the editor, the draft config and the upload intent; applyEditorResult
     * replaces it with the editor's value.
     */
    private String mEffectId;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    private String mMusicId;
    @BindView(R.id.layout_title)
    RelativeLayout mLayoutTitle;

    /**
     * Clip length in milliseconds from probeVideoDuration, or -1 when the path is empty or probing
     * fails; the four fields below are filled by the same probe and stay 0 when it fails.
     */
    private int mVideoDuration;
    private int mVideoBitRate;
    private float mVideoFrameRate;
    private int mVideoHeight;
    private int mVideoWidth;

    private boolean mServiceBound = false;

    /**
     * Cover image shown in mIvCover; it is copied into the drafts on save and deleted when the
     * editor returns a different cover.
     */
    private String mSrcCoverPath;
    /**
     * Cover height and width kept as the strings received under "srccoverpathheigh" and
     * "srccoverpathwidth", and forwarded unchanged to the upload service.
     */
    private String mSrcCoverPathHeight;
    private String mSrcCoverPathWidth;
    /**
     * Source clip path; draft, info and config file names are all derived from it by string
     * replacement.
     */
    private String mSrcVideoPath;
    /**
     * Processed clip; when empty, publish falls back to mSrcVideoPath and draft save copies the
     * source instead.
     */
    private String mVideoPath;
    private String mInfoText;
    /**
     * "0" hides the activity picker and draft button, picks the album statistics events, and
     * disables the '#' trigger; any other value enables them.
     */
    private String mFromAct;
    private ArrayList<Integer> mEffects;

    /**
     * Draft save rewrites the config and copies cover and video only when the clip is new (not
     * from drafts) or was changed in the editor.
     */
    private boolean mFromDrafts = false;
    private boolean mEdited = false;
    /**
     * String flags "0"/"1" set in onPolicyReceived and sent with the upload intent.
     */
    private String mIsAtFriend = "0";
    private String mIsIllustrate = "0";

    private HashMap<String, String> mExtraMap = new HashMap<String, String>();
    private int mPosition = -1;
    private int mIndex = -1;
    private String mDefaultEffect = FirstTakeTinyVideoSrcModel.TYPE_DEFAULT_NO;
    private String mDescription = "";
    private String mType = "";
    private String mActiveId = "";
    private String mActiveName = "";
    /**
     * Sent as the value of the send statistics event; nothing in this class changes it from -1.
     */
    private int mFromIndex = -1;
    private String mExtraText = "";
    private String mMp3Id;
    private String mMp3Name;

    private TinyMp3ItemModel mMp3Model;
    /**
     * "1" when the chosen activity id equals the id in the sticky ActiveSelection event; initdata
     * also loads it from the "createactive" bundle entry.
     */
    private String mCreateActive = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiny_video_send);
        ButterKnife.bind(this);
        // applyActiveResult runs before initdata so an activity already carried by the launching
        // intent sets mActiveId first; initdata reads "activeid" only while mActiveId is still
        // empty.
        applyActiveResult(getIntent());
        initdata();
        initEvent();
        bindUploadService();
        // In mode "0" the activity picker and the draft button are hidden, so the only exits are
        // back and publish.
        if ("0".equals(mFromAct)) {
            mTvActive.setVisibility(View.GONE);
            btn_save_drafts.setVisibility(View.GONE);

        } else {
            mTvActive.setVisibility(View.VISIBLE);
            btn_save_drafts.setVisibility(View.VISIBLE);
        }

        setSwipeEnable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("TinyVideoSendActivity", "onActivityResult: ------ requestCode = " + requestCode);
        if (requestCode == 230
                && resultCode == RESULT_OK) {

            if (data != null) {
                applyAtUsersResult(data);
            }

        }
        if (requestCode == 234
                && resultCode == RESULT_OK) {

            if (data != null) {
                applyActiveResult(data);
            }

        }
        if (requestCode == 235 && resultCode == RESULT_OK) {
            if (data != null) {
                applyEditorResult(data);
            }
        }
    }

    /**
     * Turns a single typed '@' or '#' into a picker launch, and caps the description at 500
     * characters.
     */
    public void initEvent() {

        mEdtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // count == 1 limits this to one inserted character, so pasted text containing '@'
                // does not open a picker; charAt(start) is that inserted character.
                if (count == 1 && !TextUtils.isEmpty(s)) {
                    char currentChar = s.toString().charAt(start);
                    int cursorPos = mEdtContent.getSelectionStart();
                    // The typed trigger is deleted right after the picker opens, so the mention
                    // inserted by the picker replaces it; typing '@' after "hi" gives start 2 and
                    // cursor 3, and delete(2, 3) removes the '@'.
                    if (currentChar == '@') { // lable
                        openMentionPicker(false);
                        mEdtContent.getText()
                                .delete(cursorPos - 1, cursorPos);
                    } else if (currentChar == '#'
                            && "1".equals(mFromAct)) { // active
                        openMentionPicker(true);
                        mEdtContent.getText()
                                .delete(cursorPos - 1, cursorPos);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("TinyVideoSendActivity", "afterTextChanged: s " + s);
                Log.i("TinyVideoSendActivity", "afterTextChanged: s.length--- " + s.length());
                // setText re-enters this watcher, but the text is then exactly 500 characters
                // long, so the truncation runs only once.
                if (s.length() > 500) {
                    CharSequence subSequence = s.subSequence(0, 500);
                    mEdtContent.setText(subSequence);
                    ToastUtils.getInstance().showToast(TinyVideoSendActivity.this.getApplicationContext(),
                            "");
                }
            }
        });

    }

    /**
     * Throws if the launching intent has no "data" bundle, since every field is read from it
     * without a null check; the key "srccoverpathheigh" must match the sender's spelling.
     */
    public void initdata() {
        Bundle data = getIntent().getBundleExtra("data");
        mSrcVideoPath = data.getString("srcvideopath");
        mSrcCoverPath = data.getString("srccoverpath");
        mSrcCoverPathWidth = data.getString("srccoverpathwidth");
        mSrcCoverPathHeight = data.getString("srccoverpathheigh");
        mVideoPath = data.getString("videopath");
        mFromAct = data.getString("fromAct");
        // Publishes the mode into global AppConfig state that other screens can read.
        AppConfig.defaultValue = mFromAct;
        mMp3Id = data.getString("mp3id");
        mMp3Name = data.getString("mp3name");
        mEffectId = data.getString("effectId");
        mDefaultEffect = data.getString("defaulteffect");
        mFromDrafts = data.getBoolean("fromdrafts", false);
        // An empty or missing type becomes "-1", so mType is never empty after this line.
        mType = TextUtils.isEmpty(data.getString("type")) ? "-1" : data.getString("type");
        mMusicId = data.getString("musicId");
        mCoverTime = data.getLong("time", 0L);
        mCreateActive = data.getString("createactive");
        if (TextUtils.isEmpty(mActiveId)) {
            mActiveId = data.getString("activeid");
        }
        mEffects = data.getIntegerArrayList("effects");

        Log.i("TinyVideoSendActivity", "initdata: mSrcCoverPath --- " + mSrcCoverPath + "  mSrcVideoPath = " + mSrcVideoPath +
                "   mVideoPath = " + mVideoPath);

        // The cover is loaded only when the file exists, otherwise the view keeps its layout
        // default.
        if (!TextUtils.isEmpty(mSrcCoverPath) && new File(mSrcCoverPath).exists()) {
            Bitmap bitmap = BitmapUtils.loadBitmapFromPath(mSrcCoverPath);
            mIvCover.setImageBitmap(bitmap);
        }

        // show re-edit only for drafts that have a source video and a type
        if (mFromDrafts == true && !TextUtils.isEmpty(mSrcVideoPath) && !TextUtils.isEmpty(mType)) {
            // Even for a re-editable draft, mode "0" keeps re-edit hidden.
            if ("0".equals(mFromAct)) {
                mTvreedit.setVisibility(View.GONE);
            } else {
                mTvreedit.setVisibility(View.VISIBLE);
            }


        } else {
            mTvreedit.setVisibility(View.GONE);
        }
        // Probing here fills duration, bitrate, frame rate and size before any publish request
        // reads them.
        mVideoDuration = probeVideoDuration(mSrcVideoPath);
        try {
            if (mFromDrafts && !TextUtils.isEmpty(mSrcVideoPath)) {
                // Derives the saved description file the same way DraftSaveTask writes it;
                // "/d/smallvideo1.mp4" drops ".mp4", drops "filter_", turns "smallvideo" into
                // ".smallvideo" and appends "_info.txt", giving "/d/.smallvideo1_info.txt".
                String Info_path = mSrcVideoPath.replace(".mp4", "").replace("filter_", "").replace("smallvideo", ".smallvideo") + "_info.txt";
                File infoFile = new File(Info_path);
                if (infoFile.exists()) {
                    mInfoText = FileUtils.readFileToString(infoFile);
                    // The Spanned returned by Html.fromHtml is discarded; parsing runs only so
                    // MentionTagHandler's callbacks rebuild mentions, activity tags and plain text
                    // inside mEdtContent.
                    Html.fromHtml(mInfoText, null, new MentionTagHandler(new MentionTagHandler.TagListener() {
                        @Override
                        public void onUserClicked(TagBean bean) {
                        }

                        @Override
                        public void onUserAdded(String id, String text) {
                            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(text)) {
                                Members user = new Members();
                                user.id = id;
                                user.name = text.replace("@", "");
                                mEdtContent.insertMention(new MembersFormatData(user));

                            }
                        }

                        @Override
                        public void onTagClicked(TagBean bean) {
                        }

                        // Restoring a tag also restores mActiveId and mActiveName, so a draft
                        // reopened here publishes and saves with its activity.
                        @Override
                        public void onTagAdded(String id, String text) {
                            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(text)) {
                                ActiveModel.Active active = new ActiveModel.Active();
                                active.id = id;
                                active.name = text.replace("#", "");
                                mActiveId = id;
                                mActiveName = active.name;
                                mEdtContent.insertMention(active, true);

                            }
                        }

                        @Override
                        public void onContentAdded(String text) {
                            if (!TextUtils.isEmpty(text)) {
                                mEdtContent.append(text);
                            }
                        }
                    }));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales vDuration by 1000 and truncates, so 12.345 becomes 12345; onPublishClick later
     * divides by 1000 again. Bitrate, frame rate and size are stored as side effects only when
     * prepare() succeeds.
     */
    private int probeVideoDuration(String srcPath) {
        int duration = -1;
        if (!TextUtils.isEmpty(srcPath)) {
            MediaInfo mInfo = new MediaInfo(srcPath);
            if (mInfo.prepare()) {
                duration = (int) (mInfo.vDuration * 1000);
                mVideoBitRate = mInfo.vBitRate;
                mVideoFrameRate = mInfo.vFrameRate;
                mVideoHeight = mInfo.vHeight;
                mVideoWidth = mInfo.vWidth;
                LogUtils.debug("TinyVideoSendActivity", "onCreate: -- dstPath  mInfo = " + mInfo.toString());
            }
        }
        return duration;
    }

    /**
     * Statistics are sent before the path check, so a click is counted even when nothing is saved.
     */
    public void onDraftsClick() {

        if ("0".equals(mFromAct)) {
            StatisticsUtils.onEvent(getApplicationContext(), "EVENT_ALBUM_VIDEO_SAVE_DRAFTS");
        } else {
            StatisticsUtils.onEvent(getApplicationContext(), "EVENT_TINY_VIDEO_SAVE_DRAFTS");
        }
        if (TextUtils.isEmpty(mSrcVideoPath)) {
            return;
        }
        String dstPath = null;
        if (!TextUtils.isEmpty(mSrcVideoPath)) {
            // The draft base path is the source path without ".mp4", e.g. "/d/smallvideo1";
            // DraftSaveTask derives every saved file from it.
            dstPath = mSrcVideoPath.replace(".mp4", "");
        } else if (!TextUtils.isEmpty(mVideoPath)) {
            dstPath = mVideoPath.replace(".mp4", "").replace("filter_", "");
        }

        mDescription = "";
        if (mEdtContent.getText() != null
                && !TextUtils.isEmpty(mEdtContent.getText().toString())) {
            // The formatted text written here is the same markup initdata later parses with
            // MentionTagHandler when the draft is reopened.
            mDescription = mEdtContent.getFormatCharSequence().toString();
        }
        // mSavingDrafts is set in the task's onPreExecute and cleared in onSaveResult, so repeated
        // clicks while a save runs start no second task.
        if (!mSavingDrafts) {
            TaskExecutor.execute(new DraftSaveTask(dstPath, mDescription));
        }
    }

    @OnClick({R.id.tv_back, R.id.tv_active, R.id.tv_friend, R.id.tv_reedit
            , R.id.btn_save_drafts, R.id.btn_publish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_active:
                openMentionPicker(true);
                break;
            case R.id.tv_friend:
                openMentionPicker(false);
                break;
            case R.id.tv_reedit:

                reeditVideo();

                break;

            case R.id.btn_save_drafts:

                onDraftsClick();
                break;
            case R.id.btn_publish:
                onPublishClick();
                break;
        }
    }

    private ServiceConnection mServiceConnection;
    private Intent mServiceIntent;
    /**
     * BIND_AUTO_CREATE starts UploadService if needed; the binder arrives asynchronously in
     * onServiceConnected, so mUploadBinder can still be null if publish is reached first, and
     * uploadVideo then shows its busy toast instead of starting the service.
     */
    private void bindUploadService() {
            mServiceIntent = new Intent(getApplicationContext(), UploadService.class);
            mServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.i("", "service connected " + name);
                    mUploadBinder = (UploadService.UploadBinder) service;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.i("", "service disconnected " + name);
                }
            };
            bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            mServiceBound = true;
    }

    private UploadService.UploadBinder mUploadBinder;

    /**
     * Inserts each user from the serializable "atuser" list as a mention at the cursor.
     */
    private void applyAtUsersResult(Intent data) {
        if (data != null) {
            ArrayList<Members> atUsers = (ArrayList<Members>) data
                    .getSerializableExtra("atuser");
            if (atUsers.size() > 0) {
                for (int i = 0; i < atUsers.size(); i++) {

                    this.mEdtContent.insertMention(new MembersFormatData(atUsers
                            .get(i)));
                }
            }
        }
    }

    /**
     * Replaces any leading activity tag with the newly picked one, and records its id and name for
     * publish and draft save.
     */
    private void applyActiveResult(Intent data) {
        if (data != null) {
            // Text beginning with '#' is taken to start with a previous activity tag, which is
            // removed first so only one activity tag leads the description.
            if (!TextUtils.isEmpty(mEdtContent.getText())
                    && "#".equals(mEdtContent.getText().toString()
                    .substring(0, 1))) {

                trimActiveTag(mEdtContent);
            }
            ActiveSelection activeSelection = EventBus.getDefault().getStickyEvent(ActiveSelection.class);
            ActiveModel.Active selectedActive = (ActiveModel.Active) data
                    .getBundleExtra("data").getSerializable("active");
            // A null selection, an empty name, or id "0" clears the activity without inserting a
            // tag, so this path also removes the activity.
            if(selectedActive == null || TextUtils.isEmpty(selectedActive.name) || "0".equals(selectedActive.id)) {
                mActiveId = "";
                return;
            }

            if (!TextUtils.isEmpty(selectedActive.id)) {
                mActiveId = selectedActive.id;
                // The sticky ActiveSelection event, cleared by finishAllPages, lets a freshly
                // created activity be recognised by id and marked with "1".
                if(activeSelection != null) {
                    try {
                        if(!TextUtils.isEmpty(activeSelection.getActiveId()) && TextUtils.equals(mActiveId, activeSelection.getActiveId())) {
                            mCreateActive = "1";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!TextUtils.isEmpty(selectedActive.name)) {
                mActiveName = selectedActive.name;
            }
            this.mEdtContent.insertMention(selectedActive, true);

        }
    }

    /**
     * Takes over the editor's output; the old processed video is always deleted and the old cover
     * is deleted only when the returned path differs.
     */
    private void applyEditorResult(Intent data) {
        if (data != null) {
            // The cover is replaced only when one was already set; with no earlier cover the
            // returned "srccoverpath" is ignored.
            if (!TextUtils.isEmpty(mSrcCoverPath)) {
                if (!mSrcCoverPath.equals(data.getStringExtra("srccoverpath"))) {
                    FileUtils2.deleteFile(mSrcCoverPath);
                }
                mSrcCoverPath = data.getStringExtra("srccoverpath");
                if (!TextUtils.isEmpty(mSrcCoverPath) && new File(mSrcCoverPath).exists()) {
                    Bitmap bitmap = BitmapUtils.loadBitmapFromPath(mSrcCoverPath);
                    mIvCover.setImageBitmap(bitmap);
                }
            }

            mSrcCoverPathWidth = data.getStringExtra("srccoverpathwidth");
            mSrcCoverPathHeight = data.getStringExtra("srccoverpathheigh");

            if (!TextUtils.isEmpty(mVideoPath)) {
                FileUtils2.deleteFile(mVideoPath);
            }
            mVideoPath = data.getStringExtra("videopath");
            mEffectId = data.getStringExtra("effectId");
            mMusicId = data.getStringExtra("musicId");
            mType = data.getStringExtra("type");
            mEffects = data.getIntegerArrayListExtra("effects");
            // Marks the draft as changed so DraftSaveTask rewrites the config and copies the new
            // files even for a clip opened from drafts.
            mEdited = true;
            LogUtils.debug("TinyVideoSendActivity",
                    "parseEditorResultData:   mVideoPath - " + mVideoPath + "\n" + "mEffectId   " + mEffectId + ""
                            + mMusicId + "\n" + "mType   " + mType + "\n" + "mSrcCoverPath   " + mSrcCoverPath
                            + "" + "\n" + "mSrcCoverPath_width   " + mSrcCoverPathWidth + "" + "\n"
                            + "mSrcCoverPath_heigh   " + mSrcCoverPathHeight + "" + "\n");

        }
    }

    /**
     * Expects the text to start with "#name#" plus one separator: for "#Dance# hi", pos is 6,
     * keyText is "#Dance#", and delete(0, 8) also removes the space. With no second '#', pos is
     * -1, keyText is empty and only the first character is deleted.
     */
    private void trimActiveTag(MentionEditTextSuper mEdtContent) {
        String text = mEdtContent.getText().toString();
        int pos = text.indexOf("#", 1);
        String keyText = text.substring(0, pos + 1);
        mEdtContent.getText().delete(0, pos + 2);
        mEdtContent.removeMention(keyText);
    }

    /**
     * Gates run in this order: login, network, processed-path fallback, clip validity, bound phone
     * number, file existence; only then is the policy requested, and the rest continues
     * asynchronously in onPolicyReceived.
     */
    private void onPublishClick() {

        LogUtils.debug("TinyVideoSendActivity", "publicClick  1");
        if (AccountUtil.isLoggedIn()) {
            if (!NetWorkHelper.isNetworkAvailable((Context) this)) {

                // Offline in mode "0" only warns; other modes warn and save a draft, which also
                // leaves this screen through DraftSaveTask.
                if ("0".equals(mFromAct)) {

                    ToastUtils.getInstance().showLongToast(this, "\u5f53\u524d\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                } else {
                    ToastUtils.getInstance().showLongToast(this, "\u5f53\u524d\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u5df2\u4e3a\u4f60\u4fdd\u5b58\u81f3\u8349\u7a3f\u7bb1\uff01");

                    onDraftsClick();
                }

                return;
            } else {
                LogUtils.debug("TinyVideoSendActivity", "publicClick  2");
                try {
                    if (TextUtils.isEmpty(mVideoPath))
                    {
                        mVideoPath = mSrcVideoPath;
                    }
                    LogUtils.debug("TinyVideoSendActivity", "publicClick  3");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (VideoUtil.isInvalidVideo(mVideoPath)) {
                    ToastUtils.getInstance().showLongToast(this, "\u6587\u4ef6\u592a\u5c0f\u6216\u5408\u6210\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u62cd\u6444\uff01");
                    progressDialogHide();
                    return;
                }
                LogUtils.debug("TinyVideoSendActivity", "publicClick  4");

                if (!TextUtils.isEmpty(PreferenceUtils.getMobileNo(
                        getApplicationContext()))) {
                    if (!TextUtils.isEmpty(mVideoPath)
                            && FileUtils2.isFileExists(mVideoPath)) {
                        //fetch policy
                        LogUtils.debug("TinyVideoSendActivity", "publicClick  5");
                        PolicyLoader policyLoader = new PolicyLoader();
                        policyLoader.setCallback(new PolicyLoader.PolicyCallback() {
                            @Override
                            public void onPolicyLoaded(BaseModel<PolicyModel> policyModelBaseModel) {
                                LogUtils.debug("TinyVideoSendActivity", "publicClick  8");
                                // A successful policy response continues publishing; an error only
                                // shows the message and leaves the screen open.
                                onPolicyReceived(policyModelBaseModel.getDatas());
                            }

                            @Override
                            public void onPolicyError(String msg) {
                                ToastUtils.getInstance().showToast(TinyVideoSendActivity.this, msg);
                            }
                        });
                        // Falls back to 720x960 when either dimension is 0, which happens when
                        // probing failed.
                        final int pWidth = (mVideoWidth==0||mVideoHeight==0)?720:mVideoWidth;
                        final int pHeight = (mVideoWidth==0||mVideoHeight==0)?960:mVideoHeight;
                        HashMap<String, Object> params = new HashMap<String, Object>() {
                            {
                                put("p_width", pWidth);
                                put("p_height", pHeight);
                                // Duration is sent in whole seconds with a minimum of 1: 800 ms
                                // and -1 both give 1, and 12345 ms gives 12.
                                put("duration", mVideoDuration < 1000 ? 1
                                        : (mVideoDuration / 1000));
                                put("video_bitrate", mVideoBitRate);
                                // The frame rate is sent under "video_fbitrate".
                                put("video_fbitrate", mVideoFrameRate);
                                put("video_cover", mSrcCoverPath);
                                put("video_cover_exist",
                                        FileUtils2.isFileExists(mSrcCoverPath));
                            }
                        };

                        LogUtils.debug("TinyVideoSendActivity", "publicClick  6");
                        policyLoader.requestPolicy(
                                "10", mMp3Id,
                                params);


                    } else {
                        LogUtils.debug("TinyVideoSendActivity", "publicClick  7");
                        ToastUtils.getInstance().showToastRes(this,
                                R.string.txt_file_error);
                    }
                } else {
                    ToastUtils.getInstance().showToastRes(this,
                            R.string.txt_bandphone);
                    IntentUtils.openBindPhone(this,
                            false, -1);

                }
            }
        } else {
            ToastUtils.getInstance().showToast(this, "");
            IntentUtils.showLogin((Context) this);
        }
    }

    /**
     * Builds the final description and flags from the text, starts the upload, then closes the
     * whole recording flow and opens the profile update screen.
     */
    private void onPolicyReceived(PolicyModel policyModel) {
        StatisticsUtils.onEventValue(getApplicationContext(), "EVENT_TINY_VIDEO_SEND_FRONT", mFromIndex + "");

        // The tiny-from preference chooses extra push events; the "SEND_PUSH_1" event below is
        // sent on every publish regardless of that preference.
        if ("0".equals(PreferenceUtils.getTinyFrom(getApplicationContext()))) {
            StatisticsUtils.onEvent(getApplicationContext(), "EVENT_TINY_VIDEO_SEND_PUSH_0");
            StatisticsUtils.onEvent(getApplicationContext(), "EVENT_TINY_VIDEO_FUNNEL_SEND");
        } else if ("1".equals(PreferenceUtils.getTinyFrom(getApplicationContext()))) {
            StatisticsUtils.onEvent(getApplicationContext(), "EVENT_TINY_VIDEO_SEND_PUSH_1");
        }

        if ("0".equals(mFromAct)) {
            StatisticsUtils.onEvent(getApplicationContext(), "EVENT_ALBUM_VIDEO_FUNNEL_SEND");
        }
        StatisticsUtils.onEvent(getApplicationContext(), "EVENT_TINY_VIDEO_SEND_PUSH_1");

        if (PreferenceUtils.isTinyFromMp3(getApplicationContext())) {
            StatisticsUtils.onEvent(getApplicationContext(), "EVENT_TINY_VIDEO_SEND_PUSH_2");
        }
        LogUtils.debug("TinyVideoSendActivity", "publicClick  9");
        if (mEdtContent.getText() != null
                && !TextUtils.isEmpty(mEdtContent.getText().toString())) {
            // Uses the Customer formatting for upload, unlike the plain formatting stored in draft
            // info files; any non-empty text sets the illustrate flag, and an '@' sets the friend
            // flag.
            mDescription = mEdtContent.getFormatCharSequenceCustomer().toString();
            mIsIllustrate = "1";
            if (mDescription.contains("@")) {
                mIsAtFriend = "1";
            }
        }
        // An activity whose tag was deleted from the text is dropped, because the id is kept only
        // when the description still contains '#'.
        if (TextUtils.isEmpty(mDescription) || !mDescription.contains("#")) {
            mActiveId = "";
        }

        //uploadvideo
        LogUtils.debug("TinyVideoSendActivity", "publicClick  10");
        uploadVideo(mVideoPath, policyModel, mSrcVideoPath, mSrcCoverPath, mDescription,
                mActiveId);
        // The recorder's sources are cleared only after uploadVideo has queued the item and
        // started the service.
        if (TinyVideoActivity.mTinyVideoActivity != null) {
            TinyVideoActivity.mTinyVideoActivity.clearRecordSource();
        }
        LogUtils.debug("TinyVideoSendActivity", "publicClick  15");

        IntentUtils.openUserProfileUpdate(this,
                AccountUtil.getUserId(), true, mMp3Id, 19);
        finishAllPages();
        LogUtils.debug("TinyVideoSendActivity", "publicClick  16");
    }

    /**
     * Opens the combined fans/activity picker with the current activity, so it can preselect it;
     * logged-out users are sent to login instead.
     */
    private void openMentionPicker(boolean isActive) {
        if (AccountUtil.isLoggedIn()) {
            IntentUtils.openAtFansWithActive(this,
                    AccountUtil.getUserId(), mActiveId, mActiveName, isActive);
        } else {
            ToastUtils.getInstance().showToast(getApplicationContext(), "");
            IntentUtils.showLogin((Context) this);
        }
    }

    /**
     * Queues an UploadItem with UploadManager, broadcasts "video.upload", and starts UploadService
     * only when its binder is connected, can upload and is idle.
     */
    private void uploadVideo(String filePath, PolicyModel policy,
                             String oldfilepath, String coverpath, String desc, String actid) {
        String uploadid = null;
        if (!TextUtils.isEmpty(filePath)) {
            LogUtils.debug("TinyVideoSendActivity", "publicClick  11");
            try {
                // The upload id is the current time in milliseconds as a string; it is assigned
                // before the item is built, so a later exception in the try still leaves it set.
                uploadid = "".concat(""
                        + System.currentTimeMillis());
                com.bokecc.sdk.mobile.b.c info = new com.bokecc.sdk.mobile.b.c();
                info.f(AccountUtil.getUserName() + ""
                        + mMp3Name + "");
                info.g(mMp3Name);
                info.h(mMp3Name);
                info.i(filePath);
                info.a(coverpath);

                UploadItem item = new UploadItem(uploadid, info,
                        100, 0, null);

                UploadManager.addUpload(item);

                LogUtils.debug("TinyVideoSendActivity", "publicClick  12");
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendBroadcast(new Intent(
                    "video.upload"));

            // When the service is busy or not yet bound the item stays queued with UploadManager
            // and the user is told to upload from the drafts later.
            if (mUploadBinder != null && mUploadBinder.canUpload() && mUploadBinder.isIdle()
                    && !TextUtils.isEmpty(uploadid)) {

                    LogUtils.debug("TinyVideoSendActivity", "publicClick  13");
                    Intent intent = new Intent(getApplicationContext(),
                            UploadService.class);
                    intent.putExtra("title", AccountUtil.getUserName() + ""
                            + mMp3Name + "");
                    intent.putExtra("tag", mMp3Name);
                    intent.putExtra("desc", mMp3Name);
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("oldfilePath", oldfilepath);
                    intent.putExtra("uploadId", uploadid);
                    intent.putExtra("coverpath", coverpath);
                    // This second "desc" extra replaces the one set above, so the service receives
                    // the description text rather than the mp3 name.
                    intent.putExtra("desc", desc);
                    intent.putExtra("activeid", actid);
                    intent.putExtra("time", mCoverTime);
                    intent.putExtra("EXTRA_UPLOAD_TINY_VIDEO", true);
                    intent.putExtra("mp3id", mMp3Id);
                    intent.putExtra("EXTRA_UPLOAD_TINY_EFFECT_ID", mEffectId);
                    intent.putExtra("EXTRA_UPLOAD_TINY_DEFAULT_EFFECT", mDefaultEffect);
                    intent.putExtra("EXTRA_UPLOAD_TINY_VIDEO_WIDTH", mSrcCoverPathWidth);
                    intent.putExtra("EXTRA_UPLOAD_TINY_VIDEO_HEIGH", mSrcCoverPathHeight);
                    intent.putExtra("EXTRA_UPLOAD_IS_ATFRIEND", mIsAtFriend);
                    intent.putExtra("EXTRA_UPLOAD_IS_ILLUSTRATE", mIsIllustrate);
                    intent.putExtra("EXTRA_UPLOAD_POLICY", policy);
                    intent.putExtra("EXTRA_UPLOAD_CREATE_ACTIVE_FLAG", mCreateActive);
                    intent.putIntegerArrayListExtra("EXTRA_UPLOAD_TINY_EFFECTS", mEffects);


                    LogUtils.debug("TinyVideoSendActivity",
                            "updateVideoinfo: -service info --  " + "tag&desc = " + mMp3Name
                                    + "" + "\n" + "filePath   " + filePath + "" + "\n"
                                    + "oldfilePath   " + oldfilepath + "" + "\n" + "uploadId   "
                                    + uploadid + "" + "\n" + "coverpath   " + coverpath + ""
                                    + "\n" + "desc   " + desc + "" + "\n" + "acitveID   "
                                    + actid + "" + ""
                                    + mMp3Id + "" + "\n" + "mEffectId   " + mEffectId
                                    + "" + "\n" + "mDefaultEffect   " + mDefaultEffect + "" + "\n"
                                    + "mSrcCoverPath_width   " + mSrcCoverPathWidth + "" + "\n"
                                    + "mSrcCoverPath_heigh   " + mSrcCoverPathHeight + "" + "\n");
                    LogUtils.debug("TinyVideoSendActivity", "publicClick  14");

                    this.startService(intent);
                } else {

                ToastUtils.getInstance().showToast(
                        activity,
                        "\u5f53\u524d\u6709\u89c6\u9891\u6b63\u5728\u4e0a\u4f20\uff0c\u8bf7\u7a0d\u5019\u4ece\u8349\u7a3f\u7bb1\u4e0a\u4f20");

            }
            }
    }


    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for the file's Uri so the media store indexes it.
     */
    public void scanFile(String filePath) {
        Log.d("TinyVideoSendActivity", "scanFile: ---- filePath = " + filePath);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        GlobalApplication.getAppContext().sendBroadcast(scanIntent);
    }

    /**
     * Saves the draft off the UI thread: onPreExecute sets the saving flag and shows the dialog,
     * saveDraftInBackground writes the files, and onSaveResult opens the drafts screen.
     */
    public class DraftSaveTask extends AsyncTask {
        private String draftPath;
        private String infoText;
        @Override
        protected void onPreExecute() {
            Log.i("TinyVideoSendActivity", "");

            mSavingDrafts = true;
            progressDialogShow("");
            super.onPreExecute();
        }
        public DraftSaveTask(String draftPath, String infoText) {
            this.draftPath = draftPath;
            this.infoText = infoText;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return saveDraftInBackground(objects);
        }

        /**
         * Returns 1 when every step completes and -1 when any step throws; files written before
         * the exception stay on disk.
         */
        protected synchronized Integer saveDraftInBackground(Object... params) {
            int result = -1;
            try {
                if (!mFromDrafts || mEdited) {
                    // The config sits beside the draft as a hidden text file: "/d/smallvideo1"
                    // becomes "/d/.smallvideo1.txt". It is updated only if it already exists and
                    // is non-empty.
                    String configFileName = draftPath.replace("smallvideo", ".smallvideo");
                    configFileName += ".txt";
                    if (!TextUtils.isEmpty(draftPath) && new File(configFileName).exists()) {
                        String configText = FileUtils.readFileToString(new File(configFileName));
                        if (!TextUtils.isEmpty(configText)) {
                            String name = new File(mSrcVideoPath).getName();
                            String coverSavePath = FileUtils2.getDraftsCoverDir() + name;
                            // Copies the cover into the drafts cover directory, named after the
                            // source clip with ".jpg", and stores that path in the config.
                            String newCoverSavePath = coverSavePath.replace(".mp4", ".jpg");
                            FileUtils2.copyFile(mSrcCoverPath, newCoverSavePath);
                            DraftsVideoConfig config = DraftsVideoConfig.fromJson(configText);
                            config.setMp3id(mMp3Id);
                            config.setType(mType);
                            config.setMp3name(mMp3Name);
                            config.setEffectid(mEffectId);
                            config.setDefaultEffect(mDefaultEffect);
                            config.setFromAct(mFromAct);
                            config.setCoverTime(mCoverTime + "");
                            config.setIs_create_active(mCreateActive);
                            config.setActiveId(mActiveId);
                            config.setEffects(mEffects);
                            config.setCoverPath(newCoverSavePath);
                            FileUtils.writeStringToFile(new File(configFileName), DraftsVideoConfig.toJsonString(config));
                        }

                    }
                    // A second cover copy sits next to the draft, e.g. "/d/smallvideo1.jpg", and
                    // the video is copied to "/d/filter_smallvideo1.mp4", from the processed clip
                    // when present, otherwise from the source.
                    String newCoverSavePath = draftPath + ".jpg";
                    FileUtils2.copyFile(mSrcCoverPath, newCoverSavePath);
                    if (TextUtils.isEmpty(mVideoPath)) {
                        FileUtils2.copyFileWithCopier(mSrcVideoPath,
                                draftPath.replace("smallvideo", "filter_smallvideo") + ".mp4");
                    } else {
                        FileUtils2.copyFileWithCopier(mVideoPath,
                                draftPath.replace("smallvideo", "filter_smallvideo") + ".mp4");
                    }
                }

                // The description is written even for unchanged drafts, so text edits persist; the
                // path matches the one initdata reads.
                if (!TextUtils.isEmpty(infoText)) {
                    FileUtils.writeStringToFile(
                            new File(draftPath.replace("smallvideo", ".smallvideo") + "_info.txt"), infoText);
                }

                result = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * The status is ignored: on success or failure the dialog closes, both clip files are
         * scanned, the drafts list opens and the flow is finished.
         */
        protected void onSaveResult(Integer status) {

            super.onPostExecute(status);
            Log.i("TinyVideoSendActivity", "" + status);
            progressDialogHide();
            mSavingDrafts = false;
            scanFile(mSrcVideoPath);
            scanFile(draftPath.replace("smallvideo", "filter_smallvideo") + ".mp4");
            IntentUtils.openDrafts(TinyVideoSendActivity.this);
            finishAllPages();
        }
        @Override
        protected void onPostExecute(Object o) {
            onSaveResult((Integer) o);
        }
    }

    /**
     * Shared by publish and draft save to close the earlier recording and editing screens through
     * their static references. It also clears the image cache, and drops the sticky
     * ActiveSelection so a later session cannot match a stale activity id.
     */
    private void finishAllPages() {
        if (TinyVideoEditorActivity.mTinyVideoEditorActivity != null) {
            TinyVideoEditorActivity.mTinyVideoEditorActivity.finish();
        }
        if (VideoEditorBaseActivity.mVideoEditorBaseActivity != null) {
            VideoEditorBaseActivity.mVideoEditorBaseActivity.finish();
        }
        if (TinyVideoActivity.mTinyVideoActivity != null) {
            TinyVideoActivity.mTinyVideoActivity.finish();
        }
        ImageCacheManager.getInstance().clear();

        if(EventBus.getDefault().getStickyEvent(ActiveSelection.class) != null ) {
            EventBus.getDefault().removeStickyEvent(ActiveSelection.class);
        }
        finish();
    }


    /**
     * Offline, or with no mp3 id or id "0", a minimal music model is built from the stored id and
     * name and the editor opens at once; otherwise the music details are fetched first.
     */
    private void reeditVideo() {
        showProgressDialog("\u6b63\u5728\u524d\u5f80\uff0c\u8bf7\u7a0d\u540e...");
        if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            mMp3Model = new TinyMp3ItemModel();
            mMp3Model.setId(mMp3Id);
            mMp3Model.setName(mMp3Name);
            mMp3Model.setGenre(TinyMp3ItemModel.TYPE_GENRE_MUSIC);
            openVideoEditor(mSrcVideoPath, mMp3Model);
        } else {
            if (TextUtils.isEmpty(mMp3Id) || "0".equals(mMp3Id)) {  //no mp3
                mMp3Model = new TinyMp3ItemModel();
                mMp3Model.setId(mMp3Id);
                mMp3Model.setName(mMp3Name);
                mMp3Model.setGenre(TinyMp3ItemModel.TYPE_GENRE_MUSIC);
                openVideoEditor(mSrcVideoPath, mMp3Model);
            } else {
                fetchMp3Info(mMp3Id);
            }
        }
    }

    /**
     * Lazily creates one LoadingDialog2 and reuses it; it is separate from the
     * progressDialogShow/progressDialogHide dialog used by publish and draft save.
     */
    public void showProgressDialog(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog2.create(this);
            mLoadingDialog.show();
            mLoadingDialog.setMessage(message);
        } else {
            mLoadingDialog.setMessage(message);
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
    }

    public void hideProgressDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Fetches music details; empty data falls back to the same minimal model as offline, and on
     * failure or error the dialog is hidden and the user stays on this screen.
     */
    private void fetchMp3Info(String mp3id) {
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                .lite_mp3_info(mp3id,"").enqueue(new DnsFallbackCallBack<TinyMp3ItemModel>() {
            @Override
            public void onCResponse(Call<BaseModel<TinyMp3ItemModel>> call,
                                    BaseModel<TinyMp3ItemModel> response) {
                TinyMp3ItemModel mp3 = response.getDatas();
                Log.d("TinyVideoSendActivity", "onCResponse: --- " + mp3);
                if (mp3 == null) {
                    mMp3Model = new TinyMp3ItemModel();
                    mMp3Model.setId(mMp3Id);
                    mMp3Model.setName(mMp3Name);
                    mMp3Model.setGenre(TinyMp3ItemModel.TYPE_GENRE_MUSIC);
                    openVideoEditor(mSrcVideoPath, mMp3Model);
                } else {
                    mMp3Model = mp3;
                    onMp3Ready(mMp3Model);
                }
            }

            @Override
            public void onCFailure(Call<BaseModel<TinyMp3ItemModel>> call, Throwable t) {
                Log.d("TinyVideoSendActivity", "onCFailure: -------");
                hideProgressDialog();
                ToastUtils.getInstance().showLongToast(TinyVideoSendActivity.this, "");
            }

            @Override
            public void onErrorMessage(String msg) {
                Log.d("TinyVideoSendActivity", "onErrorMessage: ------");
                super.onErrorMessage(msg);
                hideProgressDialog();
                ToastUtils.getInstance().showLongToast(TinyVideoSendActivity.this, "");
            }


        });
    }


    /**
     * A downloaded track gets its local path, and accompany-with-lyric tracks also get their
     * extracted paths. Only accompany-with-lyric tracks are downloaded when missing; other genres
     * open the editor with the fetched model as is.
     */
    private void onMp3Ready(TinyMp3ItemModel mp3) {
        if (isMp3Downloaded(mp3)) {
            String localPath = DownloadTaskManager.getInstance(this).getLocalFilePath(UrlUtils.formatUrl(mp3.getMp3url()));
            mp3.setPath(localPath);
            if (mp3.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                TinyVideoFilterUtils.prepareMp3Paths(mp3);
            }
            openVideoEditor(mSrcVideoPath, mp3);
        } else {
            if (mp3.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                downloadMp3(mp3);
            } else {
                openVideoEditor(mSrcVideoPath, mp3);
            }
        }
    }

    /**
     * Both the download manager's record and the file on disk must exist; for accompany-with-lyric
     * tracks ".zip" is stripped, so "song.zip" checks the extracted "song".
     */
    private boolean isMp3Downloaded(TinyMp3ItemModel mp3) {
        if (mp3 == null || TextUtils.isEmpty(mp3.getMp3url())) {
            return false;
        }
        String remoteUrl = mp3.getMp3url();
        String mp3Name = FileUtils2.getTinyVideoAudioDir() + TinyVideoFilterUtils.buildMp3Name(mp3);
        if (mp3.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
            mp3Name = mp3Name.replace(".zip", "");
        }
        return DownloadTaskManager.getInstance(this).isLocalFileReady(UrlUtils.formatUrl(remoteUrl)) &&
                FileUtils2.isFileExists(mp3Name);
    }

    private void downloadMp3(TinyMp3ItemModel mp3Info) {
        if (null == mp3Info) {
            ToastUtils.getInstance().showLongToastText("" + mMp3Id + " \u8bf7\u8054\u7cfb\u5ba2\u670d\u52a9\u624b");
            hideProgressDialog();
            return;
        }
        String playUrl = mp3Info.getMp3url();
        String name = mp3Info.getName();
        String mp3Id = mp3Info.getId();
        String tag = mp3Info.getTag();
        if (TextUtils.isEmpty(playUrl)) {
            ToastUtils.getInstance().showToast(this, "\u821e\u66f2\u6682\u65f6\u7f3a\u5931\uff0c\u4f1a\u5c3d\u5feb\u4e3a\u60a8\u8865\u5168\u54e6\uff5e");
            hideProgressDialog();
            return;
        }
        // When reached from fetchMp3Info, mp3Info and mMp3Model are the same object, so the path
        // set here is the one the editor receives.
        if (isMp3Downloaded(mp3Info)) {
            String localPath = DownloadTaskManager.getInstance(this).getLocalFilePath(UrlUtils.formatUrl(playUrl));
            if (!TextUtils.isEmpty(localPath)) {
                mp3Info.setPath(localPath);
                openVideoEditor(mSrcVideoPath, mMp3Model);
            }

        } else {

            if (!NetWorkHelper.isNetworkAvailable((Context) this)) {
                ToastUtils.getInstance().showToastText(getString(R.string.network_error_please_check), Toast.LENGTH_SHORT);
                hideProgressDialog();
                return;
            }
            // A stale task for the same URL is removed so the download starts fresh.
            DownloadTask2 existTask = DownloadTaskManager.getInstance(this).getTaskById(UrlUtils.formatUrl(playUrl));
            if (existTask != null) {
                DownloadTaskManager.getInstance(this).deleteTaskRecord(existTask);
            }

            String filename;
            LogUtils.info("TinyVideoSendActivity", "" + playUrl);
            // For URLs with more than two '/'-separated parts, the file name comes from
            // buildMp3Name and the title is the text before its first '.', e.g. "abc.zip" gives
            // "abc". Otherwise the title plus the URL's extension is used.
            if (playUrl.split("/").length > 2) {
                filename = TinyVideoFilterUtils.buildMp3Name(mp3Info);
                name = filename.substring(0, filename.indexOf("."));
            } else {
                filename = name + getFileExtension(playUrl);
            }

            // Leftover files from an earlier download, and for lyric tracks the extracted folder,
            // are removed before downloading again.
            if (FileUtils2.isFileExists(FileUtils2.getTinyVideoAudioDir() + filename)) {
                FileUtils2.deleteFile(FileUtils2.getTinyVideoAudioDir() + filename);
                if (mp3Info.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                    if (FileUtils2.isFileExists(FileUtils2.getTinyVideoAudioDir() + filename.replace(".zip", ""))) {
                        FileUtils2.deleteDirectory(FileUtils2.getTinyVideoAudioDir() + filename.replace(".zip", ""));
                    }
                }
            }

            DownloadTask2 task = new DownloadTask2(UrlUtils.formatUrl(playUrl),
                    FileUtils2.getTinyVideoAudioDir(),
                    filename, name,   "TINY_VIDEO", mp3Id, tag);
            if (DownloadTaskManager.getInstance(this).isTaskRunning(task)) {
                DownloadTaskManager.getInstance(this).deleteTaskRecord(task);
            }
            // The listener is attached right after the task starts; DownloadProgressListener then
            // drives the editor launch.
            DownloadTaskManager.getInstance(this).startTask(task, true);
            addListener(task, mp3Info);
        }
    }

    public void addListener(final DownloadTask2 downloadTask, TinyMp3ItemModel mp3Info) {
        DownloadTaskManager.getInstance(this).addListener(downloadTask, new DownloadProgressListener(downloadTask, mp3Info));
    }


    /**
     * Mirrors download callbacks into the task's state; on finish it extracts accompany-with-lyric
     * archives and opens the editor only after extraction succeeds.
     */
    class DownloadProgressListener implements DownloadListener {

        private DownloadTask2 downloadTask;
        private TinyMp3ItemModel mp3Model;

        public DownloadProgressListener(DownloadTask2 downloadTask, TinyMp3ItemModel mp3Model){
            this.downloadTask = downloadTask;
            this.mp3Model = mp3Model;
        }

        @Override
        public void onDownloadProgress(long downloadedSize, long totalSize, long speed) {
            downloadTask.setState(DownloadState.DOWNLOADING);
            downloadTask.setDownloadedSize(downloadedSize);
            downloadTask.setTotalSize(totalSize);
            // Percentage by integer division, e.g. 512 of 2048 bytes gives 25.
            downloadTask.setProgress((int) (downloadedSize * 100 / totalSize));
            downloadTask.setSpeed((int) speed);
            Log.e("TinyVideoSendActivity", "percent : " + downloadedSize * 100 / totalSize);
        }

        @Override
        public void onDownloadStart() {
            downloadTask.setState(DownloadState.INITIALIZE);
        }

        @Override
        public void onDownloadFinish(String absolutePath) {
            Log.d("TinyVideoSendActivity", "onDownloadFinish");
            downloadTask.setState(DownloadState.FINISHED);
            downloadTask.setFilePath(downloadTask.getFilePath());
            downloadTask.setProgress(100);
            // The track path is the task's directory plus its file name.
            mp3Model.setPath(downloadTask.getFilePath() + downloadTask.getFileName());
            if(mp3Model.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                // The archive is extracted into the audio directory under the task's title, the
                // same name isMp3Downloaded checks after stripping ".zip".
                final String zipPath = FileUtils2.getTinyVideoAudioDir() + downloadTask.getFileName();
                final String outPath = FileUtils2.getTinyVideoAudioDir() + downloadTask.getTitle();
                TaskExecutor.execute(new ZipExtractTask(zipPath,
                        outPath, new ZipExtractTask.ExtractCallback() {
                    @Override
                    public void onFinished(boolean ok) {
                        Log.i("TinyVideoSendActivity", "getCallback: \u89e3\u538b\u6587\u4ef6 \u6210\u529f\uff1f  " + ok + "" +
                                zipPath + "  out = " + outPath);
                        if (!ok) {
                            hideProgressDialog();
                            ToastUtils.getInstance().showLongToast(TinyVideoSendActivity.this, "\u6587\u4ef6\u89e3\u538b\u5931\u8d25\uff01");
                        } else {
                            TinyVideoFilterUtils.prepareMp3Paths(mp3Model);
                            openVideoEditor(mSrcVideoPath, mp3Model);
                        }
                    }
                }), new Void[0]);
            }
        }

        @Override
        public void onDownloadPause() {
            Log.d("TinyVideoSendActivity", "onDownloadPause");
            downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            Log.d("TinyVideoSendActivity", "onDownloadStop");
            downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            Log.d("TinyVideoSendActivity", "onDownloadFail");
            downloadTask.setState(DownloadState.FAILED);

            // Hiding goes through runOnUiThread so the dialog is dismissed on the UI thread
            // whatever thread reports the failure.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            });
        }


    }

    /**
     * Returns the text from the last '.', dot included, e.g. ".mp3" for "a/b.mp3"; it throws
     * StringIndexOutOfBoundsException when there is no dot.
     */
    private String getFileExtension(String filename) {
        return filename.substring(filename.lastIndexOf("."), filename.length());
    }

    /**
     * Rejects invalid clips, then collects cover frames into frames; when collection finishes it
     * opens the editor for request code 235, which onActivityResult routes to applyEditorResult.
     */
    private void openVideoEditor(String videoPath, TinyMp3ItemModel mp3Info) {
        ArrayList frames = new ArrayList<>();
        if (VideoUtil.isInvalidVideo(videoPath)) {
            ToastUtils.getInstance().showLongToast(this, "\u6587\u4ef6\u592a\u5c0f\u65e0\u6cd5\u91cd\u65b0\u7f16\u8f91\uff01");
            hideProgressDialog();
            return;
        }
            TinyVideoFilterUtils.getCoverBitmapList(TinyVideoSendActivity.this, videoPath, frames, new TinyVideoFilterUtils.CoverCallback() {
                @Override
                public void onFinished() {
                    hideProgressDialog();
                    IntentUtils.openTinyVideoEditorForResult(TinyVideoSendActivity.this, videoPath, mp3Info, mEffectId, frames, mDefaultEffect, mFromDrafts, mType, mMusicId, 235);
                }

                @Override
                public void onBitmap(Bitmap bitmap) {

                }
            });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The try keeps an unbind failure, such as IllegalArgumentException for an
            // unregistered connection, from stopping teardown.
            unbindService(mServiceConnection);
        } catch (Exception e) {
        e.printStackTrace();
    }
}

    /**
     * True from a draft task's onPreExecute until its onSaveResult; onDraftsClick checks it.
     */
    private boolean mSavingDrafts = false;
    private LoadingDialog2 mLoadingDialog;

            /**
             * Cover time from the bundle's "time" entry, saved into the draft config as a string
             * and sent to the upload service as "time".
             */
            private long mCoverTime = 0L;
}
