package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class SearchMp3 implements Serializable {
    public String id;
    public String mp3url;
    public String name;
    public String team;
}
