/*
 * Shows a video as an animated, colour-adjustable rectangle on a drawpad, uploading each frame
 * into one reused GL texture. Frames come from one of two sources chosen in the constructor. With
 * a VideoDecoder2, decodeFrame fills frameBuffer and renderFrame paces uploads against the
 * drawpad's own timestamp, optionally decoding ahead on a single worker thread. With a
 * VideoEncoder2, isAvailable polls FrameData and paces uploads against System.nanoTime. init sets
 * the projection, takes the first polled frame and releases waitInit; draw then renders the
 * current texture, and release stops the worker before freeing GL and media objects.
 */
package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.View;

import java.nio.IntBuffer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

public class  MVLayer extends Layer{
	private static final String LOG_TAG = LanSoEditorBox.TAG;
	
	private ColorAdjuster colorAdjuster=null;
	
	private String sourcePath ,outputPath;
	private boolean preDecode=true;//是否预先解码下一帧
	private final Drawable2d shapeSpec = new Drawable2d(Drawable2dPrefab.RECTANGLE);
	/**
	 * -1 means no texture yet: createTexture allocates on -1, and draw skips drawing until an id
	 * is stored.
	 */
	private int textureId=-1;
    
	private boolean useDecoder=true;

	private VideoDecoder2 decoder=null;
	private VideoEncoder2 encoder=null;

	/**
	 * Applied when the source ends: LOOP restarts it, INVISIBLE hides the layer, and any other
	 * mode sets endReached, which stops further frame updates.
	 */
	private MVLayerENDMode endMode=MVLayerENDMode.LOOP;
	
	/**
	 * Filled in init as an orthographic projection in pad pixels, with the origin at the
	 * bottom-left.
	 */
	private float[] mvpMatrix = new float[16];
	
	/**
	 * One int per pixel, sized in the constructor, for example 1280x720 gives 921600 ints; the
	 * decoder writes into its backing array and createTexture uploads it as RGBA.
	 */
	private IntBuffer frameBuffer=null;

	private boolean playEnabled=true;
    
     
	/**
	 * usingDecoder picks the frame source, and preDecode is honoured only with the decoder. If
	 * probing the file fails, no source is created and the width and height are never set, so init
	 * skips its setup.
	 */
	public MVLayer(String videoPath, String transPath ,boolean usingDecoder, boolean preDecode,int padWidth, int padHeight, DrawPadUpdateMode drawMode) {
		super(padWidth, padHeight, null, drawMode);

		this.sourcePath=videoPath;
		this.outputPath=this.sourcePath;
		
		this.useDecoder=usingDecoder;
		
		if(this.useDecoder){
			this.preDecode=preDecode;
		}else{
			this.preDecode=false;
		}
		
		this.mAnimation=new TransformAnimation(shapeSpec);
		
		BoxMediaInfo info=new BoxMediaInfo(this.sourcePath,false);
		if(info.prepare()){
			this.layerWidth=info.vWidth;
			this.layerHeight=info.vHeight;
			// Truncating cast: 25 fps gives 40000 µs and 30 fps gives 33333 µs; renderFrame uses
			// this to cap the gap between two uploads.
			frameIntervalUs=(long)(1*1000000.0f/info.vFrameRate);
			
			if(this.useDecoder){
				this.decoder=new VideoDecoder2(this.outputPath,transPath);
				frameBuffer=IntBuffer.allocate(this.layerWidth * this.layerHeight);
				if(this.preDecode){
					// Queues the first decode on the worker so a frame can be ready before the
					// first render.
					scheduleFrame();
				}
			}else{
				this.encoder=new VideoEncoder2(this.outputPath,transPath,this.layerWidth,this.layerHeight);
				// Started here so frames may already be queued when init polls the first one.
				this.encoder.start();
			}
		}else{
			Log.e(LOG_TAG,"source video path  is error. please check video infomation!! file info:"+info.toString());
		}
	}
	/**
	 * 自动选择软解码
	 * @param videoPath
	 * @param transPath
	 * @param enablePlay
	 * @param padWidth
	 * @param padHeight
	 * @param drawMode
	 */
	public MVLayer(String videoPath, String transPath ,boolean enablePlay,int padWidth, int padHeight, final DrawPadUpdateMode drawMode) {
		super(padWidth, padHeight, null, drawMode);

		this.sourcePath=videoPath;
		this.outputPath=this.sourcePath;
		this.useDecoder=false;
		this.preDecode=false;
		this.playEnabled=enablePlay;
		
		this.mAnimation=new TransformAnimation(shapeSpec);
		
		BoxMediaInfo info=new BoxMediaInfo(this.sourcePath,false);
		if(info.prepare()){
			this.layerWidth=info.vWidth;
			this.layerHeight=info.vHeight;
			frameIntervalUs=(long)(1*1000000.0f/info.vFrameRate);
			if(this.useDecoder){
				this.decoder=new VideoDecoder2(this.outputPath,transPath);
				this.frameBuffer=IntBuffer.allocate(this.layerWidth * this.layerHeight);
				if(this.preDecode){
					scheduleFrame();
				}
		
			}else{
				this.encoder=new VideoEncoder2(this.outputPath,transPath,this.layerWidth,this.layerHeight);
				this.encoder.start();
			}
		}else{
			Log.e(LOG_TAG,"source video path  is error. please check video infomation!! file info:"+info.toString());
		}
	}
	
