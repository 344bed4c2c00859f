package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class GiftModel implements Serializable {
    public String bat;
    public String gold;
    public String id;
    public String name;
    public String png;
    public String unit;
    public boolean select;

    public String getBat() {
        return bat;
    }

    public String getGold() {
        return gold;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPng() {
        return png;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
