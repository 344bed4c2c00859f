/*
 * Runs a camera drawing pad on its own thread. run() builds an EGL context over the display
 * Surface and adds a camera layer, then loops: it applies queued layer changes, optionally encodes
 * a frame, and draws all layers to the preview. Public methods called from other threads do not
 * draw; they queue work in lists or single slots (add, remove, bring, switch), each guarded by its
 * own lock, and the loop drains that work on every pass. Recording is split into segments:
 * segmentStart unpauses recording, the loop then spawns an encoder-init thread, and segmentStop
 * sets segmentStopRequested, which makes the loop spawn a stop thread. Frame timestamps come from
 * the mic encoder, the external AudioLine, or a frame counter, in that order of preference, and
 * startDrawPad and releaseDrawPad block until run() signals that setup or teardown is done.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

/**
 * Run on Thread.
 * 
 * 带屏幕预览的相机DrawPad, 整个线程分2个部分：<br>
 * a) 不停的渲染到屏幕对应的Surface.<br>
 * b) 有条件的触发编码(用segment开头的一系列方法分段录制).<br> 
 * 
 * 要使用录制功能, 需要使用 {@link #setEncoderEnable(int, int, int, int, String)} 进行配置.
 */
public class DrawPadCameraRunnable extends DrawPad implements Runnable {
    
    /**
     * Created in run() and shared by the preview surface and the encoder window surface, so both
     * draw with the same GL objects; released when run() ends.
     */
    private EglCore eglCore;
    private EglWindowSurface previewSurface;  //预览的Surface
    
    /**
     * Must be supplied through setDisplaySurface before startDrawPad; run() fails at once, with
     * started false, while this is still null.
     */
    private Surface displaySurface = null;
  
    /**
     * Handshake between run() and the thread calling startDrawPad or releaseDrawPad: that caller
     * clears initDone, and signalStarted sets it and wakes the waiter.
     */
    private final Object waitLock = new Object();
    private volatile boolean initDone = false;
    
      
    /**
     * Wall-clock milliseconds of the first previewed frame; zero means the next preview pass
     * reports progress 0 and restarts this clock.
     */
    private long lastPreviewTime =0;
    private MediaEncoder encoder = null;		// 硬编码器.
    
    /**
     * Rebuilt for each segment in startEncoding, where it is reset and given encodeSpeed, so a
     * speed set between segments applies to the next one.
     */
    private EncodeSpeedController speedController=null;  // 变速用的.
    private float encodeSpeed =1.0f;
    
    /**
     * segmentLock guards segmentStopRequested, which segmentStop sets, the run loop reads to start
     * the stop thread, and stopEncoding clears; startEncoding refuses to start while it is set.
     */
    private Object segmentLock=new Object(); // 分段锁
    private boolean segmentStopRequested=false;  // 是否已请求停止当前分段
    
    private EglWindowSurface encoderSurface=null;  // 编码用的surface.
  
    private boolean recordMic=false; // 是否录制mic声音
    private AudioEncoder audioEncoder = null;   // 录制声音音频线程
    /**
     * Set up by setRecordExtraMp3 or setRecordExtraPcm; when present and the mic is off, its
     * timestamps drive the encoded frames.
     */
    private AudioLine audioLine = null;    // 外部pcm或mp3的音频
    private AudioMixer audioMixer=null; // 合并声音
  
    private boolean cameraFrontFacing=false;
    private GPUImageFilter cameraFilter =null;
    
    /**
     * Drives timestamps only when there is neither mic nor external audio; reset to zero at the
     * start of each segment.
     */
    private long frameCounter = 0;    //无音频时, 已送入编码器的帧数.
    /**
     * Volatile because releaseDrawPad and encodeFrame clear it while the run loop and the add
     * methods read it from other threads.
     */
    private volatile boolean 	running = false; 	// 持续标志位, 当flase是退出. 
    /**
     * Returned by startDrawPad; it becomes true only once the preview surface has prepared and the
     * camera layer has initialised.
     */
    private boolean started=false;  // init result.
    private String encodePath=null;     // 编码目的地的mp4的路径.
    
    /**
     * Handed to every layer created by the add methods below.
     */
    private DrawPadUpdateMode updateMode = DrawPadUpdateMode.AUTO_FLUSH;
   
    /**
     * Single slots: a second bringToBack or bringToFront call before the next loop pass replaces
     * the first.
     */
    private Object  bringLock=new Object();
    private Layer bringToBackLayer=null;
    private Layer bringToFrontLayer=null;
   
    private Object switchLock=new Object();
    private Layer switchLayer=null;   //SwitchFilter/SwitchList要操作的layer.
    /**
     * 0 means nothing is pending; processPendingLayers resets it to 0 after applying a switch.
     */
    private int switchType=0;  //1:switchFilter,2:switchFilterList
    private ArrayList switchFilterList=null;
    private GPUImageFilter switchFilter=null;
    
    private boolean fullScreen=false;	// set open camera to fullscreen .

    /**
     * 40 ms per tick equals 25 fps; setEncoderEnable recomputes it as 1000/fps with integer
     * division, so 30 fps gives 33 ms.
     */
    private long frameIntervalMs = 40; //默认25帧.
    
    /**
     * Set before the encoder-init thread starts, so the loop does not spawn a second one while
     * encoderSurface is still null.
     */
    boolean encoderThreadStarted=false;
    boolean segmentThreadStarted=false;
    private Timer frameTimer=null;  // 按帧间隔触发编码的timer;
    
    /**
     * Set by segmentStart and cleared only after a frame is actually encoded; read under frameLock
     * in updateEncoding.
     */
    boolean cameraFrameReady=false;    // 为true时编码下一帧.
    Object frameLock = new Object();  //线程锁，用于cameraFrameReady.
    
    // 当前编码帧的时间戳和上一帧的时间戳.
    private long presentationTimeUs=0;
    /**
     * Starts at -1 so a first frame stamped 0 passes the strictly-increasing check in encodeFrame.
     */
    private long lastPresentationTimeUs = -1;
    
