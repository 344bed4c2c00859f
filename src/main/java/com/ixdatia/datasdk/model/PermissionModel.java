package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class PermissionModel implements Serializable {
    public int litevideo_access;
    public int live_access;

    public int getLitevideo_access() {
        return litevideo_access;
    }

    public int getLive_access() {
        return live_access;
    }
}
