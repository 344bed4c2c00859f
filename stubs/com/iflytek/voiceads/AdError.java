// Stand-in for the iFlytek ad SDK's error: a code and a description.
package com.iflytek.voiceads;

public class AdError {

    private final int mErrorCode;
    private final String mErrorDescription;

    public AdError(int errorCode, String errorDescription) {
        mErrorCode = errorCode;
        mErrorDescription = errorDescription;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }
}
