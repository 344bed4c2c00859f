package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class LiveSource implements Serializable {
    public String play;
    public String record;

    public String getPlay() {
        return play;
    }

    public String getRecord() {
        return record;
    }
}
