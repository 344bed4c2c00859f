/*
 * Base for off-screen layer compositors. It keeps an ordered list of layers, pause flags shared
 * with the rendering thread, and optional readback of the composed image. Subclasses supply
 * drawLayers and the render loop. The helpers here edit the layer list under the instance lock and
 * renumber the layers after each change. For snapshots or per-frame output they render into an
 * offscreen RenderTarget and read the pixels back, through a PixelReader when GpuSupport reports
 * PBO support and with glReadPixels otherwise. Progress, completion, status and pixel results are
 * posted to a DrawPadHandler, while the error and thread-progress listeners are called directly on
 * the reporting thread.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

/**
 * DrawPad是执行合拍,特效制作,和编码输出MP4功能的类; <br>
 * 该类是抽象类, 是所有Drawpad的基类.包括<br>
 * {@link DrawPadAllExecute}:所有的视频录制,都在后台.<br>
 */
public abstract class DrawPad {

	public static final int ERROR_EXECUTE = -101;
	public static final int ERROR_ENCODER_START = -102;

	public static String sourcePath = null;
	public static MediaFormat mediaFormat = null;

	/**
	 * DrawPad是否正在运行.
	 */
	protected static boolean busy = false;
	/**
	 * Monitor used only by isDrawPadBusy when it reads the static busy flag.
	 */
	private static Object lock = new Object();

	protected Context context;
	protected int width;
	protected int height;
	/**
	 * Layers are drawn in list order, so index 0 is drawn first; updateLayerIndexes keeps each
	 * layer's stored index equal to its position here.
	 */
	protected ArrayList<Layer> layers;// 所有的层在这里.
	protected boolean checkBitRate = true; // 是否检查视频码率.

	protected boolean checkDrawPadSize = false;

	/**
	 * Written under the instance lock by the pause and resume methods. In DrawPadAllExecute,
	 * refreshPaused skips decoding and drawing, while recordPaused still lets textures update but
	 * skips drawing and encoding.
	 */
	protected boolean refreshPaused = false;
	protected boolean recordPaused = false;
	protected boolean previewPaused = false;

	onDrawPadProgressListener progressListener = null;
	private onDrawPadThreadProgressListener threadProgressListener = null;
	onDrawPadPreviewProgressListener previewProgressListener = null;
	private onDrawPadErrorListener errorListener = null;
	private onDrawPadCompletedListener completedListener = null;
	private onDrawPadSnapShotListener snapShotListener = null;// 截屏listener

	private int snapShotWidth;
	private int snapShotHeight;
	private RenderTarget snapShotRenderer = null;
	private PixelReader snapShotBuffer = null;
	/**
	 * Held by both toggleSnapShot and captureSnapShot, so a capture never sees the width and
	 * height while they are being changed.
	 */
	private Object snapShotLock = new Object();
	/**
	 * Set by toggleSnapShot and cleared once pixels have been read; while it is true, further
	 * toggle requests are dropped.
	 */
	protected boolean snapShotPending = false;

	onDrawPadOutFrameListener outFrameListener = null;
	private int outWidth;
	private int outHeight;
	private RenderTarget outFrameRenderer = null;
	private PixelReader outFrameBuffer = null;

	boolean outputEnabled = false;// 是否输出帧数据, 默认为不输出.
	/**
	 * When true, outputFrame builds the Bitmap and calls the listener on the rendering thread;
	 * when false, the raw pixels are posted to the handler as FrameData.
	 */
	private boolean outFrameInDrawPad = false;
	private DrawPadHandler handler;

	public DrawPad(Context cxt, int viewWidth, int viewHeight) {

		this.context = cxt;
		this.width = viewWidth;
		this.height = viewHeight;

		layers = new ArrayList();

		// The flag is static, so any pad being created marks every pad busy; DrawPadAllExecute
		// clears it in releaseDrawPad.
		busy = true;

		// 优先使用当前线程的Looper, 没有则使用主线程的Looper.
		Looper looper = Looper.myLooper();
		if (looper != null) {
			handler = new DrawPadHandler(this, this, looper);
		} else {
			looper = Looper.getMainLooper();
			if (looper != null) {
				handler = new DrawPadHandler(this, this, looper);
			}
		}

	}

