package com.bokecc.dance.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.BaseModel;

import java.io.File;
import java.util.Collections;

import io.reactivex.Observable;

/**
 * Changes the space background (user&ac=update_space_pic): back to the default one, or a photo
 * from the camera (written to the "tempfile" extra) or the gallery, cropped, uploaded and handed
 * back to the caller under EXTRA_CROP_IMAGE.
 */
public class UpdateSpaceBgActivity extends BaseActivity implements View.OnClickListener {
    private File tempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_space_bg);
        tempFile = (File) getIntent().getSerializableExtra("tempfile");
        ((TextView) findViewById(R.id.title)).setText("更换背景");
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_camera).setOnClickListener(this);
        findViewById(R.id.tv_gallery).setOnClickListener(this);
        findViewById(R.id.tv_default).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_camera:
                IntentUtils.openCamera(this, tempFile);
                break;
            case R.id.tv_gallery:
                IntentUtils.openGallery(this);
                break;
            case R.id.tv_default:
                save(RpcClient2.getBasicService2().getDefaultBg("1"), null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 200 && tempFile != null) {
            IntentUtils.openCropSpaceImage(this, tempFile.getAbsolutePath(), 640);
        } else if (requestCode == 201 && data != null && data.getData() != null) {
            IntentUtils.openCropSpaceImage(this, pathOf(data.getData()), 640);
        } else if (requestCode == 207 && data != null) {
            File file = new File(data.getStringExtra("EXTRA_CROP_IMAGE"));
            save(RpcClient2.getBasicService2().uploadSpaceBg(RpcClient2.buildFileParts(Collections.singletonList(file))), data);
        }
    }

    private void save(Observable<BaseModel<Object>> request, final Intent data) {
        RpcClient2.getInstance().request(this, request, new SimpleResultCallback<Object>() {
            @Override
            public void onSuccess(Object o, ResultCallback.PageInfo pageInfo) throws Exception {
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
                ToastUtils.getInstance().show(UpdateSpaceBgActivity.this, message);
            }
        });
    }

    private String pathOf(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        } finally {
            cursor.close();
        }
    }
}
