/*
 * Holds four floats x, y, width and height, built only through the four-argument constructor, and
 * converts them to and from JSON with Gson. Gson writes and reads the field names directly, so
 * renaming a field changes the JSON keys.
 */
package com.bokecc.tinyvideo.model;

import com.google.gson.Gson;

public class QuadFloatParams {
    public QuadFloatParams(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }


    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    private float x,y,width,height;


    /**
     * Each call makes a new Gson; the output has the keys x, y, width and height.
     */
    public static String toJson(QuadFloatParams params) {
        Gson gson=new Gson();
        return gson.toJson(params);
    }

    public static QuadFloatParams fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, QuadFloatParams.class);
    }
}
