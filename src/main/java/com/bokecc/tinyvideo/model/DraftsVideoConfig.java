/*
 * Serializable record of a saved draft video's settings: cover path and time, the activity it
 * belongs to, the chosen music, effect identifiers, origin markers and the list of applied
 * filters. All values are plain strings except the filter list. fromJson and toJsonString convert
 * the whole object with fastjson, which maps properties through the getter and setter pairs.
 * Renaming an accessor therefore changes the key written to or read from stored JSON.
 */
package com.bokecc.tinyvideo.model;

import com.alibaba.fastjson.JSON;
import com.bokecc.basic.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class DraftsVideoConfig implements Serializable {
    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getIs_create_active() {
        return is_create_active;
    }

    public void setIs_create_active(String is_create_active) {
        this.is_create_active = is_create_active;
    }

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public String getFromAct() {
        return fromAct;
    }

    public void setFromAct(String fromAct) {
        this.fromAct = fromAct;
    }

    public String getMp3name() {
        return mp3name;
    }

    public void setMp3name(String mp3name) {
        this.mp3name = mp3name;
    }

    public String getMp3id() {
        return mp3id;
    }

    public void setMp3id(String mp3id) {
        this.mp3id = mp3id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getEffectid() {
        return effectid;
    }

    public void setEffectid(String effectid) {
        this.effectid = effectid;
    }

    public String getDefaultEffect() {
        return defaultEffect;
    }

    public void setDefaultEffect(String defaultEffect) {
        this.defaultEffect = defaultEffect;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_atfriend() {
        return is_atfriend;
    }

    public void setIs_atfriend(String is_atfriend) {
        this.is_atfriend = is_atfriend;
    }

    public String getIsillustrate() {
        return isillustrate;
    }

    public void setIsillustrate(String isillustrate) {
        this.isillustrate = isillustrate;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getCoverTime() {
        return coverTime;
    }

    public void setCoverTime(String coverTime) {
        this.coverTime = coverTime;
    }

    private String coverPath;
    private String is_create_active; // 是否创建活动
    private String activeId; // 活动id
    private String fromAct; // 是否来自活动
    private String mp3name;
    private String mp3id;
    private String from;
    private String effectid;
    private String defaultEffect;
    private String type;
    private String is_atfriend;
    private String isillustrate;
    private String fromType;
    /**
     * A new instance starts at "0" rather than null, so a config that never had a cover time set
     * still serializes "0".
     */
    private String coverTime = "0";
    private String isfrommp3;

    private ArrayList<Integer> effects; //设置的滤镜列表


    /**
     * fastjson builds a new instance and fills it from the matching keys of the JSON text. Keys it
     * finds no property for are dropped, and properties absent from the text keep their field
     * defaults, such as coverTime "0".
     */
    public static DraftsVideoConfig fromJson(String json) {
        return JSON.parseObject(json, DraftsVideoConfig.class);
    }

    /**
     * The config is serialized twice, once for the debug log and once for the return value. Both
     * calls see the same object, so the logged text matches what is returned.
     */
    public static String toJsonString(DraftsVideoConfig config) {
        LogUtils.debug("DraftsVideoConfig", "toJsonString: " + JSON.toJSONString(config));
        return JSON.toJSONString(config);
    }

    public String getIsfrommp3() {
        return isfrommp3;
    }

    public void setIsfrommp3(String isfrommp3) {
        this.isfrommp3 = isfrommp3;
    }

    public ArrayList<Integer> getEffects() {
        return effects;
    }

    public void setEffects(ArrayList<Integer> effects) {
        this.effects = effects;
    }
}