    private Thread  segmentStopThread; // 停止"切片录制线程";
    private Thread  encoderInitThread;     // 初始化编码器线程
    /**
     * Filled by stopEncoding from audioLine.stop() and cleared by segmentStart, so it describes
     * the last finished segment.
     */
    private String audioRecordPath;  //返回给后台, 主要是录制的mic的aac声音; 或者是外部pcm音频格式的aac路径.

    /**
     * Written and read under the removeLayers monitor; acted on after the individual removals of
     * the same pass.
     */
    private boolean removeAllPending=false;  // 是否请求删除所有图层
    private int encodeWidth;
    private int encodeHeight;
    private int encodeBitrateBase;
    private int encodeFps;
    private CameraLayer cameraLayer;
    private boolean encoderEnabled;
    /**
     * Both queues are filled from caller threads under their own monitors and drained by
     * processPendingLayers on the render thread.
     */
    private ArrayList<Layer> removeLayers = new ArrayList<>();
    private ArrayList<Layer> addLayers = new ArrayList<>();

	/**
	 * @param context
	 * @param width
	 * @param height
	 */
	public DrawPadCameraRunnable(Context context,int width,int height) {
        super(context,width,height);
    }
	
    /**
     * 根据isEncoder来判定当前渲染是渲染到编码器上, 还是渲染到屏幕上;<br> 
     * @param isEncoder true渲染到编码器, false渲染到屏幕.
     */
    @SuppressWarnings("unchecked")
    private void renderLayers(boolean isEncoder)
    {
        // Each layer is told its target before draw, so the same list is drawn once into the
        // encoder surface and once into the preview.
        synchronized (this) {
            for (Layer layer : layers) {
                if(isEncoder){
                 	layer.setDrawToEncoder();
                }else{
                	layer.setDrawToPreview();
                }
                layer.draw();
            }
        }
    }
    /**
     * 启动编码器
     * @param defaultBitrate
     * @return
     */
    private boolean startEncoder(int defaultBitrate)
    {
    	// Returns false both when no encoder object exists and when setupVideo throws; the
    	// exception is logged, not rethrown.
    	boolean ret=false;
    	if(encoder!=null){
			try {
                encoder.setupVideo(encodeWidth, encodeHeight, defaultBitrate, encodeFps,encodePath);
                ret=true;
            } catch (Exception e) {
                Log.e("lansosdk",e.toString());
                ret=false;
            }
    	}
    	return ret;
		
    }
    
