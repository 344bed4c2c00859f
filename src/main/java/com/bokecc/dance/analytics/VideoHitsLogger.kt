/*
 * Reports one video view. It copies the fields of a VideoHitsModel into a map and sends it through
 * RpcClient2's watchVideo request, optionally bound to an activity. Six recommendation fields are
 * given "-1" when empty, so they are always sent with a value. The other fields are copied as they
 * are and then pruned by MapUtil.removeEmptyValues.
 */
package com.bokecc.dance.analytics

import android.text.TextUtils
import com.bokecc.basic.rpc.RpcClient2
import com.bokecc.basic.utils.MapUtil
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.VideoHitsModel

class VideoHitsLogger {

    /**
     * 观看视频上报
     */
    fun reportWatch(activity: BaseActivity?, videoHitsModel: VideoHitsModel) {
        val paramMap = HashMap<String, Any>()
        paramMap.put("vid", videoHitsModel.id)
        paramMap.put("cdn_source", videoHitsModel.cdn_source)
        paramMap.put("source", videoHitsModel.source)
        // For each of rsource, ruuid, rank, frank, rmodelid and strategyid, a null or "" value
        // becomes "-1", and a value such as "7" is sent unchanged. These keys therefore carry "-1"
        // instead of an empty value when pruning runs.
        if (TextUtils.isEmpty(videoHitsModel.rsource)) {
            paramMap.put("rsource", "-1")
        } else {
            paramMap.put("rsource", videoHitsModel.rsource)
        }
        if (TextUtils.isEmpty(videoHitsModel.ruuid)) {
            paramMap.put("ruuid", "-1")
        } else {
            paramMap.put("ruuid", videoHitsModel.ruuid)
        }
        if (TextUtils.isEmpty(videoHitsModel.rank)) {
            paramMap.put("rank", "-1")
        } else {
            paramMap.put("rank", videoHitsModel.rank)
        }
        if (TextUtils.isEmpty(videoHitsModel.frank)) {
            paramMap.put("frank", "-1")
        } else {
            paramMap.put("frank", videoHitsModel.frank)
        }
        if (TextUtils.isEmpty(videoHitsModel.rmodelid)) {
            paramMap.put("rmodelid", "-1")
        } else {
            paramMap.put("rmodelid", videoHitsModel.rmodelid)
        }
        if (TextUtils.isEmpty(videoHitsModel.strategyid)) {
            paramMap.put("strategyid", "-1")
        } else {
            paramMap.put("strategyid", videoHitsModel.strategyid)
        }
        paramMap.put("client_module", videoHitsModel.client_module)
        paramMap.put("page", videoHitsModel.page)
        paramMap.put("position", videoHitsModel.position)
        paramMap.put("lite", videoHitsModel.lite)
        // Only vid, cdn_source, source, client_module, page, position and lite lack a default, so
        // these are the keys this pruning can affect.
        MapUtil.removeEmptyValues(paramMap)
        RpcClient2.getInstance().request(activity, RpcClient2.getBasicService2().watchVideo(paramMap), null)
    }

}
