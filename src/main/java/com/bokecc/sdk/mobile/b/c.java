package com.bokecc.sdk.mobile.b;

/**
 * 上传视频的信息: 标题, 标签, 简介, 本地文件和封面.
 */
public class c {
    private String title;
    private String tags;
    private String description;
    private String filePath;
    private String pic;

    public void f(String title) {
        this.title = title;
    }

    public void g(String tags) {
        this.tags = tags;
    }

    public void h(String description) {
        this.description = description;
    }

    public void i(String filePath) {
        this.filePath = filePath;
    }

    public void a(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }
}
