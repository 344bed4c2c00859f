/*
 * Lets the user pick images from device storage in a grid and uploads them to a team in one RPC
 * call, then returns the server's TeamInfo to the caller. onCreate reads the launch extras, builds
 * the grid and adapter, and checks storage permission last. Images load only once permission is
 * held: at once, from the permission callback, or from onStart after the user comes back from the
 * app settings screen. Paths the caller had already picked are reapplied once, after the first
 * successful load. Upload progress goes to one reused ProgressDialog, and a successful upload
 * finishes with RESULT_OK.
 */
package com.bokecc.dance.activity.team;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.PhotoActivity;
import com.bokecc.dance.adapter.ImageSelectAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.ThrottleClickListener;
import com.bokecc.dance.models.Folder;
import com.bokecc.dance.models.Image;
import com.bokecc.dance.models.ImageModel;
import com.ixdatia.datasdk.client.ProgressRequestBody;
import com.ixdatia.datasdk.model.TeamInfo;
import com.ixdatia.datasdk.utils.FilePercent;

import java.io.File;
import java.util.ArrayList;

public class TeamImageSelectorActivity extends BaseActivity {
    public static final String SELECT_RESULT = "select_result";
    private RecyclerView recyclerView;
    private TextView updateImageView;
    private ImageSelectAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Set when the permission dialog sends the user to app settings; onStart consumes it so
     * permission is rechecked once on return.
     */
    private boolean awaitingSettingsReturn = false;
    private int maxSelectCount;
    private boolean singleSelect;
    private boolean backInterceptEnabled;
    ProgressDialog progressDialog;
    private String teamId;
    /**
     * Null when the caller passes no "selected" extra, and cleared after the first restore in
     * loadImages.
     */
    private ArrayList<String> selectedPaths;//已选中的图片
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_image_selector);
        // Order matters: getData fills maxSelectCount and singleSelect before setupRecyclerView
        // builds the adapter from them, findViews runs before initListeners attaches to
        // updateImageView, and checkStoragePermission comes last because loadImages writes into
        // the adapter.
        getData();
        initTitle();
        findViews();
        initListeners();
        setupRecyclerView();
        checkStoragePermission();
    }

    private void getData() {
        Intent intent = getIntent();
        // Missing extras fall back to 0 and false, while selectedPaths and teamId stay null.
        maxSelectCount = intent.getIntExtra("max_select_count", 0);
        singleSelect = intent.getBooleanExtra("is_single", false);
        selectedPaths = intent.getStringArrayListExtra("selected");
        teamId = intent.getStringExtra("team_id");
    }


    private void initTitle() {
        ((TextView) findViewById(com.ixdatia.libijk.R.id.title)).setText("\u9009\u62e9\u7167\u7247");
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_image);
        updateImageView = (TextView) findViewById(R.id.tv_update_image);
    }

    private void initListeners() {
        // Finishing here sets no result, so the caller receives the default RESULT_CANCELED.
        findViewById(com.bokecc.tinyvideo.R.id.tv_back).setOnClickListener(v -> {
            finish();
        });
        // The upload trigger uses ThrottleClickListener, and super.onClick runs before
        // uploadSelected.
        updateImageView.setOnClickListener(new ThrottleClickListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                uploadSelected();
            }
        });
    }

    private void setupRecyclerView() {
        // Span count follows the orientation at creation time, 4 columns in portrait and 6
        // otherwise; onConfigurationChanged keeps it in step later.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(this, 4);
        } else {
            layoutManager = new GridLayoutManager(this, 6);
        }
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageSelectAdapter(this, maxSelectCount, singleSelect);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new ImageSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Image image, int position) {
                // Tapping an item opens its path in PhotoActivity; items with an empty path do
                // nothing.
                if (!TextUtils.isEmpty(image.getPath())) {
                    PhotoActivity.launch(activity, null, image.getPath());
                }
            }
        });
    }

    private void uploadSelected() {
            if (adapter != null) {
                // Each selected image becomes one FilePercent with mPercent fixed at 1.0, so three
                // selected images give a three-entry list in the adapter's order.
                ArrayList<Image> list = adapter.getSelectedImages();
                ArrayList<FilePercent> filePercentList = new ArrayList<>();
                for (Image image : list) {
                    FilePercent filePercent = new FilePercent();
                    filePercent.mFile = new File(image.getPath());
                    filePercent.mPercent = 1.0f;
                    filePercentList.add(filePercent);
                }
                // An empty selection shows a toast and sends no request.
                if (filePercentList.size() > 0) {
                    uploadImages(filePercentList);
                }
                else {
                    ToastUtils.getInstance().show("\u8BF7\u9009\u62E9\u8981\u4E0A\u4F20\u7684\u56FE\u7247");
                }
        }
    }

    private void returnResult(TeamInfo teamInfo){
        Intent intent = new Intent();
        // The caller must read the returned TeamInfo with this same SignInSuccessActivity key.
        intent.putExtra(SignInSuccessActivity.Companion.getSignInKey(), teamInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void uploadImages(ArrayList<FilePercent> files) {
        // uploadSelected already passes only non-empty lists, so this guard matters only for other
        // callers.
        if (files == null || files.size() < 1) {
            return;
        }
        // All files travel as parts of one addPhoto request for teamId; the upload callbacks
        // report progress per file index, and the result callback handles the server response.
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().addPhoto(teamId,
                RpcClient2.buildProgressParts(files, new ProgressRequestBody.UploadCallbacks() {
                    @Override
                    public void onProgressUpdate(int p, int index) {
                        LogUtils.debug(TAG, "  p :--index :" + index+" -- onProgressUpdate:" + p);
                        // Index is shown 1-based: with index 1, p 40 and 3 files the text ends in
                        // "2/3(40%)". Every update reuses the same dialog.
                        showProgress("\u4E0A\u4F20\u4E2D " +" "+( index+1) +"/"+files.size() +"(" + p + "%)");

                    }

                    @Override
                    public void onUploadError() {
                        LogUtils.debug(TAG, "onUploadError");
                        // This callback does not dismiss the progress dialog; only the result
                        // callback's onSuccess and onFailure do.
                        ToastUtils.getInstance().show("上传失败");
                    }

                    @Override
                    public void onUploadFinish(int index) {
                        LogUtils.debug(TAG, "onUploadFinish");
                    }
                })), new SimpleResultCallback<TeamInfo>() {
            @Override
            public void onSuccess(TeamInfo o, ResultCallback.PageInfo pageInfo) throws Exception {
                Log.i(TAG,"onSuccess: ");
                // The dialog is dismissed before returnResult finishes the activity.
                dismissProgress();
                ToastUtils.getInstance().show("上传成功");
                returnResult(o);
            }

            @Override
            public void onFailure(String s, int i) throws Exception {
                dismissProgress();
                Log.i(TAG,"onFailure: ");
                ToastUtils.getInstance().show(s);

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared first, so the recheck happens only on the first onStart after
        // settings; if permission is still missing, the request callback shows the dialog again.
        if (awaitingSettingsReturn) {
            awaitingSettingsReturn = false;
            checkStoragePermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 18, the grid is rebound unless the result carries is_confirm set to
        // true; a missing result Intent also triggers the rebind.
        if (requestCode == 18 && (data == null || !data.getBooleanExtra("is_confirm", false))) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the span switches between 4 and 6 columns; any other orientation value
        // keeps the current span but still rebinds.
        if (layoutManager != null && adapter != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutManager.setSpanCount(4);
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutManager.setSpanCount(6);
            }
            adapter.notifyDataSetChanged();
        }
    }
    private void checkStoragePermission() {
        // When external storage is not mounted, nothing loads and no permission prompt appears, so
        // the grid stays empty.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            int permissionStorage = ContextCompat.checkSelfPermission(getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permissionStorage == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                // Request code 17 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 17);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 17) {
            // An empty grantResults array, as from an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                showPermissionDialog();
            }
        }
    }

    private void showPermissionDialog() {
        // The dialog cannot be cancelled, so the user must choose: cancel closes the selector, and
        // confirm opens the app settings.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("该相册需要赋予访问存储的权限，请到“设置”>“应用”>“权限”中配置权限。")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                openAppSettings();
                                // The flag is set after settings is launched, so the next onStart
                                // rechecks the permission.
                                awaitingSettingsReturn = true;
                            }
                        }).show();
    }

    private void loadImages() {
        // The callback may arrive off the main thread, so the adapter is only touched inside
        // runOnUiThread. Only the first folder's images are shown, and a null or empty folder list
        // leaves the grid unchanged.
        ImageModel.loadImageForSDCard(this, new ImageModel.DataCallback() {
            @Override
            public void onSuccess(final ArrayList<Folder> folders) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folders != null && !folders.isEmpty()) {
                            adapter.setImages(folders.get(0).getImages());
                            // 批量选中
                            if (selectedPaths != null && adapter != null) {
                                adapter.restoreSelection(selectedPaths);
                                // Clearing the paths keeps a later reload from overwriting the
                                // user's current picks with the caller's initial ones.
                                selectedPaths = null; // 只做一次
                            }
                        }
                    }
                });
            }
        });
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI opens the details page of this app.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed only on ACTION_DOWN while backInterceptEnabled is true; every other
        // key goes to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN && backInterceptEnabled) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showProgress(String str) {
        // The dialog is created lazily once and reused, so frequent progress updates only change
        // its message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(str);
        progressDialog.show();
    }
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
