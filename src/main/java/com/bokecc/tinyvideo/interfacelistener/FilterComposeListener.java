package com.bokecc.tinyvideo.interfacelistener;

public interface FilterComposeListener {
    void onComposeStart();

    /**
     * flag is the one the compose was started with; path is the composed video.
     */
    void onComposeResult(int flag, String path);
}
