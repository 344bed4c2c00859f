/*
 * Composes a video offline on its own thread. It decodes a main video into a layer and draws every
 * layer each time that layer yields a new frame, then encodes the result, optionally muxing in
 * audio that an AudioPad mixed separately. Caller threads never draw: they queue layer additions,
 * removals, reorders and filter switches under locks, and the render thread applies them in
 * applyPendingChanges after each loop pass. startDrawPad starts the thread and blocks in
 * updateLayerIndexes until run calls notifyFrame, after setup or on early failure; release and
 * releaseDrawPad clear running and block the same way until run finishes. addSubAudio must precede
 * startDrawPad, because run decides there whether to encode into a temporary file for a later
 * merge.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

/**
 * 继承DrawPad,用来生成音频视频的base类
 * 
 * 用于离线视频合成.
 */
public class DrawPadVideoRunnable extends DrawPad implements Runnable {
	/**
	 * Built inside run; the render loop ends when its decoder ends, and only its polled timestamps
	 * set mainVideoPtsUs and trigger a frame.
	 */
	private VideoLayer mainVideoLayer; // 主视频图层
	/**
	 * Filled in run from the codec size, with width and height swapped for 90 or 270 degree
	 * rotation on API 21 and later.
	 */
	private int videoWidth;
	private int videoHeight;
	private final String videoPath;
	private final String outputPath;

	/**
	 * Both temporary paths are only used when an AudioPad exists; they are merged into outputPath
	 * and then deleted.
	 */
	private String tempVideoPath = null;
	private String tempAudioPath = null;
	private static final String logTag = LanSoEditorBox.TAG;


	/**
	 * The removal flag and list are guarded by synchronizing on removedLayers itself, and
	 * additions by synchronizing on addedLayers.
	 */
	private boolean removeAllPending; // 增加移除所有图层
	private ArrayList removedLayers; // 需要在OpenGL线程中移除的图层
	private ArrayList addedLayers; // 外部请求增加的图层.

	/**
	 * Only set by the FileParameter constructor; when non-null and startTimeMs is 0, run builds
	 * the main layer from it.
	 */
	private FileParameter fileParameter;

	/*--用来等待合成线程--*/
	private final Object frameLock = new Object();
	/**
	 * Handshake flag: notifyFrame sets it on the render thread and updateLayerIndexes consumes it
	 * on the waiting thread.
	 */
	private volatile boolean frameReady = false;
	/**
	 * 0 makes run replace it with DrawPadUtils.suggestBitRate for the output size.
	 */
	private int bitRate = 0;
	private VideoEncoder encoder;
	/**
	 * Overwritten in run with the main video's frame rate; only used for timestamps when
	 * useMainVideoPts is false.
	 */
	private float frameRate = 25;
	private GPUImageFilter filter = null; // 滤镜, 在构建时赋值.
	/**
	 * The third constructor stores its startUs argument here; run passes startTimeMs * 1000 to the
	 * main VideoLayer when it is above 0.
	 */
	private long startTimeMs = 0;
	/**
	 * Read once in run: true creates a DisabledEncodeRenderer and leaves encoder null, so
	 * drawAndEncodeFrame skips its draw pass.
	 */
	private boolean encodeDisabled = false;
	/**
	 * Returned by startDrawPad; it is set true once setup completes and false on any setup failure
	 * or exception.
	 */
	private boolean encodeSucceeded = false;
	private DisabledEncodeRenderer disabledEncoder;
	/**
	 * Created in run; it remaps each frame's timestamp, and a negative result drops that frame
	 * from output.
	 */
	private EncodeSpeedController encodeSpeedController = null;
	/**
	 * Kept so the speed can be applied when startEncoding starts the controller later.
	 */
	private float encodeSpeed = 1.0f; // 速度比例.
	/**
	 * Created lazily by the first addSubAudio call.
	 */
	private AudioPad audioPad = null; // 离线合成,用来支持多声音的方案

	/**
	 * Guards the reorder requests; each slot holds one request that is cleared after it is
	 * applied.
	 */
	private Object layerLock = new Object();
	private Layer bringToBackLayer = null;
	private Layer bringToFrontLayer = null;
	private LayerPositionChange pendingLayerPosition = null;

