/*
 * Sends play-speed statistics events for course videos. Each public report method writes one
 * action name onto the caller's model and passes the model to send. send fills the shared fields
 * (fixed page and module labels, flags, and the vid and playId kept from the setters) and hands a
 * PlaySpeedTask to TaskExecutor. Call setVid and setPlayId before reporting; otherwise those
 * fields go out as null.
 */
package com.bokecc.course.player.control;

import android.content.Context;

import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.bokecc.dance.task.PlaySpeedTask;
import com.bokecc.dance.task.TaskExecutor;

public class PlaySpeedReporter {
    /**
     * These are the action strings, one for each report method, and they are the values written to
     * model.action.
     */
    private static class SpeedActionNames{
        static String seekUp = "seek_up";
        static String seekDown = "seek_down";
        static String slideUp = "slide_up";
        static String slideDown = "slide_down";
        static String pause = "pause";
        static String exit = "exit";
        static String escape = "escape";
        static String complete = "complete";
    }

    private Context context;
    private String vid;
    private String playId;

    public PlaySpeedReporter(Context context) {
        this.context = context;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    /**
     * The model passed in is changed in place, not copied, so a model reused across reports keeps
     * the last action and the last common fields written to it.
     */
    public void reportSeekUp(VideoPlaySpeedModel model){
        model.action = SpeedActionNames.seekUp;
        send(model);
    }

    public void reportSeekDown(VideoPlaySpeedModel model){
        model.action = SpeedActionNames.seekDown;
        send(model);
    }

    public void reportSlideUp(VideoPlaySpeedModel model){
        model.action = SpeedActionNames.slideUp;
        send(model);
    }

    public void reportSlideDown(VideoPlaySpeedModel model){
        model.action = SpeedActionNames.slideDown;
        send(model);
    }

    public void reportPause(VideoPlaySpeedModel model){
        model.action = SpeedActionNames.pause;
        send(model);
    }

    public void reportExit(VideoPlaySpeedModel model){
        model.action = SpeedActionNames.exit;
        send(model);
    }

    public void reportEscape(VideoPlaySpeedModel model){
        model.action = SpeedActionNames.escape;
        send(model);
    }

    public void reportComplete(VideoPlaySpeedModel model){
        model.action = SpeedActionNames.complete;
        send(model);
    }

    private void send(VideoPlaySpeedModel model){
        model = fillCommonFields(model);
        // 发送模型
        TaskExecutor.execute(new PlaySpeedTask(context, model), "");
    }

    /**
     * These fields are overwritten on every send, so any values the caller set for them are
     * replaced. The labels are constants, while vid and playid take whatever the setters last
     * stored.
     */
    private VideoPlaySpeedModel fillCommonFields(VideoPlaySpeedModel model){
        model.source = "精品课程详情页";
        model.client_module = "精品课时列表";
        model.old_ac = "精品课程详情页";
        model.new_ac = "精品课程播放页";
        model.isdownload = "1";
        model.online = "0";
        model.isnew = "1";
        model.vid = vid;
        model.playid = playId;
        return model;
    }
}
