/*
 * Pulls evenly spaced frames from a video file, shrinks each to a target width, saves them as
 * JPEGs and posts each saved path with its timestamp to a Handler. extractFrames drives the loop,
 * extractFrameAt grabs one frame and saves it through scaleBitmap and FileUtils2.saveBitmap, and
 * sendFrameMessage wraps the result in a VideoEditInfo. stopExtracting sets a volatile flag that
 * the loop checks before each frame, so another thread can end extraction early; the flag is never
 * cleared, so after a stop later calls extract nothing.
 */
package com.bokecc.danceshow.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

public class FrameExtractor {
	private Handler handler;
	private float targetWidth;
	private int targetHeight;

	public FrameExtractor(float targetWidth,int targetHeight, Handler handler) {
		this.handler = handler;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
	}

	// 抽取视频帧
	public void extractFrames(String videoPath, String targetDir, long dragTime , long videoDurationMs, int frameCount) {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoPath);
		long interval = 0;
		// Spreads frames from dragTime to the end: a 10000 ms video with dragTime 0 and 11 frames
		// gives an interval of 1000 ms, so frames land at 0, 1000, ... 9000, and the last one is
		// handled below.
		interval = (videoDurationMs - dragTime) / (frameCount-1);
		for (int i = 0; i < frameCount; i++) {
			if(stopRequested){
				Log.d("ExtractFrame", "-------ok-stop-stop-->>>>>>>>>");
				break;
			}
			long  targetTime  = dragTime + interval * i;
			// 获取视频截图
			if(i == frameCount-1){
				// When frames are more than a second apart the last one is taken 800 ms before the
				// end, otherwise at the very end: 20000 ms and 11 frames gives an interval of
				// 2000, so the last frame is at 19200; 10000 ms and 11 frames gives 1000, so it is
				// at 10000.
				if (interval > 1000) {
					sendFrameMessage(extractFrameAt(retriever,videoDurationMs-800,targetDir), videoDurationMs - 800);
				}else {
					sendFrameMessage(extractFrameAt(retriever,videoDurationMs,targetDir), videoDurationMs);
				}
			}else {
				sendFrameMessage(extractFrameAt(retriever,targetTime,targetDir), targetTime);
			}
		}
		// Release runs after a normal finish and after a stop alike.
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void sendFrameMessage(String path,long timeMs){
		Message msg;
		VideoEditInfo videoInfo = new VideoEditInfo();
		videoInfo.path = path;
		videoInfo.time = timeMs;
		// what is 0; the message is handled on the thread of the Handler's Looper, not on the
		// extracting thread.
		msg = handler.obtainMessage(0);
		msg.obj = videoInfo;
		handler.sendMessage(msg);
	}
	
	// 抽取指定时间的视频帧
	private String extractFrameAt(MediaMetadataRetriever retriever, long timeMs,String dir) {
		@SuppressWarnings("deprecation")
		String path = null;
		// getFrameAtTime takes microseconds, hence timeMs*1000; OPTION_CLOSEST_SYNC returns the
		// nearest sync frame, which may lie a little before or after timeMs. When no frame comes
		// back, the path stays null and is still posted.
		Bitmap sourceBitmap = retriever.getFrameAtTime(timeMs*1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		if(sourceBitmap!= null){
			Bitmap bitmap = scaleBitmap(sourceBitmap);
			// The current time plus the frame time makes each file name distinct across repeated
			// extractions.
			path = FileUtils2.saveBitmap(bitmap, dir,System.currentTimeMillis()+"_"+timeMs+".jpeg");
			if(bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return path;
	}
	
	// 压缩图片－调低分辨率
	private Bitmap scaleBitmap(Bitmap sourceBitmap) {
		Bitmap bitmap = null;
		if (sourceBitmap == null) {
			return bitmap;
		}
		int width = sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();
		// The scale comes from the width alone, so the aspect ratio is kept: a 1280x720 frame with
		// targetWidth 120 gives a scale of 0.09375 and about a 120x68 result. targetHeight is not
		// used here.
		float scale = targetWidth * 1.0f / width;
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, m, true);
		// createBitmap can return the source itself, so the source is recycled only when a new
		// bitmap was made.
		if(bitmap != sourceBitmap && !sourceBitmap.isRecycled()){
			sourceBitmap.recycle();
		}
		return bitmap;
	}

	private volatile boolean stopRequested ;
	public void stopExtracting(){
		stopRequested = true;
	}
	
}
