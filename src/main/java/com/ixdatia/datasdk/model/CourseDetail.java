package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * 课程详情, periods_list 是它的各节课.
 */
public class CourseDetail implements Serializable {
    public String id;
    public String name;
    public String price;
    public String img;
    public String desc;
    public String teach_name;
    public String teach_desc;
    public String teach_avatar;
    public String periods_joins;
    public String periods_nums;
    public int is_buy;
    public String share_url;
    public List<CourseInfo> periods_list;
}
