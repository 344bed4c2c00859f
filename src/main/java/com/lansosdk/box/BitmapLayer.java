/*
 * A layer that draws a Bitmap as a GL texture on a pad of padWidth by padHeight. init uploads the
 * bitmap, sets an orthographic matrix over the pad, centres the animation and fits the layer size,
 * then wakes any thread in waitInit. switchBitmap only records a new bitmap under bitmapLock;
 * drawFBO then deletes the old texture, uploads the new one and refits the size before drawing
 * through the filters. All frame-availability checks return true because the image does not change
 * by itself.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

public class BitmapLayer extends Layer {
	
   private int      textureId;
   private float[]  matrix = new float[16];
	/**
	 * Rectangle geometry that TransformAnimation draws the texture onto.
	 */
	private final Drawable2d bitmapTexture = new Drawable2d(Drawable2dPrefab.RECTANGLE);
	private final Object initLock = new Object();
	private boolean matrixSet=false;
	/**
	 * Passed to createTexture for switched bitmaps; the first upload in init always passes false.
	 */
	private boolean autoRecycle=true;
	
	private boolean bitmapChanged;
	private volatile boolean initialized = false;
	private int bitmapWidth, bitmapHeight;

	private Bitmap bitmap;
	private Object bitmapLock=new Object();
	
	public BitmapLayer(Bitmap bitmap, int padWidth, int padHeight, GPUImageFilter filterObj,DrawPadUpdateMode mode) {
		super(padWidth, padHeight,filterObj, mode);
		this.bitmap = bitmap;
		bitmapWidth = this.bitmap.getWidth();
		bitmapHeight = this.bitmap.getHeight();
	}

	/**
	 * Fits the bitmap inside the pad without enlarging it: 1920x1080 on 720x1280 becomes 720x405,
	 * and 1080x1920 becomes 720x1280 through the height check.
	 */
	private void updateLayerSize() {
		int w = bitmapWidth;
		int h = bitmapHeight;

		int dw = padWidth;
		int dh = padHeight;

		float scaledWidth=w;
		float scaledHeight=h;
		
		if (w > h && w > dw) {
			scaledWidth = dw;
			scaledHeight=  (scaledWidth * h / w);
		}
		if (scaledHeight > dh) {
			scaledHeight = dh;
			scaledWidth=  (scaledHeight * w / h);
		}
		
		if (mAnimation != null)
			mAnimation.setSize(scaledWidth,scaledHeight);

		layerWidth = (int) scaledWidth;
		layerHeight = (int) scaledHeight;

		// inited() is called once the layer size is known.
		this.inited();
	}

	@Override
	protected boolean awaitFrameAvailable() {
		return true;
	}

	@Override
	protected void draw() {
		// Preview and encode use the same draw call; only the gate that allows it differs.
		if (isDrawToPreview()) {
			if (canDrawPreview()){
				mAnimation.draw(mTexProgram, matrix, getLastFilterID(),null);
			}
		}else {
			if (canDrawEncode()) {
				mAnimation.draw(mTexProgram, matrix, getLastFilterID(),null);
			}
		}
	}
	@Override
	protected void drawFBO() {
		
		//切换bitmap
		synchronized (bitmapLock) {
			// The GL texture work is done here in the drawing pass; switchBitmap only flags the
			// change.
			if(bitmapChanged){
				// A null bitmap leaves the change pending and keeps the old texture in use.
				if (bitmap != null) {
					bitmapWidth = bitmap.getWidth();
					bitmapHeight = bitmap.getHeight();
			
				   GLES20.glDeleteTextures(1, new int[] { textureId }, 0);	

					textureId = DefaultMatrices.createTexture(bitmap, -1,autoRecycle);
					updateLayerSize();	
					bitmapChanged=false;
				}
			}
	   }
		drawFilters(textureId);
	}
	
	@Override
	protected boolean getFrameAvailable() {
		return true;
	}

	@Override
	protected int init() {
		super.init();

		if (bitmap != null) {
			mAnimation = new TransformAnimation(bitmapTexture);	
			textureId=DefaultMatrices.createTexture(bitmap, -1,false);
			// The matrix and fit are set once, and only for a positive pad size; otherwise the
			// layer size stays unset.
			if(padWidth>0 && padHeight>0  && matrixSet==false){
				Matrix.orthoM(matrix, 0, 0, padWidth, 0, padHeight, -1, 1);
				mAnimation.setPosition(padWidth / 2.0f, padHeight / 2);
				updateLayerSize();
				matrixSet=true;
			}
		}
		inited();
		// Wakes any thread blocked in waitInit.
		synchronized (initLock) {
			initialized = true;
			initLock.notify();
		}

		return 0;
	}

	@Override
	protected boolean isAvailable() {
		return true;
	}

	@Override
	protected void release() {
		super.release();
		// A texture id of 0 means no texture is held, so release can be called more than once.
		if (textureId != 0) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = 0;
		}
	}

	@Override
	protected void runTask() { }

	@Override
	public void setScale(float scale) {
		if (mAnimation != null) {
			// Scale is relative to the fitted size: 720x405 at 0.5 gives 360x202.5.
			float fscaledWidth = layerWidth * scale;
			float fscaledHeight= layerHeight* scale;
			mAnimation.setSize(fscaledWidth,fscaledHeight);
		}
	}

	@Override
	public void setScale(float sx, float sy) {
		if (mAnimation != null) {
			float fscaledWidth = layerWidth * sx;
			float fscaledHeight = layerHeight* sy;
			mAnimation.setSize(fscaledWidth, fscaledHeight);
		}
	}
	
	@Override
	protected void updateTexImage() {
	}

	@Override
	protected boolean waitInit() {
		synchronized (initLock) {
			// Interrupts are ignored.
			while (!initialized) {
				try {
					initLock.wait();
				} catch (InterruptedException ie) {
				}
			}
			return initialized;
		}
	}

	public void switchBitmap(Bitmap bmp) {
		synchronized (bitmapLock) {
			// Takes effect at the next drawFBO; the earlier auto-recycle setting is kept.
			this.bitmap = bmp;
			bitmapChanged=true;
		}
	}
	public void switchBitmap(Bitmap bmp, boolean autoRecycle) {
		synchronized (bitmapLock) {
			this.bitmap = bmp;
			this.bitmapChanged=true;
			this.autoRecycle=autoRecycle;
		}
	}
}
