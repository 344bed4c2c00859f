/*
 * Renders one bitmap through a list of GPU filters on a background thread and hands each filtered
 * image to a listener as a new Bitmap. start launches run on a new thread and blocks until run has
 * set up its renderer, using the ready flag and lock shared by signal and waitForSignal. stop
 * clears running and blocks until run signals again at its end. For each filter run switches the
 * layer's filter, draws, and reads the pixels back either from an offscreen buffer or with
 * glReadPixels, as FrameOutputCheck decides. The completed listener is called at the end, also
 * after an exception.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

public class BitmapGetFilters implements Runnable {
	private  final Object lock = new Object();
	/**
	 * Handshake flag: cleared by start or stop before waiting, set by signal from the worker
	 * thread.
	 */
	private  volatile boolean ready = false;
	
	private onGetFiltersOutFrameListener outFrameListener=null;
	private onGetFiltersCompletedListener completedListener=null;
	
	/**
	 * Start as the bitmap size and are replaced by the aligned size in run, so output bitmaps use
	 * the aligned size.
	 */
	private int width, height;

	private boolean started = false;
	private boolean running = false;
	
	private OffscreenBuffer frameBuffer=null;

	private DisabledEncodeRenderer renderer;
	private ArrayList filters;
	private BitmapLayer layer;
	private Bitmap sourceBitmap;
	private IntBuffer pixelBuffer;


	/**
	 * 传入一个图片, 获取他的滤镜bitmap;
	 * @param ctx
	 * @param bitmap 图片资源;
	 * @param filters 滤镜列表
	 */
	public BitmapGetFilters(Context ctx, Bitmap bitmap, ArrayList filters) {
		running = false;

		width = bitmap.getWidth();
		height = bitmap.getHeight();
		
		this.sourceBitmap=bitmap;
		this.filters=filters;
	}
	/**
	 * Waits for the next signal() after the caller cleared the flag. Interrupts are ignored.
	 */
	private void waitForSignal() {
		synchronized (lock) {
			while (!ready) {
				try {
					lock.wait();
				} catch (InterruptedException ie) {
				}
			}
		}
	}
	private void signal() {
		synchronized (lock) {
			ready = true;
			lock.notify();
		}
	}
	
	private void emitOutputFrame() {
		if (outFrameListener != null) {
			ByteBuffer buf = frameBuffer.readBuffer();
			
			// Nothing is emitted when the offscreen buffer yields no data.
			if(buf!=null){
				final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bitmap.copyPixelsFromBuffer(buf);
	            
	            outFrameListener.onOutFrame(this,bitmap);
			}
		}
	}
	public boolean isRunning() {
		return running;
	}
	public void release() {
		stop();
	}
	public void run() {
		try {
			// Crop margins, all zero, passed to LayerShader.buildLayer for every filter.
			int useLeft = 0, useRight = 0, useTop = 0, useBottom = 0;
			
			width= AudioEncoder2.alignSize(width);
			height= AudioEncoder2.alignSize(height);

			renderer = new DisabledEncodeRenderer();

			renderer.setSize(width, height);
			renderer.init();

			// Set and signalled right after the renderer is ready, so start returns true before
			// the filters run.
			started = true;
			running = true;

			signal();

			AudioEncoder2.setSize(width, height);
			AudioEncoder2.makeCurrent();
			
			
			frameBuffer=new OffscreenBuffer(width,height);
			pixelBuffer = IntBuffer.allocate(width*height);
			
			// The layer starts with no filter and is scaled to the full aligned size.
			layer=new BitmapLayer(sourceBitmap, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
			layer.init();
			layer.setScaledValue(width, height);
		
			for(int i=0;i<filters.size();i++){
				// Checked before each filter, so stop takes effect between filters, not in the
				// middle of one.
				if(!running) break;
			 
				layer.switchFilter((GPUImageFilter) filters.get(i));
				
				// drawFBO applies the current filter to the bitmap texture and draw renders the
				// result, bracketed by buildLayer and destoryLayer.
				LayerShader.buildLayer(useLeft, useRight, useTop, useBottom);
				layer.drawFBO();
				layer.setPBOTexCood();
				layer.draw();
				LayerShader.destoryLayer();
			
				if(FrameOutputCheck.isEnabled()){ //从fbo输出frame数据
					emitOutputFrame();
					
				}else{
					// Pixels are only read back when a listener is set, since nobody would receive
					// the bitmap otherwise.
					if (pixelBuffer != null && outFrameListener != null) {
						GLES20.glReadPixels(0, 0, width, height,
								GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
						
					   Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
					   bitmap.copyPixelsFromBuffer(pixelBuffer);
					   outFrameListener.onOutFrame(this,bitmap);
				  }
			    }
			}
			//获取最后的一帧data
			if(FrameOutputCheck.isEnabled()){
				emitOutputFrame();
			}
			
			running = false;

			if (renderer != null) {
				renderer.release();
				renderer = null;
			}
			
			Log.i("GetFilterBitmap", "Get Filters bitmap completed...");

			if(completedListener != null){
				completedListener.onCompleted(this);
			}
			
			// Wakes a stop call that may be waiting for the worker to finish.
			signal();
			
		 }catch (Exception e) {
			// The failure path still clears running, reports completion and signals, so a start or
			// stop blocked on the handshake returns.
			running = false;
			if(completedListener != null){
				completedListener.onCompleted(this);
			}
			signal();
			e.printStackTrace();
			Log.e("GetFilterBitmap", "run is error!!!");
		}
	}
	
	/**
	 * 滤镜bitmap图片输出回调
	 * @param listener
	 */
	public void  setDrawpadOutFrameListener(onGetFiltersOutFrameListener listener) {
		outFrameListener = listener;
	}
	
   /**
    * 滤镜获取完成回调;
    * @param listener
    */
   public void setGetFiltersCompletedListener(onGetFiltersCompletedListener listener){
	   completedListener=listener;
   }
	/** * Starts drawing */
	public  boolean start() {
		
	 // Launches only when not running and an output listener is set; otherwise it returns the
	 // current started value without starting a thread.
	 if (!running && outFrameListener != null) {
		  synchronized (lock) {
			  // Cleared before the thread starts, so the wait cannot pass on an earlier signal.
			  ready = false;
		  }
		  new Thread(this).start();
			waitForSignal();
	 }
	 return started;
	}
	/**
	 * 停止正在做滤镜的进程; 注意,这是一个阻塞方法;此方法调用后,onCompleted回调仍会被调用;
	 */
	public  void stop() {
		// When nothing is running it returns at once; otherwise it waits for run's final signal.
		synchronized (lock) {
			ready = false;
		}
		if (running) {
			running = false;
			waitForSignal();
		  }
		running = false;
	}
}
