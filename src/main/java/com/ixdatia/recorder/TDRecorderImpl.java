/*
 * Runs a camera recording session: camera frames land in a texture that the GL thread draws
 * through the texture renderer, an optional external renderer and, with face detection on, the
 * sticker processor, then shows on screen and, while recording, feeds either a hardware video
 * encoder writing MP4 segments or the native recorder through a queue thread. Device profiles come
 * from a JSON asset at construction, and the preview size is fitted on resume. Camera preview
 * callbacks convert NV21 frames to I420 and hand them to the GL thread under frameLock. Each
 * start/stop pair records one segment in MediaFileManager, a timer reports progress and the
 * duration limit, and finishRecording merges the segments into the output path. setGlSurfaceView
 * must precede setRenderer, and onResume must run so the camera is open before the GL callbacks
 * use it.
 */
package com.ixdatia.recorder;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.recorder.Exception.TDRunTimeException;
import com.ixdatia.recorder.audio.AudioCapture;
import com.ixdatia.recorder.encoder.AudioEncoder;
import com.ixdatia.recorder.encoder.Encoder;
import com.ixdatia.recorder.encoder.Mp4Writer;
import com.ixdatia.recorder.encoder.VideoEncoder;
import com.ixdatia.recorder.camera.CameraCapture;
import com.ixdatia.recorder.entry.RecordCallback;
import com.ixdatia.recorder.entry.TDIRecorder;
import com.ixdatia.recorder.entry.TDIRender;
import com.ixdatia.recorder.entry.VideoPartsManager;
import com.ixdatia.recorder.glutils.AssetHelper;
import com.ixdatia.recorder.glutils.GlCapabilities;
import com.ixdatia.recorder.glutils.ShaderHelper;
import com.ixdatia.recorder.mediafile.MediaFileInfo;
import com.ixdatia.recorder.mediafile.MediaFileManager;
import com.ixdatia.recorder.mediafile.MediaMerger;
import com.ixdatia.recorder.mediafile.merge.MergeListener;
import com.ixdatia.recorder.model.TDAVEditorConfig;
import com.ixdatia.recorder.model.TDDeviceConfig;
import com.ixdatia.recorder.model.TDVideoFrameData;
import com.ixdatia.recorder.render.StickerProcessor;
import com.ixdatia.recorder.render.TextureRenderer;
import com.ixdatia.recorder.struct.CameraType;
import com.ixdatia.recorder.struct.FlashType;
import com.ixdatia.recorder.struct.MediaInfo;
import com.ixdatia.recorder.utils.DeviceInfo;
import com.ixdatia.recorder.utils.PictureSaveHandler;
import com.ixdatia.recorder.utils.RecorderLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TDRecorderImpl implements CameraCapture.CaptureListener, TDIRecorder {

    /**
     * Gates the merge-progress debug logs in mergeAndFinish.
     */
    private final Boolean logEnabled = true;
    /**
     * Set by onPause and cleared by onResume; the GL callbacks skip all drawing and setup while it
     * is set.
     */
    private boolean paused = false;
    /**
     * True between startRecording and stopRecording; onDrawFrame hands frames to an encoder only
     * while it is set.
     */
    private boolean recording = false;

    private VideoEncoder videoEncoder;
    private AudioCapture audioCapture;
    private TDRecorderNative nativeRecorder;
    private TDAVEditorConfig currentConfig;
    private Handler mainHandler;

    private TDIRender tdRender;
    private Context context;

    /**
     * Also decides the mirroring of the encoder matrix and the rotation code used for
     * preview-frame conversion.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT; // 默认为前置摄像头
    /**
     * viewWidth/viewHeight are the GL surface size, videoWidth/videoHeight the requested capture
     * size, and viewportHeight is derived as viewWidth * 4 / 3 in onSurfaceChanged.
     */
    private int viewportHeight,viewWidth,viewHeight,videoWidth,videoHeight;

    private String outputPath;
    /**
     * One-slot holder for the texture handed to the encoder's EGL setup; created on the first
     * recorded hardware frame.
     */
    private int[] textureIds;

    private TextureRenderer frameRenderer;
    /**
     * Reused SurfaceTexture transform, mirrored for the front camera before each encodeFrame.
     */
    private final float[] transformMatrix = new float[16];

    /**
     * When set, the next hardware-encoded frame reruns initEgl on the current GL context before
     * encoding; set by initStickerProcessor and enableFaceDetect.
     */
    private boolean resetPending = false;
    /**
     * Chooses the recording path: true uses VideoEncoder and Mp4Writer, false uses the native
     * recorder fed RGBA frames plus separate audio capture.
     */
    private boolean hardwareEncoder = true;
    private boolean audioEnabled = false;
    /**
     * Profiles keyed "high" and "low" for the matched model, or the "default" map of the first
     * entry.
     */
    private Map<String, TDAVEditorConfig> configMap;

    private CameraCapture cameraCapture;
    private GLSurfaceView glSurfaceView;

    private FrameWriterThread frameWriter;
    private RecordCallback recordCallback;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Limit in milliseconds, compared against earlier segments' total plus the current segment's
     * elapsed time.
     */
    private long maxDuration = 30 * 1000;
    private Timer timer;
    private DurationTimerTask timerTask;
    private float thinBodyValue = 1;
    /**
     * Guards latestI420 while the camera thread writes it and the GL thread copies it.
     */
    private Object frameLock = new Object();
    private FlashType flashType;

    //FPS
    private long[] frameTimes = new long[25];
    /**
     * Ring of 25 frame intervals in milliseconds; frameIndex is the next slot and fpsReady turns
     * true after the first wrap.
     */
    private int frameIndex = 0;
    private int fps = 0;
    private long lastFrameTime = 0;
    private boolean fpsReady = false;

    String TAG = "TDRecorder";

    /**
     * GL-thread copy of latestI420 passed to the sticker processor, sized width * height * 3 / 2.
     */
    private byte[] stickerInput;

    /**
     * Camera-thread scratch buffer for the NV21-to-I420 conversion; latestI420 receives its
     * finished copy.
     */
    private byte[] convertedBuffer;
    private Mp4Writer mp4Writer;
    private byte[] latestI420;

    /**
     * frameRenderer and nativeRecorder must exist before loadConfig, which calls
     * setVideoResolution on both; context is stored before initStickerProcessor, which reads it.
     */
    public TDRecorderImpl(Context context) {
        cameraCapture = new CameraCapture(context);
        cameraCapture.setListener(this);
        nativeRecorder = new TDRecorderNative();
        frameRenderer = new TextureRenderer();
        frameRenderer.setContext(context);

        audioEnabled = GlCapabilities.isAudioSupported(context);
        loadConfig(context);
        this.context = context;
        initStickerProcessor();
    }

    /**
     * Picks the device profile: the first entry whose brand matches case-insensitively is checked
     * for the current model key, and its "high" profile wins; otherwise the first entry's
     * "default" map is used; with neither, a TDRunTimeException is thrown.
     */
    public void loadConfig(final Context context) {
        // parse json
        Gson gson = new Gson();
        String jsonStr = AssetHelper.readAssetText(context, "config/TDAVEditorConfig.json");
        Type listType = new TypeToken<ArrayList<TDDeviceConfig>>() {
        }.getType();
        List<TDDeviceConfig> deviceConfig = null;

        // On a JsonParseException deviceConfig stays null, so no match or fallback happens and the
        // exception below is thrown.
        try {
            deviceConfig = gson.fromJson(jsonStr, listType);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        // match
        TDAVEditorConfig editorConfig = null;
        String brand = DeviceInfo.getBrand();
        String model = DeviceInfo.getModel();
        String cpu = DeviceInfo.getCpuModel();
        RecorderLog.info(TAG, "device info, brand: " + brand + "model: " + model + "cpu: " + cpu);
        if (deviceConfig != null) {
            // search model in brand
            for (TDDeviceConfig config : deviceConfig) {
                // compare brand
                if (config.getBrand() != null && config.getBrand().equalsIgnoreCase(brand)) {
                    // get setting in the brand
                    if (config.getDeviceConfig() != null) {
                        // compare model
                        if (config.getDeviceConfig().get(model) != null) {
                            // get high setting
                            configMap = config.getDeviceConfig().get(model);
                            editorConfig = configMap.get("high");

                            RecorderLog.info(TAG, "device info, match in jason");

                            break;
                        }
                        // only the first entry of the brand is searched
                        break;
                    }
                }
            }
        }

        // The fallback ignores the brand and always reads the "default" key of the list's first
        // entry.
        if (editorConfig == null && deviceConfig != null) {
            configMap = deviceConfig.get(0).getDeviceConfig().get("default");
            editorConfig = configMap.get("high");
            RecorderLog.info(TAG, "device info, get default setting");
        }

        if (editorConfig == null) {
            throw new TDRunTimeException("TDERROR:get default device config failed.");
        }
        currentConfig = editorConfig;
        // The chosen profile also fixes hardwareEncoder and, through setVideoResolution, the
        // renderer's output size.
        nativeRecorder.setAVEditorConfig(editorConfig);
        hardwareEncoder = editorConfig.getVideoConfig().isHardEncoder();
        setVideoResolution(currentConfig.getVideoConfig().getWidth(), currentConfig.getVideoConfig().getHeight());
    }

    /**
     * Needs an open camera for its supported sizes. Sizes are scanned from the end of the camera's
     * list against 1280x720, 960x720 and 640x480; a match writes width = candidate height and
     * height = candidate width into both "high" and "low". An exact match stops the scan; a
     * height-only match is written but scanning goes on, so later matches overwrite it. Example:
     * if only 1024x720 fits, 1280x720 writes 720x1280 and then 960x720 overwrites it with 720x960.
     */
    private void applyBestPreviewSize() {
        if (cameraCapture == null) return;

        List<Camera.Size> previewSizes = cameraCapture.getCameraManager().getCamera().getParameters().getSupportedPreviewSizes();
        int sizeStatus = 0;

        List<Point> mPreviewSize = new ArrayList<>();
        mPreviewSize.add(new Point(1280, 720));
        mPreviewSize.add(new Point(960, 720));
        mPreviewSize.add(new Point(640, 480));

        Collections.reverse(previewSizes);
        outterLoop:
        for (Camera.Size s : previewSizes) {
            for (Point size : mPreviewSize) {
                // 宽高都符合
                if (s.height == size.y && s.width == size.x) {
                    sizeStatus = 1;
                    TDAVEditorConfig highconfig = configMap.get("high");
                    highconfig.getVideoConfig().setWidth(size.y);
                    highconfig.getVideoConfig().setHeight(size.x);

                    TDAVEditorConfig lowConfig = configMap.get("low");
                    lowConfig.getVideoConfig().setWidth(size.y);
                    lowConfig.getVideoConfig().setHeight(size.x);

                    break outterLoop;

                } else if (s.height == size.y) {
                    sizeStatus = 1;

                    TDAVEditorConfig highconfig = configMap.get("high");
                    highconfig.getVideoConfig().setWidth(size.y);
                    highconfig.getVideoConfig().setHeight(size.x);

                    TDAVEditorConfig lowConfig = configMap.get("low");
                    lowConfig.getVideoConfig().setWidth(size.y);
                    lowConfig.getVideoConfig().setHeight(size.x);
                }
            }
        }

        // No candidate matched any supported size, so preview cannot start.
        if (sizeStatus == 0) {
            throw new TDRunTimeException("TDERROR:can not start preview, Does not support this device.");
        }

        // currentConfig is one of the map entries just edited, so its new size reaches the
        // renderer and native recorder here.
        setVideoResolution(currentConfig.getVideoConfig().getWidth(), currentConfig.getVideoConfig().getHeight());
    }

    /**
     * Replaces the active profile and hardware flag; an unknown key leaves everything unchanged,
     * and the resolution is not recomputed.
     */
    private void switchConfig(String key) {
        if (configMap == null) {
            return;
        }
        RecorderLog.info(TAG, "resetTDAVEditorConfig");
        TDAVEditorConfig configLow = configMap.get(key);
        if (configLow != null) {
            currentConfig = configLow;
            nativeRecorder.setAVEditorConfig(configLow);
            hardwareEncoder = configLow.getVideoConfig().isHardEncoder();
        }
    }

    @Override
    public void setHandler(Handler mEventHandler) {
        mainHandler = mEventHandler;
    }

    @Override
    public void setRenderer(TDIRender renderer) {
        // Does nothing until setGlSurfaceView has run, and ignores the renderer already installed.
        if (renderer == null || glSurfaceView == null || renderer == tdRender) {
            return;
        }
        tdRender = renderer;
        // GLSurfaceView requires the client version to be set before setRenderer.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                RecorderLog.debug(TAG, "onSurfaceCreated ");
                if (!paused) {
                    // Frames are drawn only on requestRender, which onFrameAvailable issues for
                    // each camera frame.
                    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

                    startCaptureVideo();

                    GLES20.glEnable(GL10.GL_DITHER);
                    GLES20.glClearColor(0, 0, 0, 0);
                    GLES20.glEnable(GL10.GL_DEPTH_TEST);

                    if (tdRender != null)
                        tdRender.onSurfaceCreated(gl, config);

                    if (stickerProcessor != null) {
                        stickerProcessor.setGlReady(true);
                        stickerProcessor.start();
                    }

                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                RecorderLog.debug(TAG, "onSurfaceChanged ");
                if (!paused) {
                    applySurfaceSize(width, height);

                    frameRenderer.setSize(frameRenderer.getWidth(), frameRenderer.getHeight());
                    if (tdRender != null)
                        tdRender.onSurfaceChanged(gl, frameRenderer.getWidth(), frameRenderer.getHeight());

                    // Example: a 1080-wide surface gives a 1440-high viewport, used when drawing
                    // to screen.
                    viewportHeight = (int) (viewWidth / 3.0f * 4.0f);
                    if (stickerProcessor != null) {
                        stickerProcessor.setSurfaceSize(frameRenderer.getWidth(), frameRenderer.getHeight());
                    }
                }
            }

            // Averages the 25 stored intervals and converts to frames per second; example: a sum
            // of 825 ms gives 33 ms average and fps 30.
            private void updateFps() {
                if (fpsReady) {
                    long sum = 0;
                    for (int i = 0; i < frameSampleCount; i++) {
                        sum += frameTimes[i];
                    }
                    // sum is cast to int before the division, and both divisions truncate.
                    fps = 1000 / ((int) sum / frameSampleCount);
                }
            }

            private final int frameSampleCount = 25;

            @Override
            public void onDrawFrame(GL10 gl) {
                // calculate fps
                long now = System.nanoTime() / 1000;
                // The first frame only records its timestamp; later ones store the interval
                // converted from microseconds to milliseconds.
                if (lastFrameTime != 0) {
                    if (frameIndex >= frameSampleCount) {
                        frameIndex = 0;
                        fpsReady = true;
                    }
                    frameTimes[frameIndex] = (now - lastFrameTime) / 1000;
                    frameIndex++;
                }
                updateFps();
                lastFrameTime = now;

                // opengl开发注意资源释放时机.
                if (cameraCapture.isSwitching() || cameraCapture.getSurfaceTexture() == null || paused)
                    return;
                // update camera data to texture
                cameraCapture.getSurfaceTexture().updateTexImage();

                // clear back buffer
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                // Both buffers are cleared because depth testing was enabled in onSurfaceCreated.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                // create camera we will draw
                int videoTexId = frameRenderer.drawFirstPass(cameraCapture.getTextureId(), null);

                // draw filter
                int outputTexId = 0;
                if (tdRender != null) {
                    // The renderer returns a texture id, or 0 for none.
                    outputTexId = tdRender.onDrawFrame(gl, videoTexId);
                }
                // fall back to the camera texture when the renderer gives none
                if (outputTexId == 0) {
                    outputTexId = videoTexId;
                }

                if (stickerProcessor != null) {
                    if (faceDetectEnabled) {
                        // Until the first preview frame is converted, the whole frame is skipped:
                        // nothing is shown or encoded.
                        if (latestI420 == null) return;

                        int width = frameRenderer.getWidth();
                        int height = frameRenderer.getHeight();
                        // Example: a 720x1280 renderer needs 720 * 1280 * 3 / 2 = 1,382,400 bytes.
                        if (stickerInput == null || stickerInput.length != width * height * 3 / 2) {
                            stickerInput = new byte[width * height * 3 / 2];
                        }

                        // Skips the frame while switching cameras or while the camera thread still
                        // produces the previous size.
                        if (cameraCapture.isSwitching()
                                || latestI420.length != stickerInput.length) {
                            return;
                        }

                        // The copy is locked so onPreviewFrame cannot overwrite latestI420 halfway
                        // through it.
                        synchronized (frameLock) {
                            System.arraycopy(latestI420, 0, stickerInput, 0, latestI420.length);
                        }

                        outputTexId = stickerProcessor.processFrame(outputTexId, stickerInput);
                        // The sticker output becomes both the screen texture and the texture given
                        // to the encoder.
                        videoTexId = outputTexId;
                    }
                }

                // write video data to mux
                if (recording) {
                    // make sure all previews commands are complete before encode frame
                    GLES20.glFinish();
                    // Hardware path: the encoder gets textureIds[0] only through initEgl, here
                    // when resetPending is set or in setVideoEncoder. Without the sticker step
                    // videoTexId is the first-pass texture, not the external renderer's output.
                    if (hardwareEncoder) {
                        if (textureIds == null) {
                            textureIds = new int[1];
                        }
                        textureIds[0] = videoTexId;
                        cameraCapture.getSurfaceTexture().getTransformMatrix(transformMatrix);
                        flipMatrix(transformMatrix, cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);

                        // videoEncoder is swapped by setVideoEncoder through queueEvent, so that
                        // swap also runs on this GL thread between frames.
                        synchronized (this) {
                            if (videoEncoder != null) {
                                if (resetPending) {
                                    videoEncoder.initEgl(EGL14.eglGetCurrentContext(), textureIds[0]);
                                    resetPending = false;
                                }
                                videoEncoder.encodeFrame(transformMatrix);
                            }
                        }
                    } else {
                        // Software path: the rendered output is read back as RGBA and queued for
                        // the native recorder.
                        deliverFrame(outputTexId);
                    }

                }

                // draw to screen
                GLES20.glViewport(0, viewHeight - viewportHeight, viewWidth, viewportHeight);
                // The viewport set just before draws at height viewportHeight with y = viewHeight
                // - viewportHeight; example: 1080x2160 gives 1440 rows starting at y 720, so the
                // image sits at the top because GL's origin is bottom-left.
                frameRenderer.drawToScreen(outputTexId);
            }
        });
    }

    @Override
    public void setGlSurfaceView(GLSurfaceView surfaceView) {
        if (surfaceView == null || surfaceView == this.glSurfaceView)
            return;

        this.glSurfaceView = surfaceView;
        glSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecorderLog.debug(TAG, "morgan onClick");
            }
        });

    }

    @Override
    public void setOutputPath(String outputPath) {
        nativeRecorder.setOutputPath(outputPath);
        this.outputPath = outputPath;
    }

    @Override
    public void startCaptureVideo() {
        cameraCapture.setPreviewSize(videoWidth, videoHeight);
        cameraCapture.resume(cameraId);
    }

    /**
     * Only the software path captures audio here; called from onResume.
     */
    public void startFrameRecorder() {
        if (!hardwareEncoder) {
            audioCapture = new AudioCapture();
            audioCapture.startCapture();
        }
    }

    public void stopPreview() {
        cameraCapture.pausePreview();
        // Assumes startFrameRecorder already ran, since audioCapture is created there.
        if (!hardwareEncoder) {
            audioCapture.stopCapture();
        }
    }

    @Override
    public void setmCameraID(CameraType cameraType) {
        cameraId = cameraType.getType();
    }

    @Override
    public void startRecording() {
        if (!faceDetectEnabled) {
            switchConfig("low");
        }

        // Example: with two segments already listed, the new file gets index 2.
        int fileIndex = MediaFileManager.getInstance().getMediaFileList().size();
        String targetFilePath = FileUtil.createOutputFile(Environment.DIRECTORY_DCIM, ".mp4", fileIndex).toString();
        MediaFileManager.getInstance().addMediaFile(targetFilePath, 0);
        startTime = System.currentTimeMillis();
        // Progress and duration-limit checks run every 200 ms from now on.
        startTimer(200);

        if (hardwareEncoder) {
            try {
                mp4Writer = new Mp4Writer(".mp4", targetFilePath);

                // The encoder reaches the GL thread later, when encoderListener.onEncoderStarted
                // calls setVideoEncoder.
                VideoEncoder encoder = new VideoEncoder(mp4Writer, encoderListener, frameRenderer.getWidth(), frameRenderer.getHeight());
                encoder.configure(currentConfig.getVideoConfig().getFrameRate(), currentConfig.getVideoConfig().getBitRate(), currentConfig.getVideoConfig().getBitRateMode());
                // Audio is encoded only when the device reported audio support at construction.
                if (audioEnabled) {
                    AudioEncoder audio = new AudioEncoder(mp4Writer, encoderListener);
                    audio.configure(currentConfig.getAudioConfig().getSampleRate(), currentConfig.getAudioConfig().getBitRate(), currentConfig.getAudioConfig().getSampleSize());
                }

                mp4Writer.open();
                mp4Writer.start();

            } catch (IOException e) {
                RecorderLog.error(TAG, "startCapture:", e);
            }
        } else {
            // The writer thread starts before native recording so frames queued by deliverFrame
            // have a consumer; RGBA matches the 4-byte pixels read back there.
            startFrameWriter();
            setCaptureFormat(TDAVEditorConfig.VideoFrameFormatRGBA);
            nativeRecorder.setOutputPath(targetFilePath);
            nativeRecorder.startRecording();
        }

        recording = true;
    }

    @Override
    public void stopRecording() {
        if (recording == true) {
            // Cleared first so onDrawFrame stops handing frames to the encoder before it is torn
            // down.
            recording = false;

            if (hardwareEncoder) {
                if (mp4Writer != null) {
                    mp4Writer.stop();
                    mp4Writer.release();
                }
                System.gc();
            } else {
                // stopFrameWriter drains and joins the queue thread before native recording is
                // stopped.
                stopFrameWriter();
                nativeRecorder.stopRecording();
            }

            endTime = System.currentTimeMillis();
            long totalTime = (endTime - startTime);
            MediaFileInfo mediaFileInfo = MediaFileManager.getInstance().getLastMediaFile();
            if (mediaFileInfo == null) {
                throw new TDRunTimeException("TDERROR: TDRecorder, get MediaFile failed in method stopRecording。");
            }
            mediaFileInfo.duration = totalTime;

            if (recordCallback != null) {
                recordCallback.onComplete(true, totalTime);
            }
            cancelTimer();
        }
    }

    @Override
    public void finishRecording() {
        mergeAndFinish();
    }

    private void clearMediaFiles() {
        MediaFileManager.getInstance().deleteAll();
    }

    /**
     * A single segment still goes through mergeVideoSplit with one path. With several segments,
     * the hardware path merges asynchronously and posts onFinish to the main thread. The software
     * path merges on the calling thread before onFinish. Either way the segment list is cleared
     * afterwards, save when a hardware merge fails: then the segments stay and no onFinish comes.
     */
    private void mergeAndFinish() {
        // Captured once so an asynchronous merge reports the path that was current when it began.
        final String outPutPath = outputPath;
        if (MediaFileManager.getInstance().getMediaFileList().size() == 1) {
            MediaFileInfo mediaFileInfo = MediaFileManager.getInstance().getLastMediaFile();
            String[] path = new String[1];
            path[0] = mediaFileInfo.mediaPath;
            // A negative result is only logged; onFinish still fires.
            int ret = nativeRecorder.mergeVideoSplit(path, path.length, outPutPath);
            if (ret < 0) {
                RecorderLog.warn(TAG, "TDWARRING: combineMediaFiles(), rename file error!");
            }
            if (recordCallback != null) {
                recordCallback.onFinish(outPutPath);
            }
            cancelTimer();
            clearMediaFiles();
        } else {
            if (hardwareEncoder) {
                MediaMerger.getInstance().merge(MediaFileManager.getInstance().getMediaPaths(), outPutPath, new MergeListener() {
                    @Override
                    public void onStart() {
                        if (logEnabled) RecorderLog.debug(TAG, "开始合并");
                    }

                    @Override
                    public void onProgress(int index, int total) {
                        if (logEnabled)
                            RecorderLog.debug(TAG, "当前视频： " + index + ", 合并视频总数： " + total);
                    }

                    @Override
                    public void onFinished(boolean success) {
                        if (success)
                            RecorderLog.debug(TAG, "合并成功");
                        else {
                            RecorderLog.debug(TAG, "合并失败");
                            cancelTimer();
                            return;
                        }
                        // Posted so the callback runs on the main looper regardless of which
                        // thread reports completion.
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (recordCallback != null) {
                                    recordCallback.onFinish(outPutPath);
                                }
                            }
                        });

                        cancelTimer();
                        clearMediaFiles();

                    }
                });
            } else {
                List<String> mediaFilePath = MediaFileManager.getInstance().getMediaPaths();
                String[] path = new String[mediaFilePath.size()];
                mediaFilePath.toArray(path);
                // The merge result is not checked; onFinish fires after it returns.
                nativeRecorder.mergeVideoSplit(path, path.length, outPutPath);
                if (recordCallback != null) {
                    recordCallback.onFinish(outPutPath);
                }
                cancelTimer();
                clearMediaFiles();
            }
        }
    }

    /**
     * Builds a handler on the context's main looper when setHandler was never called.
     */
    private void postToMainThread(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(context.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    @Override
    public void cancelRecording() {
        stopRecording();
    }

    /**
     * Runs on the timer thread every tick. Earlier segments' total plus current elapsed time is
     * checked against maxDuration; example: 12000 ms saved and 18000 ms elapsed reach 30000, so
     * onMaxDuration fires and the timer stops, though recording itself keeps going. Otherwise
     * onProgress gets only the current segment's elapsed time.
     */
    private class DurationTimerTask extends TimerTask {

        @Override
        public void run() {
            long splitDuration = MediaFileManager.getInstance().getTotalDuration();

            long timeNow = System.currentTimeMillis();

            if ((splitDuration + timeNow) - startTime >= maxDuration) {
                if (recordCallback != null) {
                    recordCallback.onMaxDuration();
                }
                cancelTimer();
            } else {
                if (recordCallback != null) {
                    recordCallback.onProgress(timeNow - startTime);
                }
            }

        }

    }

    @Override
    public void stopCaptureVideo() {
    }

    @Override
    public void destroy() {
        if (stickerProcessor != null) {
            stickerProcessor.destroy();
        }
    }

    /**
     * The first run is immediate because the delay is 0.
     */
    public void startTimer(long timeInterval) {
        timer = new Timer();
        timerTask = new DurationTimerTask();
        timer.schedule(timerTask, 0, timeInterval);
    }

    /**
     * Calling it again after both fields are null does nothing.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void setMaxDuration(long duration) {
        Log.i(TAG, " setMaxDuration maxDuration " + duration);
        maxDuration = duration;
    }

    @Override
    public void setRecordCallback(RecordCallback callback) {
        recordCallback = callback;
    }

    @Override
    public long getDuration() {
        return maxDuration;
    }

    @Override
    public void setGop(int gop) {
    }

    @Override
    public void setVideoResolution(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        frameRenderer.computeViewport(videoWidth, videoHeight);

        nativeRecorder.setVideoResolution(frameRenderer.getWidth(), frameRenderer.getHeight());
    }

    @Override
    public void setVideoBitrate(int bitrate) {
    }

    @Override
    public void setBeautyStatus(boolean open) {
    }

    public void setCaptureFormat(int format) {
        nativeRecorder.setCaptureVideoFmt(format);
    }

    @Override
    public void setFocusMode(int mode) {
    }

    @Override
    public boolean setFlashType(FlashType flashType) {
        this.flashType = flashType;
        cameraCapture.getCameraManager().setFlashMode(flashType.getMode());
        return true;
    }

    @Override
    public void setZoom(float val) {
    }

    @Override
    public void setFocus(float val1, float val2) {
        cameraCapture.getCameraManager().setFocusPoint(val1, val2);
    }

    @Override
    public VideoPartsManager getVideoPartsManager() {
        return VideoPartsManager.getInstance();
    }

    @Override
    public void onPause() {
        if (!paused) {
            paused = true;
            stopPreview();
            
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    cameraCapture.releaseTexture();
                    frameRenderer.release();
                    frameRenderer = null;
                    if (stickerProcessor != null) {
                        stickerProcessor.release();
                    }
                }
            });
            glSurfaceView.onPause();

            if (stickerProcessor != null) {
                stickerProcessor.pause();
            }
        }
        
    }

    @Override
    public void onResume() {
        cameraCapture.openCamera(cameraId);

        paused = false;
        if (frameRenderer == null) {
            frameRenderer = new TextureRenderer();
            frameRenderer.setContext(context);
        }

        applyBestPreviewSize();
        glSurfaceView.onResume();
        glSurfaceView.forceLayout();
        startFrameRecorder();

        if (stickerProcessor != null) {
            // The sticker processor needs the renderer that may have just been recreated.
            stickerProcessor.attachRenderer(frameRenderer);
        }

    }

    @Override
    public void onPreviewStarted() {
        boolean ready = cameraCapture.isReady();
        RecorderLog.debug(TAG, " mVideoCapture.getOrientation() =  " + cameraCapture.getCameraType());
        // Texture coordinates depend on the camera facing and whether capture is ready.
        frameRenderer.setTexCoords(cameraCapture.getCameraType(), ready);
    }

    @Override
    public void onCameraOpened() {
    }

    @Override
    public void onCameraSwitched(int cameraId) {
        if (stickerProcessor != null) {
            stickerProcessor.setCameraId(cameraId);
        }
    }

    @Override
    public void onFrameAvailable() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (cameraCapture.isSwitching())
            return;
        if (cameraCapture.getCameraManager().getPreview() == null
                || !faceDetectEnabled || frameRenderer == null)
            return;

        int width = frameRenderer.getWidth();
        int height = frameRenderer.getHeight();
        // Buffers are reallocated only when the renderer's size changes.
        if (convertedBuffer == null || convertedBuffer.length != (width * height) * 3 / 2) {
            convertedBuffer = new byte[(width * height) * 3 / 2];
        }

        int rotation = computeRotation();
        // Source size is passed as videoHeight, videoWidth and target size as renderer height,
        // width.
        nativeRecorder.NV21ToI420Crop(data, convertedBuffer, videoHeight, videoWidth, height, width, rotation);

        if (latestI420 == null || latestI420.length != width * height * 3 / 2) {
            latestI420 = new byte[width * height * 3 / 2];
        }
        synchronized (frameLock) {
            System.arraycopy(convertedBuffer, 0, latestI420, 0, convertedBuffer.length);
        }
    }

    /**
     * Returns the rotation code for the conversion: 3 for the front camera and for the back camera
     * at orientation 270, and 1 for the back camera at orientation 90.
     */
    private int computeRotation() {
        int rotation = 3;
        if (cameraId != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                    && cameraCapture.getCameraManager().getOrientation() == 90) {
                rotation = 1;
            } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                    && cameraCapture.getCameraManager().getOrientation() == 270) {
                // keeps the default rotation
            }
        }
        return rotation;
    }

    @Override
    public void setThinBodyValue(float thinBodyValue) {
        if (!ShaderHelper.floatEquals(thinBodyValue, 0)) {
            this.thinBodyValue = thinBodyValue;
            if (frameRenderer != null) {
                frameRenderer.setVertexCoords(viewWidth, viewHeight, videoWidth, videoHeight, this.thinBodyValue);
            }
        }
    }

    @Override
    public void setExposureCompensationRatio(float ratio) {
        // Ignored when no camera or camera manager exists yet.
        if (cameraCapture == null) return;
        if (cameraCapture.getCameraManager() == null) return;
        cameraCapture.getCameraManager().setExposure(ratio);
    }

    @Override
    public void setMediaInfo(MediaInfo mInfo) {
        // A null info leaves the resolution unchanged.
        if (mInfo != null) {
            setVideoResolution(mInfo.getVideoWidth(), mInfo.getVideoHeight());
        }
    }

    @Override
    public int getCameraCount() {
        // Reports 1 when no camera manager exists.
        if (cameraCapture == null || cameraCapture.getCameraManager() == null) {
            return 1;
        }
        return cameraCapture.getCameraManager().getCameraCount();
    }

    /**
     * Allocates a fresh RGBA buffer per frame; example: 720x1280 needs 3,686,400 bytes. The frame
     * is dropped when no writer thread is running.
     */
    private void deliverFrame(int outputTexId) {
        ByteBuffer glBuffer = ByteBuffer.allocate(frameRenderer.getWidth() * frameRenderer.getHeight() * 4);
        frameRenderer.drawSecondPass(outputTexId, glBuffer);
        TDVideoFrameData data = new TDVideoFrameData(glBuffer.array(), glBuffer.capacity());
        if (frameWriter != null) {
            frameWriter.enqueue(data);
        }

    }

    private void startFrameWriter() {
        frameWriter = new FrameWriterThread();
        frameWriter.start();
    }

    /**
     * Clearing the field first stops deliverFrame from enqueuing; the join waits until the queue
     * is drained.
     */
    private void stopFrameWriter() {
        if (frameWriter != null) {
            FrameWriterThread writer = frameWriter;
            frameWriter = null;
            writer.stopWriting();
            try {
                writer.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bounded queue of 60 frames between the GL thread and the native recorder.
     */
    private class FrameWriterThread extends Thread {
        private LinkedBlockingQueue<TDVideoFrameData> frameQueue;
        private final int capacity = 60;
        private volatile boolean running = true;

        public FrameWriterThread() {
            frameQueue = new LinkedBlockingQueue<>(capacity);
        }

        public void enqueue(TDVideoFrameData data) {
            // A full queue drops the frame so the GL thread does not block; enqueue also sets
            // running back to true.
            if (frameQueue.size() < capacity) {
                running = true;
                try {
                    frameQueue.put(data);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopWriting() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            // Keeps going after stopWriting until the queue is empty; the 100 ms poll timeout lets
            // the loop re-check the flag.
            while (frameQueue.size() >= 1 || running) {
                TDVideoFrameData frameData = null;
                try {
                    frameData = frameQueue.poll(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (frameData != null) {
                    nativeRecorder.sendVideoData(frameData.buffer, frameData.length);
                }
            }
        }
    }

    // function {Update Video Encoder related}
    public void setVideoEncoder(final VideoEncoder encoder) {
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (encoder != null && textureIds != null) {
                        encoder.initEgl(EGL14.eglGetCurrentContext(), textureIds[0]);
                    }
                    videoEncoder = encoder;
                }
            }
        });
    }

    /**
     * Stores the surface size, sets the full viewport and rebuilds vertex coordinates with the
     * current thin-body value.
     */
    private void applySurfaceSize(int width, int height) {
        viewHeight = height;
        viewWidth = width;

        GLES20.glViewport(0, 0, viewWidth, viewHeight);

        if (frameRenderer != null) {
            frameRenderer.setVertexCoords(viewWidth, viewHeight, videoWidth, videoHeight, thinBodyValue);
        }
    }

    /**
     * Front camera only. Indices 0, 4 and 8 are the column-major coefficients producing s, and
     * index 12 is its offset; example: 1 and 0 become -1 and 1, so s maps to 1 - s. Offsets other
     * than 0 or 1 are left as they are.
     */
    private void flipMatrix(float[] matrix, boolean isFront) {
        if (!isFront || matrix == null || matrix.length != 16) return;
        // mirror the s texture coordinate
        for (int i = 0; i < 3; i++) {
            matrix[i * 4] = -matrix[i * 4];
        }
        if (matrix[12] == 0f) {
            matrix[12] = 1f;
        } else if (matrix[12] == 1f) {
            matrix[12] = 0f;
        }
    }

    private StickerProcessor stickerProcessor = null;
    /**
     * When false, preview frames are not converted, the sticker pass is skipped and startRecording
     * uses the "low" profile.
     */
    private boolean faceDetectEnabled = true;

    /**
     * Runs in the constructor after frameRenderer exists; resetPending makes the first hardware
     * frame initialize the encoder's EGL.
     */
    private void initStickerProcessor() {
        stickerProcessor = new StickerProcessor(context, frameRenderer);
        stickerProcessor.setCameraId(cameraId);
        stickerProcessor.setSaveHandler(new PictureSaveHandler(context));
        resetPending = true;
    }

    /**
     * Only video encoder start and stop are routed to setVideoEncoder; audio encoder events are
     * ignored.
     */
    private final Encoder.EncoderListener encoderListener = new Encoder.EncoderListener() {
        @Override
        public void onEncoderStarted(Encoder encoder) {
            if (encoder instanceof VideoEncoder) {
                setVideoEncoder((VideoEncoder) encoder);
            }
        }

        @Override
        public void onEncoderStopped(Encoder encoder) {
            if (encoder instanceof VideoEncoder) {
                setVideoEncoder(null);
            }
        }
    };

    @Override
    public void enableFaceDetect(boolean enabled) {
        faceDetectEnabled = enabled;
        // The encoder re-runs initEgl on the next recorded frame, since the texture it reads may
        // change.
        resetPending = true;
    }

    @Override
    public void setDetectFaceCount(int count) {
        if (stickerProcessor != null) {
            stickerProcessor.setFaceCount(count);
        }
    }

    @Override
    public int switchCamera() {
        RecorderLog.info(TAG, " switchCamera ");
        cameraCapture.switchCamera(glSurfaceView);
        // The id is read back from the camera manager after the switch.
        cameraId = cameraCapture.getCameraManager().getCameraType();
        return cameraId;
    }

    @Override
    public long getStickerTriggerAction() {
        if (stickerProcessor != null) {
            return stickerProcessor.getTriggerAction();
        } else {
            return 0;
        }
    }

    @Override
    public void setBeautyParam(int param, float value) {
        if (stickerProcessor != null) {
            stickerProcessor.setBeauty(param, value);
        }
    }

    @Override
    public void setShowSticker(String name, int loops) {
        if (stickerProcessor != null) {
            stickerProcessor.setSticker(name, loops);
        }
    }

    @Override
    public void enableSticker(boolean enable) {
        if (stickerProcessor != null) {
            stickerProcessor.setStickerEnabled(enable);
        }
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

}
