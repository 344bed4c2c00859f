package com.bokecc.dance.models;

import com.bokecc.dance.interfacepack.PageLoader;

import java.util.List;

/**
 * 从列表打开小视频播放页时, 暂存播放页要翻看的数据.
 */
public class DanceTinyMiddleData {
    private static List<DanceTinyPagerData> danceTinyPagerData;
    private static PageLoader pageLoader;

    public static List<DanceTinyPagerData> getDanceTinyPagerData() {
        return danceTinyPagerData;
    }

    public static void setDanceTinyPagerData(List<DanceTinyPagerData> data) {
        danceTinyPagerData = data;
    }

    public static PageLoader getPageLoader() {
        return pageLoader;
    }

    public static void setPageLoader(PageLoader loader) {
        pageLoader = loader;
    }
}
