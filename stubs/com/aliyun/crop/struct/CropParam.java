// Stand-in for the Aliyun crop SDK's parameters: the stand-in cropper reads the input and output paths; the rest is kept as given.
package com.aliyun.crop.struct;

import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;

public class CropParam {

    private String mInputPath;
    private String mOutputPath;
    private int mOutputWidth;
    private int mOutputHeight;
    private long mStartTime;
    private long mEndTime;
    private ScaleMode mScaleMode;
    private int mFrameRate;
    private int mGop;
    private int mVideoBitrate;
    private VideoQuality mQuality;
    private int mFillColor;

    public String getInputPath() {
        return mInputPath;
    }

    public void setInputPath(String inputPath) {
        mInputPath = inputPath;
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    public void setOutputPath(String outputPath) {
        mOutputPath = outputPath;
    }

    public void setOutputWidth(int width) {
        mOutputWidth = width;
    }

    public void setOutputHeight(int height) {
        mOutputHeight = height;
    }

    public void setStartTime(long startTimeUs) {
        mStartTime = startTimeUs;
    }

    public void setEndTime(long endTimeUs) {
        mEndTime = endTimeUs;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        mScaleMode = scaleMode;
    }

    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    public void setGop(int gop) {
        mGop = gop;
    }

    public void setVideoBitrate(int bitrate) {
        mVideoBitrate = bitrate;
    }

    public void setQuality(VideoQuality quality) {
        mQuality = quality;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }
}
