package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class GoodVideoModel implements Serializable {
    public String good_total;

    public String getGood_total() {
        return good_total;
    }
}
