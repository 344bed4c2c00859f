package com.bokecc.dance.models;

import java.io.File;
import java.io.Serializable;

/**
 * 草稿箱中的一个文件, 按修改时间从新到旧排列.
 */
public class FileMode implements Serializable, Comparable<FileMode> {
    public File file;
    public long lasttime;
    private boolean checked;
    private boolean showMargin;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShowMargin() {
        return showMargin;
    }

    public void setShowMargin(boolean showMargin) {
        this.showMargin = showMargin;
    }

    @Override
    public int compareTo(FileMode other) {
        return Long.compare(other.lasttime, lasttime);
    }
}
