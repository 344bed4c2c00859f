/*
 * Records two input videos into one output video file on a background thread. startDrawPad reads
 * the main video's info, starts this object as a thread and blocks until run signals readyLock.
 * run sets up a MediaEncoder with an EGL window surface, builds a TwoVideoLayer from both paths,
 * and loops until the first video finishes or running is cleared: wait for video frames, take the
 * main video's timestamp, draw every layer and drain the encoder. Other threads do not change the
 * layer list directly: they queue adds, removals, reordering and filter switches under separate
 * locks, and the draw thread applies them between frames in applyPendingChanges. release and
 * releaseDrawPad clear running and then block until run signals again on its way out.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

/**
 * 双视频的DrawPad执行类, 在自己的线程中绘制所有图层并编码到输出文件.
 */
public class DrawPadTwoVideoExecute extends DrawPad implements Runnable {

    private static final String LOG_TAG = LanSoEditorBox.TAG;

    /**
     * Filled in by startDrawPad before the thread starts, and read by run for bit rate, codec
     * size, rotation, frame rate and duration, so run needs startDrawPad to have run first.
     */
    private BoxMediaInfo mediaInfo;


    private final String videoPath;
    private final String secondVideoPath;
    private final String outputPath;
    private int videoWidth;
    private int videoHeight;

    /**
     * Handshake between callers and the draw thread: ready is cleared before a request, set by
     * signalReady and waited on in updateLayerIndexes.
     */
    private final Object readyLock = new Object();
    private volatile boolean ready = false;
    /**
     * Layers queued from other threads and handled on the draw thread. Each list is also the lock
     * for its own queue, and removeAllPending is guarded by the layersToRemove lock.
     */
    private ArrayList layersToRemove;
    private boolean removeAllPending;
    private ArrayList layersToAdd;

    private int bitRate = 0;
    private float frameRate = 25.0f;
    private TwoVideoLayer twoVideoLayer;
    private boolean useMainVideoPts = false;

    /**
     * Timestamp of the main video's latest frame, in microseconds; ptsReady is set when a
     * non-negative timestamp is read and cleared after that frame is drawn.
     */
    private long mainPtsUs = -1;
    private boolean ptsReady = false;

    private boolean effectVideoLoop = false;

    /**
     * Passed to each layer constructor, so a change made through setUpdateMode only affects layers
     * created afterwards.
     */
    private DrawPadUpdateMode updateMode = DrawPadUpdateMode.ALL_VIDEO_READY;
    private int updateFps = 0; // 手动更新时的帧率

    private EglCore eglCore;
    private EglWindowSurface encoder = null;
    private boolean initialized = false;

    private Object layerOrderLock = new Object();
    private Layer bringToBackLayer = null;
    private Layer bringToFrontLayer = null;

    private Object filterLock = new Object();

    /**
     * 0 means no switch is pending, 1 means apply filter to filterTargetLayer, and 2 means apply
     * filterList.
     */
    private int switchMode = 0;
    private Layer filterTargetLayer = null;

    private ArrayList filterList = null;
    private GPUImageFilter filter = null;

    private MediaEncoder mediaEncoder = null;

    /**
     * Cleared by other threads to stop the loop in run, which reads it on every pass.
     */
    private volatile boolean running = false;
    /**
     * Counts encoded frames; when main video timestamps are not used, it is the source of each
     * frame's time.
     */
    private long frameCount = 0;
    private FrameSync frameClock = new FrameSync(LOG_TAG);
    /**
     * Counted over the whole run and never reset when a frame does arrive.
     */
    private int missedFrames = 0;

    /**
     * useMainVideoPts starts true, so by default each output frame takes the main video's
     * timestamp rather than one built from frameCount.
     */
    public DrawPadTwoVideoExecute(Context context, String inputPath, String input2Path,
                                  int Width, int Height, int videoBiterate, String outputPath) {
        super(context, Width, Height);
        this.videoPath = inputPath;
        this.secondVideoPath = input2Path;

        layersToRemove = new ArrayList();
        layersToAdd = new ArrayList();
        bitRate = videoBiterate;
        this.outputPath = outputPath;
        useMainVideoPts = true;
    }

