package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class BackgroundPic implements Serializable {
    public String id;
    public String pic;
    public String theme_url;
    public int type;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getTheme_url() {
        return theme_url;
    }

    public int getType() {
        return type;
    }
}
