package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class EncodePolicy implements Serializable {
    public String provider;

    public String getProvider() {
        return provider;
    }
}