    /**
     * On -1 it generates a texture with linear filtering and edge clamping and allocates it with
     * glTexImage2D; otherwise it overwrites the existing texture with glTexSubImage2D, which needs
     * the same width and height as the first upload. It needs a current GL context and returns the
     * id in both cases.
     */
    private static int createTexture(IntBuffer data, int width, int height,int texture) {
        int[] tex = new int[1];

        if (texture == -1) {
            GLES20.glGenTextures(1, tex, 0);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, tex[0]);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height,
                    0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, data);
        } else {
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, texture);
            GLES20.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, width, height,
                    GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, data);
            tex[0] = texture;
        }
        return tex[0];
    }

    /**
     * A single thread, so two decodes never run at once.
     */
    private ScheduledThreadPoolExecutor scheduler=new ScheduledThreadPoolExecutor(1);
    
    private FrameTask frameTask = new FrameTask(this);
    /**
     * Set while a decode is queued; it keeps scheduleFrame from queueing a second one and keeps
     * renderFrame from uploading.
     */
    boolean frameScheduled;
    private ScheduledFuture renderFuture;
    /**
     * Removes any stale queued task, then schedules the task with no delay; the guard allows at
     * most one pending decode.
     */
    private void scheduleFrame() {
        if (!frameScheduled) {
        	scheduler.remove(frameTask);
            frameScheduled = true;
            renderFuture=scheduler.schedule(frameTask, 0, TimeUnit.MILLISECONDS);
            
        }
    }
	/**
	 * Reads the next frame into frameBuffer and stores its pts in nextPts. At the end of the
	 * stream, LOOP seeks to 0 and reads the first frame right away, so nextPts keeps a usable
	 * frame.
	 */
	final void decodeFrame(){
		if(decoder!=null){
			this.nextPts = decoder.readFrame(frameBuffer.array());
			if (decoder.isEnd()) {
				if(this.endMode==MVLayerENDMode.LOOP){
					this.nextPts = decoder.seekAndReadFrame(frameBuffer.array(),0);
				}else if(this.endMode==MVLayerENDMode.INVISIBLE){
					setVisibility(View.INVISIBLE);
				}else{//stop,
					endReached = true;	
				}
			}
		}
	}
	
	
	@Override
	protected void draw() {
		if(this.playEnabled && (!isWillRelease()) && (this.textureId!=-1)){
			if(isDrawToPreview()){
				if(this.canDrawPreview()){
					this.mAnimation.drawAdjusted(this.colorAdjuster,this.mvpMatrix, this.textureId);	
				}
			}else{
				if(this.canDrawEncode()){
					this.mAnimation.drawAdjusted(this.colorAdjuster,this.mvpMatrix, this.textureId);	
				}
			}
		}else{
			Log.e(LOG_TAG, "mvlayer  draw error. id:"+this.textureId);
		}
	}
	@Override
	protected boolean isAvailable() {
		if(this.willRelease==false  && ( !endReached) && isDisplay()){
			if( this.pendingPts==-1 && this.encoder!=null ){
				
				FrameData framedata=encoder.pollFrame();
				if(framedata!=null){
					if(framedata.endOfStream){//是结尾的frame
						// Polls the next frame at once and sets startNanos to 0, so pacing
						// re-bases on the first frame of the new loop instead of waiting a whole
						// clip length.
						if(this.endMode==MVLayerENDMode.LOOP){
								
							  FrameData loopFrame=this.encoder.pollFrame();
							  if(loopFrame!=null){
								  loopCount++ ;
								  pendingBuffer=loopFrame.buffer;
								  this.pendingPts=loopFrame.ptsUs;
							  }
							  
							  startNanos = 0;
							  resetPending=false;
								
						}else if(this.endMode==MVLayerENDMode.INVISIBLE){
								setVisibility(View.INVISIBLE);
						}else{//stop,
							endReached = true;	
						}
					}else{
						pendingBuffer=framedata.buffer;
						this.pendingPts=framedata.ptsUs;
					}
				}else{
					Log.w(LOG_TAG, "MV layer  decode slowly. replace previous frame !");
				}
			}
				
			if( this.pendingPts>=0){

				// Sent once, before the playEnabled check, so listeners hear of the first frame
				// even when playback is off.
				if(firstFrame){
					sendOnLayerAvailableMessage();
					firstFrame = false;
				}
				if(this.playEnabled){//只有设置可以播放,才可以更新. 
					long pts = this.pendingPts;
					boolean update = false;
					// The first frame is uploaded at once and fixes the mapping: startNanos is the
					// wall time in µs and ptsBase is that frame's pts.
					if (startNanos == 0) {
						startNanos = System.nanoTime() / 1000;
						ptsBase = pts;
						update = true;
					} else {
						
						long pausePtsUs=0;
						long adjuestPts=0;//调整后的pts;
						if(pausePtsUs != 0)
						   adjuestPts=0;
						else
						   adjuestPts=pts-ptsBase;
						
						if (adjuestPts < 0) {
							adjuestPts = 0;
						}else if(adjuestPts != 0){
							
							// Gaps over 10 s are treated as 5 s, so a pts jump does not freeze the
							// layer.
							if(adjuestPts > 10000000){//10秒:如果解码的帧差距大于10秒则重置.
								adjuestPts = 5000000;//回退5秒
							}
						}
						
						long adjuestedPts = startNanos + adjuestPts;
						long nowUs = System.nanoTime() / 1000;
						
						// Uploads once the wall clock is within 100 µs of the due time. Example:
						// ptsBase 0, startNanos 1000000, pts 40000 gives a due time of 1040000; at
						// 1039950 it uploads and the bases become 1040000 and 40000.
						if (nowUs < adjuestedPts - 100) {
							update = false;
						} else {
							// Advancing both bases by the played delta measures the next frame
							// from this one, so timing error does not build up.
							startNanos += adjuestPts;//减小误差
							ptsBase += adjuestPts;
							update = true;
						}
					}
					if (update) {
						this.textureId = createTexture(pendingBuffer, this.layerWidth, this.layerHeight, this.textureId);
						// Clearing the pending frame lets the next call poll a new one.
						pendingPts=-1;
						pendingBuffer=null;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Decoder path, paced by drawpadCurrentPtsUs rather than the wall clock. Without a ready frame
	 * it either queues a decode on the worker or decodes inline. The first frame uploads at once;
	 * later the delta is clamped to 0 below, 5 s above 10 s, and one frame interval above
	 * interval+5000 µs.
	 */
	protected final void renderFrame() {
		if(this.endReached==false  && (isDisplay())){

			if (this.nextPts == -1) {
				if(preDecode)
					scheduleFrame();
				else{
					decodeFrame();
					frameScheduled=false;
				}
			}
			if (this.nextPts >= 0){
				final long pts = this.nextPts;
				boolean update = false;
				
				if(lastDrawPts==-1){
					lastDrawPts = drawpadCurrentPtsUs;
					update=true;
				}
				else{
					long adjuestPts = pts -ptsBase;
					if(adjuestPts<0) adjuestPts=0;
					else{
						if(adjuestPts!=0){
							if(adjuestPts>10000000){//10秒:如果解码的帧差距大于10秒则重置.
								adjuestPts = 5000000;//回退5秒
							}else if(adjuestPts>frameIntervalUs+5000){
								adjuestPts = frameIntervalUs;
							}
						}
					}
					
					final long adjuestedPts = lastDrawPts + adjuestPts;//下一次递交的时间戳.

					// Example: interval 40000, lastDrawPts 100000, delta 40000: at a drawpad time
					// of 140001 it uploads; at 140000 the 1000 µs tolerance below lets it upload
					// too.
					if (drawpadCurrentPtsUs> adjuestedPts) {//超前了
						lastDrawPts=drawpadCurrentPtsUs;

						ptsBase += adjuestPts;

						update = true;
					}else{
						if(Math.abs(adjuestPts-(drawpadCurrentPtsUs-lastDrawPts))<1000){//微秒
							lastDrawPts=drawpadCurrentPtsUs;
							ptsBase += adjuestPts;
							update = true;
						}else{
							update=false;
						}
					}
				}
				// No upload while a decode is queued, since that decode may still be writing
				// frameBuffer.
				if (update && (!frameScheduled)) {
					this.textureId = createTexture(this.frameBuffer, this.layerWidth, this.layerHeight, this.textureId);
				    if (firstFrame) {
					  sendOnLayerAvailableMessage();
					  firstFrame = false;
				     }
				    // -1 makes the next call decode a new frame.
				    nextPts = -1;//需要重新解码
				}
			}
		}
	}

	@Override
	protected void release() {
		super.release();
		
		if(this.colorAdjuster!=null){
			this.colorAdjuster.release();
			this.colorAdjuster=null;
		}
		
		if(this.renderFuture!=null){
			this.renderFuture.cancel(false);
			this.renderFuture=null;
		}
		scheduler.shutdown();
		try {
			scheduler.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if(this.textureId!=-1){
			GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
			this.textureId=-1;
		}
		
		if(this.encoder!=null){
			this.encoder.release();
			this.encoder=null;
		}
		if(this.decoder!=null){
			this.decoder.release();
			this.decoder=null;
		}
	}

	@Override
	protected boolean getFrameAvailable() {
		return true;
	}

	@Override
	protected boolean awaitFrameAvailable() {
		return true;
	}
	@Override
	protected void updateTexImage() {
	}
	@Override
	protected void runTask() {
	}

	@Override
	public void setScale(float scale) {
		 if(this.mAnimation!=null){
	     	 float w=layerWidth*scale;
	     	 float h=layerHeight*scale;
	     	 this.mAnimation.setSize(w,h);
	     }
	}
	@Override
	public void setScale(float w,float h) {
		 if(this.mAnimation!=null){
	     	 float w1=layerWidth*w;
	     	 float h1=layerHeight*h;
	     	 this.mAnimation.setSize(w1,h1);
	     }
	}
	
	 /**
	  * The percent is turned into a factor, so 50 gives 0.5. It has no effect before init creates
	  * colorAdjuster or after release clears it.
	  */
	 public void setGreenPercent(int percent) {
		if(this.colorAdjuster!=null){
			this.colorAdjuster.setGreen(percent/100.0f);
		}
	}

	public void setRedPercent(int percent){
		if(this.colorAdjuster!=null){
			this.colorAdjuster.setRed(percent/100.0f);
		}
	}
	public void setBluePercent(int percent){
		if(this.colorAdjuster!=null){
			this.colorAdjuster.setBlue(percent/100.0f);
		}
	}
	public void setAlphaPercent(int percent){
		if(this.colorAdjuster!=null){
			this.colorAdjuster.setAlpha(percent/100.0f);
		}
	}

	
	@Override
	protected void drawFBO() {
		
	}

	@Override
	protected int init() {
		super.init();

		if(this.layerWidth>0 && this.layerHeight>0){
			this.colorAdjuster=new ColorAdjuster();
			this.mAnimation.setColor(0.9f,0.1f,0.1f);
			
			if(this.encoder!=null){
				FrameData framedata=encoder.pollFrame();
				if(framedata!=null){
					loopCount++ ;
					pendingBuffer=framedata.buffer;
			    	this.pendingPts=framedata.ptsUs;
				}
			}
			if(this.padWidth>0 && this.padHeight>0 && this.padSizeSet==false)
			{
				int w=this.padWidth;
		        int h=this.padHeight;
		        Matrix.orthoM(this.mvpMatrix, 0,  0,w, 
		                0,h, -1, 1); 
		        
		        this.mAnimation.setColor(0.9f,0.1f,0.1f);
		    	this.mAnimation.setSize(this.layerWidth,this.layerHeight);
		    	this.mAnimation.setPosition(this.padWidth/2.0f, this.padHeight/2.0f);
	     	
		    	this.padSizeSet=true;
			}
		}
		
		inited();
		synchronized (initLock) {
            ready = true;
            initLock.notify();
        }
		return 0;
    }

	@Override
	protected boolean isWillRelease() {
		return willRelease;
	}

	
	/**
	 * Also clears endReached, so a stopped layer updates again under the new mode.
	 */
	public void setEndMode(MVLayerENDMode mode) {
		synchronized (this) {
			this.endMode = mode;
			if(this.encoder!=null){
				this.encoder.setEndMode(this.endMode);
			}
			endReached = false;
		}
	}
	/**
	 * 设置播放时,开始播放.
	 */
	public void setPlayEnable(){
		this.playEnabled=true;
	} 
	
	@Override
	protected void setWillRelease() {
		synchronized (this) {
		 willRelease = true;
		}
	}
	/**
	 * Pts of the last uploaded frame; both pacing paths measure deltas from it.
	 */
	private long ptsBase=0;
	private long startNanos=0;//单位微妙.
	
	private boolean resetPending;
	private boolean firstFrame = true;
	private IntBuffer pendingBuffer=null;
	/**
	 * -1 means no polled frame is waiting for upload.
	 */
	private long pendingPts=-1;
	
	private int loopCount=0;
    private boolean endReached=false;
	private boolean willRelease=false;
	
	private long  nextPts=-1;//当前帧的时间戳.
	/**
	 * -1 until the first decoder-path upload.
	 */
	private long  lastDrawPts=-1;//最后一次输入给特效的时间戳.

	private long frameIntervalUs=0;
	private boolean padSizeSet=false;
	private final Object initLock = new Object();
	private volatile boolean ready = false;

	@Override
	protected boolean waitInit() {
		synchronized (initLock) {
            while (!ready) {
                try {
                    initLock.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
            return ready;
        }
	}
	
}
