package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class BalanceModel implements Serializable {
    public int gold;

    public int getGold() {
        return gold;
    }
}
