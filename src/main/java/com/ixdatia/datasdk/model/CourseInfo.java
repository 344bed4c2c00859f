package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 课程中的一节课.
 */
public class CourseInfo implements Serializable {
    public String p_id;
    public String name;
    public String cover;
    public String videoUrl;
    public String durations;
    public String pv;
    public String try_see;
    public String share_url;
    public int is_encrypt;
    public int initSort;
    public boolean isPlaying;
}
