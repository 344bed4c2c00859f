package com.ixdatia.recorder.render;

import android.content.Context;

import com.ixdatia.recorder.utils.PictureSaveHandler;

/**
 * Holds the beauty and sticker settings for the recorder's frames. No face tracker is reachable
 * through the platform APIs, so processFrame hands the texture on unchanged.
 */
public class StickerProcessor {
    private final Context context;
    private TextureRenderer renderer;
    private PictureSaveHandler saveHandler;
    private boolean glReady;
    private boolean running;
    private int cameraId;
    private int surfaceWidth;
    private int surfaceHeight;
    private int faceCount = 1;
    private final float[] beauty = new float[6];
    private String sticker;
    private int stickerLoops;
    private boolean stickerEnabled = true;

    public StickerProcessor(Context context, TextureRenderer renderer) {
        this.context = context;
        this.renderer = renderer;
    }

    public void setGlReady(boolean ready) {
        glReady = ready;
    }

    public void start() {
        running = glReady;
    }

    public void pause() {
        running = false;
    }

    public void release() {
        glReady = false;
        running = false;
    }

    public void destroy() {
        release();
        renderer = null;
        saveHandler = null;
    }

    public void attachRenderer(TextureRenderer renderer) {
        this.renderer = renderer;
    }

    public void setSaveHandler(PictureSaveHandler handler) {
        saveHandler = handler;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void setFaceCount(int count) {
        faceCount = count;
    }

    public void setBeauty(int param, float value) {
        if (param >= 0 && param < beauty.length) {
            beauty[param] = value;
        }
    }

    public void setSticker(String name, int loops) {
        sticker = name;
        stickerLoops = loops;
    }

    public void setStickerEnabled(boolean enabled) {
        stickerEnabled = enabled;
    }

    /**
     * The action (mouth open, blink...) the current sticker waits for; 0 for none.
     */
    public long getTriggerAction() {
        return 0;
    }

    public int processFrame(int textureId, byte[] i420) {
        return textureId;
    }
}
