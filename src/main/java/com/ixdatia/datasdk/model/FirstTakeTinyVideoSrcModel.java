package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class FirstTakeTinyVideoSrcModel implements Serializable {
    public static final String TYPE_DEFAULT_NO = "0";
    public static final String TYPE_DEFAULT_YES = "1";

}
