package com.bokecc.dance.entity;

/**
 * A followed author's watch record: how many of the author's videos were watched (index, kept as
 * text) and whether the follow prompt was already shown for the author (flag "1").
 */
public class FollowRecord {

    private Long id;
    private String userId;
    private String index;
    private String flag;

    public FollowRecord() {
    }

    public FollowRecord(Long id, String userId, String index, String flag) {
        this.id = id;
        this.userId = userId;
        this.index = index;
        this.flag = flag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
