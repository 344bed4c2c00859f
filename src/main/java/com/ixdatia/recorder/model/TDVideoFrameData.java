package com.ixdatia.recorder.model;

/**
 * 视频帧数据类。
 */
public class TDVideoFrameData {

    /** 帧数据 */
    public byte[] buffer;

    /** 帧数据长度 */
    public int length;

    /**
     * TDVideoFrameData构造函数
     *
     * @param data 帧数据
     * @param len 帧数据长度
     */
    public TDVideoFrameData(byte[] data, int len) {
        // Stores the array itself, not a copy; len is not checked.
        buffer = data;
        length = len;
    }
}
