package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class ABStartModel implements Serializable {
    public String abtag;
    public String flag;

    public String getAbtag() {
        return abtag;
    }

    public String getFlag() {
        return flag;
    }
}
