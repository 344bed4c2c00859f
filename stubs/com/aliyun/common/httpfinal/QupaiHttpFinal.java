// Stand-in for the Aliyun/Qupai SDK's HTTP set-up: the stand-in SDK makes no HTTP calls, so there is nothing to set up.
package com.aliyun.common.httpfinal;

public class QupaiHttpFinal {

    private static final QupaiHttpFinal sInstance = new QupaiHttpFinal();

    public static QupaiHttpFinal getInstance() {
        return sInstance;
    }

    public void initOkHttpFinal() {
    }
}
