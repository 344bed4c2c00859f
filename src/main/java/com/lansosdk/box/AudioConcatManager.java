/*
 * Joins several audio files, or raw PCM clips, end to end into one output file. Callers add items
 * with addAudio or addAudioPCM, which keep an item only if it loads, then call executeConcat and
 * finally release. When every item has the first item's format and sample rate, the source paths
 * go straight to BoxVideoEditor.concatAudio. Otherwise each item is converted to PCM, the PCM
 * files are appended into one temporary file, and that file is encoded to an .m4a.
 */
package com.lansosdk.box;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AudioConcatManager {

    /**
     * Items in the order they were added, which is also the order they are joined.
     */
    private ArrayList<AudioItem> audioList =new ArrayList<AudioItem>();

    public AudioConcatManager(Context context) {
    }

    public boolean addAudio(String audio){
        // Returns false, and keeps nothing, when the file fails to load.
        boolean ret=false;
        AudioItem item=new AudioItem(audio);
        if(item.load()){
            synchronized (audioList) {
                audioList.add(item);
                ret=true;
            }
        }
        return ret;
    }

    /**
     * 添加一段PCM格式音频
     * @param audioPcm pcm;
     * @param cutBeginTimeMs PCM开始时间;
     * @param durationMs  PCM周期;
     * @param isLoop 是否循环
     */
    public boolean addAudioPCM(String audioPcm, int sampleRate, int channels, long cutBeginTimeMs, long durationMs, boolean isLoop) {
        boolean ret=false;

        // Rejects a non-positive sample rate or duration and a negative cut start; the channel
        // count is not checked here.
        if(sampleRate<=0 || durationMs<=0 || cutBeginTimeMs<0 || durationMs<0){
            Log.e("AudioConcatManager","main pcm Layer is null. cannot push sub audio pcm");
        }else{

            AudioItem item=new AudioItem(audioPcm,sampleRate,channels,durationMs,isLoop);
            if(item.load()){
                // The cut start and duration are stored only after a successful load, so a
                // rejected item never reaches the list.
                item.startTime=cutBeginTimeMs;
                item.duration=durationMs;

                synchronized (audioList) {
                    audioList.add(item);
                    ret=true;
                }
            }
        }
        return ret;
    }
    /**
     * 执行拼接操作;
     */
    public String executeConcat(){

       // Starts true, so a single item skips the comparison loop and takes the direct concat path;
       // an empty list falls through to return null.
       boolean isSameSample=true;
        if(audioList.size()>0){

            AudioItem item1= audioList.get(0);

            for (int i = 1; i < audioList.size(); i++) {
                AudioItem item2= audioList.get(i);
                // Each item is compared with the first one, not with its neighbour, and the first
                // mismatch in format or sample rate selects the PCM path.
                isSameSample= item1.format.equals(item2.format);

                if(isSameSample==false){
                    break;
                }
                isSameSample=(item1.sampleRate==item2.sampleRate);
                if(isSameSample==false){
                    break;
                }
            }

            if(isSameSample){

                // The output path is built by FilePaths.createPath from the first item's source
                // path.
                String dstPath=FilePaths.createPath( audioList.get(0).sourcePath);

                BoxVideoEditor audioConcatEngine=new BoxVideoEditor();

                String[] sourceAudios=new String[audioList.size()];
                for (int i = 0; i < audioList.size(); i++) {
                    sourceAudios[i]=audioList.get(i).audioPath;
                }
              audioConcatEngine.concatAudio(sourceAudios,dstPath);

                return dstPath;
            }else{ //使用PCM拼接操作.
                // Every item writes its own PCM file, which is read back below through
                // item.pcmPath.
                for(AudioItem item:audioList){
                    item.convertToPcm();
                }

                String dstPathPcm=FilePaths.createPath(LanSoEditorBox.getTempFileDir(),".pcm");

                FileOutputStream pcmOutStream=null;
                FileInputStream mInPcmStream=null;
                try {
                    pcmOutStream = new FileOutputStream(new File(dstPathPcm));

                    // PCM files carry no header, so appending them in list order gives the items'
                    // samples back to back in one stream.
                    for(AudioItem item:audioList){
                        mInPcmStream=new FileInputStream(new File(item.pcmPath));
                        AudioEncoder2.copyStream(mInPcmStream, 0, -1, pcmOutStream);
                        mInPcmStream.close();
                        mInPcmStream=null;
                    }


                    pcmOutStream.close();

                } catch (IOException e) {
                        // On any read or write failure both streams are closed, the partial output
                        // is deleted, and null reports the failure to the caller.
                        e.printStackTrace();
                        closeQuietly(mInPcmStream);
                        closeQuietly(pcmOutStream);
                        FilePaths.deleteFile(dstPathPcm);
                        return null;
                    }

                String aacPath=FilePaths.createPath(LanSoEditorBox.getTempFileDir(),".m4a");
                PcmEncoder PcmEncoder=new PcmEncoder();
                // The joined PCM is always encoded at 44100 and 64000, whatever rates the items
                // had.
                PcmEncoder.encode(dstPathPcm,aacPath,44100,64*1000);

                // Only the encoded .m4a survives; the joined PCM file is removed once encoding
                // returns.
                FilePaths.deleteFile(dstPathPcm);

                return aacPath;
            }

        }

       return null;

    }
    public void release(){

        // Releases every item; the list itself is left as it is.
        for(AudioItem item:audioList){
            item.release();
        }
    }

    /**
     * Closes without throwing, so it can run inside the catch block after a failed copy; a null
     * stream is skipped.
     */
    private static void closeQuietly(Closeable c){
        if(c!=null){
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