	/**
	 * 将输出帧数据发送到handler.
	 * 
	 * @param fd
	 */
	private void postMessage(FrameData fd) {
		if (handler != null) {
			// Message 308 carries the FrameData as obj, so the listener runs on the handler's
			// thread instead of the GL thread.
			handler.sendMessage(handler.obtainMessage(308, fd));
		}
	}

	public static boolean isDrawPadBusy() {
		synchronized (lock) {
			return busy;
		}
	}

	/**
	 * Pads the bytes with zeros up to a multiple of four and reads them as little-endian ints. For
	 * example, 6 bytes give an 8-byte buffer and two ints, where the second holds bytes 4 and 5 in
	 * its low half.
	 */
	public int[] toIntArray(byte[] barr) {
		int item = 4;

		int newLength = (barr.length / item) + (barr.length % item == 0 ? 0 : 1);
		ByteBuffer buf = ByteBuffer.allocate(item * newLength);

		buf.put(barr);
		// Setting the order after put still works, because bulk byte puts ignore byte order and
		// only the int view made below uses it.
		buf.order(ByteOrder.LITTLE_ENDIAN);

		buf.rewind();

		IntBuffer ib = buf.asIntBuffer();
		int[] newarray = new int[ib.remaining()];
		ib.get(newarray);
		return newarray;
	}

	/**
	 * 更新每个图层在DrawPad中的索引.
	 */
	private void updateLayerIndexes() {
		for (int i = 0; i < layers.size(); i++) {
			// Every caller holds the instance lock and calls this after each add, remove, move or
			// swap.
			layers.get(i).setIndexLayerInDrawPad(i);
		}
	}

	/**
	 * Releases layers from last to first, removing each one, under the same lock used for list
	 * edits.
	 */
	protected final void releaseLayers() {
		synchronized (this) {
			for (int i = layers.size() - 1; i >= 0; i--) {
				Layer layer = layers.get(i);
				layer.release();

				layers.remove(i);
			}
			layers.clear();
		}
	}

	/**
	 * 通知错误，实现错误listener.
	 * 
	 * @param what
	 */
	protected final void notifyError(int what) {
		// The error listener runs synchronously on whichever thread reports the error; unlike
		// progress, it is not routed through the handler.
		synchronized (this) {
			if (errorListener != null) {
				errorListener.onError(this, what);
			}
		}
	}

