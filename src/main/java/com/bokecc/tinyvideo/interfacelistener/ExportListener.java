package com.bokecc.tinyvideo.interfacelistener;

public interface ExportListener {
    void onMusicStart();

    /**
     * type 1: path is the mixed video; otherwise path is the failure message.
     */
    void onMusicFinish(int type, String path);
}