    /**
     * 让各图层先绘制到各自的FBO.
     */
    @SuppressWarnings("unchecked")
	private void updateLayerIndexes()
    {
        // Runs before renderLayers in the preview pass, so every layer's FBO holds its content
        // before the layers are composed.
        synchronized (this) {
            for (Layer layer : layers) {
            	layer.drawFBO();
            }
        }
    }
	/**
	 * 开始编码.
	 * @return
	 *true表示开始编码成功,false表示失败.
	 */
	final boolean startEncoding() {
		boolean ret = false;
       
      		// Encoding needs valid settings from setEncoderEnable, no existing encoder and no
      		// pending segment stop; otherwise status -102 is reported. Every exit path calls
      		// signalStarted.
      		if(encoderEnabled && encoder==null && !segmentStopRequested){
      			  
      						speedController=new EncodeSpeedController();
      						
	            	              encoder = new MediaEncoder();
	                              // If setup fails at the configured bitrate, it is retried once
	                              // at 75% of it, e.g. 4,000,000 becomes 3,000,000 bps.
	                              boolean isOK = startEncoder(encodeBitrateBase);
	                              if(!isOK){
									int temp =(int) (0.75f*encodeBitrateBase);
									    isOK = startEncoder(temp);
	                              }
	                              // On failure the encoder and speed controller are dropped and
	                              // recordPaused is set, so updateEncoding does not try again
	                              // until a segment is started anew.
	                              if(isOK==false){
	                     					encoder=null;
	                     					notifyStatus(-102);
	                  						encoder=null;
	                  						speedController=null;
	                 						recordPaused=true;
	                 						
	                 						signalStarted();
	                 						ret=false;
	                              }
        					    	  
	                  			   else{
	                	                // Wraps the encoder's input Surface in the shared eglCore,
	                	                // so the layers can be drawn straight into the encoder.
	                	                encoderSurface = new EglWindowSurface(eglCore, encoder.getInputSurface(), false);  
	                	                            	                
	                					if (encoderSurface.prepare()) {
	                						recordPaused = false;
	                						// Per-segment reset: timestamps restart from zero and
	                						// lastPresentationTimeUs goes back to -1, so the first
	                						// frame of the new segment is accepted.
	                						frameCounter = 0;

	                                        presentationTimeUs =0;
	                                        lastPresentationTimeUs =-1;
	                                        
	                                        /** 初始化变速类 */
	                                        speedController.reset();
	                                        speedController.setSpeed(encodeSpeed);
	                                        
	                                        // Fires FrameTickTask every frameIntervalMs starting
	                                        // immediately; stopEncoding cancels it.
	                                        frameTimer=new Timer();
	                                        frameTimer.schedule(new FrameTickTask(this), 0, frameIntervalMs); 
	                					    
	                                       //如果设置了录制mic, 则启动AudioEncoder, 录制mic并写入到合成的mp4中;
	                                       //否则如果有外部音频, 则准备AudioLine, 有混音时一并启动混音.
	                                      if(recordMic){
	                           				// Mic audio at 44100 Hz, 2 channels and 128000 bps
	                           				// goes into the same MediaEncoder; the AudioEncoder is
	                           				// only created here, and encodeFrame starts it on the
	                           				// first encoded frame.
	                           				encoder.setupAudio(44100, 2, 128000);  
	                           				audioEncoder=new AudioEncoder(false);
	            							audioEncoder.setMediaEncoder(encoder);
	                                       }else{
	                                    	   if(audioLine!=null){
	                                    		                             	   
	                               			// External audio is only prepared here; encodeFrame
	                               			// starts it on the first encoded frame, which also
	                               			// resets the timestamps to zero.
	                               			audioLine.prepare();
	                               			if(audioMixer!=null){
	                               				audioMixer.start();
	                               			}
	                                       }
	                                       }  // end of not record mic
	                                        
	                                      encoder.start();//开始编码.因为上面有混音库的准备,所以这个操作放在后面.
	                                      
	                                      signalStarted();
	                    					ret=true;
	                                      } else {
	            							Log.e("lansosdk", "create encoder surface error .!!!");
	            							encoderSurface = null;
	            							notifyStatus(-102);
	            							signalStarted();
	            							ret=false;
	            						}
	                			   }
            	                	                
                            }else{
                            	Log.w("lansosdk", "encoder start is error, may be param error or encoder is running");
                            	notifyStatus(-102);
                            	signalStarted();
                            	ret=false;
                            }
       
        return ret;
	}


	
	 /**
	  * Blocks until the segment stop thread ends, so a new segment or a teardown does not overlap
	  * the stop of the previous one; if interrupted, the thread reference is kept.
	  */
	 private void joinSegmentThread(){
     	if(segmentThreadStarted && segmentStopThread!=null){
     		           	  try {
     						segmentStopThread.join();
     						segmentStopThread=null;
     					} catch (InterruptedException e) {
     						e.printStackTrace();
     					}
     		           }
     }
	/**
	 * 停止编码, 释放音频和编码器相关的资源.<br>
	 */
	final void stopEncoding() {
		
		// Teardown order: audio sources first, then the timer so no more ticks arrive, then the
		// encoder and its surface.
		if(audioEncoder!=null){
			audioEncoder.stop();
			audioEncoder.release();
			audioEncoder=null;
		}
		
		if(audioLine!=null){
		   // The path returned by stop() is kept for getAudioRecordPath.
		   audioRecordPath=audioLine.stop();
		   audioLine.release(); //release掉pcm类
		   audioLine=null;
		}
		
		if(audioMixer!=null){
			audioMixer.release();
			audioMixer=null;
		}
		
		if(frameTimer!=null){
			frameTimer.cancel();
			frameTimer=null;
		}
		if (encoder != null) {
			encoder.release();
		     encoder=null;
		}
		if(encoderSurface!=null){
			encoderSurface.release();
			encoderSurface = null;
		}
		
		// Clearing the request lets startEncoding build the next segment's encoder.
		segmentStopRequested=false;
	}

    
     
private void updateEncoding(){
	
	//开启编码  &  非暂停状态录制状态.
	if(encoderEnabled && recordPaused==false){
		/*
		 *没有编码surface, 且初始化线程没有运行, 则启动初始化线程.
		 */
			  if(encoderSurface==null  && encoderThreadStarted==false){
				 // The flag is set before the thread starts, so later passes do not spawn another
				 // init thread while encoderSurface is still null.
				 encoderThreadStarted=true;
				 encoderInitThread=new Thread(new EncoderInitTask(this));
				 encoderInitThread.start();
			  }

			  // Holding frameLock keeps encodeFrame from running while segmentStop stops and
			  // releases the mic encoder.
			  synchronized (frameLock) {
		    	  
					// A frame is encoded only when one is flagged and preview refresh is not
					// paused; if the camera is not ready yet, the flag stays set and the next pass
					// tries again.
					if(cameraFrameReady && refreshPaused==false ){
					    if(cameraLayer!=null && cameraLayer.isCameraReady())
					    {
					    	 encodeFrame();
					    	 cameraFrameReady=false;
					    }

					    // outputFrame runs on every flagged pass while the pad is running, even
					    // one where the camera was not ready, with the current timestamp divided
					    // by 1000.
					    if(running){
					    	outputFrame(presentationTimeUs/1000);
				     }
					
				}//cameraFrameReady
		    	  
		      }//synchronized
		  
	}else{ // 没有编码, 或者编码停止.
		
		// When recording is off, only a running, unpaused mic encoder is paused; external audio is
		// left as it is.
		if(encoderSurface!=null && audioEncoder!=null && audioEncoder.paused==false){
			audioEncoder.pause();
		}
	}
}



@SuppressWarnings("unchecked")
private void processPendingLayers()
{    //所有的enqueue操作,都是Queue操作, 不影响运行时异步;
	// Removals walk the queue backwards so removing by index never shifts entries not yet visited;
	// each layer is detached from the pad before it is released.
	synchronized (removeLayers){
		for(int i=removeLayers.size()-1; i>=0; i--){
		  Layer layer=removeLayers.get(i);
		  removeLayerInternal(layer);
		  layer.release();
		  removeLayers.remove(i);
	    } // end 	    of removes.
		removeLayers.clear();
		
		if(removeAllPending)
		{
			releaseLayers();
			removeAllPending=false;
		}
	}
	
   // init() runs here on the render thread, where the preview EGL context is current; the add
   // methods queue a layer and then block in waitInit.
   synchronized (addLayers) {   
	if(addLayers.size()>0){
	  int size=addLayers.size();
	  for(int i=0;i<size;i++){
		   Layer  layer=addLayers.get(i);
		   layer.init();
		   addLayer(layer);
	      }
	  addLayers.clear();
	 } //for end.
   }
	
    
	// Pending moves are applied back first, then front, and each slot is cleared so the move
	// happens once.
	synchronized (bringLock) {	
		
		if(bringToBackLayer!=null){
			bringLayerToBack(bringToBackLayer);
			bringToBackLayer=null;
		}
		if(bringToFrontLayer!=null){
			bringLayerToFront(bringToFrontLayer);
			bringToFrontLayer=null;
		}
	}// end of synchronized
	
	 // switchType 1 applies one filter, any other positive value applies the list; all switch
	 // slots are then cleared.
	 synchronized (switchLock) {
			if(switchLayer!=null && switchType>0){

				if(switchType==1){
				  switchLayer.switchFilter(switchFilter);
				}else{
					switchLayer.switchFilterList(switchFilterList);
				}
				
				switchType=0;
				switchLayer=null;
				switchFilterList=null;
				switchFilter=null;
			}
	} //end of synchornized
    
	
	 // Each layer refreshes its texture data once per call, before the next drawing step.
	 synchronized (this) {
			for (Layer layer : layers) {
	    	   layer.isAvailable();
	    	   layer.updateTexImage(); //更新数据  
			}
		}
}


@SuppressWarnings("unchecked")
private void releaseAllLayers(){
	
	
	
	// Runs after the loop has stopped; it also releases layers that were queued for adding but
	// never added, walking each list from the end.
	if(addLayers.size()>0){
		
		int size=addLayers.size();
		for(int i=size-1;i>=0; i--){ //
			Layer  layer=addLayers.get(i);
			layer.release();
			addLayers.remove(i);
		}
		addLayers.clear();
	}
	
	if(removeLayers.size()>0){
		
		int size=removeLayers.size();
		
		for(int i=size-1;i>=0; i--){
			
			Layer  layer=removeLayers.get(i);
			layer.release();
			removeLayers.remove(i);
		}
		removeLayers.clear();
	}
	
	if(layers.size()>0){
		
		int size=layers.size();
		
		for(int i=size-1;i>=0; i--){
			Layer  layer=layers.get(i);
			layer.release();
			layers.remove(i);
		}
		layers.clear();
	}
}

/**
 * 计算当前帧的时间戳, 把所有图层渲染到编码器的surface上, 然后恢复到预览surface.
 */
@SuppressWarnings("unchecked")
private void encodeFrame() {
	
	// Without an encoder surface, control falls through to the drop log at the end.
	if(encoderSurface!=null){
		 
		 // With the mic: the first frame starts the audio encoder at timestamp 0, a paused encoder
		 // is resumed, and otherwise the stamp is the nanoseconds since audio start plus
		 // frameOffset times one 1024-sample frame; e.g. 100 ms elapsed with frameOffset 2 gives
		 // 100,000,000 + 46,439,912.
		 if(audioEncoder!=null){
			 if(audioEncoder.isStarted()==false){
				 audioEncoder.start();
				 presentationTimeUs=0;
			 }else if(audioEncoder.paused){
				 audioEncoder.resume();
			 }else{
				 // 每个音频帧为1024个采样(44100Hz), 约23.22ms.
				 presentationTimeUs = (long)(System.nanoTime()-audioEncoder.startTimeNs+2.3219956E7f*audioEncoder.frameOffset) ;
			 }
		 }else{
			 // With external audio: the first frame starts it and resets both timestamps;
			 // afterwards the stamp comes from the line's current PTS.
			 if(audioLine != null){
				  if(audioLine.isRecording()==false){ //音频还没开始, 则开启并把时间戳置为0.
					     audioLine.start(); //开启.
					     lastPresentationTimeUs = -1;
					     presentationTimeUs=0;
				  }else{
					     presentationTimeUs =audioLine.getCurrentPTS();
					     
					     if(audioMixer!=null){
					    	// Once the mixer is no longer mixing, the whole run loop ends, which
					    	// finalises the encoder and tears the pad down.
					    	if(audioMixer.isMixing()==false) running=false;
					     }
				   }
			  }else{   //没有音频, 按帧数计算时间戳.
				     // With no audio, frames are spaced evenly, falling back to 25 fps when
				     // encodeFps is not positive; frame 3 at 25 fps gives 3*1000000/25 = 120,000,
				     // times 1000 = 120,000,000, and the /1000 below passes 120,000 to the
				     // callbacks.
				     if(encodeFps <=0){
					     presentationTimeUs = (frameCounter  * 1000000 / 25) *1000;
					 }else{
					     presentationTimeUs = (frameCounter  * 1000000 / encodeFps) * 1000;
					 }
				     frameCounter++;
				}
		 	}
		
		// Stamps must strictly increase; a stamp equal to or older than the last is dropped with
		// the log below, as happens on the resume branch above, which keeps the previous value.
		if(presentationTimeUs > lastPresentationTimeUs){
			
			// Rendering switches to the encoder surface and the encoder's size before the layers
			// are drawn.
			encoderSurface.makeCurrent();
			
			 DrawPadUtils.setupViewport(encodeWidth, encodeHeight);	
			 
			 for (Layer layer : layers) {
				   layer.updateDrawPadPtsUs(presentationTimeUs/1000);
				}

			//1:create FBO and set texture size
			 LayerShader.buildLayer(0.0f, 0, 0.0f, 0.0f);
			
			renderLayers(true);
			
			 LayerShader.destoryLayer();
			 
			 
			 notifyThreadProgress(presentationTimeUs/1000);
			 
			 notifyProgress(presentationTimeUs/1000);
			 
			 // Output already produced by the encoder is drained before this frame is submitted.
			 encoder.drainEncoder(false);
		     // The last stamp is updated even when the speed controller then skips this frame.
		     lastPresentationTimeUs=presentationTimeUs;
		     
		     if(speedController!=null){  // speed, 需要重新setPTS
    			 // A negative adjusted stamp means the controller drops this frame: it was
    			 // rendered but is never swapped into the encoder.
    			 long temp=speedController.adjustPts(presentationTimeUs);
				if(temp>=0){
				  encoderSurface.setPresentationTime(temp);
				  encoderSurface.swapBuffers();
				}
			 }else{
			     encoderSurface.setPresentationTime(presentationTimeUs);
			     encoderSurface.swapBuffers();
			 }
		     
			 // Restores the preview surface and its viewport so the rest of the loop draws to the
			 // screen again.
			 previewSurface.makeCurrent();  // 恢复到预览的surface
			 DrawPadUtils.setupViewport(width, height);
			 return;
		 }
	}
	Log.e("lansosdk", "encoder error; drop this frame!! current TimeStamp (NS):"+presentationTimeUs +" last :"+lastPresentationTimeUs);
	
}


	
	
	
	