	/**
	 * 输出帧
	 * 
	 * @param pts : 该帧时间戳
	 */
	protected final void outputFrame(long pts) {
		// Runs only when a listener is set, both output sizes are positive and output is enabled.
		// All layers are drawn again into a separate outWidth x outHeight target, so the pixels
		// delivered are a scaled rendering, not the encoded frame itself.
		if (outFrameListener != null && outWidth > 0 && outHeight > 0 && outputEnabled) {

			// The target is created on first use and kept until resetOutFrames, so a size set
			// later through setDrawpadOutFrameListener only takes effect after that reset.
			if (outFrameRenderer == null) {
				outFrameRenderer = new RenderTarget(outWidth, outHeight, width, height);
			}
			if (outFrameRenderer != null) {
				// 这里放大或者缩小.根据传入的宽高和view的宽和高.
				final int cntWidth = outWidth;
				final int cntHeight = outHeight;

				outFrameRenderer.bind();

				{

					// Same buildLayer, drawLayers, destoryLayer bracket as the render loop in
					// DrawPadAllExecute, but drawing into the bound offscreen target.
					LayerShader.buildLayer(0, 0, 0, 0);
					drawLayers();
					LayerShader.destoryLayer();

					if (GpuSupport.isPboSupported()) {

						if (outFrameBuffer == null) {
							outFrameBuffer = new PixelReader(cntWidth, cntHeight);
						}
						// The PBO reader returns a ByteBuffer, or null, in which case nothing is
						// delivered for this call.
						ByteBuffer byteBuffer = outFrameBuffer.readPixels();
						if (byteBuffer != null) {

							if (outFrameListener != null) {

								if (outFrameInDrawPad && outputEnabled) {

									Bitmap bmp = Bitmap.createBitmap(cntWidth, cntHeight, Bitmap.Config.ARGB_8888);
									bmp.copyPixelsFromBuffer(byteBuffer);

									// The time reported is outFrameTime, which holds the pts of
									// the previous call and is updated only after delivery. For
									// calls at pts 0, 40000 and 80000, the listener sees 0, 0 and
									// 40000.
									outFrameListener.onDrawPadOutFrame(this, bmp, 1, outFrameTime);

								} else {
									postMessage(new FrameData(cntWidth, cntHeight, byteBuffer, 1, outFrameTime));
								}
							}
						}

						outFrameTime = pts;
					} else {
						// Without PBO support the read is synchronous, so the pixels are delivered
						// with the current pts.
						IntBuffer buffer_dst = IntBuffer.allocate(cntWidth * cntHeight);

						GLES20.glReadPixels(0, 0, cntWidth, cntHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer_dst); // 读取OPenGL内的图像
						snapShotPending = false;

						if (buffer_dst != null) {
							if (outFrameListener != null) {
								if (outFrameInDrawPad == true && outputEnabled == true) {
									Bitmap bmp = Bitmap.createBitmap(cntWidth, cntHeight, Bitmap.Config.ARGB_8888);
									bmp.copyPixelsFromBuffer(buffer_dst);

									outFrameListener.onDrawPadOutFrame(this, bmp, 1, pts);
								} else {
									postMessage(new FrameData(cntWidth, cntHeight, buffer_dst, 1, pts));
								}
							}
						}
					}

				}

				if (outFrameRenderer != null) {
					outFrameRenderer.unbind();
				}
			}
		}
	}

	/**
	 * 通知该帧的截屏图片.
	 * 
	 * @param bitmap
	 */
	protected final void notifySnapShot(Bitmap bitmap) {
		if (snapShotListener != null) {
			snapShotListener.onSnapShot(this, bitmap);
		}

	}

	/**
	 * On the PBO path, the pts of the previous outputFrame call, reported with the next frame
	 * delivered.
	 */
	private long outFrameTime = 0;

	protected final void notifyOutFrame(Bitmap bitmap, long pts) {
		if (outFrameListener != null) {
			outFrameListener.onDrawPadOutFrame(this, bitmap, 1, pts);
		}
	}

	protected final void notifyStatus(int ret) {
		if (handler != null) {
			// Message 307 carries the status code in arg1, for example ERROR_EXECUTE when the
			// render loop throws.
			handler.sendMessage(handler.obtainMessage(307, ret, 0));
		}
	}

	protected final void setOutputEnabled(boolean enabled) {
		this.outputEnabled = enabled;
	}

	/**
	 * 向layers队列中添加或移动或删除一个layer.
	 * 
	 * @param layer
	 */
	protected final void addLayer(Layer layer) {
		synchronized (this) {
			// A layer already in the list is ignored, so adding it twice keeps one entry at its
			// first position.
			if (!layers.contains(layer)) {
				layers.add(layer);
				updateLayerIndexes();
			}
		}
	}

	protected final void moveLayer(LayerPositionChange layerPositionChange) {
		if (layerPositionChange != null) {
			synchronized (this) {
				// Type 0 moves a layer to an absolute position, which must be below the current
				// size. For layers [A,B,C], moving A to 2 removes it to give [B,C], then inserts
				// it at 2 to give [B,C,A]; position 3 would be rejected and logged.
				if (layerPositionChange.type == 0 && layerPositionChange.layer != null
						&& layers.contains(layerPositionChange.layer) && layers.size() > layerPositionChange.position) {
					layers.remove(layerPositionChange.layer);
					layers.add(layerPositionChange.position, layerPositionChange.layer);

					updateLayerIndexes();

				} else if (layerPositionChange.type == 1 && layerPositionChange.layer != null
						&& layerPositionChange.otherLayer != null && layers.contains(layerPositionChange.layer) && layers.contains(layerPositionChange.otherLayer)) {
					// Type 1 swaps the places of two layers, and both must already be in the list.
					int indexa = layers.indexOf(layerPositionChange.layer);
					int indexb = layers.indexOf(layerPositionChange.otherLayer);
					Collections.swap(layers, indexa, indexb);

					updateLayerIndexes();
				} else {
					Log.e("drawpad", "postion error.");
				}
			}
		}
	}

