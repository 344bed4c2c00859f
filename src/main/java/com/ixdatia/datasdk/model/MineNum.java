package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class MineNum implements Serializable {
    public String video_num;
    public String follow_num;
    public String fans_num;
}
