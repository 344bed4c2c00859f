package com.bokecc.course.player.interfaces;

public interface PlaybackListener {
    void onPlayPrepared();

    void onPlayComplete();
}
