/*
 * Profile screen for the signed-in account: it shows name, level, membership days ("糖龄"), avatar,
 * location, signature, gender, birthday and dance role, and lets the user edit them. onCreate
 * wires the views, and onResume reloads every displayed value from AccountUtil and fills the
 * gender and dance-role lookup maps. onClick routes each row tap to its editor. Avatar changes run
 * through uploadImage, onActivityResult (pick or capture, then crop) and AvatarUploadTask. Gender,
 * birthday and dance-role picks all go through updateUserInfo, which sends only changed fields and
 * writes the server-accepted values back into the saved Account.
 */
package com.bokecc.dance.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.d.d;
import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.dialog.OptionListDialog;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.ProgressMultipartEntity;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.interfacepack.DoubleClickListener;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.SmallLevelView;
import com.ixdatia.datasdk.model.Account;
import com.tencent.bugly.beta.tinker.TinkerManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as the shared click listener for every editable row registered in initView, so onClick
 * below is the single dispatch point.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout personaliseLayout, danceRoleLayout, birthdayLayout, genderLayout, signLayout, tuanLayout;
    private RelativeLayout avatarLayout, addressLayout, nicknameLayout;
    private TextView nameText, signText, addressText, danceRoleText, birthdayText, genderText,
            tanglingText, avatarNotSetText, nickNotSetText;
    private View smallLevelView;
    private CircleImageView avatarView;
    private SmallLevelView levelHelper;// 等级徽章
    private TextView backButton, titleView; //返回TextView,标题TextView
    private ImageView backIcon; // 返回按钮
    private FrameLayout rootLayout;
    /**
     * Holds the placeholder text from R.string.touch_select, which is shown in unset gender,
     * birthday and dance-role fields. The birthday picker compares the displayed text against it
     * to tell "unset" from a real date, so it must be loaded before any click is handled.
     */
    String touchSelectHint = "";
    /**
     * Records which runtime permission request is in flight: true after the avatar row asks for
     * storage access, false after the address row asks for location. onRequestPermissionsResult
     * reads it to choose between starting the photo chooser and starting a location update,
     * because that callback does not check requestCode.
     */
    private boolean permissionPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initTitleBar();
        initView();
        touchSelectHint = getResources().getString(R.string.touch_select);
    }

    private void initTitleBar() {
        backButton = (TextView) findViewById(R.id.tv_back);
        backIcon = (ImageView) findViewById(R.id.ivback);
        titleView = (TextView) findViewById(R.id.title);
        backButton.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        titleView.setText("更多信息");
        titleView.setVisibility(View.VISIBLE);
        // Tapping the title with this DoubleClickListener shows, in a long toast, the id returned
        // by TinkerManager.getTinkerId().
        titleView.setOnClickListener(new DoubleClickListener(4, new DoubleClickListener.OnDoubleClickListener() {
            @Override
            public void onDoubleClick() {
                String tinkerId = "TinkerId : " + TinkerManager.getTinkerId();
                Toast.makeText(getApplicationContext(),
                        tinkerId,
                        Toast.LENGTH_LONG).show();
            }
        }));
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Maps server codes to display labels; both are filled only inside onResume's logged-in branch
     * and read by the option dialogs and updateUserInfo. LinkedHashMap keeps the dialog options in
     * insertion order, and re-putting the same keys on each resume leaves that order and size
     * unchanged.
     */
    LinkedHashMap<String, String> genderMap = new LinkedHashMap();
    LinkedHashMap<String, String> danceRoleMap = new LinkedHashMap();

    /**
     * Looks up every view and attaches this activity as the click listener for the nine tappable
     * rows. It must run before onResume, which writes into these fields.
     */
    public void initView() {
        rootLayout = (FrameLayout) findViewCast(R.id.layout_root);
        addressLayout = (RelativeLayout) findViewById(R.id.layout_address);
        personaliseLayout = (LinearLayout) findViewById(R.id.layout_personalise);
        nicknameLayout = (RelativeLayout) findViewById(R.id.layout_nickname);
        signLayout = (LinearLayout) findViewById(R.id.layout_sign);
        avatarLayout = (RelativeLayout) findViewById(R.id.layout_avatar);
        tuanLayout = (LinearLayout) findViewById(R.id.layout_tuan);
        addressLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        personaliseLayout.setOnClickListener(this);
        tuanLayout.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.tvname);
        signText = (TextView) findViewById(R.id.tvsign);
        addressText = (TextView) findViewById(R.id.tvaddress);
        smallLevelView = findViewById(R.id.layout_small_level);
        // SmallLevelView wraps the inflated level layout; onResume later calls setLevel on it.
        levelHelper = new SmallLevelView(this, smallLevelView);
        tanglingText = (TextView) findViewById(R.id.tvtangling);
        avatarView = (CircleImageView) findViewById(R.id.avatar);

        avatarNotSetText = (TextView) findViewById(R.id.tv_avatar_not_set);
        nickNotSetText = (TextView) findViewById(R.id.tv_nick_not_set);

        genderLayout = (LinearLayout) findViewById(R.id.layout_gender);
        birthdayLayout = (LinearLayout) findViewById(R.id.layout_birthday);
        danceRoleLayout = (LinearLayout) findViewById(R.id.layout_dance_role);
        genderText = (TextView) findViewById(R.id.tvGender);
        birthdayText = (TextView) findViewById(R.id.tvBirthday);
        danceRoleText = (TextView) findViewById(R.id.tvDanceRole);
        genderLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        danceRoleLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Avatar edits need a logged-in account with a bound mobile number. Without login it
            // opens the login screen; without a number it shows a toast and opens phone binding.
            // On M and later, a missing storage permission triggers a request and breaks out, and
            // the chooser then starts from onRequestPermissionsResult once the grant comes back.
            case R.id.layout_avatar:
                if (AccountUtil.isLoggedIn()) {
                    if (!TextUtils.isEmpty(PreferenceUtils.getMobileNo(getApplicationContext()))) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!PermissionHelper.hasStoragePermission(getApplicationContext())) {
                                permissionPending = true;
                                PermissionHelper.requestStoragePermission(this);
                                break;
                            }
                        }
                        uploadImage(R.string.prof_modify_avatar);
                    } else {
                        ToastUtils.getInstance().showToast(activity, getResources().getString(R.string.txt_bandphone1, "修改头像"));
                        IntentUtils.openBindPhone(activity, false, -1);
                    }
                } else {
                    IntentUtils.showLogin(getApplicationContext());
                }
                break;
            // Nickname and signature both open the same editor via openEditNickName; the boolean
            // third argument is the only thing that tells them apart. Each needs a bound mobile
            // number.
            case R.id.layout_nickname:
                if (!TextUtils.isEmpty(PreferenceUtils.getMobileNo(getApplicationContext()))) {
                    IntentUtils.openEditNickName(this, null, false);
                } else {
                    ToastUtils.getInstance().showToast(activity, getResources().getString(R.string.txt_bandphone1, "修改昵称"));
                    IntentUtils.openBindPhone(activity, false, -1);
                }
                break;
            case R.id.layout_sign:
                if (!TextUtils.isEmpty(PreferenceUtils.getMobileNo(getApplicationContext()))) {
                    IntentUtils.openEditNickName(this, null, true);
                } else {
                    ToastUtils.getInstance().showToast(activity, getResources().getString(R.string.txt_bandphone1, "修改签名"));
                    IntentUtils.openBindPhone(activity, false, -1);
                }
                break;
            // The dialog's options come from genderMap, so it is empty unless onResume ran while
            // logged in. The selected option is passed as the gender argument to updateUserInfo,
            // with the other two left null.
            case R.id.layout_gender:
                OptionListDialog optionDialog = new OptionListDialog(this);
                optionDialog.setOptions(genderMap);
                optionDialog.setOnItemSelectListener(new OptionListDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(String option) {
                        updateUserInfo(null, null, option);

                    }
                });
                optionDialog.show();
                break;
            case R.id.layout_birthday:
                // Chooses the date the picker opens on. If the birthday text is not the
                // placeholder it is parsed as yyyy-MM-dd (for example "1990-05-20" opens on that
                // day). Text that fails to parse falls back to today, and the placeholder opens on
                // 1980-01-01. Month arguments to Calendar.set are zero-based, so the 0 here means
                // January.
                Calendar selectedDate = Calendar.getInstance();//系统当前时间
                Calendar startDate = Calendar.getInstance();
                // endDate keeps the current time, so together with startDate the range passed to
                // the picker runs from 1900-01-01 to now.
                Calendar endDate = Calendar.getInstance();
                //设置日期起始时间
                startDate.set(1900, 0, 1);
                Date now = new Date();
                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                if (!touchSelectHint.equals(birthdayText.getText().toString())) {
                    Date birthDay;
                    try {
                        birthDay = format.parse(birthdayText.getText().toString());
                    } catch (ParseException e) {
                        birthDay = now;
                        e.printStackTrace();
                    }
                    selectedDate.setTime(birthDay);
                } else {
                    selectedDate.set(1980, 0, 1);
                }

                // The callback overriding a(Date, View) formats the picked date with the same
                // yyyy-MM-dd format and sends it as the birthdate argument of updateUserInfo.
                new com.bigkoo.pickerview.b.a(this, new com.bigkoo.pickerview.d.e() {
                    @Override
                    public void a(Date date, View v) {//选中事件回调
                        updateUserInfo(null, format.format(date), null);
                    }
                }).a(new d() {
                    @Override
                    public void a(Date date) {

                    }
                }).a(selectedDate)
                        .a(rootLayout)
                        .a(startDate,
                                endDate)
                        .a(new boolean[]{true, true, true, false, false, false})
                        .a()
                        .c();
                break;
            // Same flow as gender, but it reads danceRoleMap and passes the pick as the first
            // (danceRole) argument.
            case R.id.layout_dance_role:
                OptionListDialog optionDanceRole = new OptionListDialog(this);
                optionDanceRole.setOptions(danceRoleMap);
                optionDanceRole.setOnItemSelectListener(new OptionListDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(String option) {
                        updateUserInfo(option, null, null);

                    }
                });
                optionDanceRole.show();
                break;
            // Personalisation requires login; otherwise the login screen opens.
            case R.id.layout_personalise:

                if (AccountUtil.isLoggedIn()) {
                    IntentUtils.openPersonalise(this);
                } else {
                    IntentUtils.showLogin(getApplicationContext());
                }
                break;
            // The whole location flow is inside try, and the catch below dismisses locationDialog
            // if it was already shown, so an exception does not leave the progress dialog up.
            case R.id.layout_address:
                try {
                    if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                        // The settings dialog appears only when all three hold: GPS is off,
                        // network location is on, and location is not permitted. Any other
                        // combination proceeds straight to the permission check and the location
                        // update.
                        if (!NetWorkHelper.isGpsEnabled(getApplicationContext())
                                && NetWorkHelper.isNetworkLocationEnabled(getApplicationContext())
                                && !NetWorkHelper.isLocationPermitted(this)) {
                            showLocationSettingsDialog();
                        } else {
                            // On M and later, a missing permission sends a request and clears
                            // permissionPending so the grant callback starts the location update.
                            // Otherwise the update starts immediately.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!PermissionHelper.hasLocationPermission(getApplicationContext())) {
                                    permissionPending = false;
                                    //没有运行时权限，申请 定位权限
                                    PermissionHelper.requestLocationPermission(this);
                                } else {
                                    //有定位权限，启动定位
                                    GlobalApplication.getGlobalApp().updateLocation();
                                }
                            } else {
                                GlobalApplication.getGlobalApp().updateLocation();
                            }
                            // The progress dialog is shown even when only a permission request was
                            // made. The Runnable posted below closes it after 2000 ms and reads
                            // whatever GlobalApplication.mLocationData holds by then, without
                            // waiting for a completion callback.
                            locationDialog = ProgressDialog.show(this, "正在获取位置", "请稍候");
                            locationDialog.setCancelable(true);
                            //把定位后的地址放到我的页面
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        if (!activity.isFinishing()) {
                                            locationDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Address text is "addr city" when the two differ (addr "A",
                                    // city "B" gives "A B") and just addr when they are equal. A
                                    // missing location or empty addr shows "校准位置" instead.
                                    // onResume uses the same rule.
                                    if (GlobalApplication.mLocationData != null && !TextUtils.isEmpty(GlobalApplication.mLocationData.addr)) {
                                        if (!GlobalApplication.mLocationData.addr.equals(GlobalApplication.mLocationData.city)) {
                                            addressText.setText(GlobalApplication.mLocationData.addr + " " + GlobalApplication.mLocationData.city);
                                        } else {
                                            addressText.setText(GlobalApplication.mLocationData.addr);
                                        }
                                    } else {
                                        addressText.setText("校准位置");
                                    }
                                }
                            }, 2000);
                        }
                    } else {
                        ToastUtils.getInstance().showToast(getApplicationContext(), "网络连接失败!请检查网络是否打开");
                    }
                } catch (Exception e) {
                    try {
                        if (!activity.isFinishing()) {
                            locationDialog.dismiss();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                break;
            case R.id.layout_tuan:
                IntentUtils.openWebView(activity, getString(R.string.home_tangdoutuan),
                        "http://mall.example/shop/index.php?" + RpcClient.getCommonQuery(), "");
                break;
            default:
                break;

        }

    }

    /**
     * Only the first grant result is checked, and permissionPending decides the follow-up action.
     * A denial does nothing, so the user has to tap the row again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 检查权限是否允许了
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 允许了权限，执行特定操作.
            if (permissionPending) {
                uploadImage(R.string.prof_modify_avatar);
            } else {
                GlobalApplication.getGlobalApp().updateLocation();
            }
        }
    }

    /**
     * Target file for a camera capture, created in uploadImage before the chooser opens; the 200
     * branch of onActivityResult reads it back.
     */
    private File cameraFile = null;

    /**
     * Stops with a toast when external storage is not mounted. If FileUtils2 returns no temp file,
     * nothing happens and no message is shown.
     */
    public void uploadImage(int tipMessageId) {
        if (!FileUtils2.isSdcardMounted()) {
            ToastUtils.getInstance().showToast(getApplicationContext(), R.string.sdcard_not_available_image);
            return;
        }

        File file = FileUtils2.getNewSdcardTempFile2();
        if (file != null) {
            this.cameraFile = file;
            DialogHelper.showPhotoChooser(this, file, tipMessageId);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 201 carries a URI in the returned intent. When that URI has an authority, its
        // file path is read from the MediaStore DATA column; otherwise getPath() is used directly.
        // Either path then goes to the crop screen.
        if (requestCode == 201 && data != null) {
            Uri originalUri = data.getData();
            if (originalUri != null) {
                try {
                    String path;
                    if (!TextUtils.isEmpty(originalUri.getAuthority())) {
                        // A null cursor ends handling silently. The cursor is closed in finally
                        // even if reading the column throws.
                        Cursor cursor = getContentResolver().query(originalUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor == null) {
                            return;
                        }
                        try {
                            cursor.moveToFirst();
                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        } finally {
                            cursor.close();
                        }
                    } else {
                        path = originalUri.getPath();
                    }

                    AppUtils2.log((CharSequence) ("gallery photo is " + path));
                    IntentUtils.openCropImage(this, path, 1);
                } catch (Exception e) {
                    AppUtils2.logException(e);
                }
            }
        } else if (requestCode == 200) {
            // Request 200 returns no usable intent data, so the path comes from cameraFile, which
            // uploadImage set. If that is null, the result is dropped.
            if (cameraFile != null) {
                AppUtils2.log((CharSequence) ("camera photo is " + cameraFile.getAbsolutePath()));
                IntentUtils.openCropImage(this, cameraFile.getAbsolutePath(), 1);
            }
        } else if (requestCode == 207 && data != null) {
            // Request 207 carries the cropped file's path in the EXTRA_CROP_IMAGE extra; a
            // non-empty path starts the upload.
            String cropImageFilePath = data.getStringExtra("EXTRA_CROP_IMAGE");
            if (!TextUtils.isEmpty(cropImageFilePath)) {
                AppUtils2.log((CharSequence) ("updatePicture photo is " + cropImageFilePath));
                uploadAvatar(new File(cropImageFilePath));
            }
        }

        // The superclass still receives every result, including the three request codes handled
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts AvatarUploadTask through TaskExecutor, with an empty string as the second argument.
     */
    private void uploadAvatar(File file) {
        if (!TextUtils.isEmpty(file.getAbsolutePath())) {
            TaskExecutor.execute(new AvatarUploadTask(file), "");
        }
    }

    /**
     * Uploads the cropped image in the background and applies the returned URL on the UI thread.
     * uploadFile catches any failure into the error field, and applyAvatar branches on that field.
     */
    private class AvatarUploadTask extends AsyncTask<String, Integer, String> {

        private Throwable error;

        private File file;

        public AvatarUploadTask(File file) {
            super();
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Builds a progress-reporting multipart entity from the file URI, posts it with mod=user
         * and ac=updateavatar, and reads datas.pic from the JSON reply. The relative pic value is
         * expanded with UrlUtils.getFullUrl. Any exception is stored in error and null is
         * returned.
         */
        protected String uploadFile(String... params) {
            String result = null;
            try {
                ProgressMultipartEntity.ProgressListener listener = new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {
                        // The listener reads contentLength when it is called, not when it is
                        // created, so it uses the length set just after the entity is built. For
                        // example, 512 of 2048 bytes gives 25.0, published as 25.
                        float process = num / (float) contentLength * 100;
                        publishProgress((int) process);
                    }
                };
                ProgressMultipartEntity requestEntity = RpcHelper.getInstance(getApplicationContext()).createFileUpload(Uri.fromFile(file).toString(),
                        listener);
                contentLength = requestEntity.getContentLength();
                ArrayList<BasicNameValuePair> items = new ArrayList<BasicNameValuePair>();
                items.add(new BasicNameValuePair("mod", "user"));
                items.add(new BasicNameValuePair("ac", "updateavatar"));
                String content = RpcHelper.getInstance(getApplicationContext()).uploadMultipart(requestEntity, items);
                AppUtils2.logWithTag("NEWHTTP", content);
                if (RpcClient.isSuccessCode(content)) {
                    ApiException exception = new ApiException();
                    RpcClient.parseServerError(content, exception);
                    throw new RpcException(exception);
                }
                JSONObject json = new JSONObject(content);
                JSONObject datas = json.optJSONObject("datas");
                String temp = datas.optString("pic");
                result = UrlUtils.getFullUrl(temp);
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }
            return result;
        }

        /**
         * Written once per upload from the request entity and read by the progress listener.
         */
        private long contentLength = 0;

        @Override
        protected String doInBackground(String... params) {
            return uploadFile(params);
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Progress values from onProgressUpdate end here with no effect.
         */
        protected void onUploadProgress(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            applyAvatar(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onUploadProgress(progress);
        }

        /**
         * On success, a non-empty URL gets "?" plus DateUtils.getNow() appended before it is
         * displayed at 80x80, so a reused URL is fetched again. Because result is reassigned
         * first, the saved Account avatar includes that suffix. With no error but an empty result,
         * the avatar is saved as that empty value. On error, a formatted message with uploadError
         * as fallback is shown.
         */
        protected void applyAvatar(String result) {
            if (error == null) {
                if (!TextUtils.isEmpty(result)) {
                    avatarNotSetText.setVisibility(View.GONE);
                    result = result + "?" + DateUtils.getNow();
                    ImageLoader.displayImage(result, avatarView, 80, 80);
                }
                Account account = AccountUtil.getAccount();
                account.avatar = result;
                AccountUtil.saveAccount(account);
            } else {
                String errorMessage = AppUtils2.getFormattedErrorMessage(getApplicationContext(), error, R.string.uploadError);
                ToastUtils.getInstance().showToast(getApplicationContext(), errorMessage);
            }
        }
    }

    /**
     * Created only by the address flow, so the delayed Runnable and the catch block both depend on
     * it having been shown first.
     */
    Dialog locationDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // Everything below runs only for a logged-in account; otherwise the views keep their
        // layout defaults and both option maps stay empty.
        if (AccountUtil.isLoggedIn()) {
            String name = AccountUtil.getUserName();
            nameText.setText(name);
            //用户默认的名字为用户+AccountUtil.getUserId();
            if (name.equals("用户" + AccountUtil.getUserId())) {
                nickNotSetText.setVisibility(View.VISIBLE);
            } else {
                nickNotSetText.setVisibility(View.GONE);
            }
            // An empty level string shows level 0; any other value is parsed as an int.
            String levelStr = AccountUtil.getLevel();
            if (!TextUtils.isEmpty(levelStr)) {
                levelHelper.setLevel(Integer.parseInt(levelStr));
            } else {
                levelHelper.setLevel(0);
            }
            String sign = AccountUtil.getSign();
            String nextSign = AccountUtil.getNextSign();
            // With no stored day count the text defaults to 1 day and 0 days to the next level,
            // overriding whatever getNextSign returned.
            if (TextUtils.isEmpty(sign)) {
                sign = "1";
                nextSign = "0";
            }
            // Html.fromHtml turns the font tags into colour spans, so the grey applies across the
            // whole line.
            String tanglingString = "<font color='#a1a1a1'>"
                    + "糖龄" + sign + "天，距升级还差</font>"
                    + "<font color='#a1a1a1'>" + nextSign + "</font><font color='#a1a1a1'>天</font>";
            tanglingText.setText(Html.fromHtml(tanglingString));
            // A stored avatar hides the "not set" label and is loaded from its full URL. An empty
            // one shows the label and leaves avatarView as it is.
            String temp = AccountUtil.getAvatar();
            if (!TextUtils.isEmpty(temp)) {

                avatarNotSetText.setVisibility(View.GONE);
                temp = UrlUtils.getFullUrl(temp);
                ImageLoader.displayImage(temp, avatarView, 80, 80);
            } else {
                avatarNotSetText.setVisibility(View.VISIBLE);

            }

            // A non-empty cached address is also sent to the server through uploadLocation each
            // time the screen resumes. When mLocationData is null, the address text is left
            // untouched.
            if (GlobalApplication.mLocationData != null) {
                if (!TextUtils.isEmpty(GlobalApplication.mLocationData.addr)) {
                    uploadLocation();
                    if (!GlobalApplication.mLocationData.addr.equals(GlobalApplication.mLocationData.city)) {

                        addressText.setText(GlobalApplication.mLocationData.addr + " " + GlobalApplication.mLocationData.city);
                    } else {
                        addressText.setText(GlobalApplication.mLocationData.addr);
                    }
                } else {
                    addressText.setText("校准位置");
                }
            }
            signText.setText(AccountUtil.getSignature());


            // The maps must be filled before the lookups below; genderMap.get with an unknown code
            // sets null as the text.
            initDanceRoleMap();
            initGenderMap();
            String gender = AccountUtil.getGender();
            if (!TextUtils.isEmpty(gender)) {
                genderText.setText(genderMap.get(gender));
                genderText.setTextColor(getResources().getColor(R.color.c_999999));
            } else {
                genderText.setText(touchSelectHint);
                genderText.setTextColor(getResources().getColor(R.color.c_ff9800));
            }

            String birthdate = AccountUtil.getBirthdate();
            if (!TextUtils.isEmpty(birthdate)) {
                birthdayText.setText(birthdate);
                birthdayText.setTextColor(getResources().getColor(R.color.c_999999));
            } else {
                birthdayText.setText(touchSelectHint);
                birthdayText.setTextColor(getResources().getColor(R.color.c_ff9800));
            }

            String danceRole = AccountUtil.getDanceRole();
            // A dance role of "0" is treated the same as empty and shows the placeholder.
            if (!TextUtils.isEmpty(danceRole) && !"0".equals(danceRole)) {
                danceRoleText.setText(danceRoleMap.get(danceRole));
                danceRoleText.setTextColor(getResources().getColor(R.color.c_999999));
            } else {
                danceRoleText.setText(touchSelectHint);
                danceRoleText.setTextColor(getResources().getColor(R.color.c_ff9800));
            }
        }
    }

    /**
     * Both onDestroy and onBackPressed go through exitPage, which calls finish().
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        exitPage();
    }

    @Override
    public void onBackPressed() {
        exitPage();
        super.onBackPressed();
    }

    private void exitPage() {
        finish();
    }

    /**
     * Sends the update-location request with a null callback, so the reply is not handled here.
     */
    private void uploadLocation() {
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().updateLocation(), null);
    }

    /**
     * The positive button opens the system location-source settings; the negative button only
     * closes the dialog.
     */
    private void showLocationSettingsDialog() {
        DialogHelper.createGeneralDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        },

                "不能确定您的位置",
                "请在定位服务中，允许“乐舞”定位权限，这样附近舞友就能找到咱舞队哦",
                "设置",
                "取消");
    }

    /**
     * 保存用户资料
     */

    private void updateUserInfo(String danceRole, String birthdate, String gender) {

        // Only non-empty arguments that differ from the stored Account go into params. For
        // example, picking gender "2" when the account already has "2" leaves params empty, and no
        // request is sent.
        final HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(danceRole) && !danceRole.equals(AccountUtil.getAccount().dance_role))
            params.put("dance_role", danceRole);
        if (!TextUtils.isEmpty(birthdate) && !birthdate.equals(AccountUtil.getAccount().birthdate))
            params.put("birthdate", birthdate);
        if (!TextUtils.isEmpty(gender) && !gender.equals(AccountUtil.getAccount().gender))
            params.put("gender", gender);
        if (!params.isEmpty())
            RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().changeUserInfo(params), new SimpleResultCallback<Object>() {

                // The callbacks show a progress dialog at start and hide it on both failure and
                // success. On failure the server message is appended to the toast.
                @Override
                public void onStart() throws Exception {
                    super.onStart();
                    progressDialogShow("请稍后...");
                }

                @Override
                public void onFailure(final String msg, final int errorCode) throws Exception {
                    progressDialogHide();
                    ToastUtils.getInstance().showToast("设置失败，请重试 ：" + msg);
                }

                @Override
                public void onSuccess(final Object result, final ResultCallback.PageInfo pageInfo) throws Exception {
                    progressDialogHide();
                    ToastUtils.getInstance().showToast("设置成功");
                    // Each key actually sent is copied into the Account, logged as its statistics
                    // event, and shown in its text view in grey. The account is then saved once.
                    // params is final so this callback reads exactly what was sent.
                    Account account = AccountUtil.getAccount();
                    if (!TextUtils.isEmpty(params.get("dance_role"))) {
                        account.dance_role = params.get("dance_role");
                        StatisticsUtils.onEvent(ProfileActivity.this,"EVENT_XBGCW_MY_DANCELEVEL", params.get("dance_role"));
                        danceRoleText.setText(danceRoleMap.get(params.get("dance_role")));
                        danceRoleText.setTextColor(getResources().getColor(R.color.c_999999));
                    }
                    if (!TextUtils.isEmpty(params.get("birthdate"))) {
                        account.birthdate = params.get("birthdate");

                        StatisticsUtils.onEvent(ProfileActivity.this,"EVENT_XBGCW_MY_AGE", params.get("birthdate"));
                        birthdayText.setText(params.get("birthdate"));
                        birthdayText.setTextColor(getResources().getColor(R.color.c_999999));
                    }
                    if (!TextUtils.isEmpty(params.get("gender"))) {
                        account.gender = params.get("gender");

                        StatisticsUtils.onEvent(ProfileActivity.this,"EVENT_XBGCW_MY_SEX", params.get("gender"));
                        genderText.setText(genderMap.get(params.get("gender")));
                        genderText.setTextColor(getResources().getColor(R.color.c_999999));
                    }
                    AccountUtil.saveAccount(account);
                }
            });
    }

    /**
     * Codes "1" and "2" map to the male and female labels; the dialog shows the labels and
     * updateUserInfo stores the code that was picked.
     */
    private LinkedHashMap<String, String> initGenderMap() {
        genderMap.put("1", "男");
        genderMap.put("2", "女");
        return genderMap;
    }

    /**
     * Fills the four role codes that the existing comment lists; onResume maps "0" and empty to
     * the placeholder instead of a label.
     */
    private LinkedHashMap<String, String> initDanceRoleMap() {
        //        1:领队/领舞
        //        2:队员
        //        3:未入队，但会跟舞队跳
        //        4:未入队，都是自己跳
        danceRoleMap.put("1", "领队/领舞");
        danceRoleMap.put("2", "队员");
        danceRoleMap.put("3", "未入队，但会跟舞队跳");
        danceRoleMap.put("4", "未入队，都是自己跳");
        return danceRoleMap;
    }
}
