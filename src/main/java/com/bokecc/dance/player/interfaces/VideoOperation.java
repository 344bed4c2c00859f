package com.bokecc.dance.player.interfaces;

/**
 * What an in-list player tells its host about operations on the video.
 */
public interface VideoOperation {

    /**
     * A like or unlike went through; the argument is the video's new like total.
     */
    interface PlayerActionCallback {
        void onLikeSuccess(String goodTotal);

        void onUnlikeSuccess(String goodTotal);
    }
}
