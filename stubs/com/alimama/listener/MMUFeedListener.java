// Stand-in for the Alimama MMU ad SDK's feed listener.
package com.alimama.listener;

import com.alimama.config.MMUAdInfo;

import java.util.List;

public interface MMUFeedListener {

    void onRequestFeedAdSuccess(String placementId, List<MMUAdInfo> adList);

    void onRequestFeedAdFail(String placementId, int errorCode);

    void onClicked(String placementId);
}
