/*
 * Pairs a brand name with a two-level map whose string keys lead to a TDAVEditorConfig, so a
 * lookup needs both keys, and the setter stores the given map as is.
 */
package com.ixdatia.recorder.model;

import java.util.Map;

public class TDDeviceConfig {
    private String brand;
    private Map<String, Map<String, TDAVEditorConfig>> deviceConfig;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Map<String, Map<String, TDAVEditorConfig>> getDeviceConfig() {
        return deviceConfig;
    }

    public void setDeviceConfig(Map<String, Map<String, TDAVEditorConfig>> deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

}
