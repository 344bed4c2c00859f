package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class Question implements Serializable {
    public String content;
    public String is_show;
    public String issue;
    public String url;
}
