package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class Members implements Serializable {
    public String id;
    public String name;
    public boolean isAt;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
