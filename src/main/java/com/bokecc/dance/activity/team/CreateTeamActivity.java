/*
 * Form screen for creating a dance team from a name, a dance-site address and a required avatar
 * image. The avatar flow runs from a click, through a login check and the storage permission, to
 * the photo chooser; onActivityResult sends a camera (200) or gallery (201) image to cropping, and
 * the crop result (207) becomes mAvatarFile. The create button checks the avatar, name and address
 * in that order and posts them with the avatar file through RpcClient2, then opens the new team's
 * detail page. Location listening starts in onCreate, and a dialog asks for location permission
 * when no position is known. mPendingAvatarUpload decides whether a granted permission continues
 * the photo flow or refreshes the location.
 */
package com.bokecc.dance.activity.team;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.location.LocationProvider;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.AvatarTransformation;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MapUtil;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixdatia.datasdk.model.TeamInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建我的舞队
 */
public class CreateTeamActivity extends BaseActivity {
    private EditText mEdtName;
    private EditText mEdtAddress;
    private TextView mTvCreate;
    private TextView mTvBack;
    private TextView mTvFinish;
    private ImageView mIvBack;
    private ImageView mIvFinish;
    private TextView mTvTitle;
    private ImageView mAvatar;
    private TextView mTvAvatar;

    private String mImagePath = "";

    private Dialog mLocationDialog;
    private boolean mPendingAvatarUpload = false; // 标记加载头像：解决6.0权限问题
    /**
     * Only ever set to true, so the location permission is requested at most once for each
     * instance of this page.
     */
    private boolean mLocationPermissionRequested = false;

    /**
     * Temp file handed to the photo chooser in uploadImage; read back when a camera result (code
     * 200) arrives.
     */
    private File mCameraFile = null;
    /**
     * Set only from a successful crop result; createTeam refuses to run unless this file exists.
     */
    private File mAvatarFile; // 头像文件
    /**
     * mName and mAddress are filled with the trimmed input by the validators, which run right
     * before createTeam reads them.
     */
    private String mName; // 舞队名称
    private String mAddress; // 跳舞场地地点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);
        initTitleBar();
        initView();
        try {
            // Location listening starts only with a network connection; any exception from the
            // check or the listener is caught so the form still opens.
            if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                startLocationListener();
            } else { // 没网络时，提示
                ToastUtils.getInstance().showText(getApplicationContext(), "网络连接失败!请检查网络是否打开");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A shared location of exactly (0,0) is treated as having no fix, and the permission
        // dialog is shown; a null location object shows nothing.
        if (null != GlobalApplication.mLocationData && GlobalApplication.mLocationData.lat == 0 && GlobalApplication.mLocationData.lon == 0) {
            showLocationDialog();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 解决6.0权限问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasLocationPermission(getApplicationContext())) {
            // Asks once per page while location permission is missing. Clearing the flag routes
            // the answer to a location refresh, not the photo chooser.
            if (!mLocationPermissionRequested) {
                mLocationPermissionRequested = true;
                mPendingAvatarUpload = false;
                PermissionHelper.requestLocationPermission(this);
            }
        } else {
            // With the permission granted, or below Android 6.0, the location is refreshed on
            // every resume.
            GlobalApplication.getGlobalApp().updateLocation();
        }
    }

