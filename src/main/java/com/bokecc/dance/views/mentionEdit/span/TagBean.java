/*
 * Holds a tag's name, id and type; it serves as a zero-width marker span while parsing and is
 * handed to click callbacks.
 */
package com.bokecc.dance.views.mentionEdit.span;

/**
 * 标记话题或艾特所在位置的span，保存名称、id和类型
 */
public class TagBean {

    private String name;

    private String id;

    private String type;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public TagBean(String name, String id, String type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    @Override
    public String toString() {
        return "TagBean{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
