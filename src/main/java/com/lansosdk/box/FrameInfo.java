/*
 * Declares native calls over a handle opened for a media file that count video and audio frames
 * and key frames and step through their timestamps, with reset calls rewinding each cursor.
 * finalize releases the handle if it is nonzero.
 */
package com.lansosdk.box;

/**
 * 获取视频文件中帧和关键帧数据的本地接口.
 */
public class FrameInfo 
{
      /**
       * 0 means no native handle is held.
       */
      private long  nativeHandle=0;
  	  private native    long nativePrepare(String filePath);
  	  private native    void nativeRelease(long handle);

  	  /**
  	   * 获取视频帧的数据大小;
  	   */
      private native    int  nativeVideoFrameSize(long handle); 
      private native    int  nativeAudioFrameSize(long handle); 
      
      
      /**
       * 获取下一个视频帧的pts时间戳.
       */
      private native    long nativeGetNextVideoPts(long handle);
      
      /**
       * 获取下一个音频帧的pts时间戳.
       */
      private native    long nativeGetNextAudioPts(long handle);
      
      /**
       * 重置 nativeGetNextVideoPts函数的内部游标;
       */
      private native    void nativeResetGetNextVideoPts(long handle);
      private native    void nativeResetGetNextAudioPts(long handle);
      
      
      /**
       * 视频key值大小;
       */
      private native  int nativeVideoKeySize(long handle);
      private native  int nativeAudioKeySize(long handle);
      private native  long nativeGetNextVideoKeyPts(long handle) ;
      
       /**
        * 重置 getNextVideoKey函数的内部游标;
        */
      private native  void nativeResetGetNextVideoKey(long handle);
      
      @Override
      protected void finalize() throws Throwable {
  		super.finalize();	
  		 // The handle is zeroed after release so a second release cannot happen on the same value.
  		 if (nativeHandle != 0) {
             nativeRelease(nativeHandle);
             nativeHandle=0;
         }
  	}
	
}
