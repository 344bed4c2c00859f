package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class TinySong implements Serializable {
    public String checked_pic;
    public String default_pic;
    public String id;
    public String name;

    public String getChecked_pic() {
        return checked_pic;
    }

    public String getDefault_pic() {
        return default_pic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
