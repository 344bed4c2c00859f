package com.ixdatia.recorder.model;

public class TDAudioConfig {
    private int sampleRate;
    private int bitRate;
    private int sampleSize;

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getSampleSize() {
        return sampleSize;
    }
}