	 /** 进入阻塞模式, 等待signalStarted()唤醒. */
	private final void awaitStarted() {
	       // The caller clears the flag before the run thread can signal, so an early
	       // signalStarted() is not lost. startDrawPad waits here for init, and releaseDrawPad
	       // waits here for the end of run().
	       synchronized (waitLock) {
	          // The loop guards against spurious wake-ups; an interrupt is swallowed and the wait
	          // goes on.
	          while (!initDone) {
	              try {
	               	  waitLock.wait();
	              } catch (InterruptedException ie) { }
	          }
	      }
	  }
	
	/**
	 * 唤醒, 上面的方法同步一次锁
	 */
	final void signalStarted() {
		// notify wakes only one waiting thread.
		synchronized (waitLock)
		{
			initDone = true;
			waitLock.notify();
		}
	}

	/**
	 * 动态添加一个图片bitmap图层.
	 * 
	 * @param bitmap  支持android.graphics.bitmap支持的所有格式图片
	 * @param filter 如果不需要滤镜, 则传null.
	 * @return BitmapLayer
	 */
	@Override
	public BitmapLayer addBitmapLayer(Bitmap bitmap,GPUImageFilter filter)
	{
			// Unlike addCanvasLayer there is no running check; the layer is queued and the call
			// then blocks in waitInit.
			BitmapLayer layer =new BitmapLayer(bitmap,width,height,filter,updateMode);
			
			 synchronized (addLayers) {
				 addLayers.add(layer);
		     }
			layer.waitInit();    //挂起等待
		return layer;
	}
	