	/**
	 * Only unlinks the layer and renumbers the rest; releasing its GL resources is left to the
	 * caller.
	 */
	protected final void removeLayerInternal(Layer layer) {
		synchronized (this) {
			if (layers.contains(layer)) {
				layers.remove(layer);
				updateLayerIndexes();
			}
		}
	}

	/**
	 * 绘制当前的图像层.
	 */
	protected abstract void drawLayers();

	/**
	 * Completion is posted as message 304 instead of calling the completed listener here.
	 */
	protected final void notifyCompleted() {
		if (handler != null) {
			Message message = handler.obtainMessage(304);
			handler.sendMessage(message);
		}
	}

	/**
	 * 合成完成;
	 */
	public void doOnCompletedListener() {
		if (this.completedListener != null) {
			this.completedListener.onCompleted(this);
		}
	}

	protected final void notifyThreadProgress(long pts) {
		synchronized (this) {
			if (threadProgressListener != null) {
				threadProgressListener.onThreadProgress(this, pts);
			}
		}

	}

	/**
	 * 通知UI progress. 通知到UI变化为多少时间
	 * 
	 * @param pts
	 */
	protected final void notifyProgress(long pts) {

		if (handler != null) {
			// Message args are ints, so the 64-bit pts is split into its high 32 bits in arg1 and
			// its low 32 bits in arg2. A pts of 5000000 us is sent as 0 and 5000000, and the
			// receiver must join the two halves again.
			handler.sendMessage(handler.obtainMessage(303, (int) (pts >> 32), (int) pts));
		}
	}

	protected final void notifyPreviewProgress(long pts) {
		if (handler != null) {
			// Same split as notifyProgress, sent as message 306.
			handler.sendMessage(handler.obtainMessage(306, (int) (pts >> 32), (int) pts));
		}
	}

	/**
	 * 将该图像层放到最底端
	 * 
	 * @param layer
	 */
	protected final void bringLayerToBack(Layer layer) {
		// Moving the layer to index 0 makes it the first one drawn; a layer that is not in the
		// list is ignored.
		synchronized (this) {
			if (layers.contains(layer)) {
				layers.remove(layer);
				layers.add(0, layer);
				updateLayerIndexes();
			}
		}
	}

	/**
	 * Appending the layer makes it the last one drawn.
	 */
	protected final void bringLayerToFront(Layer layer) {
		synchronized (this) {
			if (layers.contains(layer)) {
				layers.remove(layer);
				layers.add(layer);
				updateLayerIndexes();
			}
		}
	}

	/**
	 * 截取当前的图像,在后台线程中执行
	 */
	protected final void captureSnapShot() {
		// Holds snapShotLock for the whole render. When no size has been requested yet, width and
		// height are zero and nothing happens.
		synchronized (snapShotLock) {

			if (snapShotWidth > 0 && snapShotHeight > 0) {

				if (snapShotRenderer == null) {
					snapShotRenderer = new RenderTarget(snapShotWidth, snapShotHeight, width, height);
				}
				if (snapShotRenderer != null) {
					final int cntWidth = snapShotWidth;
					final int cntHeight = snapShotHeight;

					snapShotRenderer.bind();

					{
						LayerShader.buildLayer(0, 0, 0, 0);
						drawLayers();
						LayerShader.destoryLayer();

						if (GpuSupport.isPboSupported()) {

							if (snapShotBuffer == null) {
								snapShotBuffer = new PixelReader(cntWidth, cntHeight);
							}

							snapShotBuffer.readPixels();
							ByteBuffer byteBuffer = snapShotBuffer.readPixels();
							// If the PBO reader yields nothing, snapShotPending stays true and the
							// target and reader are kept, so a later call can try again.
							if (byteBuffer != null) {

								if (handler != null) {

									// Message 305 carries the width in arg1, the height in arg2
									// and the ByteBuffer as obj; the glReadPixels path below sends
									// 309 with an IntBuffer instead.
									handler.sendMessage(handler.obtainMessage(305, cntWidth, cntHeight, byteBuffer));
								}
								snapShotPending = false;
							}

						} else {
							// 使用gles2.0渲染层支持截屏.
							IntBuffer buffer_dst = IntBuffer.allocate(cntWidth * cntHeight);

							GLES20.glReadPixels(0, 0, cntWidth, cntHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer_dst); // 读取OPenGL内的图像
							snapShotPending = false;

							if (handler != null) {
								handler.sendMessage(handler.obtainMessage(309, cntWidth, cntHeight, buffer_dst));
							}

							snapShotPending = false;
						}

					}
					snapShotRenderer.unbind();

					// After a capture has been sent, both offscreen objects are freed, so the next
					// toggle can ask for a different size.
					if (!snapShotPending) {
						if (snapShotBuffer != null) {
							snapShotBuffer.release();
							snapShotBuffer = null;
						}
						if (snapShotRenderer != null) {
							snapShotRenderer.release();
							snapShotRenderer = null;
						}
					}

				}
			}
		}
	}

