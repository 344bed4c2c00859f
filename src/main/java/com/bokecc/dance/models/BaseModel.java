package com.bokecc.dance.models;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseModel implements Serializable {
    public String code;
    public String msg;

    public static BaseModel fromJson(String json) {
        return new Gson().fromJson(json, BaseModel.class);
    }
}
