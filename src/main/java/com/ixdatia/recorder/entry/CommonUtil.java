package com.ixdatia.recorder.entry;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.recorder.glutils.AssetHelper;
import com.ixdatia.recorder.model.TDDeviceConfig;
import com.ixdatia.recorder.utils.DeviceInfo;

import java.util.List;

public class CommonUtil {

    /**
     * True when the bundled device config names this device's brand and model, i.e. when the TD
     * recorder has a preset for it.
     */
    public static boolean getDeviceConfig(Context context) {
        String json = AssetHelper.readAssetText(context, "config/TDAVEditorConfig.json");
        if (json == null) {
            return false;
        }
        List<TDDeviceConfig> configs;
        try {
            configs = new Gson().fromJson(json, new TypeToken<List<TDDeviceConfig>>() {
            }.getType());
        } catch (JsonParseException e) {
            return false;
        }
        if (configs == null) {
            return false;
        }
        for (TDDeviceConfig config : configs) {
            if (DeviceInfo.getBrand().equalsIgnoreCase(config.getBrand()) && config.getDeviceConfig() != null
                    && config.getDeviceConfig().get(DeviceInfo.getModel()) != null) {
                return true;
            }
        }
        return false;
    }
}
