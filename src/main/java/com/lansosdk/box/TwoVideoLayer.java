/*
 * Plays two videos as one drawing layer. init() creates two external textures, wraps each in a
 * SurfaceTexture fed by its own VideoDecoder, fits the layer into the pad using the first video's
 * aspect, and builds two pad-sized FrameBuffers plus a FilterChain holding gpuImageFilter. Decoder
 * callbacks arrive in onFrameAvailable, which wakes awaitFrameAvailable and enables drawing.
 * updateTexImage or updateVideoFrames then latch both textures, and drawFBO and draw pass them
 * through mAnimation and the filters. init() must finish before any drawing call; waitInit blocks
 * until it has, and frameLock, displayLock, initLock and this guard the state shared with the
 * decoder callback thread.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import jp.co.cyberagent.lansongsdk.gpuimage.Rotation;

public class TwoVideoLayer extends Layer implements SurfaceTexture.OnFrameAvailableListener {

    private final RectangleDrawer rectangleDrawer;
    private float[] transformMatrix; // 总的 转换矩阵

    private int[] secondTextureIds;
    private int[] firstTextureIds;
    private float[] orthoMatrix;
    private int counter = 0;
    private boolean frameReady = false;// 第一个视频有新的一帧可用时,该值为true

    private FrameBuffer fboOne = null;// 第一个视频的FBO
    private FrameBuffer fboTwo = null;// 第二个视频的FBO
    private jp.co.cyberagent.lansongsdk.gpuimage.h gpuImageFilter = new jp.co.cyberagent.lansongsdk.gpuimage.h();
    private FilterChain filterChain;

    // 因为是在另外的线程中的.
    private Object initLock = new Object();
    private volatile boolean initDone = false;// 初始化是否完成着

    private String videoPath = null;
    private String videoPath2 = null;
    private VideoFrameCallback frameCallback;

    private VideoDecoder videoDecoder = null;// 第一个解码器.
    private VideoDecoder videoDecoder2 = null; // 第二个解码器.

    private float positionX, positionY;// 使用XY轴加载这个素材. 距离左上角的距离.
    private float scaleX, scaleY;// 使用XY轴的缩放比例.
    private float ratioX, ratioY;
    private boolean drawSuspended = true;// 是否暂停绘制.缺省表示暂停. 当前有一块TextureView
                                         // 绘制成功后再恢复暂停。

    private boolean loopVideo = false;// 是否循环播放.
    private boolean layoutDone = false;

    /**
     * 叠加视频的宽和高.
     */
    private int videoWidth;
    private int videoHeight;

    private Object displayLock = new Object();
    /**
     * Pending hand-off read once by drawFBO: 0 means nothing pending, 1 passes fboTwo's a() to
     * gpuImageFilter.c, and 2 passes -1.
     */
    private int pendingTextureMode = 0;

    private Object frameLock = new Object();// 锁
    private boolean frameAvailable = false;// 收到解码器的一帧数据可用回调.

    /**
     * The base Layer is built with the second video's size, while width and height (the first
     * video) are kept for the fit done in init().
     */
    public TwoVideoLayer(Context context, VideoFrameCallback frameCallback, String localpath, String localpath2,
            int width, int height, int width2, int height2, DrawPadUpdateMode updateMode) {
        super(width2, height2, null, updateMode);
        secondTextureIds = new int[1];
        firstTextureIds = new int[1];
        orthoMatrix = new float[16];

        rectangleDrawer = new RectangleDrawer(Drawable2dPrefab.FULL_RECTANGLE);
        this.frameCallback = frameCallback;
        videoPath = localpath;
        videoPath2 = localpath2;
        videoWidth = width;
        videoHeight = height;

        mAnimation = new TransformAnimation(rectangleDrawer);
    }

    public SurfaceTexture getVideoTexture() {
        return videoSurfaceTexture;
    }

    public SurfaceTexture getVideoTexture2() {
        return videoSurfaceTexture2;
    }

    /**
     * 设置效果叠加视频是否循环播放.
     */
    public void setEffectVideoLoop(boolean loop) {
        loopVideo = loop;
    }

    /**
     * 水平(左右翻转)和垂直(上下翻转)
     */
    public void setSecondVideoMirror(boolean flipHorizontal, boolean flipVertical) {
        gpuImageFilter.a(Rotation.ROTATION_180, flipHorizontal, flipVertical);
    }

    public void setBitmap(Bitmap bmp) {
        if (gpuImageFilter != null && bmp != null) {
            gpuImageFilter.a(bmp);
        }
    }

    /**
     * 设置是否把第二个视频的纹理交给滤镜显示.
     *
     * @param showTwo 是否显示第二个视频。true
     */
    public void setDisplayTexture2(boolean showTwo) {
        // The choice is only recorded here under displayLock; it takes effect on the next drawFBO
        // call, so this can be called from any thread.
        synchronized (displayLock) {
            if (showTwo) {
                pendingTextureMode = 1; // 在fboTwo那里激活
            } else {
                pendingTextureMode = 2;
            }
        }
    }

    @Override
    public void setPosition(float x, float y) {
        // Scene coordinates are divided by the pad-to-layer ratio along the axis where the layer
        // does not fill the pad. Example: a 720x405 layer on a 720x1280 pad gives ratioY≈3.16, so
        // y=640 becomes 202.5, and flipping gives 405-202.5=202.5.
        if (layerWidth > layerHeight) {
            float ratioY = (float) padHeight / (float) (layerHeight);
            positionX = x;
            positionY = y / ratioY;
        } else {
            float ratioX = (float) (padWidth) / layerWidth;
            positionX = x / ratioX;
            positionY = y;
        }
        // Android动画.坐标0,0是指左上角,而opengl渲染的0,0实际在左下角.
        positionY = (layerHeight - positionY);
        mAnimation.b(positionX, positionY);
    }

    @Override
    public void setScale(float scale) {
        // The factor is relative to the fitted layer size. Example: scale 0.5 on a 720x405 layer
        // stores 360 and 202.5.
        scaleX = layerWidth * scale;
        scaleY = layerHeight * scale;
        updateTransform();
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = layerWidth * scaleX;
        this.scaleY = layerHeight * scaleY;
        updateTransform();
    };

    @Override
    public float getPositionX() {
        // This undoes setPosition's division. It multiplies back only when the layer is not wider
        // than tall, which is the case where x was scaled.
        float positionSceneX = positionX;
        if (layerWidth <= layerHeight) {
            float ratioX = (float) (padWidth) / layerWidth;
            positionSceneX = positionX * ratioX;
        }
        return positionSceneX;
    }

    @Override
    public float getPositionY() {
        // This undoes the flip first and then the y division. Example: 405-202.5=202.5, then
        // ×3.16≈640, the value originally given to setPosition.
        float positionSceneY = layerHeight - positionY;
        if (layerWidth > layerHeight) {
            float ratioY = (float) padHeight / layerHeight;
            positionSceneY = positionSceneY * ratioY;
        }
        return positionSceneY;
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    /**
     * 更新位置和比例
     */
    private void updateTransform() {
        // Half of each stored size is passed to mAnimation.a, and the position is passed again, so
        // a scale change keeps the current position.
        mAnimation.a(scaleX * 0.5f, scaleY * 0.5f);
        mAnimation.b(positionX, positionY);
        rectangleDrawer.a(1.0f);
    }

    private boolean hasValidRatio() {
        // The ratios stay 0 until init computes them, so every setRotate call before init does
        // nothing.
        return Math.abs(ratioX) <= 1.0f && Math.abs(ratioX) > 0 && Math.abs(ratioY) <= 1.0f && Math.abs(ratioY) > 0;
    }

    /**
     * 当前主视频播放完?
     */
    protected final boolean isFirstVideoFinished() {
        // Without a first decoder this reports false, so callers treat the video as still running.
        if (videoDecoder != null) {
            return videoDecoder.f();
        } else {
            return false;
        }
    }

    public void setRotate90() {
        // The 90 and 270 turns pass the ratios swapped and negated, because the layer's axes trade
        // places.
        if (hasValidRatio()) {
            mAnimation.a(90.0f);
            mAnimation.c(-ratioY, -ratioX);
        }
    }

    public void setRotate180() {
        // The 180 case keeps angle 0 and only negates both ratios.
        if (hasValidRatio()) {
            mAnimation.a(0.0f);
            mAnimation.c(-ratioX, -ratioY);
        }
    }

    public void setRotate270() {
        if (hasValidRatio()) {
            mAnimation.a(270.0f);
            mAnimation.c(-ratioY, -ratioX);
        }
    }

    public void setRotate0() {
        if (hasValidRatio()) {
            mAnimation.a(0.0f);// 设置角度
            mAnimation.c(ratioX, ratioY);
        }
    }

    public void setZoom(int deltaParam) { // Ignored

    }

    @Override
    /**
     * 设置长,宽的缩放比例.
     */
    public void setScaledValue(float valueX, float valueY) {
        // Unlike setScale, the values are taken as absolute sizes, with no multiplication by the
        // layer size.
        scaleX = valueX;
        scaleY = valueY;
        updateTransform();
    }

    @Override
    protected boolean isWillRelease() {
        synchronized (this) {
            return willRelease;
        }
    }

    @Override
    protected boolean awaitFrameAvailable() {
        boolean ret = true;
        // It waits only when the layer is displayed, no frame has been flagged yet, and the first
        // video has not ended (or has no decoder). In every other case it returns true at once.
        if (isDisplay() && !frameAvailable) {
            // 如果当前有画面.且当前第一个视频没有播放完.
            if (videoDecoder == null || !videoDecoder.f()) {
                synchronized (frameLock) {
                    while (!frameAvailable) {
                        try {
                            // A single wait of up to 20 ms. If no frame arrived by then, or the
                            // wait was interrupted, the loop exits with false instead of waiting
                            // again.
                            frameLock.wait(20);
                            if (!frameAvailable) {
                                Log.w("TwoVideoLayer", Tag + "[TwoVideoLayer]awaitFrameAvailable--->wait timed out,return false ");
                                ret = false;
                                break;
                            }
                        } catch (InterruptedException ie) {
                            Log.w("TwoVideoLayer", Tag + " awaitFrameAvailable--->InterruptedException,return false ");
                            ret = false;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    protected void updateTexImage() {
        // Both textures are latched together, but only the first texture's transform is kept; draw
        // uses it for the output.
        videoSurfaceTexture.updateTexImage();
        videoSurfaceTexture2.updateTexImage();

        videoSurfaceTexture.getTransformMatrix(transformMatrix);

        // Clearing this makes isAvailable report false until the first video delivers its next
        // frame.
        frameReady = false;
    }

    @Override
    protected boolean isAvailable() {
        boolean ret = true;
        // In AUTO_FLUSH mode, or when hidden, the layer always counts as available; otherwise only
        // a fresh first-video frame counts.
        if (isDisplay() && mUpdateMode != DrawPadUpdateMode.AUTO_FLUSH) {
            synchronized (this) {
                ret = frameReady;
            }
        }
        return ret;
    }

    @Override
    protected boolean getFrameAvailable() {
        boolean ret = true;
        // Once the first video has ended, or the layer is hidden, this returns true so the caller
        // is not held back.
        if (isDisplay() && !isFirstVideoFinished()) {
            synchronized (this) {
                ret = frameAvailable;
            }
        }
        return ret;
    }

    protected final boolean isAnyVideoReady() {
        // It returns true if either decoder's d() is true, and false unless both decoders exist.
        if (videoDecoder != null && videoDecoder2 != null) {
            boolean first = videoDecoder.d();
            boolean second = videoDecoder2.d();
            return (first || second);
        } else {
            return false;
        }
    }

    protected final long getVideoTimestamp() {
        // Only the first decoder's value is returned; -1 marks that a decoder is missing.
        if (videoDecoder != null && videoDecoder2 != null) {
            long ts1 = videoDecoder.e();
            videoDecoder2.e();
            return ts1;
        } else {
            return -1;
        }
    }

    protected final void updateVideoFrames() {
        if (frameAvailable) {
            // The flag is cleared before latching, so a callback that arrives while the textures
            // update sets it again and that frame is not lost.
            synchronized (frameLock) {
                frameAvailable = false;
            }
            videoSurfaceTexture.updateTexImage();
            videoSurfaceTexture2.updateTexImage();
            videoSurfaceTexture.getTransformMatrix(transformMatrix);
        }
    }

    @Override
    protected void runTask() {

    }

    @Override
    protected void drawFBO() {
        if (!drawSuspended) {
            synchronized (displayLock) {
                // Any pending display choice is applied once and reset to 0 before drawing.
                // filterChain, fboOne and fboTwo exist only after init() ran with a positive pad
                // size.
                if (filterChain != null && pendingTextureMode > 0) {
                    if (pendingTextureMode == 1) {
                        gpuImageFilter.c(fboTwo.a());
                    } else {
                        gpuImageFilter.c(-1);
                    }
                    pendingTextureMode = 0;
                }
            }

            // The first texture goes into fboOne and through drawFilters. The second goes into
            // fboTwo, and filterChain then takes the last filter's id.
            if (isDisplay()) { // 前提是设置显示的情况下
                mAnimation.a(fboOne, firstTextureIds[0]);
                drawFilters(fboOne.a());

                mAnimation.a(fboTwo, secondTextureIds[0]);
                filterChain.a(getLastFilterID());
            }
        }
    }

    @Override
    protected void draw() {
        if (!drawSuspended && isDisplay()) {
            // The chain's b() result is drawn with the ortho matrix from init and the transform
            // latched from the first texture.
            mAnimation.a(mTexProgram, filterChain.b(), orthoMatrix, transformMatrix,  null);
        }
    }

    @Override
    protected int init() {
        synchronized (initLock) {
            // Resetting first makes waitInit callers block again while this init() runs.
            initDone = false;
        }
        super.init();

        transformMatrix = new float[16];

        firstTextureIds[0] = FrameBuffer.c();
        secondTextureIds[0] = FrameBuffer.c();

        videoSurfaceTexture = new SurfaceTexture(firstTextureIds[0]);
        videoSurfaceTexture.setOnFrameAvailableListener(this);
        videoSurfaceTexture2 = new SurfaceTexture(secondTextureIds[0]);
        // The second texture reports frames only when no frameCallback is set; otherwise only the
        // first video drives frame timing.
        if (frameCallback == null) {
            videoSurfaceTexture2.setOnFrameAvailableListener(this);
        }
        if (videoPath != null && videoPath2 != null) {
            // Any decoder left from an earlier init() is freed with b() before it is replaced. A
            // failed a() check is only logged, and init() still returns 0.
            if (videoDecoder != null) {
                videoDecoder.b();
                videoDecoder = null;
            }
            videoDecoder = new VideoDecoder(new Surface(videoSurfaceTexture), videoPath);
            if (videoDecoder.a()) {
                videoDecoder.c();
            } else {
                Log.e("TwoVideoLayer", "Video Layer decode video failed .may be not support this format!");
            }

            if (videoDecoder2 != null) {
                videoDecoder2.b();
                videoDecoder2 = null;
            }

            videoDecoder2 = new VideoDecoder(new Surface(videoSurfaceTexture2), videoPath2);
            // The loop flag is read only here, so setEffectVideoLoop has an effect only when
            // called before init().
            videoDecoder2.a(loopVideo);// 是否设置循环显示.
            if (videoDecoder2.a()) {
                videoDecoder2.c();
            } else {
                Log.e("TwoVideoLayer", "Video Layer decode video failed .may be not support this format!");
            }
        }

        // Without a positive pad size, no layout, FBOs or filter chain are made, and drawFBO would
        // find filterChain null.
        if (padWidth > 0 && padHeight > 0) {
            final int padW = padWidth;
            final int padH = padHeight;
            // The fit is computed only on the first init() with a pad size, so later inits keep
            // any position or scale the caller has set.
            if (!layoutDone) {
                layoutDone = true;

                // 直接是填充模式。就行.
                float videoRatio = videoWidth / (float) videoHeight;

                // The layer is fitted inside the pad while keeping the first video's aspect.
                // Example: 1920x1080 on a 720x1280 pad gives 720 wide and 720*1080/1920=405 high,
                // which fits. 1080x1920 on a 1280x720 pad gives 720 high and 405 wide.
                if (videoRatio < 1.0f) { // 视频是竖屏的情况.
                    layerHeight = padH;
                    layerWidth = (int) (padH * videoWidth / (float) videoHeight);
                    if (layerWidth > padW) {
                        layerWidth = padW;
                        layerHeight = (int) (padW * videoHeight / (float) videoWidth);
                    }
                } else if (videoRatio == 1.0f) { // 正方形.
                    if (padW > padH) {
                        layerHeight = padH;
                        layerWidth = (int) (padH * videoWidth / (float) videoHeight);
                    } else {
                        layerWidth = padW;
                        layerHeight = (int) (padW * videoHeight / (float) videoWidth);
                    }
                } else {
                    layerWidth = padW;
                    layerHeight = (int) (padW * videoHeight / (float) videoWidth);
                    if (layerHeight > padH) {
                        layerHeight = padH;
                        layerWidth = (int) (padH * videoWidth / (float) videoHeight);
                    }
                }

                // The default is the full fitted size, centred on the layer.
                scaleX = layerWidth;
                scaleY = layerHeight;
                positionX = layerWidth / 2.0f;
                positionY = layerHeight / 2.0f;

                // 上面的positionX, positionY 从整个画面的左上角开始(Android系统). 而
                // 下面要改为
                // 使用具体某个视频的左上角开始. 这样方便使用坐标进行缩放,调整位置
                updateTransform();

                // Layer-to-pad fractions, in (0,1] whenever the layer size is nonzero. Example:
                // 720x405 on 720x1280 gives 1.0 and ≈0.316. hasValidRatio relies on this range.
                ratioX = layerWidth;
                ratioX = ratioX / padW;
                ratioY = layerHeight;
                ratioY = ratioY / padH;
                /**
                 * 设置宽高的比例.
                 */
                mAnimation.c(ratioX, ratioY);
                // The projection spans the layer's pixel size, so positions and scales above are
                // in layer pixels.
                Matrix.orthoM(orthoMatrix, 0, 0, layerWidth, 0, layerHeight, -1, 1);
            }

            // 生成本地的FBO.
            fboOne = new FrameBuffer(padWidth, padHeight);
            // The FBOs and the chain are rebuilt on every init() at pad size, not at layer size,
            // and fboTwo's a() is given to gpuImageFilter as the default second input.
            fboTwo = new FrameBuffer(padWidth, padHeight);
            filterChain = new FilterChain(padWidth, padHeight, padWidth, padHeight);

            filterChain.a(gpuImageFilter);
            // 第2个FBO.
            gpuImageFilter.c(fboTwo.a());
        }

        // The done flag is set and waiters are notified only after everything above exists, so
        // waitInit never returns while textures or buffers are half made.
        inited();
        synchronized (initLock) {
            initDone = true;
            initLock.notify();
        }
        return 0;
    }

    private SurfaceTexture videoSurfaceTexture;
    private SurfaceTexture videoSurfaceTexture2;

    /**
     * 等待初始化完成.
     */
    @Override
    protected boolean waitInit() {
        // initDone is reset when init() starts, so this returns once the latest init() has
        // finished. Interrupts are ignored and the wait goes on, so it always returns true.
        synchronized (initLock) {
            while (!initDone) {
                try {
                    initLock.wait();
                } catch (InterruptedException ie) {
                    // not expected
                }
            }
        }
        return initDone;
    }

    /**
     * 有任何视频可以显示.2个其中之一可以.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (this) {
            // Only the first video's frames set frameReady, record the timestamp and, in
            // ALL_VIDEO_READY mode, report to frameCallback.
            if (st == videoSurfaceTexture) {
                long ts = st.getTimestamp();
                drawSuspended = false;
                frameReady = true;
                if (frameCallback != null && mUpdateMode == DrawPadUpdateMode.ALL_VIDEO_READY) {
                    frameCallback.a(this, ts);
                }
            }// 第2个视频不进行任何操作.
        }

        // Any frame, from either texture, lifts the initial draw suspension and wakes threads
        // waiting in awaitFrameAvailable.
        drawSuspended = false;

        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    @Override
    protected void release() {
        // Decoders are stopped before their SurfaceTextures and GL textures are freed. Fields are
        // nulled or zeroed, so a second release skips work already done.
        super.release();
        if (videoDecoder != null) {
            videoDecoder.b();
            videoDecoder = null;
        }
        if (videoDecoder2 != null) {
            videoDecoder2.b();
            videoDecoder2 = null;
        }
        if (videoSurfaceTexture != null) {
            videoSurfaceTexture.release();
            videoSurfaceTexture = null;
        }
        if (videoSurfaceTexture2 != null) {
            videoSurfaceTexture2.release();
            videoSurfaceTexture2 = null;
        }

        // Id 0 means there is no texture, so only ids above 0 are deleted.
        if (firstTextureIds[0] > 0) {
            GLES20.glDeleteTextures(1, firstTextureIds, 0);
            firstTextureIds[0] = 0;
        }

        if (secondTextureIds[0] > 0) {
            GLES20.glDeleteTextures(1, secondTextureIds, 0);
            secondTextureIds[0] = 0;
        }

        if (fboOne != null) {
            fboOne.b();
            fboOne = null;
        }
        if (fboTwo != null) {
            fboTwo.b();
            fboTwo = null;
        }
    }
}
