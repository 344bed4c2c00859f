/*
 * Plain data holder for one course, with private fields behind getter/setter pairs and no logic
 * beyond field access.
 */
package com.ixdatia.datasdk.model;

public class CourseListModel {

    private String id;
    private String name;
    /**
     * The price is kept as text; nothing here parses it as a number.
     */
    private String price;
    private String img;
    private String teach_uid;
    private String periods_nums;

    private int buy_num;
    /**
     * Starts at -1 rather than 0 until something assigns it.
     */
    private int is_buy=-1;
    /**
     * Starts at 1, so an object that is never assigned reports 1, not 0.
     */
    private int is_encrypt = 1;

    private String teach_name;
    private String teach_avatar;

    public int getIs_encrypt() {
        return is_encrypt;
    }

    public void setIs_encrypt(int is_encrypt) {
        this.is_encrypt = is_encrypt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTeach_uid() {
        return teach_uid;
    }

    public void setTeach_uid(String teach_uid) {
        this.teach_uid = teach_uid;
    }

    /**
     * The accessor pair is named periods_num while the backing field is periods_nums.
     */
    public String getPeriods_num() {
        return periods_nums;
    }

    public void setPeriods_num(String periods_nums) {
        this.periods_nums = periods_nums;
    }

    public String getTeach_name() {
        return teach_name;
    }

    public void setTeach_name(String teach_name) {
        this.teach_name = teach_name;
    }

    public String getTeach_avatar() {
        return teach_avatar;
    }

    public void setTeach_avatar(String teach_avatar) {
        this.teach_avatar = teach_avatar;
    }

    public int getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(int buy_num) {
        this.buy_num = buy_num;
    }

    public int getIs_buy() {
        return is_buy;
    }

    public void setIs_buy(int is_buy) {
        this.is_buy = is_buy;
    }


}
