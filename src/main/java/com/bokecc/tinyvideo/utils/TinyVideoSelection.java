/*
 * The fields are static, so one selection is shared by the whole process; each stays null until
 * assigned.
 */
package com.bokecc.tinyvideo.utils;

import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;
import com.ixdatia.datasdk.model.TinyVideoStickerModel;

/**
 * 保存小视频当前选中的音乐、滤镜和贴纸
 */
public class TinyVideoSelection {
    public static TinyVideoFilterModel selectedFilter;
    public static TinyVideoStickerModel selectedSticker;
    public static TinyMp3ItemModel selectedMp3;
}
