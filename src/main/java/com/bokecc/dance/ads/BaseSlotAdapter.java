/*
 * Base for feed adapters whose config string from getAPPID() is a JSON object with "app_id" and
 * "slot_id". startRequestAd parses both and passes them to the subclass's requestData, which must
 * report success itself.
 */
package com.bokecc.dance.ads;

import android.content.Context;

import com.alimama.config.custom.MMUFeedCustomAdapter;

import org.json.JSONObject;

public abstract class BaseSlotAdapter extends MMUFeedCustomAdapter {
    protected Context context;
    private String appIdKey = "app_id";
    private String slotIdKey = "slot_id";

    public BaseSlotAdapter(Context context) {
        this.context = context;
    }

    protected abstract void requestData(String appId, String slotId);

    @Override
    public void startRequestAd() {
        try {
            JSONObject jsonObject = new JSONObject(getAPPID());
            // 解析参数
            String appId = jsonObject.getString(appIdKey);
            String slotId = jsonObject.getString(slotIdKey);
            requestData(appId, slotId);

        } catch (Exception e) {
            // Malformed JSON or a missing key ends here, so the SDK still gets a failure.
            e.printStackTrace();
            notifyMMUAdRequestAdFail();
        }
    }
}
