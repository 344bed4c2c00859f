/*
 * Receives a push message, parses its "body" extra into a UMessage and, when the user's preference
 * allows messages, turns it into a notification. The custom payload supplies a type and a nested
 * "param" object with ids. Receipt is reported to the server and tracked, and the type picks the
 * activity the notification opens. A global listener is set so later click or dismiss events are
 * tracked for this message. The static messageSequence counter is shared by every message, passed
 * to NotificationHelper.showNotification and then incremented; exceptions are caught and printed,
 * so none leave onMessage.
 */
package com.bokecc.dance.xmpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.MapUtil;
import com.bokecc.basic.utils.NotificationHelper;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.MessageActivity;
import com.bokecc.dance.activity.RecommendFollowActivity;
import com.bokecc.dance.activity.SongActivity;
import com.bokecc.dance.activity.SongVideoActivity;
import com.bokecc.dance.activity.UserProfileActivity;
import com.bokecc.dance.activity.WebViewActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.OnTaskListener;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.bokecc.live.LivePublishActivity;
import com.bokecc.tinyvideo.activity.TinyVideoActiveActivity;
import com.bokecc.tinyvideo.activity.TinyVideoActivity;
import com.google.gson.Gson;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UMPushIntentService extends UmengMessageService {
    private static final String logTag = UMPushIntentService.class.getName();
    /**
     * Static, so it keeps counting across service instances in one process; it starts at 1 and
     * rises once per message that passes the preference check.
     */
    static int messageSequence = 1;

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            // If body is missing or not valid JSON, the JSONObject constructor throws and the
            // outer catch ends the call, so nothing is shown and the counter is not advanced.
            String body = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(body));
            // With the preference off, the message is neither tracked, shown nor counted.
            if (PreferenceUtils.isReceiveMessage(context)) {
                // Registered before the notification is built, so the global listener refers to
                // this message until a later one replaces it.
                registerPushCallback(msg);
                if (body != null && body.length() != 0)
                    try {
                        // Defaults used when the custom payload cannot be read: type "1" and an
                        // empty extra, so every lookup below falls back to its default.
                        String notify_type = "1";
                        JSONObject extra = new JSONObject("{}");
                        // notify_type is set before "param" is read, so a payload with a type but
                        // no "param" keeps its type and an empty extra.
                        try {
                            Gson gson = new Gson();
                            // empty arrays in the custom payload are parsed as empty objects
                            if (msg.custom.contains("[]"))
                                msg.custom = msg.custom.replace("[]", "{}");
                            // Gson is used only to read the type; the same text is parsed again
                            // with org.json to read "param". A null model.type keeps "1".
                            PushMessageModel model = gson.fromJson(msg.custom, PushMessageModel.class);
                            JSONObject jsonObject = new JSONObject(msg.custom);
                            if (model.type != null)
                                notify_type = model.type;
                            // The value of "param" is read as text and parsed again; for example
                            // custom {"type":"2","param":{"vid":"123"}} gives notify_type "2" and
                            // vid "123".
                            String param = jsonObject.getString("param");
                            extra = new JSONObject(param);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Missing keys give empty strings for pid, uid, url, vid and name, and
                        // "-1" for job_id, effect and mp3id.
                        String pid = extra.has("pid") ? extra.getString("pid") : "";
                        String uid = extra.has("uid") ? extra.getString("uid") : "";
                        String url = extra.has("url") ? extra.getString("url") : "";
                        String vid = extra.has("vid") ? extra.getString("vid") : "";
                        String name = extra.has("name") ? extra.getString("name") : "";
                        String job_id = extra.has("job_id") ? extra.getString("job_id") : "-1";
                        String effect = extra.has("effect") ? extra.getString("effect") : "-1";
                        String mp3id = extra.has("mp3id") ? extra.getString("mp3id") : "-1";

                        // Receipt is reported and a click is tracked at arrival, before the type
                        // is checked, so both happen even for type "2" pushes that are skipped
                        // below.
                        reportPushReceived(context, notify_type, vid, job_id);
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);

                        UMessageModel umessagemodel = new UMessageModel();
                        umessagemodel.title = msg.title;
                        umessagemodel.isnotify = true;
                        umessagemodel.job_id = job_id;
                        umessagemodel.largeIcon = msg.largeIcon;
                        umessagemodel.text = msg.text;
                        umessagemodel.type = notify_type;
                        umessagemodel.url = url;
                        umessagemodel.vid = vid;
                        umessagemodel.uid = uid;
                        umessagemodel.pid = pid;
                        umessagemodel.name = name;
                        // pic_type is always "1" and isnotify always true for pushes handled here.
                        umessagemodel.pic_type = "1";
                        umessagemodel.mp3id = mp3id;
                        umessagemodel.effect = effect;

                        // Types that need an id fall back to MainActivity when that id is empty;
                        // for example type "6" with pid "" opens MainActivity, while pid "42"
                        // opens SongVideoActivity.
                        switch (notify_type) {
                            case "1":
                                umessagemodel.cls = MainActivity.class;
                                break;
                            case "2":
                                // When GlobalApplication.mSkipUmPush is set, returning here shows
                                // no notification and also skips the counter increment at the end.
                                if (GlobalApplication.mSkipUmPush) {
                                    LogUtils.debug(logTag, "skip umeng push");
                                    return;
                                }
                                if (TextUtils.isEmpty(vid)) {
                                    umessagemodel.cls = MainActivity.class;
                                } else {
                                    umessagemodel.cls = DancePlayActivity.class;
                                }
                                break;
                            case "3":
                                umessagemodel.cls = MessageActivity.class;
                                break;
                            case "4":
                                if (TextUtils.isEmpty(url)) {
                                    umessagemodel.cls = MainActivity.class;
                                } else {
                                    umessagemodel.cls = WebViewActivity.class;
                                }
                                break;
                            case "5":
                                if (TextUtils.isEmpty(uid)) {
                                    umessagemodel.cls = MainActivity.class;
                                } else {
                                    if (AccountUtil.isLoggedIn()) {
                                        // A profile push for the logged-in user's own uid opens
                                        // MainActivity; this break leaves the switch before
                                        // UserProfileActivity is assigned.
                                        if (uid.equals(AccountUtil.getUserId())) {
                                            umessagemodel.cls = MainActivity.class;
                                            break;
                                        }
                                    }
                                    umessagemodel.cls = UserProfileActivity.class;
                                }
                                break;
                            case "6":
                                if (TextUtils.isEmpty(pid)) {
                                    umessagemodel.cls = MainActivity.class;
                                } else {
                                    umessagemodel.cls = SongVideoActivity.class;
                                }
                                break;
                            case "12":
                                umessagemodel.cls = MainActivity.class;
                                break;
                            case "10":
                                umessagemodel.cls = LivePublishActivity.class;
                                break;
                            case "11":
                                if (TextUtils.isEmpty(vid)) {
                                    umessagemodel.cls = MainActivity.class;
                                } else {
                                    umessagemodel.cls = DancePlayLiteTinyActivity.class;
                                }
                                break;
                            case "13":
                                umessagemodel.cls = TinyVideoActiveActivity.class;
                                break;
                            case "14":
                                umessagemodel.cls = TinyVideoActivity.class;
                                break;
                            case "16":
                                umessagemodel.cls = RecommendFollowActivity.class;
                                break;
                            case "17":
                                // Type "17" leaves cls as the model was constructed with; no
                                // activity is chosen here.
                                break;
                            case "18":
                                umessagemodel.cls = SongActivity.class;
                                break;
                            default:
                                // Any unrecognised type opens MainActivity.
                                umessagemodel.cls = MainActivity.class;
                                break;
                        }
                        NotificationHelper.showNotification(context, umessagemodel, messageSequence);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                Log.d("", "onTextMessage " + body);
                // Runs after the inner try, so the counter also advances when building or showing
                // the notification threw.
                messageSequence++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the single listener held in GlobalApplication, so only the latest message's click
     * (onStart) and dismiss (onStop) are reported to UTrack.
     */
    private void registerPushCallback(final UMessage msg) {
        GlobalApplication.iPushClickOrDismiss = new OnTaskListener() {
            @Override
            public void onStart() {
                Log.d(logTag, "push  onClick");
                UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
            }

            @Override
            public void onStop() {
                Log.d(logTag, "push  onDismiss");
                UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
            }
        };
    }

    /**
     * Sends vid, type and job_id to the pushReceived endpoint; empty values become "-1" first, so
     * a push without a vid reports vid=-1.
     */
    private void reportPushReceived(Context context, String notify_type,
                                    String vid, String job_id) {
        Log.e("TDGlobalApplication",
                "GlobalApplication sendServer 收到消息 ");
        if (TextUtils.isEmpty(vid))
            vid = "-1";
        if (TextUtils.isEmpty(notify_type))
            notify_type = "-1";
        if (TextUtils.isEmpty(job_id))
            job_id = "-1";
        Map<String, Object> params = new HashMap<>();
        params.put("vid", vid);
        params.put("type", notify_type);
        params.put("job_id", job_id);
        MapUtil.removeEmptyValues(params);
        // The response is not handled here, so onMessage does not depend on the report succeeding.
        RpcClient2.getInstance().request(null, RpcClient2.getBasicService2().pushReceived(params), null);
    }
}
