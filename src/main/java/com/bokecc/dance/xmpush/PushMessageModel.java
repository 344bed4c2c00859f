package com.bokecc.dance.xmpush;

/**
 * The custom payload of a push message: its type. The payload's "param" object is read
 * separately.
 */
public class PushMessageModel {
    public String type;
}