	/**
	 * 添加一个Canvas图层.
	 * @return 如果返回空, 说明当前没有处于运行状态.
	 */
	@Override
	public CanvasLayer addCanvasLayer()
	{
		CanvasLayer layer =null;
		// Returns null without queuing anything when the pad is not running.
		if(running){
			layer =new CanvasLayer(width,height,null,updateMode);
			synchronized (addLayers) {
				addLayers.add(layer);
			}
			layer.waitInit();    //挂起等待
		}else{
			Log.e("lansosdk","DrawPad is not running . add ViewLayer error!");
		}
		return layer;
	}
	
	   /** is experimental , <br>
	     * 这个图层的本质是给容器添加一个android原生View. 注意:如果UI中的View刷新频率很高, 则此方式有可能影响性能!!!
	     * @return 如果返回空, 说明当前没有处于运行状态.
	     */
	    public ViewLayer addViewLayer()
	    {
	    	ViewLayer layer =null;
	    	if(running){
	    		layer =new ViewLayer(width,height,null,updateMode); 
	    		 synchronized (addLayers) {
		        	addLayers.add(layer);
	            }
	 		    layer.waitInit();    //挂起等待
  	    	}else{
	    		Log.e("lansosdk","DrawPad is not running . add ViewLayer error!");
	    	}
	    	return layer;
	    }
	    
	    /** is experimental , <br>
	     * 这个图层的本质是添加并播放YUV格式数据.
	     * 
	     * @param width  本图层对应YUV数据的宽度. 
	     * @param height 本图层对应YUV数据的高度.
	     * 
	     * @return 如果返回空, 说明当前没有处于运行状态.
	     */
	    public YUVLayer addYUVLayer(int width,int height)
	    {
	    	YUVLayer layer =null;
	    	if(running){
		    	// The first size is the YUV data size; the pad size is passed separately.
		    	layer = new YUVLayer(context,width,height,this.width,this.height,null,updateMode);
	    		synchronized (addLayers) {
		   			addLayers.add(layer);
	            }
	    		layer.waitInit();    //挂起等待
  	    	}else{
	    		Log.e("lansosdk","DrawPad is not running . add YUVLayer error!");
	    	}
	    	return layer;
	    }
	   
	   /** is experimental , <br>
		 * add VideoLayer.
		 * @param startTime  start time
		 * @param endTimeMs  end time
		 * @param filter  set the filter to this layer, or null.
		 * @return VideoLayer 
		 */
		public VideoLayer addVideoLayer(int startTime, int endTimeMs,GPUImageFilter filter )
		{
			// No running check here; the layer is queued, then the call waits.
			VideoLayer layer =new VideoLayer(context,null,null,startTime,endTimeMs,width, height,filter,updateMode);
			 synchronized (addLayers) {
				addLayers.add(layer);
		      }
			layer.waitInit();    //挂起等待
		   
			return layer;
		}

		/** is experimental , <br>
		 * 支持GIF图层.
		 * 
		 *  @param rawId add gif rawId which is R.raw.xxx
		 *  @return 
		 *  success is GifLayer.class
		 *  fail is null.
		 *  */
		public GifLayer addGifLayer(int rawId)
		{
			GifLayer layer =null;
			
			if(running){
			    layer =new GifLayer(context,rawId,this.width, this.height,null,updateMode);
			    
			    synchronized (addLayers) {
					addLayers.add(layer);
		        }
				layer.waitInit();    //挂起等待
			 	
			}else{
	    		Log.e("lansosdk","add gifPath error!");
	    	}
			return layer;
		}
		
		/** is experimental , <br>
		 * 支持GIF图层.
		 * 
		 *  @param path add gif path which is sdcard path.
		 *  @return 
		 *  success is GifLayer.class
		 *  fail is null.
		 *  */
		public GifLayer addGifLayer(String path)
		{
			GifLayer layer =null;
			
			if(running){
			    layer =new GifLayer(path, this.width, this.height,null,updateMode);
			    
			    synchronized (addLayers) {
					addLayers.add(layer);
		        }
				layer.waitInit();    //挂起等待
			 	
			}else{
	    		Log.e("lansosdk","add gifPath error!");
	    	}
			return layer;
		}

