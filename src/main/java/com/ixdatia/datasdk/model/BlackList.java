package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class BlackList implements Serializable {
    public String name;
    public String uid;
}
