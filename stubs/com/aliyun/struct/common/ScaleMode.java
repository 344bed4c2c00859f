// Stand-in for the Aliyun SDK's scale modes: LB letterboxes, PS crops.
package com.aliyun.struct.common;

public enum ScaleMode {
    LB, PS
}
