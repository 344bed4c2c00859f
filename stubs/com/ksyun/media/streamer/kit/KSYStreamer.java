// Stand-in for the KSYun live streamer/recorder kit: this machine has no camera, so starting the preview reports "camera start failed" (-2002) and starting a recording "record failed" (-4000); starting a stream connects to the publish address's host and port and reports the stream open (0) when it answers, "connect failed" (-1006) when not, on the main thread; nothing is sent; settings are kept as given.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.media.streamer.util.gles.GLRender;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class KSYStreamer {

    public static final int CAMERA_ERROR_START_FAILED = -2002;
    public static final int RECORD_ERROR = -4000;
    public static final int ERROR_CONNECT_FAILED = -1006;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    /** The filter list of the (absent) GL pipeline. */
    public static class ImgTexFilterMgt {

        private final List<ImgFilterBase> mFilters = new ArrayList<>();
        private ImgFilterBase.OnErrorListener mOnErrorListener;

        public void setOnErrorListener(ImgFilterBase.OnErrorListener listener) {
            mOnErrorListener = listener;
        }

        public void setFilter(ImgFilterBase filter) {
            mFilters.clear();
            mFilters.add(filter);
        }

        public void setFilter(List<? extends ImgFilterBase> filters) {
            mFilters.clear();
            mFilters.addAll(filters);
        }

        /** Sets one of the built-in filters by type; 0 is none. */
        public void setFilter(GLRender glRender, int type) {
            mFilters.clear();
        }

        public List<ImgFilterBase> getFilter() {
            return mFilters;
        }
    }

    /** The (absent) camera: its parameters are kept as given. */
    public static class CameraCapture {

        private Camera.Parameters mParameters;

        public Camera.Parameters getCameraParameters() {
            return mParameters;
        }

        public void setCameraParameters(Camera.Parameters parameters) {
            mParameters = parameters;
        }
    }

    /** The background music player: it plays nothing. */
    public static class AudioPlayerCapture implements IMediaPlayer {

        private OnCompletionListener mOnCompletionListener;
        private OnErrorListener mOnErrorListener;

        public void setEnableMediaPlayer(boolean enable) {
        }

        public IMediaPlayer getMediaPlayer() {
            return this;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            mOnCompletionListener = listener;
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            mOnErrorListener = listener;
        }

        @Override
        public void setVolume(float leftVolume, float rightVolume) {
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ImgTexFilterMgt mFilterMgt = new ImgTexFilterMgt();
    private final CameraCapture mCameraCapture = new CameraCapture();
    private final AudioPlayerCapture mAudioPlayerCapture = new AudioPlayerCapture();
    private final GLRender mGLRender = new GLRender();
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private StatsLogReport.OnLogEventListener mOnLogEventListener;
    private int mEncodeMethod = 3;
    private int mCameraFacing;
    private String mUrl;

    public KSYStreamer(Context context) {
    }

    private void info(final int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) mOnInfoListener.onInfo(what, 0, 0);
            }
        });
    }

    private void error(final int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnErrorListener != null) mOnErrorListener.onError(what, 0, 0);
            }
        });
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
        mOnLogEventListener = listener;
    }

    public void setPreviewFps(float fps) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int kbps) {
    }

    public void setVideoKBitrate(int initKbps, int maxKbps, int minKbps) {
    }

    public void setAudioSampleRate(int sampleRate) {
    }

    public void setAudioKBitrate(int kbps) {
    }

    public void setPreviewResolution(int resolution) {
    }

    public void setTargetResolution(int resolution) {
    }

    public void setTargetResolution(int width, int height) {
    }

    public void setVideoCodecId(int codecId) {
    }

    public void setEncodeMethod(int method) {
        mEncodeMethod = method;
    }

    public int getVideoEncodeMethod() {
        return mEncodeMethod;
    }

    public void setVideoEncodeScene(int scene) {
    }

    public void setVideoEncodeProfile(int profile) {
    }

    public void setRotateDegrees(int degrees) {
    }

    public void setOffscreenPreview(int width, int height) {
    }

    public void setCameraFacing(int facing) {
        mCameraFacing = facing;
    }

    public int getCameraFacing() {
        return mCameraFacing;
    }

    public boolean isFrontCamera() {
        return mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void switchCamera() {
        mCameraFacing = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void toggleTorch(boolean on) {
    }

    public void setDisplayPreview(GLSurfaceView view) {
    }

    public void setDisplayPreview(TextureView view) {
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return mFilterMgt;
    }

    public GLRender getGLRender() {
        return mGLRender;
    }

    public CameraCapture getCameraCapture() {
        return mCameraCapture;
    }

    public AudioPlayerCapture getAudioPlayerCapture() {
        return mAudioPlayerCapture;
    }

    public void setEnableImgBufBeauty(boolean enable) {
    }

    public void setEnableAudioMix(boolean enable) {
    }

    public void startBgm(String path, boolean loop) {
    }

    public void stopBgm() {
    }

    public void setMuteAudio(boolean mute) {
    }

    public void startCameraPreview() {
        error(CAMERA_ERROR_START_FAILED);
    }

    public void stopCameraPreview() {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public boolean startStream() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket()) {
                    URI uri = URI.create(mUrl);
                    socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 5000);
                    info(0);
                } catch (Exception e) {
                    error(ERROR_CONNECT_FAILED);
                }
            }
        }).start();
        return true;
    }

    public boolean stopStream() {
        return false;
    }

    public boolean startRecord(String path) {
        error(RECORD_ERROR);
        return false;
    }

    public void stopRecord() {
    }

    public boolean isRecording() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
