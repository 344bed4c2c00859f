package com.bokecc.dance.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the follow and unfollow broadcasts and hands them to the listener: onUpdate for each,
 * then onFollow or onUnfollow.
 */
public class FollowBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_FOLLOW = "com.bokecc.dance.profile.follow";
    public static final String ACTION_UNFOLLOW = "com.bokecc.dance.profile.unfollow";

    public interface FollowListener {
        void onUpdate();

        void onFollow();

        void onUnfollow();
    }

    private FollowListener followListener;

    public void setFollowListener(FollowListener listener) {
        this.followListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (followListener == null || intent == null) {
            return;
        }
        followListener.onUpdate();
        if (ACTION_FOLLOW.equals(intent.getAction())) {
            followListener.onFollow();
        } else if (ACTION_UNFOLLOW.equals(intent.getAction())) {
            followListener.onUnfollow();
        }
    }
}
