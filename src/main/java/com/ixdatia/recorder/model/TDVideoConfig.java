package com.ixdatia.recorder.model;

public class TDVideoConfig {
    private int width;
    private int height;
    private int frameRate;
    private int bitRate;
    private int bitRateMode;
    private boolean hardEncoder;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getBitRateMode() {
        return bitRateMode;
    }

    public boolean isHardEncoder() {
        return hardEncoder;
    }
}
