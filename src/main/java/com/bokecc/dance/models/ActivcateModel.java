package com.bokecc.dance.models;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * main/start 的返回, datas 中带有教程的分类、难度和曲风.
 */
public class ActivcateModel implements Serializable {
    public ActivcateResuestData datas;

    public static ActivcateModel fromJson(String json) {
        return new Gson().fromJson(json, ActivcateModel.class);
    }

    public class ActivcateResuestData implements Serializable {
        public ArrayList<TutorialData> category;
        public ArrayList<TutorialData> degree;
        public ArrayList<TutorialData> genre;
    }

    public class TutorialData implements Serializable {
        public String id;
        public String name;
        public String type;
    }
}
