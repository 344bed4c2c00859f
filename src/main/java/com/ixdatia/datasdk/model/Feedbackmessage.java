package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class Feedbackmessage implements Serializable {
    public String content;
    public String id;
    public String time;
    public String type;
}
