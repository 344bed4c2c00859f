package com.bokecc.course.player.interfaces;

public enum SeekMode {
    SLIDE_SEEK_BAR,
    SLIDE_SCREEN
}
