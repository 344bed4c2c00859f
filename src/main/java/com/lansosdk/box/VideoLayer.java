/*
 * Wraps a video source as a drawable layer on a drawing pad: init creates an external OES texture
 * and a SurfaceTexture, starts a decoder when a path is set, and computes once a fitted layer
 * size, position and crop texture rectangle from the crop and pad sizes. Frames arrive through
 * onFrameAvailable, which sets flags under two locks; the pad's polling and waiting methods read
 * those flags, and updateTexImage or updateFrameIfAvailable latch the image and its transform
 * matrix. drawFBO renders the texture into a pad-sized frame buffer, optionally through a two-pass
 * blur chain, and then through the layer filters and the sub layer. draw then composites the
 * blurred background, the main image and the short-lived sub image. init must run before any
 * drawing, and waitInit lets another thread block until it has.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import jp.co.cyberagent.lansongsdk.gpuimage.BlurFilter;
import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

/**
 * 视频图层
 * <p>
 * 把一个视频(文件或摄像头等)作为一个图层, 可以进行位置, 缩放, 旋转等常规的图层操作。<br>
 * 以 setSubImage 开头的函数, 操作的是这个图层里面的子图层(画中画)。<br>
 */
public class VideoLayer extends Layer implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Receives decoded frames; it is built in init on the OES texture in textureIds[0], and
     * release sets it back to null.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Full-screen quad that mAnimation transforms when drawing the main image.
     */
    private final Drawable2d drawable2d = new Drawable2d(Drawable2dPrefab.FULL_RECTANGLE);
    private TextureProgram blurProgram;

    /**
     * Holds the single OES texture name; release resets it to 0 so the texture is deleted only
     * once.
     */
    private int[] textureIds = new int[1];
    /**
     * Orthographic projection over layerWidth by layerHeight, set in the one-time layout block of
     * init and shared by draw and the sub layer.
     */
    private float[] projMatrix = new float[16];
    /**
     * Allocated in init and refilled from the SurfaceTexture each time an image is latched.
     */
    private float[] texMatrix;

    /**
     * Set by onFrameAvailable and cleared by updateTexImage; isAvailable reads it when the update
     * mode is not AUTO_FLUSH.
     */
    private boolean frameAvailable = false;

    /**
     * Pad-sized target that drawFBO renders the OES texture into; its texture feeds both the blur
     * chain and the layer filters.
     */
    private FrameBuffer frameBuffer = null;
    /**
     * Built lazily on the first drawFBO that runs with blur enabled.
     */
    private FilterChain filterChain = null;

    private BoxMediaInfo mediaInfo;
    private float[] blurMatrix = new float[16];//模糊时的矩阵
    private TransformAnimation blurAnimation = null;//模糊时的动画

    private BlurFilter blurFilterFirst = null;
    private BlurFilter blurFilterSecond = null;
    private Object initLock = new Object();
    /**
     * Written under initLock by init and read by waitInit.
     */
    private volatile boolean initialized = false;
    private String path = null;

    private VideoDecoder videoDecoder = null;
    /**
     * Taken from the media info in init and passed to mTexProgram.setVideoInfo.
     */
    private int rotateAngle = 0;
    private long startTimeUs = 0l;    //从视频的开始位置算起,你指定的这个视频的开始时间.

    /**
     * Guards blurEnabled and blurFactor between the setters and draw.
     */
    private final Object blurLock = new Object();
    private boolean blurEnabled = false;
    private float blurFactor = 1.0f;
    private float posX;
    private float posY;

    private boolean frameStale = true; //还没有收到视频帧.

    private FileParameter fileParameter = null;

    /**
     * Makes the layout block in init run once, so calling init again keeps the computed size,
     * position and scale.
     */
    private boolean layoutDone = false;

    private boolean blurInitialized = false;

    /**
     * True while the sub image is being drawn; setSubImageEnable sets it and draw clears it after
     * its frame count runs out.
     */
    private boolean subImageShowing = false;

    /**
     * When false, draw forces dim colors and a growing scale on the sub image each frame.
     */
    private boolean subImageFaded = false;

    /**
     * Counts draws since the sub image was enabled.
     */
    private int subImageFrames = 0;

    private VideoFrameCallback frameCallback;
    /**
     * Drawn size in pad pixels before updateTransform halves it; getScaleX and getScaleY return
     * these values.
     */
    private float scaleX;
    private float scaleY;
    /**
     * Decoded frame size, with width and height swapped for rotated videos by some constructors.
     */
    private int codecWidth;
    private int codecHeight;
    /**
     * Region of the decoded frame to show; defaults to the whole codec size when no rectangle is
     * given.
     */
    private int cropWidth;
    private int cropHeight;
    private int cropX;
    private int cropY;
    /**
     * Layer size as a fraction of the pad size; it is 0 until the layout in init runs, which keeps
     * the rotate methods inactive before then.
     */
    private float ratioX;
    private float ratioY;

    private SubLayer subLayer;

    /**
     * Scale of the unfaded sub image, grown by 0.1 on each draw.
     */
    private float subImageScale = 1.0f;

    private Object frameLock = new Object();
    /**
     * Set by onFrameAvailable and cleared by updateFrameIfAvailable, guarded by frameLock;
     * getFrameAvailable, awaitFrameAvailable and pollFramePts read it.
     */
    private boolean newFrameArrived = false;

    /**
     * When false, the frame callback receives -1 instead of the SurfaceTexture timestamp.
     */
    private boolean timestampValid = false;

    /**
     * 使用视频对象的构造函数, 视频路径和开始时间从视频对象中获取.
     */
    public VideoLayer(Context context, FileParameter param, int padWidth, int padHeight,
                      GPUImageFilter filter, DrawPadUpdateMode mode) {
        super(padWidth, padHeight, filter, mode);

        frameCallback = null;
        path = param.path;
        fileParameter = param;
        // For 90 or 270 degree videos the codec width and height are swapped only on API 21 and
        // above, so the layout uses the displayed orientation there.
        if (fileParameter.info.vRotateAngle == 90f || fileParameter.info.vRotateAngle == 270f) {
            // 旋转90或270度的视频, 在 API 21 及以上交换编码宽高
            if (Build.VERSION.SDK_INT >= 21) {
                this.codecWidth = fileParameter.info.vCodecHeight;
                this.codecHeight = fileParameter.info.vCodecWidth;
            } else {
                this.codecWidth = fileParameter.info.vCodecWidth;
                this.codecHeight = fileParameter.info.vCodecHeight;
            }
        } else {
            this.codecWidth = fileParameter.info.vCodecWidth;
            this.codecHeight = fileParameter.info.vCodecHeight;
        }

        // A crop rectangle is used only when both its sides are positive; otherwise the whole
        // frame is shown from its origin.
        if (fileParameter.rectWidth > 0 && fileParameter.rectHeight > 0) {
            this.cropWidth = fileParameter.rectWidth;
            this.cropHeight = fileParameter.rectHeight;
        } else {
            this.cropWidth = this.codecWidth;
            this.cropHeight = this.codecHeight;
        }

        this.cropX = fileParameter.rectX;
        this.cropY = fileParameter.rectY;

        startTimeUs = fileParameter.startTimeUs;

        // Animation of the main image, built on the shared quad; it is replaced by nothing later,
        // so all main-image transforms go through it.
        this.mAnimation = new TransformAnimation(drawable2d);

        subLayer = new SubLayer(padWidth, padHeight);
    }

    /**
     * 使用视频的编码宽度和高度的构造函数.
     */
    public VideoLayer(Context context, VideoFrameCallback callback, String path, int vWidth, int vHeight, int padWidth,
                      int padHeight, GPUImageFilter filter, DrawPadUpdateMode mode) {
        super(padWidth, padHeight, filter, mode);

        frameCallback = callback;
        this.path = path;
        this.codecWidth = vWidth;
        this.codecHeight = vHeight;

        this.cropWidth = this.codecWidth;
        this.cropHeight = this.codecHeight;
        this.cropX = 0;
        this.cropY = 0;

        this.mAnimation = new TransformAnimation(drawable2d);

        subLayer = new SubLayer(padWidth, padHeight);
    }

    /**
     * 使用视频对象的构造函数
     */
    public VideoLayer(Context context, VideoFrameCallback callback, FileParameter param, int padWidth, int padHeight,
                      GPUImageFilter filter, DrawPadUpdateMode mode) {
        super(padWidth, padHeight, filter, mode);

        this.frameCallback = callback;
        fileParameter = param;
        path = param.path;
        startTimeUs = param.startTimeUs;
        // Unlike the first constructor, this one swaps the display width and height for 90 or 270
        // degree videos on every API level.
        if (fileParameter.info.vRotateAngle == 90f || fileParameter.info.vRotateAngle == 270f) {
            this.codecWidth = fileParameter.info.vHeight;
            this.codecHeight = fileParameter.info.vWidth;
        } else {
            this.codecWidth = fileParameter.info.vWidth;
            this.codecHeight = fileParameter.info.vHeight;
        }

        if (fileParameter.rectWidth > 0 && fileParameter.rectHeight > 0) {
            this.cropWidth = fileParameter.rectWidth;
            this.cropHeight = fileParameter.rectHeight;
        } else {
            this.cropWidth = this.codecWidth;
            this.cropHeight = this.codecHeight;
        }

        this.cropX = fileParameter.rectX;
        this.cropY = fileParameter.rectY;

        this.mAnimation = new TransformAnimation(drawable2d);

        subLayer = new SubLayer(padWidth, padHeight);
    }

    /**
     * 使用本地视频文件的构造函数.
     *
     * @param context
     * @param vpath      视频文件路径;
     * @param startTime  这个视频文件的开始时间;
     * @param vWidth     视频文件的编码宽度;
     * @param vHeight    视频文件的编码高度;
     * @param layerWidth 画板的宽度
     * @param layerHeight 画板的高度
     * @param filter
     * @param mode
     */
    public VideoLayer(Context context, String vpath, long startTime, int vWidth, int vHeight, int layerWidth,
                      int layerHeight, GPUImageFilter filter, DrawPadUpdateMode mode) {
        super(layerWidth, layerHeight, filter, mode);

        // No crop rectangle is taken here, so the full codec frame is shown and startTime is used
        // as the decoder seek point in init.
        path = vpath;
        codecWidth = vWidth;
        codecHeight = vHeight;
        this.cropWidth = this.codecWidth;
        this.cropHeight = this.codecHeight;
        this.cropX = 0;
        this.cropY = 0;

        startTimeUs = startTime;

        this.mAnimation = new TransformAnimation(drawable2d);
        subLayer = new SubLayer(layerWidth, layerHeight);
    }

    /**
     * 是否公比在0-1之间,判断某些函数能否被调用
     *
     * @return
     */
    private boolean isRatioInRange() {
        // Both ratios must lie in (0, 1]; before layout they are 0, so this is false until init
        // has run.
        return Math.abs(ratioX) <= 1f && Math.abs(ratioX) > 0f && Math.abs(ratioY) <= 1f && Math.abs(ratioY) > 0f;
    }

    /**
     * Halves the stored sizes before handing them to the main animation and the sub layer, and
     * applies the same position to both so they stay aligned.
     */
    private void updateTransform() {
        mAnimation.setScale(scaleX * 0.5f, scaleY * 0.5f);
        mAnimation.setPosition(posX, posY);
        subLayer.setScale(scaleX * 0.5f, scaleY * 0.5f);
        subLayer.setPosition(posX, posY);
    }

    @Override
    protected void resetNormalTexCood() {
        // Each animation may be null before init or after release, so every one is checked before
        // switching texture coordinates.
        if (blurAnimation != null) {
            blurAnimation.resetNormalTexCood();
        }
        if (mAnimation != null) {
            mAnimation.resetNormalTexCood();
        }
        if (subLayer != null) {
            subLayer.resetNormalTexCood();
        }
    }

    @Override
    protected void setPBOTexCood() {
        if (blurAnimation != null) {
            blurAnimation.setPBOTexCood();
        }
        if (mAnimation != null) {
            mAnimation.setPBOTexCood();
        }
        if (subLayer != null) {
            subLayer.setPBOTexCood();
        }
    }

    @Override
    protected void updateTexImage() {
        // Does nothing until init has created the texture; otherwise it latches the newest image,
        // refreshes texMatrix and clears frameAvailable.
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
            frameAvailable = false;
        }
    }

    @Override
    protected void drawFBO() {
        // Skips drawing until the first frame has arrived and while the layer is hidden.
        if (frameStale) {
            return;
        }

        if (!this.isDisplay()) {
            return;
        }

        // Renders the OES texture into the pad-sized frame buffer first, so the blur chain and
        // filters see a regular 2D texture.
        mAnimation.drawToFrameBuffer(frameBuffer, textureIds[0]);

        if (blurEnabled) {
            if (!blurInitialized && !blurInitialized) {
                blurInitialized = true;
                // Blur objects are built here on the first blurred frame, with the first pass in
                // the filter chain and the second pass kept for draw, where it runs through
                // blurProgram.
                filterChain = new FilterChain(padWidth, padHeight, padWidth, padHeight, 102);
                blurFilterFirst = new BlurFilter(true);
                blurFilterFirst.setBlurFactor(blurFactor);
                filterChain.addFilter(blurFilterFirst);
                blurFilterSecond = new BlurFilter(false);
                blurFilterSecond.setBlurFactor(blurFactor);
                blurProgram = new TextureProgram(blurFilterSecond.getProgramType());
                blurFilterSecond.setProgramHandle(blurProgram.getProgramHandle());
                blurFilterSecond.setOutputSize(padWidth, padHeight);

                // Scales the blurred background so its longer crop side fits the larger pad side
                // at the crop aspect; for a 1280x720 crop on a 720x1280 pad, max is 1280, so the
                // size is about 2275.6 by 1280. blurAnimation is created in init, so init must
                // precede this.
                int maxWidthHeight = Math.max(padWidth, padHeight);
                float drawWidth = padWidth;
                float drawHeight = padHeight;
                if (cropWidth > cropHeight) {
                    drawWidth = (float) maxWidthHeight * cropWidth / cropHeight;
                    drawHeight = maxWidthHeight;
                } else {
                    drawWidth = maxWidthHeight;
                    drawHeight = cropHeight * drawWidth / cropWidth;
                }
                blurAnimation.setScale(drawWidth, drawHeight);
                Matrix.orthoM(blurMatrix, 0, 0, cropWidth, 0, cropHeight, -1, 1);
            }
            // Runs the first blur pass on the frame buffer texture; draw later samples
            // filterChain's output texture.
            filterChain.drawFrame(frameBuffer.getTextureId());
        }

        // The layer filters also take the unblurred frame buffer texture as input.
        drawFilters(frameBuffer.getTextureId());

        if (subLayer != null) {
            // The sub layer draws from the last filter output, so it shows the filtered frame.
            subLayer.setFilterTexture(getLastFilterID());
            subLayer.drawFBO();
        }
    }

    @Override
    protected int init() {

        super.init();

        // The sub layer gets its own quad so its transforms are independent of mAnimation.
        subLayer.initAnimation(new Drawable2d(Drawable2dPrefab.FULL_RECTANGLE));

        texMatrix = new float[16];
        textureIds[0] = FrameBuffer.createOESTexture();
        surfaceTexture = new SurfaceTexture(textureIds[0]);
        surfaceTexture.setOnFrameAvailableListener(this);

        // Without a path no decoder is created, so frames reach the texture only through the
        // SurfaceTexture returned by getVideoTexture.
        if (path != null) {
            // Releases a decoder left from an earlier init before building a new one on a fresh
            // Surface.
            if (videoDecoder != null) {
                videoDecoder.release();
                videoDecoder = null;
            }
            videoDecoder = new VideoDecoder(new Surface(surfaceTexture), path);
            if (videoDecoder.prepare()) {
                // A positive startTimeUs makes the decoder start from that position instead of the
                // beginning.
                if (startTimeUs > 0) {//判断如果有这个值,则从这个时间开始播放;
                    videoDecoder.start(startTimeUs);
                } else {
                    videoDecoder.start();
                }

                mediaInfo = new BoxMediaInfo(path, false);
                // Rotation is read only when the media info prepares; otherwise rotateAngle stays
                // as before.
                if (mediaInfo.prepare()) {
                    rotateAngle = (int) mediaInfo.vRotateAngle;
                }
            } else {
                Log.e("VideoLayer", "Video Layer error,may be not support this format!");
            }
        }

        int padWidth = this.padWidth;
        int padHeight = this.padHeight;

        if (!layoutDone) {
            layoutDone = true;
            // Fits the crop aspect into the pad: for a 1280x720 crop on a 720x1280 pad the ratio
            // is above 1, so layerWidth is 720 and layerHeight is 720*720/1280 = 405, which fits
            // the height and is kept.
            float crop_aspect_ratio = (float) cropWidth / cropHeight;
            if (crop_aspect_ratio < 1.0f) {
                layerHeight = padHeight;
                layerWidth = (int) (1.0f * padHeight * cropWidth / cropHeight);
                if (layerWidth > padWidth) {
                    layerWidth = padWidth;
                    layerHeight = (int) (1.0f * padWidth * cropHeight / cropWidth);
                }
            } else if (crop_aspect_ratio == 1.0f) {
                if (padWidth > padHeight) {
                    layerHeight = padHeight;
                    layerWidth = (int) (1.0f * padHeight * cropWidth / cropHeight);
                } else {
                    layerWidth = padWidth;
                    layerHeight = (int) (1.0f * padWidth * cropHeight / cropWidth);
                }
            } else {
                layerWidth = padWidth;
                layerHeight = (int) (1.0f * padWidth * cropHeight / cropWidth);
                if (layerHeight > padHeight) {
                    layerHeight = padHeight;
                    layerWidth = (int) (1.0f * padHeight * cropWidth / cropHeight);
                }
            }

            // The layer starts at full size, centered in its own coordinate space.
            scaleX = layerWidth;
            scaleY = layerHeight;
            posX = layerWidth / 2.0f;
            posY = layerHeight / 2.0f;

            updateTransform();

            // Ratios are computed in float; with the 720x405 layer on a 720x1280 pad they are 1.0
            // and about 0.316.
            ratioX = layerWidth;
            ratioX = ratioX / padWidth;
            ratioY = layerHeight;
            ratioY = ratioY / padHeight;

            this.mAnimation.setScaleRatio(ratioX, ratioY);
            subLayer.getAnimation().setScaleRatio(ratioX, ratioY);

            // Texture coordinates are narrowed only when the crop is smaller than the frame; for a
            // 1920x1080 frame cropped to 960x540 at (480, 270) this gives left 0.25, right 0.75,
            // bottom 0.25, top 0.75, with y flipped because texture space grows upward.
            if (codecWidth > cropWidth || codecHeight > cropHeight) {
                float widthRatio = (float) cropWidth / codecWidth;
                float heightRatio = (float) cropHeight / codecHeight;
                float texLeft = (float) cropX / codecWidth;
                float topRatio = (float) cropY / codecHeight;

                float texRight = widthRatio + texLeft;
                float texBottom = 1.0f - (heightRatio + topRatio);
                float texTop = 1.0f - topRatio;

                mAnimation.setTexCoordRect(texLeft, texRight, texBottom, texTop);
                mTexProgram.setTexCoordRect(texLeft, texRight, texBottom, texTop);
                subLayer.getAnimation().setTexCoordRect(texLeft, texRight, texBottom, texTop);
            }

            Matrix.orthoM(projMatrix, 0, 0, layerWidth, 0, layerHeight, -1, 1);

            // The blur quad is centered on the crop area; drawFBO later sets its size.
            blurAnimation = new TransformAnimation(new Drawable2d(Drawable2dPrefab.FULL_RECTANGLE));
            blurAnimation.setPosition(cropWidth / 2.0f, cropHeight / 2.0f);
            // The sub image starts half transparent.
            subLayer.setAlphaPercent(0.5f);
        }

        // A new frame buffer is created on every init, sized to the pad.
        frameBuffer = new FrameBuffer(this.padWidth, this.padHeight);

        inited();

        if (mTexProgram != null) {
            // The last argument is true only when there is no decoder path.
            this.mTexProgram.setVideoInfo(this.codecWidth, this.codecHeight, this.rotateAngle, (path == null));
        }

        subLayer.setSize(layerWidth, layerHeight);

        // Publishes completion under initLock and wakes a thread blocked in waitInit.
        synchronized (initLock) {
            initialized = true;
            initLock.notify();
        }
        return 0;
    }

    public SurfaceTexture getVideoTexture() {
        return surfaceTexture;
    }

    public void setZoom(int value) {
    }

    public void setBackgroundBlurDisable() {
        synchronized (blurLock) {
            blurEnabled = false;
        }
    }

    /**
     * Also enables the blur; if the blur filters do not exist yet, the factor is stored and
     * applied when drawFBO creates them.
     */
    public void setBackgroundBlurFactor(float factor) {
        synchronized (blurLock) {
            if (blurFilterFirst != null && blurFilterSecond != null) {
                blurFilterFirst.setBlurFactor(factor);
                blurFilterSecond.setBlurFactor(factor);
            }
            blurEnabled = true;
            blurFactor = factor;
        }
    }

    public void setBackgroundBlurRect(float left, float top, float right, float bottom) {
        if (blurAnimation != null) {
            blurAnimation.setTexCoordRect(left, top, right, bottom);
        }
    }

    /**
     * setPosition,是指这个子画面移动到指定的屏幕坐标,是相对于背景图的;
     *
     * @param x // 位于窗口坐标中的位置X
     * @param y // 位于窗口坐标中的位置y
     */
    @Override
    public void setPosition(float x, float y) {
        // Converts pad coordinates into the layer's space by dividing by the pad-to-layer ratio on
        // the fitted axis, then flips y to grow upward; with a 720x405 layer on a 720x1280 pad, y
        // = 640 becomes 640/3.16 ≈ 202.5, then 405 - 202.5 = 202.5. getPositionX and getPositionY
        // reverse this.
        if (layerWidth > layerHeight) {
            float scaleY = 1.0f * padHeight / layerHeight;
            posX = x;
            posY = y / scaleY;
        } else {
            float scaleX = 1.0f * padWidth / layerWidth;
            posX = x / scaleX;
            posY = y;
        }

        posY = layerHeight - posY;

        mAnimation.setPosition(posX, posY);
    }

    public void setRotate0() {
        // Each rotate method acts only after layout, and resets both the main animation and the
        // sub layer so they rotate together.
        if (isRatioInRange()) {
            mAnimation.setRotate(0f);
            mAnimation.setScaleRatio(ratioX, ratioY);
            subLayer.getAnimation().setRotate(0f);
            subLayer.getAnimation().setScaleRatio(ratioX, ratioY);
        }
    }

    public void setRotate180() {
        if (isRatioInRange()) {
            mAnimation.setRotate(0f);
            // 180 degrees is produced by negating both scale ratios with zero rotation rather than
            // by a rotation angle.
            mAnimation.setScaleRatio(-ratioX, -ratioY);
            subLayer.getAnimation().setRotate(0f);
            subLayer.getAnimation().setScaleRatio(-ratioX, -ratioY);
        }
    }

    public void setRotate270() {
        if (isRatioInRange()) {
            mAnimation.setRotate(270f);
            // For quarter turns the ratios are swapped, since the layer's width and height trade
            // places on screen.
            mAnimation.setScaleRatio(-ratioY, -ratioX);
            mTexProgram.setVideoInfo(layerWidth, layerHeight, 270, true);

            subLayer.getAnimation().setRotate(270f);
            subLayer.getAnimation().setScaleRatio(-ratioY, -ratioX);
        }
    }

    public void setRotate90() {
        if (isRatioInRange()) {
            this.mAnimation.setRotate(90f);
            this.mAnimation.setScaleRatio(-ratioY, -ratioX);

            mTexProgram.setVideoInfo(layerWidth, layerHeight, 90, true);

            subLayer.getAnimation().setRotate(90f);
            subLayer.getAnimation().setScaleRatio(-ratioY, -ratioX);
        }
    }

    @Override
    public void setScale(float scale) {
        // The factor is relative to the fitted layer size, so 1.0 restores the size computed in
        // init.
        scaleX = layerWidth * scale;
        scaleY = layerHeight * scale;
        updateTransform();
    }

    @Override
    public void setScale(float x, float y) {
        scaleX = layerWidth * x;
        scaleY = layerHeight * y;
        updateTransform();
    }

    public void setSubImageAlpha(float alpha) {
        if (subLayer != null) {
            // Clamps to [0, 1]: 1.5 becomes 1 and -0.2 becomes 0; the color setters below clamp
            // the same way.
            float value = (alpha > 1f) ? 1f : alpha;
            value = (value < 0f) ? 0f : value;
            subLayer.setAlphaPercent(value);
        }
    }

    public void setSubImageBlue(float value) {
        if (subLayer != null) {
            float tempvalue = (value > 1f) ? 1f : value;
            tempvalue = (tempvalue < 0f) ? 0f : tempvalue;
            subLayer.setBluePercent(tempvalue);
        }
    }

    public void setSubImageEnable(boolean isFaded) {
        // Ignored while a sub image is already showing, so its frame count and scale are not
        // restarted.
        if (subImageShowing == false) {
            subImageShowing = true;
            subImageFrames = 0;
            subImageScale = 1.0f;
            subImageFaded = isFaded;
        }
    }

    public void setSubImageGreen(float value) {
        if (subLayer != null) {
            float tempvalue = (value > 1f) ? 1f : value;
            tempvalue = (tempvalue < 0f) ? 0f : tempvalue;
            subLayer.setGreenPercent(tempvalue);
        }
    }

    public void setSubImagePosition(float x, float y) {
        if (subLayer != null) {
            float posX, posY;
            // Uses the same pad-to-layer conversion and y flip as setPosition, but moves only the
            // sub layer.
            if (layerWidth > layerHeight) {
                float scaleY = 1.0f * padHeight / layerHeight;
                posX = x;
                posY = y / scaleY;
            } else {
                float scaleX = 1.0f * padWidth / layerWidth;
                posX = x / scaleX;
                posY = y;
            }

            posY = layerHeight - posY;

            subLayer.setPosition(posX, posY);
        }
    }

    public void setSubImageRed(float value) {
        if (subLayer != null) {
            float tempvalue = (value > 1f) ? 1f : value;
            tempvalue = (tempvalue < 0f) ? 0f : tempvalue;
            subLayer.setRedPercent(tempvalue);
        }
    }

    public void setSubImageRotate(float rotation) {
        if (subLayer != null) {
            subLayer.getAnimation().setRotate(rotation);
        }
    }

    public void setSubImageScale(float scale) {
        if (subLayer != null) {
            // Scales the sub layer's animation relative to the layer size, unlike
            // setSubImageScaledValue, which passes raw values to the sub layer itself.
            subLayer.getAnimation().setScale(layerWidth * scale, layerHeight * scale);
        }
    }

    public void setSubImageScale(float x, float y) {
        if (subLayer != null) {
            subLayer.getAnimation().setScale(layerWidth * x, layerHeight * y);
        }
    }

    public void setSubImageScaledValue(float x, float y) {
        if (subLayer != null) {
            subLayer.setScale(x, y);
        }
    }

    public void setVideoRotateAngle(float angle) {
        if (mTexProgram != null) {
            // Passes the layer size rather than the codec size used in init.
            mTexProgram.setVideoInfo(layerWidth, layerHeight, (int) angle,
                    (this.path == null));
        }
    }

    /**
     * 直接设置拉伸后的宽高值
     *
     * @param x
     * @param y
     */
    @Override
    public void setScaledValue(float x, float y) {
        // Values are absolute sizes in pad pixels, not factors of the layer size.
        scaleX = x;
        scaleY = y;
        updateTransform();
    }

    @Override
    protected boolean getFrameAvailable() {
        // A hidden layer, or one whose decoder reached end of stream, reports ready so it cannot
        // hold back the pad.
        if (isDisplay()) {
            if (isDecoderEnded() == false) {
                synchronized (this) {
                    return newFrameArrived;
                }
            } else {
                return true;
            }
        } else {// 本图层不显示;
            return true;
        }
    }

    @Override
    protected boolean awaitFrameAvailable() {
        // Waits at most one 20 ms slice: if no frame has arrived after it, or the wait is
        // interrupted, false is returned; a hidden layer or an ended decoder returns true at once.
        if (isDisplay() && !newFrameArrived && (videoDecoder == null || !videoDecoder.isEndOfStream())) {
            synchronized (frameLock) {
                while (!newFrameArrived) {
                    try {
                        frameLock.wait(20);
                        if (!newFrameArrived) {
                            Log.w("VideoLayer",
                                    Tag + "[VideoLayer]awaitFrameAvailable--->wait timed out,return false ");
                            return false;
                        }
                    } catch (InterruptedException e) {
                        Log.w("VideoLayer",
                                Tag + " awaitFrameAvailable--->InterruptedException,return false ");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    protected final boolean isDecoderEnded() {
        if (videoDecoder != null) {
            return videoDecoder.isEndOfStream();
        } else {
            return false;
        }
    }

    protected final boolean isDecoderCompleted() {
        if (videoDecoder != null) {
            return videoDecoder.isCompleted();
        } else {
            return false;
        }
    }

    protected final boolean stepDecode() {
        if (videoDecoder != null) {
            return videoDecoder.d();
        } else {
            return false;
        }
    }

    protected final long pollFramePts() {
        // Returns -1 when no new frame is pending, otherwise the decoder position relative to the
        // start time.
        return newFrameArrived ? getVideoTimestamp() : -1;
    }

    /**
     * 如果是本地视频, 返回视频的时间戳;
     */
    protected final long getVideoTimestamp() {
        // Subtracts the start offset only when the position has reached it: with a start of
        // 2,000,000 and a position of 2,500,000 the result is 500,000, while a position of
        // 1,000,000 is returned unchanged. Without a decoder the result is -1.
        if (videoDecoder != null) {
            long position = videoDecoder.getCurrentPosition();
            if (position >= startTimeUs) {
                return position - startTimeUs;
            } else {
                return position;
            }
        } else {
            return -1;
        }
    }

    /**
     * 如果有新的数据到来,更新纹理.
     */
    protected final void updateFrameIfAvailable() {
        // The flag is cleared under frameLock before latching, so a frame arriving during
        // updateTexImage sets it again and is not lost.
        boolean newData = false;
        if (newFrameArrived) {
            synchronized (frameLock) {
                newFrameArrived = false;
                newData = true;
            }
            if (newData) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(texMatrix);
            }
        }// if end
    }

    @Override
    protected void release() {
        super.release();
        // The decoder, which writes into a Surface on the SurfaceTexture, is released before the
        // texture itself.
        if (videoDecoder != null) {
            videoDecoder.release();
            videoDecoder = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }

        // Deletion needs the GL context of this layer's thread; the name is zeroed so a second
        // release skips it.
        if (textureIds[0] > 0) {
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureIds[0] = 0;
        }

        if (blurProgram != null) {
            blurProgram.release();
            blurProgram = null;
        }

        if (subLayer != null) {
            subLayer.release();
            subLayer = null;
        }
        if (blurFilterSecond != null) {
            blurFilterSecond.destroy();
            blurFilterSecond = null;
        }
        if (filterChain != null) {
            filterChain.release();
            filterChain = null;
        }
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
    }

    @Override
    protected boolean waitInit() {
        synchronized (initLock) {
            // Interrupts are ignored and the wait goes on.
            while (!initialized) {
                try {
                    initLock.wait();
                } catch (InterruptedException e) {

                }
            }
        }
        // Only reachable once initialized is true, so this always returns true.
        return initialized;
    }

    @Override
    protected void draw() {
        if (frameStale) {
            return;
        }

        if (!this.isDisplay()) { // 不显示的时候,不用画出
            return;
        }

        // The blurred background is drawn first, under blurLock, and only after drawFBO has
        // created the filter chain.
        synchronized (blurLock) {
            if (blurEnabled && blurAnimation != null && filterChain != null) {
                blurAnimation.draw(blurProgram, filterChain.getTextureId(), blurMatrix,
                        texMatrix, blurFilterSecond);
            }
        }

        // The main image is drawn from the last filter output over the background.
        mAnimation.draw(mTexProgram, this.getLastFilterID(), projMatrix,
                texMatrix, null);

        if (subImageShowing) {
            // The sub image is drawn on 21 consecutive draws: the 21st pushes the count past 20
            // and hides it, but still draws that frame.
            subImageFrames++;
            if (subImageFrames > 20) {
                subImageShowing = false;
                subImageFrames = 0;
            }
            // Unfaded sub images are dimmed to 0.3 and grow by 0.1 per draw, from scale 1.0 up to
            // 3.0 on the last draw.
            if (!subImageFaded) {
                subLayer.setRedPercent(0.3f);
                subLayer.setGreenPercent(0.3f);
                subLayer.setBluePercent(0.3f);
                setSubImageAlpha(0.3f);
                setSubImageScale(subImageScale);
                subImageScale += 0.1f;
            }
            if (subLayer != null) {
                subLayer.setMatrices(projMatrix, texMatrix);
                subLayer.draw();
            }
        }
    }

    @Override
    protected boolean isAvailable() {
        if (isDisplay()) {
            // In AUTO_FLUSH mode the layer never waits for frames; otherwise it reports
            // frameAvailable, which is cleared by updateTexImage.
            if (this.mUpdateMode == DrawPadUpdateMode.AUTO_FLUSH) {
                return true;
            } else {
                synchronized (this) {
                    return frameAvailable;
                }
            }
        } else {
            return true;
        }
    }

    protected final void enableFrameTimestamp(boolean ready) {
        timestampValid = ready;
    }

    @Override
    public void onFrameAvailable(final SurfaceTexture st) {
        // Ignores callbacks from any SurfaceTexture other than this layer's current one.
        synchronized (this) {
            if (st == surfaceTexture) {
                long timestamp = st.getTimestamp();
                frameStale = false;
                frameAvailable = true;

                if (frameCallback != null) {
                    // The frame callback fires only in ALL_VIDEO_READY mode, with the real
                    // timestamp only after enableFrameTimestamp(true).
                    if (mUpdateMode == DrawPadUpdateMode.ALL_VIDEO_READY) {
                        if (timestampValid) {
                            frameCallback.onVideoFrame(this, timestamp);
                        } else {
                            frameCallback.onVideoFrame(this, -1);
                        }

                    }
                }
            }
        }
        frameStale = false;
        // Sets newFrameArrived and wakes every thread waiting in awaitFrameAvailable.
        synchronized (frameLock) {
            newFrameArrived = true;
            frameLock.notifyAll();
        }
    }

    @Override
    protected boolean isWillRelease() {
        synchronized (this) {
            return willRelease;
        }
    }

    @Override
    public float getPositionX() {
        // Reverses the conversion in setPosition, scaling x back by the pad-to-layer ratio when
        // the layer is not wider than tall.
        if (layerWidth <= layerHeight) {
            float scaleX = 1.0f * padWidth / layerWidth;
            return posX * scaleX;
        } else {
            return posX;
        }
    }

    @Override
    public float getPositionY() {
        // Flips y back to top-down and rescales it when the layer is wider than tall.
        float y = layerHeight - posY;
        if (layerWidth > layerHeight) {
            float scaleY = 1.0f * padHeight / layerHeight;
            return y * scaleY;
        } else {
            return y;
        }
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    @Override
    protected void runTask() {

    }
}
