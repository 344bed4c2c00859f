package com.bokecc.dance.models;

import java.util.List;

/**
 * 从列表打开小视频播放页时, 暂存播放页要翻看的数据.
 */
public class DanceTinyMiddleData {
    private static List<DanceTinyPagerData> danceTinyPagerData;

    public static List<DanceTinyPagerData> getDanceTinyPagerData() {
        return danceTinyPagerData;
    }

    public static void setDanceTinyPagerData(List<DanceTinyPagerData> data) {
        danceTinyPagerData = data;
    }
}
