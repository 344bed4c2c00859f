package com.bokecc.dance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picture at EXTRA_PHOTO_FILE to its centred square, scaled down to
 * EXTRA_CROPIMAGE_UPLOADSIZE pixels, saves it as a JPEG and returns its path under
 * EXTRA_CROP_IMAGE.
 */
public class CropImageActivity extends BaseActivity {
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        ((TextView) findViewById(R.id.title)).setText("裁剪图片");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String path = getIntent().getStringExtra("EXTRA_PHOTO_FILE");
        int size = getIntent().getIntExtra("EXTRA_CROPIMAGE_UPLOADSIZE", 640);
        cropped = crop(path, size);
        if (cropped == null) {
            ToastUtils.getInstance().show(this, "图片读取失败");
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(cropped);
        TextView okText = (TextView) findViewById(R.id.tvfinish);
        okText.setText("完成");
        okText.setVisibility(View.VISIBLE);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private Bitmap crop(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        return side > size ? Bitmap.createScaledBitmap(square, size, size, true) : square;
    }

    private void save() {
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            ToastUtils.getInstance().show(this, "图片保存失败");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("EXTRA_CROP_IMAGE", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
