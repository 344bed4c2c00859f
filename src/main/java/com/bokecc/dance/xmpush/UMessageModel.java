package com.bokecc.dance.xmpush;

import android.graphics.Bitmap;

/**
 * A push message to show as a notification: its text and large icon, what it opens (cls and the
 * ids it hands on) and what is reported for it.
 */
public class UMessageModel {
    public String title;
    public String text;
    public String largeIcon;
    public Bitmap bitmap;
    public boolean isnotify;
    public String job_id;
    public String type;
    public String url;
    public String vid;
    public String uid;
    public String pid;
    public String name;
    public String pic_type;
    public String mp3id;
    public String effect;
    public Class<?> cls;
}
