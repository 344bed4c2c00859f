/*
 * Enumerates SDK failure kinds, each tied to a fixed negative code from -10 to -14 returned by
 * Value().
 */
package com.bokecc.sdk.mobile.exception;

public enum ErrorCode {

    NETWORK_ERROR(-10), PROCESS_FAIL(-11), INVALID_REQUEST(-12), STATE_ERROR(
            -13), IO_ERROR(-14);
    private int code;

    private ErrorCode(int code) {
        this.code = code;
    }

    public int Value() {
        return code;
    }

}
