/*
 * Holds six float beauty-filter strengths (redden, smooth, whiten, large eye, thin face, small
 * face) as a plain mutable value object, with static helpers that turn it into JSON and back
 * through Gson. The index constants number the six effects 0 to 5 in the same order as the fields.
 */
package com.ixdatia.recorder.struct;

import com.google.gson.Gson;

public class BeautyParam {

    public static final int BEAUTIFY_REDDEN_STRENGTH = 0; // 红润
    public static final int BEAUTIFY_SMOOTH_STRENGTH = 1; // 磨皮
    public static final int BEAUTIFY_WHITEN_STRENGTH = 2; // 美白
    public static final int BEAUTIFY_ENLARGE_EYE_RATIO = 3; // 大眼
    public static final int BEAUTIFY_THIN_FACE_RATIO = 4; // 瘦脸
    public static final int BEAUTIFY_SMALL_FACE_RATIO = 5; // 小脸

    private float redden; // 红润
    private float smooth; // 磨皮

    private float whiten; // 美白

    private float largeEye; // 大眼
    private float thinFace; // 瘦脸

    private float smallFace;

    public BeautyParam(float redden, float smooth, float whiten, float largeEye, float thinFace, float smallFace) {
        this.redden = redden;
        this.smooth = smooth;
        this.whiten = whiten;
        this.largeEye = largeEye;
        this.thinFace = thinFace;
        this.smallFace = smallFace;
    }

    public float getRedden() {
        return redden;
    }

    public void setRedden(float redden) {
        this.redden = redden;
    }

    public float getSmooth() {
        return smooth;
    }

    public void setSmooth(float smooth) {
        this.smooth = smooth;
    }

    public float getWhiten() {
        return whiten;
    }

    public void setWhiten(float whiten) {
        this.whiten = whiten;
    }

    public float getThinFace() {
        return thinFace;
    }

    public void setThinFace(float thinFace) {
        this.thinFace = thinFace;
    }

    public float getSmallFace() {
        return smallFace;
    }

    public void setSmallFace(float smallFace) {
        this.smallFace = smallFace;
    }

    public float getLargeEye() {
        return largeEye;
    }

    public void setLargeEye(float largeEye) {
        this.largeEye = largeEye;
    }

    /**
     * Gson writes every private field under its Java field name, e.g. redden 0.5 with the rest 0
     * gives {"redden":0.5,"smooth":0.0,...}; a new Gson is built on each call.
     */
    public static String toJson(BeautyParam beautyParam) {
        Gson gson = new Gson();
        return gson.toJson(beautyParam);
    }

    /**
     * JSON keys must match the Java field names exactly; keys that are absent leave their fields
     * at 0.
     */
    public static BeautyParam fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, BeautyParam.class);
    }
}
