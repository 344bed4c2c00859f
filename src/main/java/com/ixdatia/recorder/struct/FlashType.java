package com.ixdatia.recorder.struct;

import android.hardware.Camera;

public enum FlashType {
    OFF(Camera.Parameters.FLASH_MODE_OFF),
    ON(Camera.Parameters.FLASH_MODE_ON),
    AUTO(Camera.Parameters.FLASH_MODE_AUTO),
    TORCH(Camera.Parameters.FLASH_MODE_TORCH);

    private final String mode;

    FlashType(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }
}