    public void initView() {
        mEdtName = (EditText) findViewById(com.bokecc.tinyvideo.R.id.edtName);
        mEdtAddress = (EditText) findViewById(R.id.edt_address);

        mAvatar = (ImageView) findViewById(com.bokecc.tinyvideo.R.id.avatar);
        mTvAvatar = (TextView) findViewById(R.id.tv_avatar);
        mTvCreate = (TextView) findViewById(R.id.tvcreate);
        mTvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar is checked first; the name is checked next and, because of the
                // short-circuit, the address is validated and toasted only when the name passed.
                if (mAvatarFile != null && mAvatarFile.exists()) {
                    if (!isNameInvalid() && !isAddressInvalid()) {
                        createTeam();
                    }
                } else {
                    ToastUtils.getInstance().showText(CreateTeamActivity.this, "请设置舞队头像");
                }
            }
        });
        mAvatar.setOnClickListener(new AvatarClickListener());

        mImagePath = "";

        // Shows the camera icon in avatar shape until a cropped image replaces it through
        // loadAvatar.
        Glide.with(this).load(Integer.valueOf(R.drawable.xiangji_wodewudui2))
                .transform(new BitmapTransformation[]{
                        new AvatarTransformation(this)
                })
                .placeholder(R.drawable.xiangji_wodewudui2)
                .into(mAvatar);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mTvBack = (TextView)findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        mTvFinish = (TextView)findViewById(com.bokecc.tinyvideo.R.id.tvfinish);
        mIvBack = (ImageView)findViewById(com.bokecc.tinyvideo.R.id.ivback);
        mIvFinish = (ImageView)findViewById(com.bokecc.tinyvideo.R.id.ivfinish);
        // The title view is hidden here and made visible again with its text at the end of this
        // method.
        findViewById(com.ixdatia.libijk.R.id.title).setVisibility(View.GONE);
        mTvTitle = (TextView)findViewById(com.ixdatia.libijk.R.id.title);

        mTvBack.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.GONE);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIvFinish.setVisibility(View.GONE);

        mTvTitle.setText("创建我的舞队");
        mTvTitle.setVisibility(View.VISIBLE);
    }

    /**
     * 校验跳舞场地
     *
     * @return 校验不通过时返回 true
     */
    private boolean isAddressInvalid() {
        // Returns true when invalid. For example, "  " trims to empty, shows a hint and focuses
        // the field; non-empty text that UrlUtils.isLegalInput rejects only shows a hint.
        boolean isEmpty = true;
        mAddress = mEdtAddress.getText().toString().trim();
        if (TextUtils.isEmpty(mAddress)) {
            ToastUtils.getInstance().showText(CreateTeamActivity.this, "请填写跳舞场地方便附近舞友加入，提升舞队影响力");
            mEdtAddress.requestFocus();
        } else if (!UrlUtils.isLegalInput(mAddress)) {
            ToastUtils.getInstance().showText(CreateTeamActivity.this, "仅支持中文、英文、数字、下划线，请重新输入");
        } else {
            isEmpty = false;
        }
        return isEmpty;
    }

    /**
     * 校验舞队名称
     *
     * @return 校验不通过时返回 true
     */
    private boolean isNameInvalid() {
        // Same rules as isAddressInvalid, applied to the team name, with the trimmed result kept
        // in mName.
        boolean isEmpty = true;
        mName = mEdtName.getText().toString().trim();
        if (TextUtils.isEmpty(mName)) {
            ToastUtils.getInstance().showText(CreateTeamActivity.this, "请填写舞队名称");
            mEdtName.requestFocus();
        } else if (!UrlUtils.isLegalInput(mName)) {
            ToastUtils.getInstance().showText(CreateTeamActivity.this, "仅支持中文、英文、数字、下划线，请重新输入");
        } else {
            isEmpty = false;
        }
        return isEmpty;
    }

    /**
     * 创建我的舞队
     */
    private void createTeam() {
        // Disabled for the length of the request to block duplicate submissions; both callbacks
        // enable it again.
        mTvCreate.setEnabled(false);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("name", mName);
        param.put("address", mAddress);
        MapUtil.removeEmptyValues(param);
        List<File> files = new ArrayList<File>();
        // The one avatar file is sent as multipart file parts alongside the name and address.
        files.add(mAvatarFile);
        RpcClient2.getInstance().request(activity, RpcClient2.getBasicService2().addTeam(param, RpcClient2.buildFileParts(files)), new SimpleResultCallback<TeamInfo>() {
            @Override
            public void onSuccess(TeamInfo result, ResultCallback.PageInfo pageInfo) throws Exception {
                Log.i("", "result.teamid--" + result.teamid);
                ToastUtils.getInstance().showText(getApplicationContext(), "创建成功");
                // The registration screen is reached through a static reference; it is finished
                // and the reference cleared so it is neither finished twice nor kept alive.
                if (TeamRegisterActivity.mTeamRegisterActivity != null) {
                    TeamRegisterActivity.mTeamRegisterActivity.finish();
                    TeamRegisterActivity.mTeamRegisterActivity = null;
                }

                result.username = AccountUtil.getUserName();
                mTvCreate.setEnabled(true);
                // The new team's detail page opens before this form finishes, so back from the
                // detail page does not return to the form.
                IntentUtils.openTeamDetail(CreateTeamActivity.this, result.teamid);
                finish();
            }

            @Override
            public void onFailure(String error, int errorCode) throws Exception {
                mTvCreate.setEnabled(true);
                ToastUtils.getInstance().show(error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates are stopped here because the listener was started on the shared global
        // provider.
        stopLocationListener();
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the first grant result is checked; a denial does nothing. The flag routes a grant
        // to either the photo chooser or a location refresh.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mPendingAvatarUpload) {
                uploadImage(R.string.team_modify_avatar);
            } else {
                GlobalApplication.getGlobalApp().updateLocation();
            }
        }
    }

    /**
     * 上传舞队头像
     */
    public void uploadImage(int message) {
        // Without a mounted SD card only a toast appears; if no temp file can be made, nothing
        // happens at all.
        if (!FileUtils2.isSdcardMounted()) {
            ToastUtils.getInstance().showTextRes(getApplicationContext(), R.string.sdcard_not_available_image);
        } else {
            File cameraFile = FileUtils2.getNewSdcardTempFile2();
            if (cameraFile != null) {
                mCameraFile = cameraFile;
                DialogHelper.showPhotoChooser(this, cameraFile, message);
            }
        }
    }

    /**
     * 拍照或多媒体选取返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery URI with an authority is resolved to a file path through the MediaStore DATA
        // column; one without an authority is used by its path directly.
        if (requestCode == 201 && data != null) { // 多媒体选取
            Uri contentUri = data.getData();
            if (contentUri != null) {
                try {
                    String imagePath = null;
                    if (!TextUtils.isEmpty(contentUri.getAuthority())) {
                        Cursor cursor = getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor == null) {
                            // A null cursor returns right away, skipping the
                            // super.onActivityResult call at the end.
                            return;
                        }
                        try {
                            // Problems such as an empty cursor or a missing column end in the
                            // outer catch, which logs them, and then no crop is opened.
                            cursor.moveToFirst();
                            imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        } finally {
                            cursor.close();
                        }
                    } else {
                        imagePath = contentUri.getPath();
                    }

                    AppUtils2.log("gallery photo is "+imagePath);
                    // 剪切图片
                    IntentUtils.openCropImage(CreateTeamActivity.this, imagePath, 1);
                } catch (Exception e) {
                    AppUtils2.logException(e);
                }
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK && mCameraFile != null) { // 拍照
            // Reached only for a taken photo and relies on mCameraFile set in uploadImage.
            AppUtils2.log("camera photo is "+mCameraFile.getAbsolutePath());
            // 剪切图片
            IntentUtils.openCropImage(CreateTeamActivity.this, mCameraFile.getAbsolutePath(), 1);
        } else if (requestCode == 207 && data != null) { // 图片裁剪完成
            // The crop screen returns the cropped file's path; an empty path leaves the current
            // avatar unchanged.
            String imagePath = data.getStringExtra("EXTRA_CROP_IMAGE");
            if (!TextUtils.isEmpty(imagePath)) {
                AppUtils2.log("updatePicture photo is "+imagePath);
                mAvatarFile = new File(imagePath);
                // Hides the text prompting the user to set an avatar once a picture exists.
                mTvAvatar.setVisibility(View.GONE);
                loadAvatar(imagePath);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示获取地理位置权限Dialog
     */
    private void showLocationDialog() {
        // Created once and reused, so repeated location failures do not stack up dialogs.
        if (mLocationDialog == null) {
            mLocationDialog = DialogHelper.createGeneralDialogWithShow(this,
                    new DialogInterface.OnClickListener() { // 确定按钮事件
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirm button opens the app's permission settings; the cancel
                            // button only shows a hint.
                            AppUtils2.openAppPermissionSettings(CreateTeamActivity.this);
                        }
                    },
                    new DialogInterface.OnClickListener() { // 取消按钮事件
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastUtils.getInstance().showHint("允许“舞乐”定位权限后才可以创建舞队哦");
                        }
                    }, "不能确定您的位置", "请在定位服务中，允许“舞乐”定位权限，这样附近舞友就能找到咱舞队哦", "设置", "取消", false, null);
        }
        if (!mLocationDialog.isShowing()) {
            mLocationDialog.show();
        }
    }

    /**
     * 释放dialog
     */
    private void dismissLocationDialog() {
        if (mLocationDialog != null && mLocationDialog.isShowing()) {
            mLocationDialog.cancel();
        }
    }

    /**
     * 启动定位
     */
    private void startLocationListener() {
        // Without the global location provider, no location is requested and neither the dialog
        // nor its dismissal happens.
        if (GlobalApplication.mLocationProviderGD != null) {
            GlobalApplication.mLocationProviderGD.startLocation(new LocationProvider.LocationListener() {
                @Override
                public void onLocationResult(int code) {// 0：成功
                    Log.d(TAG, "onLocationChanged: -------4 code = " + code);
                    // Code 0 means success and closes the permission dialog; any other code opens
                    // it.
                    if (code != 0) {
                        showLocationDialog();
                    } else {
                        dismissLocationDialog();
                    }
                }
            });
        }
    }

    /**
     * 停止定位
     */
    private void stopLocationListener() {
        if (GlobalApplication.mLocationProviderGD != null) {
            GlobalApplication.mLocationProviderGD.stopLocation();
        }
    }

    /**
     * 加载头像文件
     *
     * @param imagePath 头像文件路径
     */
    private void loadAvatar(String imagePath) {
        // Uses the same avatar transformation and placeholder as the initial icon, so the loaded
        // picture keeps the same shape.
        Glide.with(this).load(imagePath)
                .transform(new BitmapTransformation[]{
                        new AvatarTransformation(this)
                })
                .placeholder(R.drawable.xiangji_wodewudui2)
                .into(mAvatar);
    }

    /**
     * 头像点击事件
     */
    private class AvatarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Choosing a photo requires a logged-in account; otherwise the login screen opens
            // instead.
            if (!AccountUtil.isLoggedIn()) {
                IntentUtils.showLogin(CreateTeamActivity.this);
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasStoragePermission(getApplicationContext())) {
                // Setting the flag before the request makes onRequestPermissionsResult continue to
                // the photo chooser rather than refresh the location.
                mPendingAvatarUpload = true;
                PermissionHelper.requestStoragePermission(CreateTeamActivity.this);
            } else {
                uploadImage(R.string.team_modify_avatar);
            }
        }
    }

}
