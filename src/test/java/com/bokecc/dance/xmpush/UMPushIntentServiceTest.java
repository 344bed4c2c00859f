package com.bokecc.dance.xmpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bokecc.JobTest;
import com.bokecc.dance.activity.UserProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UMPushIntentServiceTest extends JobTest {

    /** Delivers a push naming user 2, with the given picture, and returns the screen its notification opens. */
    private Intent pushAboutUserTwo(String picture) throws Exception {
        JSONObject custom = new JSONObject().put("type", "5").put("param", new JSONObject().put("uid", "2").toString());
        JSONObject body = new JSONObject().put("title", "新关注").put("text", "快乐舞者关注了你")
                .put("largeIcon", picture).put("custom", custom.toString());
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(UMPushIntentService.class).create().get()
                .onMessage(app, new Intent().putExtra("body", body.toString()));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        return opened[opened.length - 1];
    }

    @Test
    public void aPushWithAPictureOpensTheUserItNames() throws Exception {
        Intent opened = pushAboutUserTwo(server.baseUrl() + "seed/pic.png");
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("uid"));
    }

    @Test
    public void aPushWhosePictureCannotBeLoadedIsStillShown() throws Exception {
        Intent opened = pushAboutUserTwo(server.baseUrl() + "seed/missing.png");
        assertEquals("2", opened.getStringExtra("uid"));
    }
}
