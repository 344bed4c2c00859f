package com.bokecc.tinyvideo.interfacelistener;

public interface EffectComposeListener {
    void onEffectStart();

    void onEffectFinish(String path);

    void onEffectFailed(String message);
}
