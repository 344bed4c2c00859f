// Stand-in for the LanSo editor's audio item: load reads the audio's facts from the file (BoxMediaInfo); nothing is decoded, so its PCM is the audio file itself.
package com.lansosdk.box;

import java.io.File;

public class AudioItem {

    public AudioItem(String path) {
        sourcePath = path;
    }

    /** Reads the audio's format, sample rate and length in ms; false when the file has no audio, or a PCM item no file. */
    public boolean load() {
        if ("pcm".equals(format)) {
            return new File(sourcePath).isFile();
        }
        BoxMediaInfo info = new BoxMediaInfo(sourcePath, false);
        if (!info.prepare() || !info.isHaveAudio()) {
            return false;
        }
        format = info.aCodecName;
        sampleRate = info.aSampleRate;
        duration = (long) (info.aDuration * 1000);
        audioPath = sourcePath;
        return true;
    }

    public AudioItem(String pcmPath, int sampleRate, int channels, long durationMs, boolean loop) {
        sourcePath = audioPath = pcmPath;
        this.sampleRate = sampleRate;
        duration = durationMs;
        format = "pcm";
    }

    public long startTime;

    public long duration;

    public String format;

    public int sampleRate;

    public String sourcePath;

    public String audioPath;

    public void convertToPcm() {
        pcmPath = audioPath;
    }

    public String pcmPath;

    public void release() {}
}