	/**
	 * 该接口触发后, DrawPad线程会在当前的处理的单帧渲染完成后,截屏当前的GLSurface,并通过设置的listener返回,想要再次回调的话,
	 * 需要再次调用本方法.<br>
	 * 申请的截屏大小可以任意.与原始DrawPad的宽高无关.
	 * 
	 * @param width
	 * @param height
	 */
	public void toggleSnapShot(int width, int height) {

		// A request made while another is still pending is dropped, including its size.
		if (snapShotPending == false) {
			synchronized (snapShotLock) {

				snapShotPending = true;// 触发标志位, 将在DrawPad线程中运行.
				// Both sizes go through AudioEncoder2.alignSize, so when alignment changes a
				// value, the delivered image has the aligned size rather than the requested one.
				snapShotHeight = AudioEncoder2.alignSize(height);
				snapShotWidth = AudioEncoder2.alignSize(width);

			}
		}
	}

	/**
	 * 添加一个输出帧的数据回调, 可以获得该帧的bitmap数据; 实时输出此输出数据需要设置Drawpad的OutputEnable为true, 否则默认为不输出.
	 * 
	 * 
	 * @param width 回调的数据宽度
	 * @param height 回调的数据高度
	 * @param sync 为true时, 宽高会被对齐
	 * @param bitrate 码率
	 * @param outFrameListener 实现回调监听
	 */
	public void setDrawpadOutFrameListener(int width, int height, boolean sync, int bitrate, onDrawPadOutFrameListener outFrameListener) {

		if (sync) {
			outWidth = AudioEncoder2.alignSize(width);
			outHeight = AudioEncoder2.alignSize(height);
			this.outFrameListener = outFrameListener;
		} else {

			outWidth = width;
			outHeight = height;
			this.outFrameListener = outFrameListener;

		}

	}

	/**
	 * 添加一个数据监听器.
	 * 
	 * @param width 每一帧数据大小
	 * @param height
	 * @param bitrate
	 * @param outFrameListener
	 */
	public void setDrawpadOutFrameListener(int width, int height, int bitrate, onDrawPadOutFrameListener outFrameListener) {
		outWidth = width;
		outHeight = height;
		this.outFrameListener = outFrameListener;

	}

	public void setDrawpadSnapShotListener(onDrawPadSnapShotListener snapShotListener) {
		this.snapShotListener = snapShotListener;
	}

	public void setDrawPadErrorListener(onDrawPadErrorListener errorListener) {
		synchronized (this) {
			this.errorListener = errorListener;
		}
	}

	public void setDrawPadThreadProgressListener(onDrawPadThreadProgressListener threadListener) {
		synchronized (this) {
			this.threadProgressListener = threadListener;
		}
	}

	public void setDrawPadProgressListener(onDrawPadProgressListener listener) {
		progressListener = listener;
	}

