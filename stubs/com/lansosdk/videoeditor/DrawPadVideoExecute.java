// Stand-in for the LanSo editor's offscreen video drawpad: draws no layers and adds no filter; its output file is a copy of the source video, written on a worker thread while progress (the source time reached, in µs) and then completion reach the listeners.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;

import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.BoxMediaInfo;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.DataLayer;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.Layer;
import com.lansosdk.box.MVLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

public class DrawPadVideoExecute extends DrawPad {

    private final String mSrcPath;
    private final String mDstPath;
    private volatile boolean mRunning;
    private volatile boolean mStopped;

    public DrawPadVideoExecute(Context context, String srcPath, int padWidth, int padHeight, int bitrate,
                               GPUImageFilter filter, String dstPath) {
        super(context, padWidth, padHeight);
        mSrcPath = srcPath;
        mDstPath = dstPath;
    }

    @Override
    protected void drawLayers() {
    }

    @Override
    public boolean startDrawPad() {
        return startDrawPad(false);
    }

    @Override
    public boolean startDrawPad(boolean pause) {
        if (mRunning || mSrcPath == null || !new File(mSrcPath).isFile() || mDstPath == null) {
            return false;
        }
        mRunning = true;
        mStopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy();
                mRunning = false;
                notifyCompleted();
            }
        }, "drawpad-execute").start();
        return true;
    }

    private void copy() {
        BoxMediaInfo info = new BoxMediaInfo(mSrcPath, false);
        long durationUs = info.prepare() ? (long) (info.vDuration * 1000 * 1000) : 0;
        File in = new File(mSrcPath);
        File out = new File(mDstPath);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        long total = Math.max(1, in.length());
        long done = 0;
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[64 * 1024];
            for (int n; !mStopped && (n = is.read(buf)) > 0; ) {
                os.write(buf, 0, n);
                done += n;
                notifyProgress(durationUs * done / total);
            }
        } catch (IOException e) {
            out.delete();
        }
        if (mStopped) out.delete();
    }

    @Override
    public void stopDrawPad() {
        mStopped = true;
    }

    @Override
    public void releaseDrawPad() {
        mStopped = true;
        releaseLayers();
        busy = false;
    }

    public void release() {
        releaseDrawPad();
    }

    /** Whether the output takes the main video's timestamps; the copy keeps the source's anyway. */
    public void setUseMainVideoPts(boolean use) {
    }

    public void pauseRecord() {
        pauseRecordDrawPad();
    }

    public void resumeRecord() {
        resumeRecordDrawPad();
    }

    /** No layer is drawn, so none is made. */
    public MVLayer addMVLayer(String colorPath, String maskPath, boolean isAsync) {
        return null;
    }

    public BitmapLayer addBitmapLayer(Bitmap bmp) {
        return null;
    }

    @Override
    public BitmapLayer addBitmapLayer(Bitmap bmp, GPUImageFilter filter) {
        return null;
    }

    @Override
    public CanvasLayer addCanvasLayer() {
        return null;
    }

    @Override
    public DataLayer addDataLayer(int width, int height) {
        return null;
    }

    @Override
    public void setUpdateMode(DrawPadUpdateMode updateMode, int updateInterval) {
    }

    @Override
    public void removeLayer(Layer layer) {
    }

    @Override
    public void removeAllLayer() {
    }
}
