package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class PolicyModel implements Serializable {
    public String bucket;
    public String call_backbody;
    public String call_backurl;
    public String video_uniqid;

    public String getBucket() {
        return bucket;
    }

    public String getCall_backbody() {
        return call_backbody;
    }

    public String getCall_backurl() {
        return call_backurl;
    }

    public String getVideo_uniqid() {
        return video_uniqid;
    }
}