	private Object filterLock = new Object();
	/**
	 * pendingFilterMode 1 applies pendingFilter, 2 applies filterList, and 0 means no switch is
	 * pending.
	 */
	private int pendingFilterMode = 0; // 0为不切换滤镜. 1为filter;2为filterlist.
	private Layer filterTargetLayer = null;
	private ArrayList filterList = null;
	private GPUImageFilter pendingFilter = null;

	/**
	 * Volatile because caller threads read it while the render thread writes it.
	 */
	private volatile boolean running = false;
	/**
	 * Every constructor sets this true, so the main video's timestamps drive frame timing by
	 * default.
	 */
	private boolean useMainVideoPts = false; // 是否使用主视频的时间戳
	private BoxMediaInfo mediaInfo; // 传递进来的第一个视频的信息.

	/**
	 * Stays -1 until the main layer delivers its first frame.
	 */
	private long mainVideoPtsUs = -1;

	/**
	 * Set when the main layer produced a new timestamp in this pass; only then are layers drawn
	 * and a frame encoded.
	 */
	private boolean hasNewFrame = false;

	/**
	 * Passed to each layer as it is created, so setUpdateMode only affects layers made afterwards.
	 */
	private DrawPadUpdateMode updateMode = DrawPadUpdateMode.ALL_VIDEO_READY;

	/*--统计一共合成了多少帧了--*/
	private long frameCount = 0;

	/**
	 * Decides per main-video timestamp whether a frame should be drawn, letting drawAndEncodeFrame
	 * skip some.
	 */
	private FrameSync frameSync = new FrameSync(logTag);

	/**
	 * Takes the path from the FileParameter and keeps the parameter so run can build the main
	 * layer from it.
	 */
	public DrawPadVideoRunnable(Context ctx, FileParameter par, int w, int h, int bitRate, GPUImageFilter mkfilter,
			String path) {
		super(ctx, w, h);
		videoPath=par.path;

		removedLayers = new ArrayList();
		addedLayers = new ArrayList();
		fileParameter = par;

		filter = mkfilter;

		this.bitRate = bitRate;
		outputPath = path;
		startTimeMs = 0;
		useMainVideoPts = true;

		// The media info is probed here, before the thread starts, so that addSubAudio and run can
		// read duration, rotation and audio presence.
		mediaInfo = new BoxMediaInfo(videoPath,false);
		mediaInfo.prepare();
	}

	/**
	 * 创建一个DrawPadVideo
	 * 
	 * @param ctx 上下文
	 * @param path 视频路径,作为主时间轴视频
	 * @param outw 输出的宽度
	 * @param outh  输出的高度
	 * @param bitrate 输出的比特率
	 * @param filter 视频转码的滤镜,在绘制一帧视频时用到.
	 * @param dstPath 输出的路径
	 */
	public DrawPadVideoRunnable(Context ctx, String path, int outw, int outh, int bitrate, GPUImageFilter filter,
			String dstPath) {
		super(ctx, outw, outh);
		videoPath = path;
		removedLayers = new ArrayList();
		addedLayers = new ArrayList();

		this.filter = filter;
		filterList = null;
		bitRate = bitrate;
		outputPath = dstPath;
		useMainVideoPts = true;

		mediaInfo = new BoxMediaInfo(videoPath,false);
		mediaInfo.prepare();
	}


	public DrawPadVideoRunnable(Context ctx, String path, long startUs, int outw, int outh,
			int bitrate, GPUImageFilter filter,
			String dstPath)
	{
		super(ctx, outw, outh);
		videoPath = path;

		removedLayers = new ArrayList();
		addedLayers = new ArrayList();

		this.filter = filter;
		bitRate = bitrate;
		outputPath = dstPath;
		startTimeMs = startUs;
		useMainVideoPts = true;

		mediaInfo = new BoxMediaInfo(videoPath,false);
		mediaInfo.prepare();
	}

	/**
	 * Blocks the caller until notifyFrame signals, then resets the flag so the next wait blocks
	 * again; the while loop guards against spurious wakeups, and interrupts are swallowed so
	 * waiting continues.
	 */
	private void updateLayerIndexes() {
		synchronized (frameLock) {
			while (!frameReady) {
				try {
					frameLock.wait();
				} catch (InterruptedException ignored) {
				}
			}
			frameReady=false;
		}
	}
	/**
	 * The encoder gets nanoseconds and outputFrame gets microseconds, for example 40,000,000 ns
	 * becomes 40,000 us.
	 */
	private void renderFrame(long ptsOffNs) {
		if(encoder!=null){
			encoder.setPresentationTime(ptsOffNs);
		}
		outputFrame(ptsOffNs/1000);
	}
	private void notifyFrame(){
		synchronized (frameLock) {
			frameReady = true;
			// notify wakes only one waiting thread.
			frameLock.notify();
		}
	}



