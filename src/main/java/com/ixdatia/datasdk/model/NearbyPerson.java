package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class NearbyPerson implements Serializable {
    public String id;
    public String name;
}
