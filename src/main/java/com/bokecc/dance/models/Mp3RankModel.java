package com.bokecc.dance.models;

import com.google.gson.Gson;
import com.ixdatia.datasdk.model.Mp3Rank;

import java.io.Serializable;
import java.util.List;

public class Mp3RankModel implements Serializable {
    public List<Mp3Rank> datas;

    public static Mp3RankModel fromjson(String json) {
        return new Gson().fromJson(json, Mp3RankModel.class);
    }

    public static String toJson(Mp3RankModel model) {
        return new Gson().toJson(model);
    }
}
