// Stand-in for the Aliyun crop SDK's cropper interface.
package com.aliyun.crop.supply;

import com.aliyun.crop.struct.CropParam;

public interface AliyunICrop {

    void setCropCallback(CropCallback callback);

    void setCropParam(CropParam param);

    /** Starts the crop; a negative result is an error code. */
    int startCrop();

    void cancel();
}
