package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class LiveOverModel implements Serializable {
    public int live_access;
    public int live_status;
    public LiveSource source;
    public String uv;

    public int getLive_access() {
        return live_access;
    }

    public int getLive_status() {
        return live_status;
    }

    public LiveSource getSource() {
        return source;
    }

    public String getUv() {
        return uv;
    }
}