		/**
		 * 添加MV图层.
		 * @param colorPath
		 * @param maskPath
		 * @return 如果返回空, 说明当前没有处于运行状态.
		 */
		public MVLayer addMVLayer(String colorPath,String maskPath)
		{
			MVLayer layer =null;
			
			if(running){
			    layer =new MVLayer(colorPath,maskPath,false,false,this.width, this.height,updateMode);
			    
			    synchronized (addLayers) {
					addLayers.add(layer);
		        }
				layer.waitInit();    //挂起等待
			}else{
	    		Log.e("lansosdk","add MVLayer error!");
	    	}
			return layer;
		}
		
/**
 * 添加一个自定义的图层.
 * @param layer
 * @return
 */
public boolean addCustemLayer(Layer layer)
{
	
         // Always returns true; the layer is queued like the built-in types and the call waits in
         // waitInit.
         synchronized (addLayers) {
			addLayers.add(layer);
      }
	   layer.waitInit();    //挂起等待
  
	   return true;
}


/**
* 添加一个画图用的图层.
* @param width 设置内存画布的自定义宽度.
* @param height 设置内存画布的自定义高度.
*/
@Override
public DataLayer addDataLayer(int width,int height)
{
	// width and height set the in-memory canvas; the pad size is passed separately.
	DataLayer layer =new DataLayer(width,height,this.width,this.height,null,updateMode);
    synchronized (addLayers) {
		addLayers.add(layer);
    }
	layer.waitInit();    //挂起等待
    
 	return layer;
}

        public  void changeLayerLayPosition(Layer layer,int pos){}

        public void bringToBack(Layer layer){
         	// Only records the request; processPendingLayers moves the layer on the next pass.
         	synchronized (bringLock) {
        		bringToBackLayer=layer;
        	}  
        }
        
        /**
         * Current layer last Layer 
         * @param layer
         */
        public void bringToFront(Layer layer){
        	synchronized (bringLock) {
        		bringToFrontLayer=layer;
        	}  
        }

        public void swapTwoLayerPosition(Layer layer1,Layer layer2){
        }
  	   /**
  	     * remove the specify layer.
  	     */
  	  @Override
  	  public void removeLayer(Layer layer){
		   if(layer!=null){
 		      // A null layer is ignored; otherwise the layer is marked at once, while its detach
 		      // and release happen later on the render thread.
 		      layer.setWillRelease();  
 		      synchronized (removeLayers) {
 		    	 removeLayers.add(layer);
			  }
		   }
  	 }
   

   /**
    * remove all layers for drawpad
    */
	@Override
	public void removeAllLayer(){
  		  synchronized (removeLayers) {
            	// Only sets the flag; all layers are released on the next pass, after any
            	// individual removals.
            	removeAllPending=true;
		  }
	}  

	/**
	 * Adjust the encoding speed of H264 hard codec. The default is 1 times; <br>
	 * 
	 * @param speed encoding speed
	 */
	public void adjustEncodeSpeed(float speed) {
		// Applies at once to a segment being encoded and is stored for later segments.
		if(speedController!=null)
			speedController.setSpeed(speed);
		
		encodeSpeed =speed;
	}
	
    /**
     * 设置录制时的外部音频, 使用此接口, 你必须确定此文件有音频.<br>
     * @return 文件有音频时返回true.
     */
    public boolean setRecordExtraMp3(String inPath){
    	
        boolean ret=false;
      
        // External mp3 audio replaces mic recording, and any previous external line and mixer are
        // released first.
        if(recordMic){
           recordMic=false;
        }
        
    	if(audioLine!=null){
    		 audioLine.release();
        	 audioLine=null;
		}
    	if(audioMixer!=null){
    		 audioMixer.release();
    		 audioMixer=null;
		}
    	
        BoxMediaInfo info =new BoxMediaInfo(inPath,false);  
        // Audio setup happens only when the file probes successfully and has an audio track; the
        // line takes the file's channels, sample rate and bitrate. On false, the earlier external
        // audio is already gone.
        if(info.prepare() && info.isHaveAudio()){
        	Log.i("lansosdk", "info :"+info.toString());
           
        	 audioLine=new AudioLine(info.aChannels,info.aSampleRate,info.aBitRate);
        	 audioMixer=new AudioMixer(inPath, audioLine);  
        	 
            ret=true;
        }
    	return ret;
    }
  
    
    public  AudioLine getAudioLine(){
    	return audioLine;
    }
    
    /** Set the recording audio source as external pcm data, <br>
     *    
     * @param enable
     * @param audioChannelCount
     * @param audioSampleRate
     * @param audioMaxInputSize
     */
    public void setRecordExtraPcm(boolean enable,int audioChannelCount,int audioSampleRate,int audioMaxInputSize){
       
    	// enable=false changes nothing; a previous mixer is released only when a previous line
    	// existed.
    	if(enable){
	    	if(recordMic){
	    		  recordMic=false;
	    	}
	    	if(audioLine!=null){
		    		 audioLine.release();
		    		 audioLine=null;
		    		 if(audioMixer!=null){
		    			 audioMixer.release();
		    			 audioMixer=null;
		    		 }
	    	}
	    	 audioLine =new AudioLine( audioChannelCount,audioSampleRate,audioMaxInputSize);
    	}
    }
    
    /**
     * is record mic channel audio
     * @param isRecord
     */
    public void setRecordMic(boolean isRecord)
    {
    	recordMic=isRecord;
    	
    	// Turning the mic on drops any external audio; turning it off does not bring that audio
    	// back.
    	if(recordMic){
    		if(audioLine!=null){
		   		 audioLine.release();
		      	 audioLine=null;
		      	 if(audioMixer!=null){
		      		 audioMixer.release();
		      		 audioMixer=null;
		      	 }
    	    }
    	}
    }
    
    /**
     * Not used.
     * @param mode
     * @param fps
     */
    @Override
    public void setUpdateMode(DrawPadUpdateMode mode,int fps) {
    	
    	Log.e("lansosdk","setUpdateMode is not use");
    }
    
    /**
     * start runnable thread
     * 
     * @return
     *true means create DrawPad success , false  create DrawPad fail.
     */
    @Override
    public boolean startDrawPad()
    {
       // If the pad is already running, this returns the stored result. initDone is cleared before
       // the thread starts, so its signal cannot be missed, and the call then blocks until run()
       // signals.
       if(!running){
       		setOutputEnabled(true);
    	  
    	    initDone=false;
    	    new Thread(this).start();//运行在runnable模式
    	    awaitStarted();
       }
	  return started;
    }
    
