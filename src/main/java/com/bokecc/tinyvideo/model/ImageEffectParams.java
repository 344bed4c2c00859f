/*
 * Plain public int fields; arrays of it go to NdkUtils.filterProcessing.
 */
package com.bokecc.tinyvideo.model;

public class ImageEffectParams {
    /**
     * 特效类型
     */
    public int type;
    /**
     * 开始时间
     */
    public int start_time;
    /**
     * 持续时间
     */
    public int duration;
}
