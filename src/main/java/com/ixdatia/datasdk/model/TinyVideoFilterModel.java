package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class TinyVideoFilterModel implements Serializable {
    public String compose_type;
    public String id;
    public String loop_type;
    public String mask;
    public String pic;
    public int progress;
    public String theme_url;
    public String title;
    public String video;
    public boolean current;
    public String effect;

    public String getCompose_type() {
        return compose_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoop_type() {
        return loop_type;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getPic() {
        return pic;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getTheme_url() {
        return theme_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }
}
