/*
 * Serializable tag record that Gson fills by field name; color, border and background are strings,
 * and mcolor is a separate int.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class Tag implements Serializable {
    public String name;
    public String id;
    public String color;
    public String border;
    public String background;
    public int mcolor;

    private static final long serialVersionUID = -1L;

    public static Tag fromJson(String content){
        return new Gson().fromJson(content,Tag.class);
    }

}
