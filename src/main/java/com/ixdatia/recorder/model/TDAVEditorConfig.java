/*
 * Holds a video config and an audio config together with the integer codes for codecs, pixel
 * formats, sample formats and channel layouts.
 */
package com.ixdatia.recorder.model;

public class TDAVEditorConfig {
    private TDVideoConfig videoConfig;
    private TDAudioConfig audioConfig;

    /**
     * Codec codes overlap by value, since H264 and AAC are both 0, so a code must be read together
     * with whether it names a video or an audio codec.
     */
    public static final int H264 = 0;
    public static final int HEVC = 1;
    public static final int AAC = 0;

    /**
     * Null is -1 for no format; the real pixel formats run from 0 to 12, and Max at 13 equals
     * their count.
     */
    public static final int VideoFrameFormatNull = -1;
    public static final int VideoFrameFormatYUV420P = 0;
    public static final int VideoFrameFormatNV12 = 1;
    public static final int VideoFrameFormatNV21 = 2;
    public static final int VideoFrameFormatRGB24 = 3;
    public static final int VideoFrameFormatBGR24 = 4;
    public static final int VideoFrameFormatARGB = 5;
    public static final int VideoFrameFormatRGBA = 6;
    public static final int VideoFrameFormatABGR = 7;
    public static final int VideoFrameFormatBGRA = 8;
    public static final int VideoFrameFormatRGB565LE = 9;
    public static final int VideoFrameFormatRGB565BE = 10;
    public static final int VideoFrameFormatBGR565LE = 11;
    public static final int VideoFrameFormatBGR565BE = 12;
    public static final int VideoFrameFormatMax = 13;

    /**
     * Sample formats follow the same pattern: -1 means none, 0 to 4 are real formats, and Max at 5
     * equals their count.
     */
    public static final int AudioSampleFormatNull = -1;
    public static final int AudioSampleFormatU8 = 0;        ///< unsigned 8 bits
    public static final int AudioSampleFormatS16 = 1;       ///< signed 16 bits
    public static final int AudioSampleFormatS32 = 2;       ///< signed 32 bits
    public static final int AudioSampleFormatFLT = 3;       ///< float
    public static final int AudioSampleFormatDBL = 4;       ///< double
    public static final int AudioSampleFormatMax = 5;       //< max

    //layout
    public static final int AudioLayoutStereo = 0;
    /**
     * Stereo is 0 and mono is 1, so these codes are not channel counts.
     */
    public static final int AudioLayoutMono = 1;


    public TDVideoConfig getVideoConfig() {
        return videoConfig;
    }

    public void setVideoConfig(TDVideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    public TDAudioConfig getAudioConfig() {
        return audioConfig;
    }

    public void setAudioConfig(TDAudioConfig audioConfig) {
        this.audioConfig = audioConfig;
    }


}
