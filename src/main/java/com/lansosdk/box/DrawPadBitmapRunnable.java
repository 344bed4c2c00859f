/*
 * Renders a stack of layers offscreen on its own thread and encodes each frame into a video file,
 * or only draws when encoding is disabled. Other threads add, remove, reorder and re-filter layers
 * by queuing requests under locks. The drawing thread applies those requests at the top of each
 * loop pass in applyPendingChanges. startDrawPad launches the thread and blocks on the signal
 * handshake until the encoder is set up or has failed. releaseDrawPad clears running and blocks
 * until the thread has released every layer and the encoder.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

public class DrawPadBitmapRunnable extends DrawPad implements Runnable  {

	private VideoEncoder encoder;
	private DisabledEncodeRenderer renderer;
	
    /**
     * Handshake state: a caller clears signaled and then waits, and signal() sets it and notifies,
     * so a signal that comes before the wait starts is not lost.
     */
    private final Object signalLock=new Object(); 
    private volatile  boolean signaled=false;
    
    private  boolean disableEncode=false;
	private  EncodeSpeedController timer=null;
	private boolean prepared=false;
	private int bitRate;
	/**
	 * Zero means the loop times frames as if at 25 frames per second.
	 */
	private final int frameRate;
	private final String outputPath;
    
     private DrawPadUpdateMode updateMode=DrawPadUpdateMode.AUTO_FLUSH;
	
	private volatile boolean running=false;
    /**
     * Counts rendered frames; the frame timestamp is derived from it, so timestamps do not follow
     * wall-clock time.
     */
    private  long frameIndex=0; 
    /**
     * Both queues are guarded by synchronizing on the list itself; the drawing thread drains them
     * each pass.
     */
    private  ArrayList<Layer> layersToRemove;
    private  ArrayList<Layer> layersToAdd;
    private   Object orderLock =new Object();
    private   Layer pendingBackLayer =null;
    private   Layer pendingFrontLayer =null;
    private   boolean removeAllPending = false;
    private   Object filterLock=new Object();
    /**
     * Zero means no filter change is pending.
     */
    private int pendingFilterMode=0; //1代表使用GPUimageFilter. 2 代表使用GPUimageFilterList; 
    private   Layer pendingFilterLayer=null;
    private   ArrayList<GPUImageFilter> pendingFilterList=null;
    private   GPUImageFilter pendingFilter=null;
    /**
     * Zero or negative means no time limit; otherwise the loop stops once the frame timestamp
     * reaches this many seconds.
     */
    private final int durationSeconds;
	
	public DrawPadBitmapRunnable(Context context,int vw,int vh,int durationSeconds,int frameRate,int bitRate,String dstPath) {
		super(context,vw,vh);
		this.layersToRemove=new ArrayList<Layer>();
		this.layersToAdd=new ArrayList<Layer>();
		 
     	 this.bitRate=bitRate;
		this.frameRate=frameRate;
		this.durationSeconds=durationSeconds;
		this.outputPath=dstPath;
		this.running=false;
	 	 
	}

	/**
	 * 用于和外部线程同步
	 */
	private void updateLayerIndexes() {
		// Blocks until the drawing thread calls signal(); the caller clears the flag first. The
		// loop handles spurious wakeups, and interrupts are swallowed so the caller keeps waiting.
		// Both startDrawPad and releaseDrawPad rely on this handshake.
		
		synchronized (signalLock) {
			while (signaled==false) {
			try {
				signalLock.wait();
			} catch (InterruptedException e) {
			}
			}
		}
	}

	   /**
	    * 写入一帧到编码器.
	    * @param pts
	    */
	    private void writeFrame(long pts){
			   
	    	   // pts arrives in nanoseconds (the frame time in microseconds times 1000); the
	    	   // encoder gets it as is, outputFrame gets it back in microseconds.
	    	   if(encoder!=null){
	    		    encoder.swapBuffers(pts);
	    	   }
	    	   outputFrame(pts/1000);
	    } 
    
	/**
	 * The flag is set before notify, so updateLayerIndexes returns even if it starts waiting after
	 * this call.
	 */
	private void signal() {
		synchronized (signalLock) {
			signaled=true;
			signalLock.notify();
		}
	}
	
	/**
	 * Runs on the drawing thread so that layer init and release happen where the render context is
	 * current. Removals run before additions, so a layer queued in the same pass as removeAllLayer
	 * survives.
	 */
	private void applyPendingChanges() {
		 
		synchronized (layersToRemove) {
			if (removeAllPending) {
				releaseLayers();
				layersToRemove.clear();
				removeAllPending = false;
			}
			if (layersToRemove.size() > 0) {
				// Walks backward so removing by index does not shift the entries still to visit.
				for (int i = layersToRemove.size() - 1; i >= 0; i--) {
					Layer l = layersToRemove.get(i);
					removeLayerInternal(l);
					l.release();
					layersToRemove.remove(i);
				}
				layersToRemove.clear();
			}
		}

		synchronized (layersToAdd) {
			if (layersToAdd.size() > 0) {
				for (int i = 0;i < layersToAdd.size(); i++) {
					Layer l= layersToAdd.get(i);
					l.init();
					addLayer(l);
				}
				layersToAdd.clear();
			}
		}

		synchronized (orderLock) {
			// A reorder request for a layer not yet in layers is not cleared and waits for a later
			// pass.
			if(pendingBackLayer!=null && layers.contains(pendingBackLayer)){
				 bringLayerToBack(pendingBackLayer);
				 pendingBackLayer=null;
			}
			if(pendingFrontLayer!=null && layers.contains(pendingFrontLayer)){
				 bringLayerToFront(pendingFrontLayer);
				 pendingFrontLayer=null;
			}
		}
		
		   synchronized (filterLock) {
	 	        // Only the latest request survives: a second switch call before the next pass
	 	        // overwrites the first.
	 	        if(pendingFilterMode>0 && pendingFilterLayer!=null){
	 	        	if(pendingFilterMode==1){
	 	        		pendingFilterLayer.switchFilter(pendingFilter);
	 	        	}else{
	 		        	pendingFilterLayer.switchFilterList(pendingFilterList);
	 	        	}
	 	        	pendingFilterLayer=null;
	 	        	pendingFilterMode=0;
	 	        	pendingFilterList=null;
	 	        	pendingFilter=null;
	 	        }
		   }

	}
	
	
	
	@Override
	public BitmapLayer addBitmapLayer(Bitmap bmp, GPUImageFilter filter) {
		
		 // The layer is only queued here; the drawing thread calls init on it in
		 // applyPendingChanges, and waitInit runs on the caller's thread before the layer is
		 // returned.
		 BitmapLayer layer=new  BitmapLayer(bmp, width, height, filter,this.updateMode);
		 synchronized (layersToAdd) {
			 layersToAdd.add(layer);
		 }
		 layer.waitInit();
		return layer;
	}

	@Override
	public CanvasLayer addCanvasLayer() {
		CanvasLayer layer=new CanvasLayer(width, height, null,this.updateMode);
		synchronized (layersToAdd) {
			layersToAdd.add(layer);
		}
		layer.waitInit();
		return layer;
	}

	@Override
	public DataLayer addDataLayer(int w, int h) {
		
		DataLayer layer=new DataLayer(w, h, width, height, null,this.updateMode);
		synchronized (layersToAdd) {
			layersToAdd.add(layer);
		}
		layer.waitInit();
		return layer;
	}

	public GifLayer addGifLayer(int resId) {
		GifLayer layer=new GifLayer( context, resId,width, height, null,this.updateMode);
		synchronized (layersToAdd) {
			layersToAdd.add(layer);
		}
		layer.waitInit();
		return layer;
	}

	public GifLayer addGifLayer(String path) {
		GifLayer layer=new GifLayer( path, width, height, null,this.updateMode);
		synchronized (layersToAdd) {
			layersToAdd.add(layer);
		}
		layer.waitInit();
		return layer;
	}

	public MVLayer addMVLayer(String path,String rgbPngPath) {
		MVLayer layer=new MVLayer( path, rgbPngPath, true, false, this.width, this.height, this.updateMode);
		synchronized (layersToAdd) {
			layersToAdd.add(layer);
		}
		layer.waitInit();
		return layer;
	}
	public MVLayer addMVLayer(String path,String rgbPngPath,boolean loop) {
		MVLayer layer=new MVLayer( path, rgbPngPath, true, loop, this.width, this.height, this.updateMode);
		synchronized (layersToAdd) {
			layersToAdd.add(layer);
		}
		layer.waitInit();
		return layer;
	}

	/**
	 * Only one layer per direction can be pending; a second call before the next pass replaces the
	 * first.
	 */
	public void bringToBack(Layer layer) {
	  synchronized (orderLock) {
		  this.pendingBackLayer=layer;
		}		
	}


	public void bringToFront(Layer layer) {
		synchronized (orderLock) {
			this.pendingFrontLayer=layer;
		}	
	}


	@Override
	protected final void drawLayers() {
	 
	  // With the no-encode renderer, every layer draws into its FBO before the main drawing pass.
	  if(renderer!=null){
		 for(Layer layer:layers){
				layer.drawFBO();
		  }
	   }
	 
	  for(Layer layer:layers){
		  layer.setPBOTexCood();
		  layer.draw();
		  layer.resetNormalTexCood();
	  }
	}

	public boolean isRunning() {
	 return this.running;
	}


	@Override
	public void release() {
		releaseDrawPad();
	}


	@Override
	public void releaseDrawPad() {
		
		// The flag is cleared first; if the thread is running, this waits for the signal the
		// thread sends after its cleanup.
		signaled=false;
		if(this.running){
		  setOutputEnabled(false);
          this.running=false;
          updateLayerIndexes();
		}
		this.running=false;
	}


	@Override
	public void removeAllLayer() {
		synchronized (layersToRemove) {
			removeAllPending = true;
		}		
	}


    /**
     * 从DrawPad中去除一个画笔
     */
	@Override
	public void removeLayer(Layer layer) {
		synchronized (layersToRemove) {
			layersToRemove.add(layer);
		}	
	}

	@Override
	public void run() {
 		try {
 			
			// Output is muted by releaseDrawPad while the loop finishes its last pass.
			timer=new EncodeSpeedController(); //时间同步.
			// 是否由程序自行调整宽高
			 if (checkDrawPadSize) { 
				width = AudioEncoder2.alignSize(width);
				height = AudioEncoder2.alignSize(height);
			    }
				
			 // A bit rate of 0 is replaced by a suggestion based on the pixel count.
			 if(checkBitRate || bitRate==0){
	        	 this.bitRate=AudioEncoder2.suggestBitRate(width * height, this.bitRate);
	         }
		
			if (disableEncode) {
				renderer = new DisabledEncodeRenderer();
				renderer.setSize(width, height);
				renderer.init();
			    encoder=null;
			} else {
				encoder = new VideoEncoder();
				encoder.create();
				// On failure, signal wakes startDrawPad with prepared still false, so it returns
				// false.
				if(encoder.prepare(width, height,this.bitRate,this.frameRate,outputPath)==false){
					encoder.release();
					encoder=null;
					signal();
					prepared=false;
					return;
				}
			    encoder.makeCurrent();
				encoder.start();
				renderer=null;
			} 
			 
			timer.start();
			prepared=true;
			running=true;
			// prepared and running are set before signal, so startDrawPad sees them as true when
			// it wakes.
			signal();
			
			AudioEncoder2.setViewportSize(width, height);
			AudioEncoder2.prepareDrawState();
			frameIndex=0;
			
			long currentTime=0;
			
			while (running) {
				applyPendingChanges();
				boolean isRefreshPause=recordPaused || refreshPaused;
				// While paused or empty the pass sleeps 2 ms; frameIndex does not advance, so
				// paused time adds nothing to timestamps. Pending changes are still applied, so
				// layers added meanwhile get initialized.
				if ((isRefreshPause || layers.size() == 0) ) {
					try {
						 Thread.sleep(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					 continue;
				}
				
				 // Each animated layer type advances its own content before drawing.
				 for(Layer layer:layers){
				      if(layer instanceof MVLayer){ 
				    	  ((MVLayer)layer).renderFrame();
				      }
				      if(layer instanceof GifLayer){ 
				    	  ((GifLayer)layer).updateFrame();
				      }
				      if(layer instanceof CanvasLayer){ 
				    	  ((CanvasLayer)layer).updateTexImage();
				      }
					}
				 
				  LayerShader.buildLayer(0, 0, 0, 0);
					synchronized (this) {
						if (encoder != null) {
							for (Layer layer:layers) {
								layer.drawFBO();
								layer.draw();
							}
						}
					}
				  LayerShader.destoryLayer();
				  // Example: at 30 fps, frame index 45 gives 45 * 1000000 / 30 = 1500000
				  // microseconds, which is 1.5 s.
				  if(frameRate!=0){
					  currentTime=(frameIndex*1000000)/frameRate;
				  }else{
					  currentTime=(frameIndex*1000000)/25; //默认25帧
				  }
				  frameIndex++;
				  for(Layer layer:layers){ 
					   layer.updateDrawPadPtsUs(currentTime);
				  }
					//写入编码器
				if(encoder!=null){
					encoder.drainEncoder(false);
				}
				if(timer!=null){
					// The controller gets nanoseconds; a negative result drops this frame from the
					// output.
					long writePts=timer.adjustPts(currentTime*1000);
					if(writePts>=0){
						writeFrame(writePts);
					}
				}else{
					writeFrame(currentTime*1000);
				}
                notifyThreadProgress(currentTime);  // 凡渲染一帧的进度都回调.
				notifyProgress(currentTime); //设置当前参数的显示时间戳
			 
                // Example: 10 seconds at 25 fps stops after frame index 250, whose timestamp is
                // exactly 10000000 microseconds.
                if(durationSeconds>0 && currentTime>=(durationSeconds*1000000L)){ //设定了时长限制,到达时间限制时(无论视频是否播放完毕),设置为false
                	 running=false;
                }
			}
			 
			// After the loop, the encoder is drained once more and one last frame is written with
			// the final timestamp.
			if (encoder != null) {
				encoder.drainEncoder(false);
			}
			writeFrame(currentTime*1000);
			  
			running=false;  
			  
			 
			// Requests still queued when the loop ends are released here, including added layers
			// that were never initialized.
			if (layersToRemove.size() > 0) {
				for (int i = layersToRemove.size() - 1; i >= 0; i--) {
					Layer l = layersToRemove.get(i);
					l.release();
					layersToRemove.remove(i);
				}
				layersToRemove.clear();
			}
 
			if (layersToAdd.size() > 0) {
				for (int i = layersToAdd.size() - 1; i >= 0; i--) {
					Layer l = layersToAdd.get(i);
					l.release();
					layersToAdd.remove(i);
				}
				layersToAdd.clear();
			}

			if (layers.size() > 0) {
				for (int i = layers.size() - 1; i >= 0; i--) {
					Layer l = layers.get(i);
					l.release();
					layers.remove(i);
				}
				layers.clear();
			}
  
			if (renderer != null) {
				renderer.release();
				renderer = null;
			}
			if (encoder != null) {
				encoder.release();
				encoder = null;
			}

			Log.i("lansosdk","DrawPadBitmapRunnable released" );
          
          
			notifyCompleted();  //合成完成
			// This wakes releaseDrawPad, which waits for it.
			signal();
			
		} catch (Exception e) {
					// On any exception everything is released and a waiting caller is woken, so
					// startDrawPad or releaseDrawPad does not stay blocked; the failure is
					// reported as status -101.
					running=false;
					releaseOnError();
					signal(); 
					e.printStackTrace();
					notifyStatus(-101);
					Log.e("lansosdk","DrawPad run is error!!!");
		}
		
	}

	private void releaseOnError() {
		try {
			for (Layer l : layers) {
				l.release();
			}
			layers.clear();
			for (Layer l : layersToAdd) {
				l.release();
			}
			layersToAdd.clear();
			if (renderer != null) {
				renderer.release();
				renderer = null;
			}
			if (encoder != null) {
				encoder.release();
				encoder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setDisableEncode(boolean disable){
		this.disableEncode=disable;
	}


	/**
	 * Both arguments are ignored, so layers keep the AUTO_FLUSH mode held in updateMode.
	 */
	@Override
	public void setUpdateMode(DrawPadUpdateMode updateMode,int targetFps) {
		//非auto类型的模式都是auto
		      
	}

	@Override
	public boolean startDrawPad() {
		// While already running, this starts nothing and returns the prepared value from the
		// earlier start.
		if(this.running==false){
			setOutputEnabled(true);
			signaled=false;
			new Thread(this).start();
			updateLayerIndexes();
		}
		return this.prepared;
	}


	@Override
	public boolean startDrawPad(boolean pause) {
		// Setting refreshPaused before the thread starts makes the loop idle from its first pass.
		this.refreshPaused=pause;
		return  startDrawPad(); 
	}


	@Override
	public void stopDrawPad() {
		releaseDrawPad();
	}


	public void switchFilterList(Layer layer, ArrayList<GPUImageFilter> filters) {

		synchronized (filterLock) {
			// A null layer leaves any earlier pending request unchanged.
			if(layer!=null){
			 this.pendingFilterLayer=layer;
			 this.pendingFilterMode=2;
			 this.pendingFilterList=filters;
			 this.pendingFilter=null;
			}
		}
		
	}


	public void switchFilterTo(Layer layer, GPUImageFilter filter) {
		synchronized (filterLock) {
			// A null layer leaves any earlier pending request unchanged; here mode 1 selects a
			// single filter.
			if(layer!=null){
			 this.pendingFilterLayer=layer;
			 this.pendingFilterMode=1;
			 this.pendingFilter=filter;
			 this.pendingFilterList=null;
			}
		}		
	}
	
}
