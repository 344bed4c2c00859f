/*
 * Turns raw RGBA pixel buffers posted to this Android Handler into JPEG files. Message 1 carries
 * the ByteBuffer in obj and the size in its data Bundle. handleMessage hands these to saveBuffer,
 * which fills a Bitmap and calls saveBitmap. saveBitmap writes the file named by
 * FileUtils.getPictureFile, announces it to the media scanner, shows a toast and posts message 2
 * back to this handler.
 */
package com.ixdatia.recorder.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class PictureSaveHandler extends Handler {

    private Context context;

    public PictureSaveHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 1:
            ByteBuffer buffer = (ByteBuffer)msg.obj;
            Bundle bundle = msg.getData();
            // A missing key reads as 0, which makes saveBuffer skip the save.
            int imageWidth = bundle.getInt("imageWidth");
            int imageHeight = bundle.getInt("imageHeight");
            saveBuffer(buffer, FileUtils.getPictureFile(), imageWidth, imageHeight);
            break;

        default:
            break;
        }
    }

    private void saveBuffer(ByteBuffer buffer, File file, int imageWidth, int imageHeight) {
        if (imageWidth > 0 && imageHeight > 0) {
            // ARGB_8888 uses 4 bytes per pixel, so the buffer must hold at least width × height ×
            // 4 bytes, e.g. 640 × 480 needs 1,228,800.
            Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            // Rewinding to 0 makes the copy start at the first pixel even if the sender left the
            // position elsewhere.
            buffer.position(0);
            bitmap.copyPixelsFromBuffer(buffer);
            saveBitmap(file, bitmap);
            bitmap.recycle();
        }
    }

    private void saveBitmap(File file, Bitmap image) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            image.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The media scan, the toast and message 2 run only when the file could be opened.
        final String fullPath = file.getAbsolutePath();

        // 通知媒体库扫描新保存的图片
        final Intent mediScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        final Uri fileUri = Uri.fromFile(file);

        mediScanIntent.setData(fileUri);
        context.sendBroadcast(mediScanIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[] { fullPath }, null, null);
        }
        Toast.makeText(context, "save pic ", Toast.LENGTH_SHORT).show();
        // Message 2 falls to the default branch of handleMessage here, so it has no effect inside
        // this class.
        sendEmptyMessage(2);
    }
}
