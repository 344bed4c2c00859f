package com.bokecc.basic.utils.xml.engin;

/**
 * A tracking URL of a VAST linear and the event it reports ("start", "firstQuartile",
 * "midpoint", "thirdQuartile", "complete", ...).
 */
public class Tracking {

    public String event;
    public String value;

    public String getEvent() {
        return event;
    }

    public String getValue() {
        return value;
    }
}