	/**
	 * Runs on the render thread after every loop pass, in this order: remove all, single removals,
	 * additions, reorders, filter switch. A pending remove-all calls releaseLayers and drops the
	 * single removals that were queued with it.
	 */
	private void applyPendingChanges() {
		synchronized (removedLayers) {
			// Remove removed layers.
			if (removeAllPending) {
				releaseLayers();
				removedLayers.clear();
				removeAllPending = false;
			}
			if (removedLayers.size() > 0) {
				for (int index = removedLayers.size() - 1; index >= 0; index--) {
					Layer layer = (Layer) removedLayers.get(index);
					// The layer leaves the draw list before it is released, and both happen on the
					// render thread.
					removeLayerInternal(layer);
					layer.release();
					removedLayers.remove(index);
				}
				removedLayers.clear();
			}
		}

		synchronized (addedLayers) {
			// Add new layers.
			if (addedLayers.size() > 0) {
				for (int index = 0; index < addedLayers.size(); index++) {
					Layer layer = (Layer) addedLayers.get(index);
					// init runs here on the render thread; per the add methods' comments, their
					// callers wait in waitInit until it finishes.
					layer.init();
					addLayer(layer);
				}
				addedLayers.clear();
			}
		}

		synchronized (layerLock) {
			// The position change is applied first, then bring-to-back, then bring-to-front; each
			// slot is cleared so it is applied once.
			if (pendingLayerPosition != null) {
				moveLayer(pendingLayerPosition);
				pendingLayerPosition = null;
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
		synchronized (filterLock) {
			// A switch needs a target layer; all pending fields are cleared so the switch happens
			// only once.
			if (pendingFilterMode > 0 && filterTargetLayer != null) {
				if (pendingFilterMode == 1) {
					filterTargetLayer.switchFilter(pendingFilter);
				} else
					filterTargetLayer.switchFilterList(filterList);
				filterTargetLayer = null;
				pendingFilterMode = 0;
				filterList = null;
				pendingFilter = null;
			}
		}

	}

	/**
	 * Releases layers still queued for addition, which were never initialized, then queued
	 * removals, then live layers; it is called after the loop ends and in the exception path.
	 */
	private void releaseAllLayers() {
		if (addedLayers.size() > 0) {
			for (int index = addedLayers.size() - 1; index >= 0; index--) {
				Layer layer = (Layer) addedLayers.get(index);
				layer.release();
				addedLayers.remove(index);
			}
			addedLayers.clear();
		}

		if (removedLayers.size() > 0) {
			for (int index = removedLayers.size() - 1; index >= 0; index--) {
				Layer layer = (Layer) removedLayers.get(index);
				layer.release();
				removedLayers.remove(index);
			}
			removedLayers.clear();
		}

		if (layers.size() > 0) {
			for (int index = layers.size() - 1; index >= 0; index--) {
				Layer layer = layers.get(index);
				layer.release();
				layers.remove(index);
			}
			layers.clear();
		}
	}

	/**
	 * With an AudioPad, it also starts audio mixing and the speed controller and applies the
	 * stored encodeSpeed; it is called at setup and again when the loop finds the encoder not yet
	 * started.
	 */
	private void startEncoding() {
		if (audioPad != null) {
			encoder.start();
			audioPad.start();
			encodeSpeedController.start();
			encodeSpeedController.setSpeed(encodeSpeed);
		}
		else
			encoder.start();
	}

	/**
	 * A pause of either recording or refresh stops decoding and encoding in the render loop.
	 */
	private boolean isStopRequested() {
		return recordPaused || refreshPaused;
	}

	/**
	 * Draws all layers and hands one frame to output. ptsUs only feeds the progress callbacks,
	 * while the encoder timestamp always comes from mainVideoPtsUs.
	 */
	private void drawAndEncodeFrame() {
		if (recordPaused)
			return;

		if (useMainVideoPts) {
			if (!frameSync.shouldDraw(mainVideoPtsUs))
				return;
		}

		LayerShader.buildLayer(0.0f, 0.0f, 0.0f, 0.0f);

		// Drawing happens under the instance lock, which setUpdateMode also holds, and only when
		// an encoder exists.
		synchronized (this) {
			if (encoder != null) {
				for (Layer layer : layers) {
					layer.drawFBO();
					layer.draw();
				}
			}
		}
		LayerShader.destoryLayer();

		frameCount++;
		final long ptsUs;
		if (useMainVideoPts) {
                    ptsUs = mainVideoPtsUs;
            }
            else {
			  // Without main-video timestamps, time comes from the frame count, for example frame
			  // 50 at 25 fps gives 50 * 1,000,000 / 25 = 2,000,000 us; a rate of 0 falls back to
			  // 25.
			  long videoTimeUS = frameCount;
                if (frameRate != 0)
                    ptsUs = (long) ((videoTimeUS * 1000 * 1000) / frameRate);
                else
                    ptsUs = (videoTimeUS * 1000 * 1000) / 25;
            }
        // Every layer learns the main video's current time, whichever timestamp source is chosen.
        for (Layer layer : layers) {
            layer.updateDrawPadPtsUs(mainVideoPtsUs);
        }


		// For example, 1,500,000 us becomes 1,500,000,000 ns.
		long ptsOffNs=mainVideoPtsUs*1000;

		if(encodeSpeedController!=null){
			ptsOffNs =encodeSpeedController.adjustPts(ptsOffNs);
			// A negative adjusted timestamp means the speed controller dropped this frame, so it
			// is not output.
			if(ptsOffNs>=0){
				renderFrame(ptsOffNs);
			}
		}else{
			renderFrame(ptsOffNs);
		}

        notifyThreadProgress(ptsUs);
		notifyProgress(ptsUs);
	}

	/**********************开发者使用的API********************************/
	/**
	 * 动态添加一个位图图层
	 */
	@Override
	public BitmapLayer addBitmapLayer(Bitmap bitmap, GPUImageFilter filter) {
		// Each add method follows the same pattern: build the layer with the pad's size and update
		// mode, queue it for the render thread, and block until it is initialized there, so it
		// must not be called from the render thread itself.
		BitmapLayer layer = new BitmapLayer(bitmap, width, height, filter,updateMode);
		synchronized (addedLayers) {
			addedLayers.add(layer);
		}
		layer.waitInit();
		return layer;
	}

	@Override
	public CanvasLayer addCanvasLayer() {
		CanvasLayer layer = new CanvasLayer(width, height, null,updateMode);
		synchronized (addedLayers ) { // 同步
			addedLayers.add(layer);
		}
		layer.waitInit(); // 等待OpenGL线程中的init运行完毕
		return layer;
	}

	@Override
	public DataLayer addDataLayer(int datawidth, int dataheight) {
		DataLayer layer = new DataLayer(datawidth, dataheight, width, height, null,updateMode);
		synchronized (addedLayers) { // 同步
			addedLayers.add(layer);
		}
		layer.waitInit(); // 等待OpenGL线程中的init运行完毕
		return layer;
	}

	public GifLayer addGifLayer(int rid) {
		GifLayer layer = new GifLayer(context, rid, width, height,null,updateMode);
		synchronized (addedLayers) {
			addedLayers.add(layer);
		}
		layer.waitInit(); // 等待OpenGL线程中的init运行完毕
		return layer;
	}

	public GifLayer addGifLayer(String path) {
		GifLayer layer = new GifLayer(path, width, height,null,updateMode);
		synchronized (addedLayers) {
			addedLayers.add(layer);
		}
		layer.waitInit(); // 等待OpenGL线程中的init运行完毕
		return layer;
	}


   public MVLayer addMVLayer(String videoPath,String alphaPath)
    {
    	MVLayer layer = new MVLayer(videoPath, alphaPath, true,false,width, height,updateMode);
		synchronized (addedLayers) {
			addedLayers.add(layer);
		}
		layer.waitInit(); // 等待OpenGL线程中的init运行完毕
		return layer;
    }

public MVLayer addMVLayer(String videoPath,String alphaPath, boolean isDecodeAheadOfTime)
	{
		MVLayer layer = new MVLayer(videoPath, alphaPath, true, isDecodeAheadOfTime,width, height,updateMode);
		synchronized (addedLayers) {
			addedLayers.add(layer);
		}
		layer.waitInit(); // 等待OpenGL线程中的init运行完毕
		return layer;
	}


	/**
	 * 增加副音频
	 */
	public boolean addSubAudio(String subPath,long subStartUs,long mainStartUs, float volume)
	{
		// The first call creates the AudioPad and its main track: a main video with no audio gets
		// a main track sized to the video duration, if that is known. Otherwise executeDeleteVideo
		// writes the video into a path named with the audio codec suffix, and that file becomes
		// the main audio at volume 1.0. Returns true only if the sub audio was added.
		if(audioPad==null)
		{
			audioPad=new AudioPad(context);
			if (!mediaInfo.isHaveAudio()) {
			     if(mediaInfo.vDuration>0)
			        audioPad.addMainAudio(mediaInfo.vDuration);
			}
			else
			{
				 BoxVideoEditor veCmd=new BoxVideoEditor();
				 String videoWithBestAudio=FilePaths.createPathWithSuffix(mediaInfo.aCodecName);
			     veCmd.executeDeleteVideo(videoPath,videoWithBestAudio );
			     audioPad.addMainAudio(videoWithBestAudio, 1.0f);
			}
	     }
		return audioPad != null && audioPad.addSubAudio(subPath,subStartUs,mainStartUs,volume) != null;
	}

	/**
	 * 增加视频图层
	 */
	public VideoLayer addVideoLayer(String path, int outw, int outh,  GPUImageFilter filter) {
		// Returns null unless the pad is running and the file can be probed.
		BoxMediaInfo mInfo = new BoxMediaInfo(path,false);
		VideoLayer layer = null;

		if (running && mInfo.prepare()) {
			int videoWidth, videoHeight;
			// On API 21 and later a 90 or 270 degree video gets swapped dimensions, for example a
			// 1920x1080 codec size becomes 1080x1920. Earlier versions keep the codec size and
			// rotate the layer after init instead.
			if (mInfo.vRotateAngle == 90 || mInfo.vRotateAngle == 270) {
				if (Build.VERSION.SDK_INT >= 21) {
					videoWidth = mInfo.vCodecHeight; // 如果角度是90,则表示解码出来后要在逆时针转90度到正的,所以宽高掉换.
					videoHeight = mInfo.vCodecWidth;
				} else {
					videoWidth = mInfo.vCodecWidth;
					videoHeight = mInfo.vCodecHeight;
				}
			} else {
				videoWidth = mInfo.vCodecWidth; // 不是90度时.宽高正常.
				videoHeight = mInfo.vCodecHeight;
			}

			layer = new VideoLayer(context,null, path, videoWidth, videoHeight, width, height, filter,updateMode);
			synchronized (addedLayers) {
				addedLayers.add(layer);
			}
		
			layer.waitInit(); // 等待OpenGL线程中的init运行完毕
			if (mInfo.vRotateAngle == 90 || mInfo.vRotateAngle == 270) {
				if (Build.VERSION.SDK_INT >= 21) {
					
				}else{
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

	public YUVLayer addYUVLayer(int dataWidth, int dataHeight) {
		YUVLayer layer = new YUVLayer(context, dataWidth,dataHeight, width, height, null,updateMode);
		synchronized (addedLayers ) { // 同步
			addedLayers.add(layer);
		}
		layer.waitInit(); // 等待OpenGL线程中的init运行完毕
		return layer;
	}

	/**
	 * 调整合成的速度, 默认 = 1.0f.
	 */
	public void adjustEncodeSpeed(float speed) {

		// Applied at once when the controller exists, and stored for startEncoding either way.
		if (encodeSpeedController != null)
			encodeSpeedController.setSpeed(speed);

		encodeSpeed = speed;
	}

	/**
	 * Applied on the next pass; a later call before then replaces the request.
	 */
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
	 * 使用PBO纹理坐标绘制所有图层; 屏蔽编码时先把图层渲染到FBO上.
	 */
	@Override
	protected final void drawLayers() {
        // With encoding disabled, every layer is first rendered to its FBO; then each layer is
        // drawn with PBO texture coordinates, which are reset afterwards.
        if (disabledEncoder!=null) {
            for (Layer layer : layers) {
                layer.drawFBO();
            }
        }
            for (Layer layer : layers)
            {
                layer.setPBOTexCood();
                layer.draw();
                layer.resetNormalTexCood();
            }
	}

	/**
	 * Only the first request is kept until it is applied; later requests in the meantime are
	 * ignored.
	 */
	public void changeLayerPosition(Layer layer, int index) {
		synchronized (layerLock) {
			if (pendingLayerPosition == null)
				pendingLayerPosition = new LayerPositionChange(layer, index);
		}
	}

	public VideoLayer getMainVideoLayer() {
		return mainVideoLayer;
	}

	/**
	 * 是否正在运行.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * 已正常的方式停止.
	 */
	@Override
	public void release() {

		// Stops the loop and waits for run's final notifyFrame. Because running is then false when
		// the loop exits, run skips the audio merge.
		if (running) {
			running = false;
			updateLayerIndexes();
		}
		running = false;
	}

	/**
	 * 强制停止.
	 */
	@Override
	public void releaseDrawPad() {

		// Like release, but disables output before stopping and waiting, and clears busy.
		if (running) {
			setOutputEnabled(false);
			running = false;
			updateLayerIndexes();
		}
		busy = false;
		running = false;
	}

	@Override
	public void removeAllLayer() {
		synchronized (removedLayers) {
			// The removal happens on the render thread in applyPendingChanges.
			removeAllPending = true;
		}
	}

	@Override
	public void removeLayer(Layer layer) {
		if (layer != null) {
			// The layer is marked right away, but it is only removed and released later on the
			// render thread.
			layer.setWillRelease();
			synchronized (removedLayers) {
				removedLayers.add(layer);
			}
		}
	}

	/**
	 * Render loop.
	 */
	@Override
	public void run() {
		// Every early exit calls notifyFrame so that startDrawPad stops waiting and returns the
		// current encodeSucceeded value.
		if (videoPath == null || outputPath == null) {
			Log.e(logTag, "path is null! error");
			notifyFrame();
			return;
		}
		
		frameRate = mediaInfo.vFrameRate;
		// Setup needs a nonzero codec width, height and bit rate from the probe.
		if (!(mediaInfo.vCodecWidth != 0 && mediaInfo.vCodecHeight != 0 && mediaInfo.vBitRate != 0)) {
			Log.e(logTag, "mVideoInfo is error");
			notifyFrame();
			return;
		}
		try {
			encodeSpeedController = new EncodeSpeedController();
			
			if (checkDrawPadSize) {
				width = DrawPadUtils.alignSize(width);
				height = DrawPadUtils.alignSize(height);
			}
			
			// A bit rate of 0, or checkBitRate, replaces it with a value suggested from the pixel
			// count.
			if (checkBitRate || (bitRate == 0)) {
				bitRate = DrawPadUtils.suggestBitRate(width * height, bitRate);
			}
			
			if (encodeDisabled) {
				disabledEncoder = new DisabledEncodeRenderer();
				disabledEncoder.setSize(width, height);
				disabledEncoder.init();
				encoder = null;
			} else {
				encoder = new VideoEncoder();
				encoder.init();
				// With audio to mix, video goes to a temporary file for the merge after the loop;
				// otherwise it goes straight to outputPath.
				if (audioPad != null && audioPad.hasAudio())
				{
					tempVideoPath = FilePaths.createVideoPath();
					// The frame rate is truncated to int, for example 29.97 becomes 29.
					encodeSucceeded = encoder.prepare(width, height, this.bitRate, (int) mediaInfo.vFrameRate,
							tempVideoPath);
				} else
					encodeSucceeded = encoder.prepare(width, height, this.bitRate, (int) mediaInfo.vFrameRate,
							outputPath);

				if (!encodeSucceeded) {
					encoder.release();
					encoder = null;
					notifyFrame();
					return;
				}
				if (audioPad != null) {
					tempAudioPath = FilePaths.createAudioPath();
					SampleSave DS = new SampleSave(tempAudioPath);
					audioPad.setSampleSave(DS);
					audioPad.prepare();
				}

				// Called before the GLES20 calls below, all of which run on this thread.
				encoder.makeCurrent();
				disabledEncoder = null;
			}

			GLES20.glClearColor(0f, 0f, 0f, 0.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			
			if (mediaInfo.vRotateAngle == 90 || mediaInfo.vRotateAngle == 270) {
				if (Build.VERSION.SDK_INT >= 21) {
					videoWidth = mediaInfo.vCodecHeight; 
					videoHeight = mediaInfo.vCodecWidth;
				} else {
					videoWidth = mediaInfo.vCodecWidth; 
					videoHeight = mediaInfo.vCodecHeight;
				}
			} else {
				videoWidth = mediaInfo.vCodecWidth; 
				videoHeight = mediaInfo.vCodecHeight; 
			}

			// With a start offset the layer starts at startTimeMs * 1000; otherwise it is built
			// from the FileParameter if one exists, or else from offset 0.
			if (startTimeMs > 0) {
				mainVideoLayer = new VideoLayer(context,videoPath, startTimeMs * 1000, videoWidth, videoHeight, width, height, filter,updateMode);
			}
			else
			{	if(fileParameter!=null){
					mainVideoLayer = new VideoLayer(context, fileParameter, width, height, filter, updateMode);
				}else
					mainVideoLayer = new VideoLayer(context,videoPath, 0, videoWidth, videoHeight, width, height, filter, updateMode);
			}

			// The main layer is initialized and added directly, without the queue, since this is
			// already the render thread.
			mainVideoLayer.init();
			if (mediaInfo.vRotateAngle == 90 || mediaInfo.vRotateAngle == 270) {
				if (Build.VERSION.SDK_INT >= 21) {
					
				}else{
					if (mediaInfo.vRotateAngle == 90) {
						mainVideoLayer.setRotate90();
					} else if (mediaInfo.vRotateAngle== 270) {
						mainVideoLayer.setRotate270();
					}
				}
			}
			addLayer(mainVideoLayer);

			// If paused at start, the encoder is started later inside the loop.
			if (!isStopRequested()) {
				if (encoder != null) {
					startEncoding();
				}
			}
			// Setup succeeded; this notifyFrame releases startDrawPad.
			running = true;
			encodeSucceeded = true;
			notifyFrame();
			
			DrawPadUtils.setupViewport(width, height);
			DrawPadUtils.prepareGL();
			LayerShader.initShader(); 
			// 这里开始循环渲染.
			while (!mainVideoLayer.isDecoderEnded() && running) {

				// Each unpaused pass decodes every video layer until stepDecode returns false,
				// polls timestamps, and advances MV and GIF layers; only a new frame from the main
				// layer triggers drawing.
				if (!isStopRequested()) {

					// 录制过程中间有暂停过,则在这里重新启动视频编码.
					if (encoder != null && !encoder.isStarted()) {
						this.startEncoding();
					}

					for (Layer layer : layers) {
						if (layer instanceof VideoLayer) {

							VideoLayer mLayer=(VideoLayer) layer;
							while(mLayer.stepDecode());
						}
					}

					for (Layer layer : layers) {
						if (layer instanceof VideoLayer) {
							VideoLayer mLayer=(VideoLayer) layer;

							// A negative value means no new frame; timestamps from video layers
							// other than the main one are not used.
							long newPts=mLayer.pollFramePts();
							if(newPts>=0){
								if(mLayer==mainVideoLayer){
									mainVideoPtsUs=newPts;
									hasNewFrame=true;
								}
							}
						}

						if (layer instanceof MVLayer) {
                           ((MVLayer)layer).decodeFrame();
						}
						if (layer instanceof GifLayer) {
							((GifLayer) layer).updateFrame();
						}
					}

					// On a new frame, each video layer waits for its frame and latches it, canvas
					// layers refresh, then the frame is drawn and drained; a drain failure reports
					// -101 and ends the loop.
					if(hasNewFrame)
					{
						for (Layer layer : layers) {
							if (layer instanceof VideoLayer) {
								VideoLayer mLayer=(VideoLayer) layer;
								mLayer.awaitFrameAvailable();
								mLayer.updateTexImage();
							}
							if (layer instanceof CanvasLayer) {
								((CanvasLayer)layer).updateTexImage();
							}
						}

						this.drawAndEncodeFrame();
						if(encoder!=null && !encoder.drain(mainVideoLayer.isDecoderEnded())){
							notifyStatus(-101);
							running=false;
						}
						hasNewFrame=false;
					}
					else
					{
						// Without a new frame the encoder is still drained.
						if(encoder!=null)
							encoder.drain(mainVideoLayer.isDecoderEnded());
					}
				}

				// Apply pending layer changes.
				applyPendingChanges();
			}

			LayerShader.releaseShader();//销毁着色程序
			if(encoder!=null){
				encoder.drain(false);
			}
			this.releaseAllLayers();

			if (encoder != null) {
				encoder.release();
				encoder = null;
			}
	
			if (disabledEncoder != null) {
				disabledEncoder.release();
				disabledEncoder = null;
			}

			// The merge only runs if running is still true, meaning the loop ended because the
			// main decoder ended, not by release or drain failure. The arguments copy both streams
			// into outputPath, overwriting it.
			if (running && audioPad != null) {
				// 这里开始合并视频,音频
				audioPad.joinSampleEnd();

				BoxVideoEditor editor=new BoxVideoEditor();
				List<String> cmd = new ArrayList<String>();
				cmd.add("-i");
				cmd.add(tempVideoPath);
				cmd.add("-i");
				cmd.add(tempAudioPath);
				cmd.add("-vcodec");
				cmd.add("copy");
				cmd.add("-acodec");
				cmd.add("copy");
				cmd.add("-y");
				cmd.add(outputPath);

				String[] command = new String[cmd.size()];
				for (int i = 0; i < cmd.size(); i++) {
					command[i] = cmd.get(i);
				}
				editor.executeVideoEditor(command);

				// 删除中间的文件.
				FilePaths.deleteFile(tempAudioPath);
				FilePaths.deleteFile(tempVideoPath);
			}

			if (audioPad != null) {
				audioPad.release();
				audioPad = null;
			}

			// Completion is reported after the output file is written; notifyFrame then releases
			// any caller waiting in release.
			running = false;
			notifyCompleted(); // 通知这里所有的合成工程已经完毕. 在写成视频文件后通知.
			notifyFrame();

		} catch (Exception e) {
			// Any exception releases every resource, reports -101, marks the run as failed and
			// wakes waiters.
			Log.e(logTag, "DrawPad run is error!!!");
			LayerShader.releaseShader();

			this.releaseAllLayers();

			if (encoder != null) {
				encoder.release();
				encoder = null;
			}
			if (disabledEncoder != null) {
				disabledEncoder.release();
				disabledEncoder = null;
			}
			if (audioPad != null) {
				audioPad.release();
				audioPad = null;
			}
			running = false;
			encodeSucceeded = false;
			notifyStatus(-101);
			notifyFrame();
			e.printStackTrace();
		}
	}

	/**
	 * 设置是否屏蔽编码器.
	 */
	public void setDisableEncode(boolean disable) {
		// Must be set before startDrawPad, since run reads it once during setup.
		encodeDisabled = disable;
	}

	@Override
	public void setUpdateMode(DrawPadUpdateMode mode, int fps) {
		// fps is not used.
		synchronized (this) {
			updateMode = mode;
		}
	}

	/**
	 * 根据输入传递进来的第一个视频文件的时间戳, 作为目前合成器的时间戳.
	 */

	public void setUseMainVideoPts(boolean flag) {
		// Ignored, with an error log, while the pad is running.
		if (running) {
			Log.e(logTag, "DrawPad is using. set ERROR!");
		} else
			useMainVideoPts = flag;
	}

	@Override
	public boolean startDrawPad() {

		// Resets the handshake flag so a stale signal cannot end the wait early, starts the render
		// thread and blocks until setup ends. When already running it returns encodeSucceeded
		// immediately.
		if (!running) {
			setOutputEnabled(true);
			frameReady = false;
			new Thread(this).start();
			updateLayerIndexes();
		}
		return encodeSucceeded;
	}


	@Override
	public boolean startDrawPad(boolean refresh) {
		// Set before starting so run sees the pause during setup and does not start the encoder.
		refreshPaused = refresh;
		return startDrawPad();
	}

	@Override
	public void stopDrawPad() {
		this.releaseDrawPad();
	}

	/**
	 * Same rule as changeLayerPosition: the first pending request wins.
	 */
	public void swapTwoLayerPosition(Layer layer, Layer targetLayer) {
		synchronized (layerLock) {
			if (pendingLayerPosition == null)
				pendingLayerPosition = new LayerPositionChange(layer, targetLayer);
		}
	}

	/**
	 * A null layer is ignored; a later call replaces a pending filter switch of either kind.
	 */
	public void switchFilterList(Layer layer, ArrayList filters) {
		synchronized (filterLock) {
			if (layer != null) {
				filterTargetLayer = layer;
				pendingFilterMode = 2;
				filterList = filters;
				pendingFilter = null;
			}
		}
	}



	public void switchFilterTo(Layer layer, GPUImageFilter filter) {
		synchronized (filterLock) {
			if (layer != null) {
				filterTargetLayer = layer;
				pendingFilterMode = 1;
				pendingFilter = filter;
				filterList = null;
			}
		}
	}

}