    /**
     * Despite its name, this blocks the caller until the draw thread calls signalReady. Callers
     * clear the flag before triggering the signal so that an earlier signal does not count.
     * Interrupts are swallowed, and the wait continues.
     */
    private void updateLayerIndexes() {
        synchronized (readyLock) {
            while (!ready) {
                try {
                    readyLock.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Wakes one waiting thread only.
     */
    private void signalReady() {// 通知等待中的线程.
        synchronized (readyLock) {
            ready = true;
            readyLock.notify();
        }
    }

    /**
     * Runs on the draw thread between frames in this order: remove all, single removals,
     * additions, reordering, then filter switch. A layer both removed and added in the same pass
     * is therefore removed first and then added back.
     */
    private void applyPendingChanges() {
        synchronized (layersToRemove) {
            if (removeAllPending) {
                releaseLayers();

                layersToRemove.clear();
                removeAllPending = false;
            }

            if (layersToRemove.size() > 0) {
                // Goes from the last entry to the first so that remove(i) does not shift entries
                // still to be visited.
                for (int i = layersToRemove.size() - 1; i >= 0; i--) {
                    Layer layer = (Layer) layersToRemove.get(i);
                    removeLayerInternal(layer);
                    layer.release();
                    layersToRemove.remove(i);
                }
                layersToRemove.clear();
            }
        }

        synchronized (layersToAdd) {
            if (layersToAdd.size() > 0) {
                for (int i = 0; i < layersToAdd.size(); i++) {
                    Layer layer = (Layer) layersToAdd.get(i);
                    // init runs here on the draw thread, where the EGL context is current, before
                    // the layer joins the draw list.
                    layer.init();
                    addLayer(layer);
                }
                layersToAdd.clear();
            }
        }

        // Only one pending request per direction is kept, so if bringToBack is called twice before
        // the next pass, only the second layer moves.
        synchronized (layerOrderLock) {
            if (bringToBackLayer != null) {
                bringLayerToBack(bringToBackLayer);
                bringToBackLayer = null;
            }

            if (bringToFrontLayer != null) {
                bringLayerToFront(bringToFrontLayer);
                bringToFrontLayer = null;
            }
        }

        synchronized (filterLock) {
            // After the switch is applied, all the request fields are reset, so each request is
            // applied once; a newer request made before this point replaces an older one.
            if (switchMode > 0 && filterTargetLayer != null) {
                if (switchMode == 1)
                    filterTargetLayer.switchFilter(filter);
                else
                    filterTargetLayer.switchFilterList(filterList);

                filterTargetLayer = null;
                switchMode = 0;
                filterList = null;
                filter = null;
            }
        }

    }

    /**
     * recordPaused and refreshPaused come from DrawPad; while either is set, the loop in run
     * neither starts the encoder nor draws.
     */
    private boolean isHalted() {
        return recordPaused || refreshPaused;
    }

    /**
     * Draws one output frame and hands it to the encoder; it is called only from run once ptsReady
     * is set.
     */
    private void renderFrame() {
        if (recordPaused) {
            return;
        }

        // When main timestamps are used, frameClock may skip this timestamp, and then nothing is
        // drawn and frameCount stays unchanged.
        if (useMainVideoPts) {// 判断时间戳的间隔,来绘制
            if (!frameClock.shouldDraw(mainPtsUs))
                return;
        }
        LayerShader.buildLayer(0, 0, 0, 0);
        // Locks on this, as setUpdateMode does, while drawing each layer's FBO and then the layer
        // itself.
        synchronized (this) {
            for (Layer layer : layers) {
                layer.drawFBO();
                layer.draw();
            }
        }
        LayerShader.destoryLayer();

        // frameCount is raised before the time is computed, so at 25 fps the first frame gets
        // 40000 µs and the 50th gets 2000000 µs.
        frameCount++;
        long ptsUs;
        if (useMainVideoPts) {
            ptsUs = mainPtsUs;
        } else {
            // frameRate is a float, so the division is done in floating point; at 29.97 fps, frame
            // 30 gives about 1001001 µs after the cast.
            if (frameRate != 0) {
                ptsUs = (long) (frameCount * 1000000 / frameRate);
            } else {
                ptsUs = frameCount * 1000000 / 25;
            }
        }

        //更新time
        for (Layer layer : layers) {
            // Each layer is told the output time so that its own timing can follow the pad.
            layer.updateDrawPadPtsUs(ptsUs);
        }


        // The encoder surface takes nanoseconds, so the microsecond time is multiplied by 1000.
        encoder.setPresentationTime(ptsUs * 1000);
        encoder.swapBuffers();

        notifyThreadProgress(ptsUs);
        notifyProgress(ptsUs);
    }

    /**
     * Every add method works the same way: it builds the layer at the pad's size with the current
     * updateMode and queues it, so the draw thread calls init and adds it in applyPendingChanges.
     * It then blocks in waitInit before returning the layer.
     */
    @Override
    public BitmapLayer addBitmapLayer(Bitmap bitmap, GPUImageFilter filter) {
        BitmapLayer layer = new BitmapLayer(bitmap, width, height, filter, updateMode);
        synchronized (layersToAdd) {
            layersToAdd.add(layer);
        }
        layer.waitInit();
        return layer;
    }

    @Override
    public CanvasLayer addCanvasLayer() {
        CanvasLayer layer = new CanvasLayer(width, height, null, updateMode);
        synchronized (layersToAdd) {
            layersToAdd.add(layer);
        }
        layer.waitInit();
        return layer;
    }

    @Override
    public DataLayer addDataLayer(int width, int height) {
        DataLayer layer = new DataLayer(width, height, this.width, this.height, null, updateMode);
        synchronized (layersToAdd) {
            layersToAdd.add(layer);
        }
        layer.waitInit();
        return layer;
    }

    public GifLayer addGifLayer(int rawResId) {
        GifLayer layer = new GifLayer(context, rawResId, width, height, null, updateMode);
        synchronized (layersToAdd) {
            layersToAdd.add(layer);
        }
        layer.waitInit();
        return layer;
    }

    public GifLayer addGifLayer(String path) {
        GifLayer layer = new GifLayer(path, width, height, null, updateMode);
        synchronized (layersToAdd) {
            layersToAdd.add(layer);
        }
        layer.waitInit();
        return layer;
    }

    /**
     * Passes true and false as fixed flags, while the overload below lets the caller choose the
     * second flag through lowLevel.
     */
    public MVLayer addMVLayer(String alphaVideo, String maskVideo) {
        MVLayer layer = new MVLayer(alphaVideo, maskVideo, true, false, width, height, updateMode);
        synchronized (layersToAdd) {
            layersToAdd.add(layer);
        }
        layer.waitInit();
        return layer;
    }

    public MVLayer addMVLayer(String alphaVideo, String maskVideo, boolean lowLevel) {
        MVLayer layer = new MVLayer(alphaVideo, maskVideo, true, lowLevel, width, height, updateMode);

        synchronized (layersToAdd) {
            layersToAdd.add(layer);
        }
        layer.waitInit();
        return layer;
    }

    /**
     * Only records the request; the draw thread moves the layer on its next pass through
     * applyPendingChanges.
     */
    public void bringToBack(Layer layer) {
        synchronized (layerOrderLock) {
            bringToBackLayer = layer;
        }
    }

    public void bringToFront(Layer layer) {

        synchronized (layerOrderLock) {
            bringToFrontLayer = layer;
        }
    }

    /**
     * 绘制所有的图层
     */
    @Override
    protected final void drawLayers() {
        // For each layer, sets PBO texture coordinates, draws, then restores the normal
        // coordinates so later draws are not affected.
        for (Layer layer : layers) {
            layer.setPBOTexCood();

            layer.draw();

            layer.resetNormalTexCood();
        }
    }

    public TwoVideoLayer getTwoVideoLayer() {
        return twoVideoLayer;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 停止并等待绘制线程结束
     */
    @Override
    public void release() {
        // Clears ready before running so that the wait only ends when run signals on its way out,
        // after the loop has seen running false and cleanup has been done.
        if (running) {
            ready = false;
            running = false;
            updateLayerIndexes();
        }
        running = false;
    }

    @Override
    public void releaseDrawPad() {
        if (running) {
            ready = false;
            running = false;
            updateLayerIndexes();
        }
        // Also clears the busy flag inherited from DrawPad, which release leaves unchanged.
        this.busy = false;
        running = false;
    }

    /**
     * 删除所有图层
     */
    @Override
    public void removeAllLayer() {
        // Only sets a flag; the draw thread releases every layer on its next pass.
        synchronized (layersToRemove) {
            removeAllPending = true;
        }
    }

    @Override
    public void removeLayer(Layer exLayer) {
        // The layer is marked first and then queued; a null argument is ignored.
        if (exLayer != null) {
            exLayer.setWillRelease();// 先设置释放标记位
            synchronized (layersToRemove) {
                layersToRemove.add(exLayer);
            }
        }
    }

    @Override
    public void run() {
        // Every early return signals ready so that startDrawPad stops waiting and returns
        // initialized, which is still false.
        if (this.videoPath == null ||
                this.outputPath == null) {
            Log.e(LOG_TAG, "mvideoPath or outputpath is null! error");
            signalReady();
            return;
        }

        // A zero bit rate, codec width or codec height from the media info ends the run before any
        // encoder is made.
        if (mediaInfo.vBitRate == 0
                || mediaInfo.vCodecHeight == 0
                || mediaInfo.vCodecWidth == 0) {
            Log.e(LOG_TAG, "mVideoInfo is error");
            signalReady();
            return;
        }

        try {
            mediaEncoder = new MediaEncoder();

            // The encoder takes the pad size, the bit rate given to the constructor and the main
            // video's frame rate cut to an int, so 29.97 becomes 29.
            mediaEncoder.prepare(width, height, this.bitRate, (int) mediaInfo.vFrameRate,
                    this.outputPath);
            eglCore = new EglCore(null, 1);
            encoder = new EglWindowSurface(eglCore, mediaEncoder.getInputSurface(), false);
            initialized = encoder.isValid();
            if (initialized) {
                encoder.makeCurrent();

                GLES20.glClearColor(0F, 0F, 0F, 0F);
                // Clear the rendering surface.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                // On API 21 and above, a 90 or 270 degree video has its codec size swapped, so
                // 1920x1080 becomes 1080x1920. Below that level the codec size is kept and the
                // layer is rotated below.
                if (mediaInfo.vRotateAngle == 90 || mediaInfo.vRotateAngle == 270) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        videoWidth = mediaInfo.vCodecHeight;
                        videoHeight = mediaInfo.vCodecWidth;
                    } else {
                        videoWidth = mediaInfo.vCodecWidth;
                        videoHeight = mediaInfo.vCodecHeight;
                    }
                } else {
                    videoWidth = mediaInfo.vCodecWidth;
                    videoHeight = mediaInfo.vCodecHeight;
                }

                twoVideoLayer = new TwoVideoLayer(context, null,
                        videoPath, secondVideoPath,
                        videoWidth, videoHeight,
                        width, height, updateMode);
                twoVideoLayer.setEffectVideoLoop(effectVideoLoop);
                twoVideoLayer.init();
                // Only runs below API 21, where the swap above did not happen.
                if (((mediaInfo.vRotateAngle == 90) || (mediaInfo.vRotateAngle == 270))
                        && (Build.VERSION.SDK_INT < 21)) {
                    if (mediaInfo.vRotateAngle == 90) {
                        twoVideoLayer.setRotate90();
                    } else if (mediaInfo.vRotateAngle == 270) {
                        twoVideoLayer.setRotate270();
                    }
                }
                addLayer(twoVideoLayer);

                // When started paused, the encoder is started later inside the loop, once neither
                // pause flag is set.
                if (!isHalted()) {
                    mediaEncoder.start();
                }

                running = true;

                // Signalled after running is set and twoVideoLayer is added, so getTwoVideoLayer
                // returns the layer once startDrawPad returns.
                signalReady();

                AudioEncoder2.prepare(width, height);

                AudioEncoder2.start();

                LayerShader.init();
                // Ends when the first video reports finished or another thread clears running;
                // pending layer changes are applied on every pass, even while halted.
                while (!twoVideoLayer.isFirstVideoFinished() && running) {
                    if (!isHalted()) {
                        if (mediaEncoder.started == false) {
                            mediaEncoder.start();
                        }
                        //第一步:等待所有的视频到来.
                        for (Layer layer : layers) {
                            if (layer instanceof TwoVideoLayer) {
                                TwoVideoLayer videolayer = (TwoVideoLayer) layer;
                                while (videolayer.isAnyVideoReady()) {

                                }
                            }
                        }
                        //第三步:获取当前主视频的时间戳
                        for (Layer layer : layers) {
                            if (layer instanceof TwoVideoLayer) {
                                TwoVideoLayer vlayer = (TwoVideoLayer) layer;
                                long videoTimeStamp = vlayer.getVideoTimestamp();
                                // Only the main layer's non-negative timestamp marks a frame as
                                // ready; a negative value leaves ptsReady false, and the pass just
                                // drains the encoder.
                                if (videoTimeStamp >= 0) {
                                    if (vlayer == twoVideoLayer) {
                                        mainPtsUs = videoTimeStamp;
                                        ptsReady = true;
                                    }
                                }
                            }

                            // MV and GIF layers move to their next frame on every pass that reads
                            // timestamps, whether or not a frame is drawn.
                            if (layer instanceof MVLayer) {
                                MVLayer mVlayer = (MVLayer) layer;
                                mVlayer.renderFrame();
                            }

                            if (layer instanceof GifLayer) {
                                GifLayer gifLayer = (GifLayer) layer;
                                gifLayer.updateFrame();
                            }
                        }

                        if (ptsReady) {
                            boolean processFrame = true;
                            //第四步:等待主视频到来, 其他视频并更新.
                            for (Layer layer : layers) {
                                if (layer instanceof TwoVideoLayer) {
                                    TwoVideoLayer videolayer = (TwoVideoLayer) layer;
                                    // When a video frame does not arrive, the miss is counted, but
                                    // the layer still updates its frames unless the limit below is
                                    // reached.
                                    if (!videolayer.awaitFrameAvailable()) {

                                        missedFrames++;
                                        // Stop after more than 10 missed frames or at the end of the video.
                                        if (missedFrames > 10 || (mainPtsUs >= mediaInfo.vDuration)) {
                                            processFrame = false;
                                            break;
                                        }
                                    }
                                    videolayer.updateVideoFrames();
                                }
                                if (layer instanceof CanvasLayer) {
                                    CanvasLayer cvlayer = (CanvasLayer) layer;
                                    cvlayer.updateTexImage();
                                }
                            }

                            // Clearing running here also skips the extra drain after the loop.
                            if (!processFrame) {
                                running = false;
                                break;
                            }
                            //第五步,绘制所有的layer.
                            renderFrame();

                            // The flag passed is whether the first video has finished, so the last
                            // drain of the loop can be told that the input has ended.
                            mediaEncoder.drainEncoder(twoVideoLayer.isFirstVideoFinished());
                            ptsReady = false;
                        } else {
                            mediaEncoder.drainEncoder(twoVideoLayer.isFirstVideoFinished());
                        }
                    }

                    applyPendingChanges();
                }
                LayerShader.release();

                // Only drains again when the loop ended because the first video finished; a stop
                // request or the miss limit skips this.
                if (running) {
                    mediaEncoder.drainEncoder(false);
                }

                if (mediaEncoder != null) {
                    mediaEncoder.stop();
                    mediaEncoder.release();
                }

                // Layers still queued were never drawn, but they are released along with the drawn
                // ones, each list from last to first.
                if (layersToAdd.size() > 0) {
                    for (int i = layersToAdd.size() - 1; i >= 0; i--) {
                        Layer layer = (Layer) layersToAdd.get(i);
                        layer.release();
                        layersToAdd.remove(i);
                    }
                    layersToAdd.clear();
                }
                if (layersToRemove.size() > 0) {
                    for (int i = layersToRemove.size() - 1; i >= 0; i--) {
                        Layer layer = (Layer) layersToRemove.get(i);
                        layer.release();
                        layersToRemove.remove(i);
                    }
                    layersToRemove.clear();
                }
                if (layers.size() > 0) {
                    for (int i = layers.size() - 1; i >= 0; i--) {
                        Layer layer = layers.get(i);
                        layer.release();
                        layers.remove(i);
                    }
                    layers.clear();
                }

                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
                if (eglCore != null) {
                    eglCore.release();
                    eglCore = null;
                }
                running = false;

                // notifyCompleted comes before signalReady, so a caller blocked in release wakes
                // only after the completion callback has returned.
                notifyCompleted();
                signalReady();

            } else {
                // Path taken when the EGL surface is not valid: resources are freed and
                // startDrawPad is woken, leaving initialized false.
                if (eglCore != null) {
                    eglCore.release();
                    eglCore = null;
                }

                if (mediaEncoder != null) {
                    mediaEncoder.stop();
                    mediaEncoder.release();
                }
                encoder.release();
                encoder = null;
                signalReady();
            }
        } catch (Exception e) {
            // Any exception stops the loop. Cleanup errors are ignored so that signalReady is
            // still reached and no waiting caller stays blocked, and then the error is reported
            // through notifyError.
            running = false;
            try {
                releaseLayers();
                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
                if (eglCore != null) {
                    eglCore.release();
                    eglCore = null;
                }
                if (mediaEncoder != null) {
                    mediaEncoder.release();
                }
            } catch (Exception ignored) {
            }
            signalReady();
            e.printStackTrace();
            notifyError(-101);
            Log.e(LOG_TAG, "DrawPad run is error!!!");
        }

    }

    public void setEffectVideoLoop(boolean effectVideoLoop) {
        this.effectVideoLoop = effectVideoLoop;
    }

    /**
     * 设置DrawPad中Layer层更新的方式.
     *
     * @param mode 更新方式
     * @param fps  帧率; 与视频的帧率不同时只打印警告.
     */
    @Override
    public void setUpdateMode(DrawPadUpdateMode mode, int fps) {
        synchronized (this) {
            updateMode = mode;
            updateFps = fps;

            // frameRate comes from the video once started, so a different fps only logs a warning;
            // the value is still stored.
            if (frameRate != updateFps) {
                Log.w(LOG_TAG, "set update mode  fps is:" + fps + "but init frame rate is:" + frameRate + " setting not used");
            }
        }
    }

    /**
     * DrawPad运行时不能设置.
     *
     * @param useMainPTS 设置pad的视频,是否使用主视频的pts.
     */
    public void setUseMainVideoPts(boolean useMainPTS) {
        // Ignored with an error log while the draw thread is running, because the loop reads this
        // flag for every frame.
        if (running) {
            Log.e(LOG_TAG, "set use main Video pts ERROR!!!, DrawPad is using...");
        } else
            useMainVideoPts = useMainPTS;
    }

    @Override
    public boolean startDrawPad() {
        if (running) {
            return initialized;
        }

        // If the main video cannot be prepared, no thread is started and the method returns false.
        mediaInfo = new BoxMediaInfo(this.videoPath, false);
        if (mediaInfo.prepare()) {
            frameRate = mediaInfo.vFrameRate;

            // Clears ready before starting the thread so that the wait below lasts until run has
            // set up or failed.
            ready = false;
            Thread newPad = new Thread(this);
            newPad.start();
            updateLayerIndexes();
        } else {
            Log.e(LOG_TAG, " Draw pad video execute Error, video path maybe not support.!!!");
        }

        return initialized;
    }

    @Override
    public boolean startDrawPad(boolean asyncDraw) {
        // Sets refreshPaused from the argument, so passing true starts the thread halted, with no
        // encoding until the flag is cleared.
        this.refreshPaused = asyncDraw;
        return this.startDrawPad();
    }

    @Override
    public void stopDrawPad() {
        this.releaseDrawPad();
    }

    /**
     * Stores a pending switch to a filter list for the draw thread to apply; a null layer leaves
     * any earlier request in place.
     */
    public void switchFilterList(Layer layer, ArrayList _filterList) {
        synchronized (filterLock) {
            if (layer != null) {
                filterTargetLayer = layer;
                switchMode = 2;
                filterList = _filterList;
                filter = null;
            }
        }
    }

    /**
     * Same as switchFilterList but for a single filter, which clears any list request still
     * waiting.
     */
    public void switchFilterTo(Layer layer, GPUImageFilter _filter) {// 切换.
        synchronized (filterLock) {
            if (layer != null) {
                filterTargetLayer = layer;
                switchMode = 1;
                filter = _filter;
                filterList = null;
            }
        }
    }

}
