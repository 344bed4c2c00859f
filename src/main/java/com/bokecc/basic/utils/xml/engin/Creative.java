package com.bokecc.basic.utils.xml.engin;

/**
 * A creative of a VAST ad; only its linear (video) part is read.
 */
public class Creative {

    public Linear linear;

    public Linear getLinear() {
        return linear;
    }
}
