package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class TinyVideoStickerModel implements Serializable {
    public String effect;
    public String id;
    public String pic;
    public int progress;
    public String theme_url;
    public String title;
    public String type;
    public boolean current;

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public String getId() {
        return id;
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

    public String getType() {
        return type;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