    @Override
    public boolean startDrawPad(boolean renderAutoPaused){
    	// Preloads refreshPaused; while it is true, the loop neither draws the preview nor encodes
    	// frames.
    	refreshPaused=renderAutoPaused;
	    return startDrawPad();
    }
    
    /**
     * stop runnable thread.
     */
    @Override
    public void stopDrawPad()
    {
    	 releaseDrawPad();
    }
    
    /**
     * release pad
     */
    @Override
    public void release(){
    	releaseDrawPad();  
    }
    
    @Override
    public void releaseDrawPad(){
       // initDone is cleared before running goes false, so the wait below ends only at the signal
       // run() sends after its teardown; the segment stop thread is joined first.
       if(running){  
    	  initDone=false;
    	  running=false;// 标志程序运行或者退出的标志位. 内部会依据这个关键字进行结束外部循环.
		  setOutputEnabled(false);
		  joinSegmentThread();
  		  pauseRecordDrawPad();
		  pauseRefreshDrawPad();
		  
		  awaitStarted();    //阻塞式等待指定runnable结束.
       }
       
       busy=false;
       running=false;
    }
	
    
    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
    	if(running){
    		running=false;
    	}
    	running=false;
    }
    /** Is runnable active 
     * */
	public boolean isRunning() {
	
		return running; 
	}
	
	public float getTouchX(float input){
		return input;
	}
	
	public float getTouchY(float input){
		return input;
	}
	
	
	/**
     * 切换图层的滤镜.
	 * @param inputFilter  新的滤镜
	 *  @return true  layer不为空
     *         false layer为空
	 */
	public boolean switchFilterTo(Layer layer,GPUImageFilter inputFilter)
	{
		// A null layer returns false and queues nothing; otherwise any pending switch, including a
		// filter list, is replaced.
		boolean  ret=true;
		
		synchronized (switchLock) {
			if(layer!=null){
			   switchLayer=layer;
			   switchFilter=inputFilter;
			   switchType=1;
			}else{
				ret=false;
			}
		}  
		return ret;
	}
	
	/**
	 * 切换图层的滤镜列表.
	 * @param filterList
	 */
	 public void  switchFilterList(Layer layer,ArrayList filterList)
	 {
		// A null layer is ignored silently; otherwise this replaces any pending switch.
		synchronized (switchLock) {
			if(layer!=null){
				switchLayer=layer;
		        switchFilterList=filterList;
		        switchType=2;
			}
		}
	 }
	 
	 
	@SuppressWarnings("unchecked")
	@Override
	protected final void drawLayers()
	{
		 // Each layer draws with its PBO texture coordinates, which are then restored to normal.
		 for (Layer layer : layers) {
	    	   layer.setPBOTexCood();  //设置纹理坐标
	    	   layer.draw();
	    	   layer.resetNormalTexCood();
		  }
	}
	
	
	
	public CameraLayer  getCameraLayer(){
		return cameraLayer;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		
		try{
			
		// Every early failure path calls signalStarted so startDrawPad stops waiting and returns
		// started.
		if(displaySurface==null)
		{
		    Log.e("lansosdk", "surface error.");
		    started=false;
		    signalStarted();
			return;		
		}
		
		eglCore = new EglCore(null, 1);
		previewSurface = new EglWindowSurface(eglCore, displaySurface, false);
		// started reflects whether the preview window surface could be prepared.
		started=previewSurface.prepare();
		if(started==false){
			 if(eglCore!=null){
		    	eglCore.release();
		    	eglCore=null;
		    }
			signalStarted();
			
			return;
		}
		
		// A layer set through setExtCameraLayer is reused; otherwise one is built from
		// setCameraParam values, always in AUTO_FLUSH mode.
		if(cameraLayer==null){
		 	cameraLayer=new CameraLayer(context,cameraFrontFacing, this.width, this.height,cameraFilter,DrawPadUpdateMode.AUTO_FLUSH);
		}
	    // fullScreen from setFullScreen is applied here.
	    cameraLayer.setFacing(encodeFps,fullScreen); 
	
		frameCounter=0;
			
	    
		// The preview surface is made current before any layer init, so GL objects created there
		// belong to eglCore.
		previewSurface.makeCurrent();
		DrawPadUtils.setupViewport(this.width, this.height);
		DrawPadUtils.prepareGL();
		
		try {
			cameraLayer.init();
		} catch (Exception e) {
			if(eglCore!=null){
		    	eglCore.release();
		    	eglCore=null;
		    }
		    if(cameraLayer!=null){
		    	 cameraLayer.release();
		    	 cameraLayer=null;
		    }
			started=false;
			Log.i("lansosdk"," is start Success  error");
			signalStarted();
			return;
		}
		
		this.addLayer(cameraLayer);
		
		// running is set before the signal, so once startDrawPad returns, the add methods that
		// check running accept layers.
		running = true;
		signalStarted();
		
		LayerShader.init();
		while (running){  //running为假时, 标示退出。
			
			// Each layer runs its own queued tasks before pending pad operations are applied.
			for (Layer layer : layers) {
		    	  layer.runTask();
		    }
			// Pending operations are applied both before and after drawing, so queued work lands
			// within the same pass and waiting callers are released sooner.
			processPendingLayers();
			
			synchronized (segmentLock) {
				// The stop thread is started only once per request, guarded by
				// segmentThreadStarted.
				if(segmentStopRequested && segmentThreadStarted==false){
					segmentThreadStarted=true;
					segmentStopThread=new Thread(new SegmentStopTask(this));
					segmentStopThread.start();
				}
			}
			
			updateEncoding();
			
			// surface display
			if(previewSurface!=null  && refreshPaused==false ){  
												
				previewSurface.makeCurrent();
				DrawPadUtils.setupViewport(this.width, this.height);

				//1
				LayerShader.buildLayer(0.0f, 0, 0.0f,0.0f);
				updateLayerIndexes();
				
				 // The first frame reports 0; later ones report elapsed milliseconds times 1000,
				 // e.g. 40 ms gives 40,000.
				 if(lastPreviewTime==0){
					 notifyPreviewProgress(0);
					 lastPreviewTime=System.currentTimeMillis();
				 }else{
					 
					 notifyPreviewProgress((System.currentTimeMillis() - lastPreviewTime)*1000);
				 }
				//2
				renderLayers(false);
			
				LayerShader.destoryLayer();
				
				// The snapshot is taken after the layers are drawn and before the buffer swap.
				if(snapShotPending){
				     captureSnapShot();
			    }
				
				//3
				 previewSurface.setPresentationTime(presentationTimeUs);
				 previewSurface.swapBuffers();

			}
			
			processPendingLayers();
			
			try {
				// The 1 ms sleep yields the CPU between passes.
				Thread.sleep(1); //延时1ms
			} catch (Exception e) {
			}
		}
		
		// Remaining encoder output is drained before stopEncoding releases the encoder.
		if(encoder!=null){
			encoder.drainEncoder(false);
		}
		LayerShader.release();

		running=false;
		
		stopEncoding();
		releaseAllLayers();
		super.release();

		if(previewSurface!=null){
			previewSurface.release();
			previewSurface = null;
		}
		
		if(eglCore!=null){
			eglCore.release();
			eglCore=null;
		}
		
		displaySurface=null;
		encoderEnabled = false;
		cameraLayer=null;
		
		// This signal releases releaseDrawPad, which waits in awaitStarted; notifyCompleted
		// follows once teardown is done.
		signalStarted();
		notifyCompleted();
		
		}catch(Exception e){
			// The same teardown is attempted on any error, with failures during it ignored;
			// waiters are still released and status -101 is reported.
			running=false;
			try{
				stopEncoding();
				releaseAllLayers();
				super.release();
				if(previewSurface!=null){
					previewSurface.release();
					previewSurface = null;
				}
				if(eglCore!=null){
					eglCore.release();
					eglCore=null;
				}
			}catch(Exception ignored){
			}
			cameraLayer=null;
			signalStarted();
			e.printStackTrace();
			notifyStatus(-101);
			Log.e("lansosdk", "DrawPad run is error!!!");
		}
	}
	
	
	
	public String getAudioRecordPath(){
    	return audioRecordPath;
    }
    
    public void resetPreviewTime(){
   	 // Makes the next preview pass report progress 0 and restart timing from then.
   	 lastPreviewTime =0;
    }
   
    
    /**
     * 分步录制, 开启一小段录制段视频.<br>
     */
    public void segmentStart(){
    	
        // Waits for the previous segment's stop to finish; every segment gets a fresh output path.
        joinSegmentThread();
        
	    encodePath=FilePaths.newVideoPath();

        audioRecordPath=null;
        
        // Recording is unpaused only when no encoder or surface is left from an earlier segment;
        // otherwise only the path and audio path are reset.
        if(encoder==null && encoderSurface==null)
        {
            synchronized (segmentLock) {
 	    	 recordPaused=false;  //开始录制.
			}
	        cameraFrameReady=true;
        }

    }
    
    /**
     * 分步录制, 停止一小段录制段视频.<br>
     * 编码器在另一个线程中停止, 因此本方法返回很快.<br>
     * 
     * @return 当前段的mp4路径, 没有在编码时返回null.
     * 
     */
    public String segmentStop(){
    	String ret=null;
    	
        //等待初始化编码器的线程结束
    	if(encoderThreadStarted && encoderInitThread!=null){
    		// Joining the init thread first ensures the encoder state checked below is settled.
    		try {
				encoderInitThread.join();
				encoderInitThread=null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	recordPaused = true;
    	
    	// Returns null when nothing was encoding. Only the mic encoder is stopped here, under
    	// frameLock; the encoder and its surface are left for the thread the run loop starts once
    	// segmentStopRequested is set.
    	if(encoder!=null && encoderSurface!=null){
    					
    			synchronized (frameLock) {
    			if(audioEncoder!=null){
    
    				audioEncoder.stop();
    				audioEncoder.release();
    				audioEncoder=null;
    			}
    			}
    			
    			synchronized (segmentLock) {
            	   segmentStopRequested=true;    // 停止
				}
    			
    			ret= encodePath; 
    	}
    	
    	return ret;
    }
    
    /**
     * 设置编码参数. 所有参数都大于0时才开启编码.<br>
     * @param videoWidth   录制mp4的宽度: Recording mp4 width
     * @param videoHeight  录制mp4的高度. Recording mp4 height
     * @param videoBitrate 录制mp4的比特率: Recording video bitRate
     * @param videoFps  设置编码的fps.
     * @param path MP4路径.设置编码后的的MP4路径. Set the encoded MP4 path.
     *
     */
    public void setEncoderEnable(int videoWidth,int videoHeight,int videoBitrate,int videoFps,String path){
 
    	this.encodePath=path;
     	
        this.encodeWidth=videoWidth;
        this.encodeHeight=videoHeight;
        this.encodeBitrateBase=videoBitrate;
        this.encodeFps = videoFps;
      	
    	// Encoding is enabled only when all four numbers are positive; the path is not checked.
    	if(encodeWidth >0 && encodeHeight>0 && encodeBitrateBase>0 && encodeFps>0){
    		encoderEnabled = true;
    		frameIntervalMs = 1000/encodeFps;
    	}else{
    		encoderEnabled = false;
    		Log.w("lansosdk","set encoder enable error. may be some param is error.");
    	}
    }
    
    
    public void setDisplaySurface(View view,Surface displaySurface){
    	this.displaySurface=displaySurface;
    }
    
    public void setExtCameraLayer(CameraLayer lyer){
    	cameraLayer=lyer;
    }
    
    public void setCameraParam(boolean isFront,GPUImageFilter filter, boolean fullscreen){
    	// Read by run() only when no camera layer was supplied through setExtCameraLayer.
    	cameraFrontFacing = isFront;
    	cameraFilter = filter;
    }
    
    /**
     *  @param isFull  true is full drawPad.
     */
    public void setFullScreen(boolean isFull)
    {
    	 // Passed to the camera layer's setFacing when run() starts.
    	 fullScreen=isFull;
    }

}
