package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class PlayUrl implements Serializable {
    public String cdn_source;
    public String define;
    public String url;
}
