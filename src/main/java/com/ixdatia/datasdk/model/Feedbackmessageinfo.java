package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class Feedbackmessageinfo implements Serializable {
    public String content;
    public String time;
}
