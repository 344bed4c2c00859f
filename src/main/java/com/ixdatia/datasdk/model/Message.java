package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class Message implements Serializable {
    public int total;
}
