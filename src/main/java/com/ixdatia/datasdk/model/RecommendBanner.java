package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class RecommendBanner implements Serializable {
    public String id;
    public String pic;
    public String title;
    public String type;
    public String url;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
