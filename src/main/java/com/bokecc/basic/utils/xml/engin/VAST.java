package com.bokecc.basic.utils.xml.engin;

import java.util.ArrayList;
import java.util.List;

/**
 * A VAST video ad response: its ads.
 */
public class VAST {

    private final List<Ad> ad = new ArrayList<>();

    public List<Ad> getAd() {
        return ad;
    }
}
