// Stand-in for the KS3 (Kingsoft cloud storage) SDK's error: the HTTP status and a message.
package com.ksyun.ks3.exception;

public class Ks3Error {

    private final int mStatusCode;
    private final String mErrorMessage;

    public Ks3Error(int statusCode, String errorMessage) {
        mStatusCode = statusCode;
        mErrorMessage = errorMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
