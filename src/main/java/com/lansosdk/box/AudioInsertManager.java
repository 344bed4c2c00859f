/*
 * Mixes shorter audio clips into a main audio track at chosen start times and returns the result
 * as an .m4a file. One main track is set with addMainAudio or addMainAudioPCM. Each sub clip added
 * with addSubAudio is loaded, has its mix length limited to its own length and to what remains of
 * the main track, and is queued. start converts the main track and every clip to PCM, then for
 * each clip mixes it with the matching stretch of the main track and writes the mixed bytes back
 * into the main PCM at the clip's byte offset. The volatile released flag set by release makes
 * start return null at its next check.
 */
package com.lansosdk.box;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class AudioInsertManager {

	private ArrayList<SubAudio> subAudioList = new ArrayList<SubAudio>();
	private volatile boolean released = false;

	/**
	 * The single main track; once it is set, further main-track calls return false until release
	 * clears it.
	 */
	private AudioConverter mainAudio;

	public AudioInsertManager(Context activity) {

	}
    public boolean addMainAudio(String mainAudioPath, boolean isLoop){
        boolean ret=false;
        if(mainAudio==null){
            // The main track from a file is taken at volume 1.0f and must load before it is kept.
            AudioConverter audio=new AudioConverter(mainAudioPath,1.0f, isLoop);
            if(audio.load()){
                ret=true;
                mainAudio=audio;
            }
        }
        return ret;
    }
	/**
	 * 添加一段PCM格式音频作为主音频;
	 * 
	 * @param pcmPath
	 *            pcm文件的路径;
	 * @param sampleRate
	 *            pcm的采样率;
	 * @param channel
	 *            pcm的声道数
	 * @param startTimeMs
	 *            pcm主音起始时间;
	 * @param volume
	 *            插入主音频时的音量;
	 */
	public boolean addMainAudioPCM(String pcmPath, int sampleRate, int channel,
			int startTimeMs, float volume, boolean isLoop) {

		boolean ret=false;
		if(mainAudio==null){
			// The start time must not be negative and channels 1 or 2. Unlike addMainAudio,
			// nothing is loaded here.
			if (sampleRate > 0
					&& startTimeMs >= 0
					&& (channel == 1 || channel == 2)) {

				mainAudio = new AudioConverter(pcmPath, sampleRate, channel,
						startTimeMs, volume, isLoop);

				ret=true;
			}
		}
		return ret;
	}

	/**
	 * 添加一段音频pcm; 当前未实现, 始终返回false.
	 */
	public boolean addSubAudioPCM(String pcm,int sampleRate, int channel,long mainCutBeginTimeMs, long subCutDurationMs,
			float mainVolume, float pcmVolume, boolean isLoop) {
		boolean ret = false;

		return ret;
	}
	/**
	 * 添加一段音频到主音频当中.
	 * 
	 * @param audioPath
	 *            音频文件.
	 * @param mainCutBeginTimeMs
	 *            加入到主音频上的开始时间. 单位毫秒
	 * @param subCutDurationMs
	 *            音频的截取时间,单位毫秒;如果超过文件的时间,则只是用文件的总时间;
	 * @param mainVolume
	 *            主音频的音量
	 * @param subVolume
	 *            子音频的音量;
	 */
	public boolean addSubAudio(String audioPath, long mainCutBeginTimeMs,
			long subCutDurationMs, float mainVolume, float subVolume) {

		boolean ret = false;

		// A main track must exist first; a start time past the main duration is rejected, while a
		// start exactly at its end is accepted.
		if (mainAudio == null) {
			Log.e("AM", "main pcm Layer is null. cannot push sub audio pcm");
		} else if(mainCutBeginTimeMs>mainAudio.durationMs){
			Log.e("AM", " start time longer then main duration. ERROR! startTimeMs: is"+mainCutBeginTimeMs +" main:"+mainAudio.durationMs);
		}else {
			// The main track's bit rate is handed to the clip's constructor.
			SubAudio subAudio = new SubAudio(audioPath, mainVolume,
					subVolume, mainAudio.bitRate);
			if (subAudio.load()) {

				subAudio.startTimeMs = mainCutBeginTimeMs;
				// -1 means take the clip's whole length.
				if (subCutDurationMs == -1) {
					subCutDurationMs = subAudio.durationMs;
				}
				if(subCutDurationMs>subAudio.durationMs){
					subCutDurationMs=subAudio.durationMs;
					Log.w("AM", "sub audio mix duration is longer then audio original duraion. use original duraion.");	
				}

				// Example: main 10000 ms, clip starts at 8000 ms with 5000 ms wanted, so 13000 >
				// 10000 and the mix length becomes 2000 ms.
				if ((mainCutBeginTimeMs + subCutDurationMs) > mainAudio.durationMs) {
					subAudio.mixDurationMs = mainAudio.durationMs
							- mainCutBeginTimeMs;
					Log.w("AM", "sub audio mix duration is longer then main total duraion. mixed  remain duration.");	
				} else {
					subAudio.mixDurationMs = subCutDurationMs;
				}
				synchronized (subAudioList) {
					subAudioList.add(subAudio);
				}
				ret = true;
			}
		}

		return ret;
	}
    
	public String start() {
       // Local copy, so a concurrent release that nulls the field cannot swap the track out during
       // the run.
       final AudioConverter mainAudio = this.mainAudio;
       String outAudio=null;
       // Returns null without a main track or without any queued sub clip; canStart reports the
       // same sub-clip condition.
       if(mainAudio==null){
           return null;
       }else if(subAudioList.size()<=0){
         return null;
      }else if(subAudioList.size() == 0) {
           if(mainAudio.aacPath != null)
               outAudio= mainAudio.aacPath;
      }else{

		mainAudio.convertToPcm();
		
		if(released) return null;

		File file= new File(mainAudio.pcmPath);
		// File.length() is 0 for a missing file as well, so a failed conversion also ends the run
		// with null.
		if(file.length()<=0)
		  return	null;

		if (!released) {
			BoxVideoEditor audioInsertEngine;

			// Byte size before mixing, compared at the end only to log a warning if splicing
			// changed the track length.
			final long beforeMixSamples = file.length();
			// All clips are converted to PCM before any mixing starts.
			for (SubAudio sub : subAudioList) {
				if (released)
					return null;
				sub.convertToPcm();
			}

			for (SubAudio sub : subAudioList) {

				if (released)
					return null;
				
				// Only clips whose mix length fits within the main duration are mixed; the others
				// are skipped.
				if (mainAudio.durationMs >= sub.mixDurationMs) {
					// The clip's start and end in ms go to extractSegment; the returned path is
					// mixed with the clip and deleted afterwards.
					String subSegHeadPath = mainAudio.extractSegment(
							sub.startTimeMs, (sub.startTimeMs + sub.mixDurationMs));

				  if(subSegHeadPath != null){
					String pcmPath = FilePaths.createPath(
							LanSoEditorBox.getTempFileDir(), ".pcm");
					 
					audioInsertEngine = new BoxVideoEditor();
					// Arguments run: main segment, main channels and rate, sub channels, sub
					// volume, main volume, sub PCM, sub rate, output path.
					audioInsertEngine.executePcmMix(subSegHeadPath,
							mainAudio.channels, mainAudio.sampleRate,
							sub.subChannels, sub.subVolume, sub.mainVolume,
							sub.pcmPath, sub.sampleRate, pcmPath);
                    //截取出来的tmp路径. 进行混合
					if (FilePaths.fileExists(pcmPath)) {

						String tmpPath = FilePaths.createPath(
								LanSoEditorBox.getTempFileDir(), ".pcm");
						// 计算主音频需要截取的长度;
						long mixBeforeLenPrePath = (mainAudio.channels
								* mainAudio.sampleRate * (16 / 8))
								* sub.startTimeMs / 1000;
						// The result goes to a new temp file that replaces pcmPath, so each later
						// clip is mixed onto the track already holding earlier clips.
						AudioEncoder2.insertPcm(mainAudio.pcmPath,
								pcmPath, mixBeforeLenPrePath, -1, tmpPath);

						FilePaths.deleteFile(pcmPath);
						FilePaths.deleteFile(mainAudio.pcmPath);
						mainAudio.pcmPath = tmpPath;
					
					 }
					}
					// The extracted segment is deleted after each clip, whether or not the mix
					// produced output.
					FilePaths.deleteFile(subSegHeadPath);
				}
			}

			File outpcm = new File(mainAudio.pcmPath);
			if (beforeMixSamples != outpcm.length()) {
				Log.w("AM",
						"pcm samples has changed!!, before is:"
								+ beforeMixSamples + " after mixed is:"
								+ outpcm.length());
			}

			String outPathAac = FilePaths.createPath(
					LanSoEditorBox.getTempFileDir(), ".m4a");

			audioInsertEngine = new BoxVideoEditor();
			if (released) {
				return null;
			}

			// Encodes the final main PCM to .m4a using the main track's channel count.
			audioInsertEngine.executePcmEncodeAac(mainAudio.pcmPath,
					mainAudio.channels, 2, outPathAac);

			outAudio = outPathAac;

		
		}
	  }
       return outAudio;
	}

	public boolean canStart() {
		// True once at least one sub clip is queued.
		return (subAudioList.size() > 0);
	}
	public void release() {
		// The flag is set first so a running start stops at its next check; sub clips are released
		// but stay in the list.
		released = true;
		for (SubAudio sub : subAudioList) {
			sub.release();
		}
		if (mainAudio != null) {
			mainAudio.release();
			mainAudio = null;
		}
	}
  
}
