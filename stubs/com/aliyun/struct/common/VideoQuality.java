// Stand-in for the Aliyun SDK's video quality levels.
package com.aliyun.struct.common;

public enum VideoQuality {
    SSD, HD, SD, LD, PD, EPD
}
