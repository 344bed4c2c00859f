// Stand-in for the Alimama MMU ad SDK's custom feed adapter: the stand-in SDK runs no adapter, so it has no configuration and its reports go nowhere.
package com.alimama.config.custom;

import com.alimama.config.MMUAdInfo;
import com.alimama.listener.MMUAdInfoStateReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MMUFeedCustomAdapter {

    private final List<MMUAdInfo> mAdInfos = new ArrayList<>();

    public abstract void startRequestAd();

    public String getAPPID() {
        return "";
    }

    public void addMMUAdInfo(Map<String, Object> content, MMUAdInfoStateReporter reporter) {
        mAdInfos.add(new MMUAdInfo(content, reporter));
    }

    public void notifyMMUAdRequestAdSuccess() {
    }

    public void notifyMMUAdRequestAdFail() {
    }
}
