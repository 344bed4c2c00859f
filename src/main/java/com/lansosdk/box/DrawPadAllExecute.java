/*
 * Background compositor that renders all layers on its own thread into the input surface of a
 * MediaEncoder and encodes them. startDrawPad starts run on a new thread and blocks on a
 * frameReady handshake until EGL setup has succeeded or failed; releaseDrawPad clears running and
 * blocks on the same handshake until teardown is done. Other threads do not edit the layer list
 * directly. Adds, removals and reorders are queued in pendingAdd, pendingRemove and the layerLock
 * fields, and processPendingLayers applies them on the render thread at the top of each loop pass.
 * A frame is drawn and encoded only when every layer has a new frame available.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

public class DrawPadAllExecute extends DrawPad implements Runnable {

	/**
	 * A one-shot signal: signalReady sets frameReady and waitForSignal waits for it and clears it,
	 * so each signal releases at most one wait.
	 */
	private final Object frameLock = new Object();
	private volatile boolean frameReady = false;

	private EglCore eglCore;
	private int videoMode = 0;
	private float frameRate = 25f;
	private long frameIntervalUs = 0;
	private DrawPadUpdateMode updateMode = DrawPadUpdateMode.ALL_VIDEO_READY;

	private EglWindowSurface glRunner = null;
	private boolean initSuccess = false;
	private Object layerLock = new Object();
	/**
	 * Single-slot requests filled by bringToBack, bringToFront and the position methods, then
	 * applied and cleared by processPendingLayers.
	 */
	private Layer bringToBackLayer = null;
	private Layer bringToFrontLayer = null;
	private LayerPositionChange pendingPosition = null;

	/**
	 * presentTimeUs is the pts, in microseconds, of the frame being encoded; lastTimeUs and
	 * firstFrameTime feed how run computes it.
	 */
	private long presentTimeUs = 0;
	private long lastTimeUs = 0;
	private boolean hasFirstTime = false;
	private long firstFrameTime = 0;

	private final String tag;

	private MediaEncoder recorder = null;
	private volatile boolean running = false;

	/**
	 * Untyped lists guarded by locking on the list itself; any thread may add to them, and only
	 * the render thread drains them.
	 */
	private ArrayList pendingRemove = new ArrayList();
	private ArrayList pendingAdd = new ArrayList();

	public DrawPadAllExecute(Context mContext, int width, int height, float frameRate, int videoMode, String mTag) {
		super(mContext, width, height);

		this.frameRate = frameRate;
		this.videoMode = videoMode;
		tag = mTag;

		// Interval in microseconds. 25 fps gives 1000000 / 25 = 40000, and 30 fps gives 33333
		// after truncation; a rate of 0 falls back to 40000, the 25 fps value.
		if (this.frameRate != 0) {
			frameIntervalUs = (long) (1000000 / this.frameRate);
		} else {
			frameIntervalUs = 40000;
		}

	}

	/**
	 * 等待DrawPad线程的信号.
	 */
	private void waitForSignal() {
		synchronized (frameLock) {
			// The loop guards against spurious wakeups, and interruptions are swallowed, so only a
			// real signal ends the wait.
			while (!frameReady) {
				try {
					frameLock.wait();
				} catch (final InterruptedException e) {
				}
			}
			// Clearing the flag here lets the same pair serve both the start and the stop
			// handshakes.
			frameReady = false;
		}

	}

	private void signalReady() {
		synchronized (frameLock) {
			frameReady = true;
			frameLock.notify();
		}
	}

	private boolean updateLayerTextures() {
		// Starts false for an empty list, so nothing is drawn or encoded until a layer exists.
		// Otherwise it is true only if every layer reports a frame, and only then are MV, GIF and
		// canvas layers advanced, so no layer moves ahead while another is still waiting.
		boolean allUpdated = !this.layers.isEmpty();
		if (!layers.isEmpty()) {
			synchronized (this) {
				for (final Layer layer : layers) {
					if (!layer.getFrameAvailable()) {
						allUpdated = false;
						break;
					}
				}
			}
			if (allUpdated) {
				for (final Layer layer : layers) {
					if (layer instanceof MVLayer) {
						((MVLayer) layer).renderFrame();
					}
					if (layer instanceof GifLayer) {
						((GifLayer) layer).updateFrame();
					}
					if (layer instanceof CanvasLayer) {
						((CanvasLayer) layer).updateTexImage();
					}
				}
			}

		}

		return allUpdated;
	}

	/**
	 * Every layer renders into its FBO before any is drawn to the output, and both passes run
	 * under the instance lock, so the list cannot change between them.
	 */
	private void drawAllLayers() {
		synchronized (this) {
			for (final Layer layer : layers) {
				layer.drawFBO();
			}
			for (final Layer layer : layers) {
				layer.draw();
			}
		}
	}

	private void processPendingLayers() {
		// Removals are handled before additions, and each removed layer is released here on the
		// render thread, where the EGL context is current.
		synchronized (pendingRemove) {
			if (pendingRemove.size() > 0) {
				for (int i = pendingRemove.size() - 1; i >= 0; i--) {
					final Layer layer = (Layer) pendingRemove.get(i);
					removeLayerInternal(layer);
					layer.release();
					pendingRemove.remove(i);
				}

				pendingRemove.clear();
			}
		}

		synchronized (pendingAdd) {
			if (pendingAdd.size() > 0) {

				for (int i = 0; i < pendingAdd.size(); i++) {
					final Layer layer = (Layer) pendingAdd.get(i);
					// Per the existing comment, init creates the layer's GL objects; it runs here
					// on the render thread, where the context is current.
					layer.init();// 创建GL

					addLayer(layer);

				}

				pendingAdd.clear();

			}
		}

		// 调整顺序.
		synchronized (layerLock) {
			// Applied in this order: position change, then back, then front. If the same layer was
			// sent to both the back and the front, it ends at the front.
			if (pendingPosition != null) {
				moveLayer(pendingPosition);

				pendingPosition = null;
			}

			if (bringToBackLayer != null) {
				bringLayerToBack(bringToBackLayer);
				bringToBackLayer = null;
			}
			if (bringToFrontLayer != null) {
				bringLayerToFront(bringToFrontLayer);
				bringToFrontLayer = null;
			}

		}

	}

	@Override
	public BitmapLayer addBitmapLayer(Bitmap bmp, GPUImageFilter filter) {
		BitmapLayer layer = null;
		// Returns null when the pad is not running. Otherwise the layer is queued and waitInit
		// blocks until it is initialized, which happens only in processPendingLayers, so the
		// render thread itself must not call this.
		if (running) {
			layer = new BitmapLayer(bmp, width, height, filter, updateMode);
			synchronized (pendingAdd) {
				pendingAdd.add(layer);
			}
			layer.waitInit();// 等待层初始化完成
		}

		return layer;
	}

	@Override
	public CanvasLayer addCanvasLayer() {
		CanvasLayer layer = null;
		if (running) {
			layer = new CanvasLayer(width, height, null, updateMode);
			synchronized (pendingAdd) {
				pendingAdd.add(layer);
			}
			layer.waitInit();// 等待层初始化完成
		}
		return layer;
	}

	@Override
	public DataLayer addDataLayer(int width, int height) {
		DataLayer layer = null;
		if (running) {
			layer = new DataLayer(width, height, this.width, this.height, null, updateMode);
			synchronized (pendingAdd) {
				pendingAdd.add(layer);
			}

			layer.waitInit();// 等待层初始化完成
		}
		return layer;
	}

	public MVLayer addMVLayer(String videoPath, String dstDirectory) {
		MVLayer layer = null;
		if (running) {
			layer = new MVLayer(videoPath, dstDirectory, true, false, width, height, updateMode);
			synchronized (pendingAdd) {
				pendingAdd.add(layer);
			}
			layer.waitInit();// 等待层初始化完成
		}
		return layer;
	}

	public MVLayer addMVLayer(String videoPath, String dstDirectory, boolean saveLayer) {
		MVLayer layer = null;
		if (running) {
			layer = new MVLayer(videoPath, dstDirectory, true, saveLayer, width, height, updateMode);
			synchronized (pendingAdd) {
				pendingAdd.add(layer);
			}
			layer.waitInit();// 等待层初始化完成
		}
		return layer;
	}

	public VideoLayer addVideoLayer(String path, GPUImageFilter filter) {
		VideoLayer layer = null;
		BoxMediaInfo mInfo = new BoxMediaInfo(path, false);
		if (running && mInfo.prepare()) {

			int layerWidth = 0;// 视频的宽和高要根据旋转角度.适配下.
			int layerHeight = 0;
			// A 90 or 270 degree rotation swaps width and height on API 21 and above; below 21 the
			// coded size is kept, and the rotation is set on the layer after init instead.
			if (mInfo.vRotateAngle == 90 || mInfo.vRotateAngle == 270) {
				if (Build.VERSION.SDK_INT >= 21) {
					layerWidth = mInfo.vCodecHeight;
					layerHeight = mInfo.vCodecWidth;
				} else {
					layerWidth = mInfo.vCodecWidth;
					layerHeight = mInfo.vCodecHeight;
				}

			} else {
				layerWidth = mInfo.vCodecWidth;
				layerHeight = mInfo.vCodecHeight;
			}

			layer = new VideoLayer(context, null, path, layerWidth, layerHeight, width, height, filter, updateMode);
			synchronized (pendingAdd) {
				pendingAdd.add(layer);
			}
			layer.waitInit();// 等待层初始化完成

			if (mInfo.vRotateAngle == 90 || mInfo.vRotateAngle == 270) {
				if (Build.VERSION.SDK_INT < 21) {
					if (mInfo.vRotateAngle == 90) {
						layer.setRotate90();
					} else if (mInfo.vRotateAngle == 270) {
						layer.setRotate270();
					}
				}
			}

		}

		return layer;
	}

	public void bringToBack(Layer layer) {
		synchronized (layerLock) {
			bringToBackLayer = layer;
		}
	}

	public void bringToFront(Layer layer) {
		synchronized (layerLock) {
			bringToFrontLayer = layer;

		}
	}

	/**
	 * Used by the snapshot and out-frame readback in DrawPad. Each layer switches to its PBO
	 * texture coordinates for the draw and back again afterwards, and no texture is updated here.
	 */
	@Override
	protected final void drawLayers() {

		for (final Layer layer : layers) {
			layer.setPBOTexCood(); // 为fbo绑定表面.
			layer.draw();
			layer.resetNormalTexCood(); // 为fbo解绑定
		}

	}

	public void changeLayerPosition(Layer layer, int position) {
		synchronized (layerLock) {

			// Only the first request is kept until the render thread applies it; later calls,
			// including swapTwoLayerPosition, are dropped in the meantime.
			if (pendingPosition == null) {
				pendingPosition = new LayerPositionChange(layer, position);
			}

		}
	}

	@Override
	public void release() {
		// Clearing running ends the loop in run, and waitForSignal blocks until run has released
		// the encoder, layers and EGL objects and has signalled.
		if (running) {
			running = false;
			waitForSignal();
		}

		running = false;
	}

	@Override
	public void releaseDrawPad() {
		if (running) {
			running = false;
			waitForSignal();
		}

		// Clears the static busy flag shared by all pads.
		busy = false;

		running = false;
	}

	@Override
	public void removeAllLayer() {

	}

	@Override
	public void removeLayer(final Layer layer) {
		// The layer is flagged first so that run stops stepping the decoder of a video layer that
		// is waiting for a frame, then queued for the render thread to unlink and release.
		if (running && layer != null) {
			layer.setWillRelease();// 在层线程中不立即释放,
			synchronized (pendingRemove) {
				pendingRemove.add(layer);// 在DrawPad线程中释放.;
			}
		}
	}

	@Override
	public void run() {
		try {
			recorder = new MediaEncoder();
			// The encoder is created first because its input surface becomes the EGL window
			// surface that every frame is drawn to.
			recorder.prepare(width, height, this.videoMode, (int) frameRate, tag);

			eglCore = new EglCore(null, 1);
			glRunner = new EglWindowSurface(eglCore, recorder.getInputSurface(), false);

			// On failure, everything created so far is released and signalReady wakes
			// startDrawPad, which then returns false.
			initSuccess = glRunner.isCreated();
			if (initSuccess) {
				glRunner.makeCurrent();
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

			} else {
				if (eglCore != null) {
					eglCore.release();
					eglCore = null;
				}
				if (recorder != null) {
					recorder.stop();
					recorder.release();
				}
				glRunner.release();
				glRunner = null;
				signalReady();
				return;
			}
			recorder.start();
			// running must be true before signalReady, because the add methods return null while
			// running is false.
			running = true;

			signalReady();

			AudioEncoder2.prepare(width, height);
			AudioEncoder2.start();

			final FrameSync frameSync = new FrameSync("DrawPadExecute");

			while (running) {

				processPendingLayers();
				if (refreshPaused == false) {
					// 有视频层时, 先跑到一帧.
					boolean firstVideoLayer = true;
					// For each video layer without a frame, the decoder is stepped until it yields
					// a pts of zero or more or the layer is marked for release. Only the first
					// video layer in the list sets firstFrameTime, and it does so on every step,
					// including steps that return a negative pts.
					for (Layer layer : this.layers) {
						if (layer instanceof VideoLayer) {
							VideoLayer vLayer = (VideoLayer) layer;
							if (vLayer.getFrameAvailable() == false) {// 没有准备好则跑一帧
								while (true) {
									vLayer.stepDecode();
									long timeUs = vLayer.pollFramePts();
									if (firstVideoLayer) {
										firstFrameTime = timeUs;// 记录第一个视频层的时间.
										hasFirstTime = true;
									}
									if (timeUs >= 0) {
										vLayer.awaitFrameAvailable();
										break;
									}
									// 如果已经要求销毁视频了,则直接退出.
									if (vLayer.isWillRelease()) {
										break;
									}
								}
							}
							firstVideoLayer = false;
						}
					}

					boolean readyVideo = updateLayerTextures();

					if (readyVideo) {

						if (recordPaused == false) {

							// Once a nonzero firstFrameTime is recorded, the pts is lastTimeUs +
							// firstFrameTime, and lastTimeUs only advances in the else branch.
							// Without it, frames are spaced by frameIntervalUs: 40000, 80000 and
							// so on at 25 fps. After two such frames lastTimeUs is 80000, so a
							// video pts of 1000000 then gives 1080000.
							if (hasFirstTime && firstFrameTime != 0) {
								presentTimeUs = lastTimeUs + firstFrameTime;
							} else {

								presentTimeUs += frameIntervalUs;
								lastTimeUs = presentTimeUs;
							}

							// FrameSync decides from the pts whether this frame is drawn; a frame
							// it skips has still advanced presentTimeUs.
							if (frameSync.shouldRender(presentTimeUs)) {
								LayerShader.buildLayer(0, 0, 0, 0);
								drawAllLayers();
								LayerShader.destoryLayer();

								// Encoder output is drained before the new frame is submitted, and
								// setPresentationTime takes nanoseconds, hence the factor of 1000.
								recorder.drain(true);
								glRunner.setPresentationTime(presentTimeUs * 1000);
								glRunner.swapBuffers();
								// Thread progress goes straight to its listener on this thread,
								// while UI progress is posted to the handler.
								notifyThreadProgress(presentTimeUs);
								notifyProgress(presentTimeUs);
							}
						}
					}

				}

			}

			if (running) {
				recorder.drain(false);
			}
			// Teardown order is the encoder, then queued adds that were never initialized, queued
			// removals, live layers, and finally the EGL surface and context. Completion is posted
			// before the last signal wakes releaseDrawPad.
			if (recorder != null) {
				recorder.stop();
				recorder.release();
			}

			// 释放所有的layer.
			if (pendingAdd.size() > 0) {
				for (int i = pendingAdd.size() - 1; i >= 0; i--) {
					final Layer layer = (Layer) pendingAdd.get(i);
					layer.release();
					pendingAdd.remove(i);
				}
				pendingAdd.clear(); // 清空
			}

			if (pendingRemove.size() > 0) {
				for (int i = pendingRemove.size() - 1; i >= 0; i--) {
					final Layer layer = (Layer) pendingRemove.get(i);
					layer.release();
					pendingRemove.remove(i);
				}
				pendingRemove.clear(); // 清空
			}

			if (layers.size() > 0) {

				for (int i = layers.size() - 1; i >= 0; i--) {
					Layer layer = layers.get(i);
					layer.release();
					layers.remove(i);
				}
				layers.clear(); // 清空
			}

			if (glRunner != null) {
				glRunner.release();
				glRunner = null;

			}

			if (eglCore != null) {
				eglCore.release();
				eglCore = null;
			}
			running = false;
			notifyCompleted();
			signalReady();
		} catch (final Exception e) {
			// On any exception the loop is abandoned, resources are released, the waiting thread
			// is woken and ERROR_EXECUTE is posted as a status message.
			running = false;
			releaseAfterError();
			signalReady();
			e.printStackTrace();
			Log.e("DrawPadExecute", "DrawPad run is error!!!");
			notifyStatus(ERROR_EXECUTE);
		}
	}

	private void releaseAfterError() {
		try {
			if (recorder != null) {
				recorder.release();
			}
			for (int i = layers.size() - 1; i >= 0; i--) {
				layers.get(i).release();
			}
			layers.clear();
			if (glRunner != null) {
				glRunner.release();
				glRunner = null;
			}
			if (eglCore != null) {
				eglCore.release();
				eglCore = null;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUpdateMode(DrawPadUpdateMode newMode, int frameRate) {
		synchronized (this) {
			updateMode = newMode;
		}
	}

	@Override
	public boolean startDrawPad() {
		// A call made while running starts nothing and returns the earlier initSuccess. frameReady
		// is cleared first, so only the new thread's signal can end this wait.
		if (!running) {
			frameReady = false;
			new Thread(this).start();
			waitForSignal();
		}

		return initSuccess;
	}

	@Override
	public boolean startDrawPad(boolean pause) {
		// Passing true starts the loop with refresh paused, so layers can be added before any
		// frame is drawn.
		refreshPaused = pause;
		return startDrawPad();
	}

	@Override
	public void stopDrawPad() {
		releaseDrawPad();
	}

	public void swapTwoLayerPosition(Layer layer, Layer layer2) {
		synchronized (layerLock) {

			if (pendingPosition == null) {
				pendingPosition = new LayerPositionChange(layer, layer2);
			}

		}
	}

}
