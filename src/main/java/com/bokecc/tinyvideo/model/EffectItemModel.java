package com.bokecc.tinyvideo.model;

/**
 * A time-line effect: type 1 soul-out, 2 close-up, -1 the cancel entry. Times are in ms.
 */
public class EffectItemModel {
    private int type;
    private int img;
    private int color;
    private String title;
    private int startTime;
    private int endTime;
    private int duration;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "EffectItemModel{type=" + type + ", startTime=" + startTime + ", endTime=" + endTime
                + ", duration=" + duration + "}";
    }
}
