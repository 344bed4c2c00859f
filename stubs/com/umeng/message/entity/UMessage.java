// Stand-in for the UMeng push SDK's message: the fields the app reads, taken from the message's JSON.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

    public String title;
    public String text;
    public String custom;
    public String largeIcon;
    public int builder_id;

    public UMessage(JSONObject json) throws JSONException {
        JSONObject body = json.has("body") ? json.getJSONObject("body") : json;
        title = body.optString("title");
        text = body.optString("text");
        custom = body.optString("custom");
        largeIcon = body.optString("largeIcon");
        builder_id = body.optInt("builder_id");
    }
}