	public void setDrawPadPreviewProgressListener(onDrawPadPreviewProgressListener listener) {
		previewProgressListener = listener;
	}

	public void setDrawPadCompletedListener(onDrawPadCompletedListener listener) {
		completedListener = listener;
	}

	public void setNotCheckBitRate() {
		this.checkBitRate = false;
	}

	public void setNotCheckDrawPadSize() {
		this.checkDrawPadSize = false;
	}

	public void setCheckDrawPadSize(boolean check) {
		this.checkDrawPadSize = check;
	}

	/**
	 * Reflects only the record-pause flag, so it is also true before the pad has started.
	 */
	public boolean isRecording() {
		synchronized (this) {
			return recordPaused == false;
		}
	}

	public boolean isPreviewing() {
		synchronized (this) {
			return previewPaused == false;
		}
	}

	/**
	 * 暂停刷新.
	 */
	public void pauseRefreshDrawPad() {
		synchronized (this) {
			refreshPaused = true;
		}
	}

	public void resumeRefreshDrawPad() {
		synchronized (this) {
			refreshPaused = false;
		}
	}

	/**
	 * 恢复刷新和预览.
	 */
	public void resumePreviewDrawPad() {
		synchronized (this) {
			refreshPaused = false;
			previewPaused = false;
		}
	}

	
	public void pausePreviewDrawPad() {
		synchronized (this) {
			previewPaused = true;
		}
	}

	/**
	 * 暂停录制; 需要继续时,调用resumeRecordDrawPad
	 */
	public void pauseRecordDrawPad() {
		synchronized (this) {
			recordPaused = true;
		}
	}

	/**
	 * 恢复当前的录像.
	 */
	public void resumeRecordDrawPad() {
		// Resuming recording also clears refreshPaused, so it undoes pauseRefreshDrawPad as well.
		synchronized (this) {
			refreshPaused = false;
			recordPaused = false;
		}
	}

	/**
	 * 启动DrawPad;在后台绘制所有层,并等待录制;
	 * 
	 * @return
	 */
	public abstract boolean startDrawPad();

	/**
	 * 启动DrawPad.
	 * 
	 * @param pause
	 * @return
	 */
	public abstract boolean startDrawPad(boolean pause);

	/**
	 * 停止DrawPad,并释放相关资源.
	 */
	public abstract void stopDrawPad();

	/**
	 * 释放DrawPad.
	 */
	public abstract void releaseDrawPad();

	protected void release() {
		// 先移除handler中遗留的相关消息.
		if (handler != null) {
			// Only the out-frame message (308) and the snapshot messages (305, 309) are dropped;
			// progress, completion and status messages stay queued.
			handler.removeMessages(308);
			handler.removeMessages(305);
			handler.removeMessages(309);
		}

		// Frees the snapshot target and reader; the out-frame ones are freed by resetOutFrames.
		if (snapShotBuffer != null) {
			snapShotBuffer.release();
			snapShotBuffer = null;
		}
		if (snapShotRenderer != null) {
			snapShotRenderer.release();
			snapShotRenderer = null;
		}

	}

	public void setOutFrameInDrawPad(boolean outFrameRate) {
		outFrameInDrawPad = outFrameRate;
	}

	public abstract BitmapLayer addBitmapLayer(Bitmap bmp, GPUImageFilter filter);

	public abstract CanvasLayer addCanvasLayer();

	public abstract DataLayer addDataLayer(int width, int height);

	public abstract void setUpdateMode(DrawPadUpdateMode updateMode, int updateInterval);

	/**
	 * 移出DrawPad中的layer.
	 * 
	 * @param layer
	 */
	public abstract void removeLayer(Layer layer);

	public abstract void removeAllLayer();

	public int getLayerSize() {
		return layers.size();
	}

	/**
	 * 取消引用
	 */
	public void resetOutFrames() {
		// With both cleared, the next outputFrame call rebuilds them at the current outWidth and
		// outHeight.
		if (outFrameBuffer != null) {
			outFrameBuffer.release();
			outFrameBuffer = null;
		}
		if (outFrameRenderer != null) {
			outFrameRenderer.release();
			outFrameRenderer = null;
		}
	}

}
