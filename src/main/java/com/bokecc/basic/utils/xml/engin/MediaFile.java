package com.bokecc.basic.utils.xml.engin;

/**
 * A media file of a VAST linear: its URL.
 */
public class MediaFile {

    public String value;

    public String getValue() {
        return value;
    }
}
